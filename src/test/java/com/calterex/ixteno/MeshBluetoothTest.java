package com.calterex.ixteno;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The Bluetooth bearer's jobs, through MeshService and the ixteno API, against a stand-in light. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshBluetoothTest {
    /**
     * A plain list is enough because the main-looper handler runs only inside await, on the test
     * thread.
     */
    private final List<Message> messages = new ArrayList<>();
    private MeshService service;
    private StandInLight light;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.setupService(MeshService.class);
        service.onBind(new Intent());
        // Messages are delivered only when await idles the main looper; until then they stay
        // queued.
        service.setHandler(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        // A fixed address and UUID, so the UUID hash checked in the discovery test is the same on
        // every run.
        light = new StandInLight("00:11:22:33:44:55", UUID.fromString("1b0e7a2c-5d41-4c7e-9f3a-2a6b8c0d1e2f"));
    }

    @After
    public void tearDown() {
        // Dropping the bridge keeps one test's connection from carrying into the next.
        service.disconnectBridge();
    }

    /** Idles the main looper, moving the clock by stepMs, until a message arrives; takes it (others stay). */
    static Bundle await(List<Message> messages, int what, long stepMs) throws InterruptedException {
        // Up to 500 rounds. Each round idles the looper, moving the clock by stepMs, scans the
        // list, then sleeps 10 ms of real time so the library's own threads can run. That is about
        // 5 s of wall time before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            for (Message m : messages) {
                if (m.what == what) {
                    // Removing during the for-each is fine here, because the method returns before
                    // the iterator is used again.
                    messages.remove(m);
                    return m.getData();
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what + ", got " + messages.size() + " others");
    }

    private Bundle await(int what) throws InterruptedException {
        // A step of 0 runs only the tasks already due and never moves the clock.
        return await(messages, what, 0);
    }

    private void connect(BluetoothDevice bridge) throws InterruptedException {
        // Waits until the connected message names this bridge's address.
        service.connectBridge(bridge);
        assertEquals(bridge.getAddress(), await(MeshConstants.MESSAGE_LE_CONNECTED).getString("DEVICEADDRESS"));
    }

    @Test
    public void discoveryReportsTheAdvertisedUuidHash() throws Exception {
        service.setLeScanCallback(new LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Feeds each scan result into the service's advert parser, which produces the
                // discovery message.
                service.processMeshAdvert(device, scanRecord, rssi);
            }
        });
        service.setDeviceDiscoveryFilterEnabled(true);
        service.setContinuousLeScanEnabled(true);
        light.advertise(-60);

        Bundle found = await(MeshConstants.MESSAGE_DEVICE_DISCOVERED);
        assertEquals(MeshService.getDeviceHashFromUuid(light.uuid), found.getInt("UUIDHASH31"));
        assertEquals(-60, found.getInt("RSSI"));
    }

    @Test
    public void associationGivesProgressThenTheAssignedId() throws Exception {
        connect(light.device);
        // The hash picks the light to associate and 0x8005 is the id to give it. The returned
        // handle comes back as MESHREQUESTID.
        int handle = service.associateDevice(MeshService.getDeviceHashFromUuid(light.uuid), 0, false, 0x8005);

        assertTrue(await(MeshConstants.MESSAGE_ASSOCIATING_DEVICE).getInt("PROGRESSINFO") > 0);
        Bundle done = await(MeshConstants.MESSAGE_DEVICE_ASSOCIATED);
        assertEquals(0x8005, done.getInt("DEVICEID"));
        assertEquals(handle, done.getInt("MESHREQUESTID"));
        assertEquals(0x8005, light.deviceId());
        assertArrayEquals(MeshSecurity.getKey("NETKEY"), light.networkKey());
    }

    @Test
    public void colourSetIsReturnedByGetState() throws Exception {
        // Puts the light in an already associated state, with its id and key, so the test can skip
        // association.
        light.associated(0x8010, MeshSecurity.getKey("NETKEY"));
        connect(light.device);
        LightModelApi.setRgb(0x8010, Color.argb(200, 10, 20, 30), 0, true);
        // Takes the set's own reply first, so the next await receives the reply to getState.
        await(MeshConstants.MESSAGE_LIGHT_STATE);

        int request = LightModelApi.getState(0x8010);
        Bundle state = await(MeshConstants.MESSAGE_LIGHT_STATE);
        assertEquals(request, state.getInt("MESHREQUESTID"));
        assertEquals(0x8010, state.getInt("DEVICEID"));
        assertEquals(200, state.getInt("LEVEL"));
        assertEquals(10, state.getInt("RED"));
        assertEquals(20, state.getInt("GREEN"));
        assertEquals(30, state.getInt("BLUE"));
    }

    @Test
    public void powerOnAndOffAreConfirmed() throws Exception {
        light.associated(0x8011, MeshSecurity.getKey("NETKEY"));
        connect(light.device);

        PowerModelApi.setState(0x8011, PowerState.ON, true);
        assertEquals(PowerState.ON.ordinal(), await(MeshConstants.MESSAGE_POWER_STATE).getInt("POWERSTATE"));
        PowerModelApi.setState(0x8011, PowerState.OFF, true);
        assertEquals(PowerState.OFF.ordinal(), await(MeshConstants.MESSAGE_POWER_STATE).getInt("POWERSTATE"));
    }

    @Test
    public void unansweredRequestTimesOutAfterItsRetries() throws Exception {
        light.associated(0x8012, MeshSecurity.getKey("NETKEY"));
        connect(light.device);
        service.setRetryCount(2);
        service.setResendInterval(100);

        int request = LightModelApi.getState(0x0999);
        // A 50 ms step moves the clock forward, so the 100 ms resends and the final timeout fire.
        Bundle timeout = await(messages, MeshConstants.MESSAGE_TIMEOUT, 50);
        assertEquals(request, timeout.getInt("MESHREQUESTID"));
        assertEquals(MeshConstants.MESSAGE_LIGHT_STATE, timeout.getInt("EXPECTEDMESSAGE"));
        // The frames go out on the library's own threads, which may lag behind the test's clock.
        for (int i = 0; i < 500 && light.framesHeard() < 3; i++) {
            Thread.sleep(10);
        }
        // 3 frames = the first send plus the 2 retries set above.
        assertEquals(3, light.framesHeard());
    }
}
