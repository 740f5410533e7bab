/*
 * Exercises DeviceControllerImpl as the running app holds it: MeshTestApp starts it with the mesh
 * service already bound, and each test advertises a StandInLight so the controller finds and
 * connects the bridge. The ConnectListener and state listener record callback names into events,
 * and association callbacks write into results; tests wait with Rig.until for a condition, then
 * check those lists and the controller's device model. tearDown stops QueryState polling and
 * unbinds the service.
 */
package com.syretra.ezledv2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.calterex.ixteno.LightModelApi;
import com.calterex.ixteno.MeshService;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.activity.Rig;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.QueryState;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.listeners.AssociationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The controller's jobs, from the application's start, against the stand-in light and bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class DeviceControllerTest {
    /**
     * Names of connection and state callbacks in the order they fire; one test compares the whole
     * list.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private DeviceControllerImpl controller;
    private StandInLight light;

    @Before
    public void setUp() throws Exception {
        controller = ((AppApplication) RuntimeEnvironment.getApplication()).getController();
        // The service arrives through binding after start, so nothing may use getService before
        // this wait succeeds.
        assertTrue(Rig.until(() -> controller.getService() != null));
        // A random UUID per test; tests compare against light.uuid, not a fixed value.
        light = new StandInLight("00:11:22:33:44:55", UUID.randomUUID());
        controller.setConnectListener(new DeviceControllerImpl.ConnectListener() {
            @Override public void onFindingBridge() { events.add("finding"); }
            @Override public void onFindingBridgeTimeout() { events.add("findingTimeout"); }
            @Override public void onConnectingBridge() { events.add("connecting"); }
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onBridgeConnectionTimeout() { events.add("connectTimeout"); }
            @Override public void onDisConnectedAll() { events.add("disconnected"); }
        });
        controller.setStateUpdateListener(() -> events.add("state"));
    }

    @After
    public void tearDown() {
        QueryState.getInstance().stop();
        controller.unbindService();
        shadowOf(getMainLooper()).idle();
    }

    private void startAndConnect() throws Exception {
        // The advertisement, at RSSI -60, is what lets the controller find and connect to the
        // light as its bridge.
        light.advertise(-60);
        assertTrue(Rig.until(() -> controller.isConnected()));
    }

    /**
     * Adding the light to the store before connecting makes it part of the model the controller
     * works with.
     */
    private SingleDevice storeLight(int id) {
        SingleDevice device = new SingleDevice(id, "전등 " + id, "Light");
        controller.getDeviceStore().addLight(device);
        return device;
    }

    @Test
    public void startBindsTheServiceAndConnectsTheBridge() throws Exception {
        startAndConnect();
        assertNotNull(controller.getDeviceStore().getSetting());
        // Only connecting and connected may fire, with no finding or timeout events.
        assertEquals(java.util.Arrays.asList("connecting", "connected"), events);
    }

    @Test
    public void associatingADiscoveredLightStoresItUnderTheNextId() throws Exception {
        // The listener is registered before connecting so that the light's advertisement is
        // reported as a new UUID.
        controller.discoverDevices(true, new AssociationListener() {
            @Override public void newUuid(UUID uuid, int uuidHash, int rssi, int ttl) { results.add("uuid " + uuid); }
            @Override public void newAppearance(int uuidHash, byte[] appearance, String shortName) { }
            @Override public void deviceAssociated(boolean success, String message) { results.add("associated " + success); }
            @Override public void associationProgress(int percent, String message) { }
        });
        startAndConnect();
        assertTrue(Rig.until(() -> results.contains("uuid " + light.uuid)));

        controller.associateDevice(MeshService.getDeviceHashFromUuid(light.uuid), null);
        assertTrue(Rig.until(() -> results.contains("associated true")));
        // In an empty store the next light id is 0x8001, and both the model and the light must now
        // hold it.
        assertTrue(controller.getDevice(0x8001) instanceof SingleDevice);
        assertEquals(0x8001, light.deviceId());
    }

    @Test
    public void powerAndColourReachTheLightAndItsRepliesUpdateTheModel() throws Exception {
        storeLight(0x8001);
        light.associated(0x8001, MeshSecurity.getKey("NETKEY"));
        startAndConnect();
        controller.setSelectedDeviceId(0x8001);
        Device device = controller.getSelectedDevice();

        // Clearing first means "state" can only come from the power change below.
        events.clear();
        // Setting stateNow to 2 means the wait for 1 shows the light's reply updated it.
        device.setStateNow(2);
        controller.setLightPower(PowerState.ON);
        assertTrue(Rig.until(() -> device.getPowerState() == PowerState.ON && device.getStateNow() == 1));
        assertTrue(events.contains("state"));

        controller.setLightColor(Color.rgb(0, 30, 70), 40);
        // An explicit state read makes the light reply, and that reply updates dimming and colour.
        LightModelApi.getState(0x8001);
        assertTrue(Rig.until(() -> device.getDimming() == 40));
        assertEquals(Color.rgb(0, 30, 70), device.getColor());
    }

    @Test
    public void pollingCompletesAndALightThatDoesNotAnswerIsMarkedFailed() throws Exception {
        storeLight(0x8001);
        Device silent = storeLight(0x8002);
        light.associated(0x8001, MeshSecurity.getKey("NETKEY"));
        // One retry, resent every 100 ms, makes the unanswered 0x8002 fail within the wait.
        controller.getService().setRetryCount(1);
        controller.getService().setResendInterval(100);
        light.advertise(-60);

        // Polling ends when 0x8001 reports OFF, the silent light has stateNow 1 and QueryState has
        // no queries left.
        assertTrue(Rig.until(() -> controller.getDevice(0x8001).getPowerState() == PowerState.OFF
                && silent.getStateNow() == 1 && QueryState.getInstance().getNowQueryCount() == 0));
        assertEquals(PowerState.ON_FROM_STANDBY, silent.getPowerState());
    }
}
