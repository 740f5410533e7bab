/*
 * Drives each of the library's model facades end to end through a bound MeshService whose handler
 * records every reply message, so each step issues a request and then waits for the reply code it
 * expects. Most tests run the same calls twice: first over the Bluetooth bearer against the
 * StandInLight at LIGHT, then, after cloud() switches to the REST bearer, against the
 * MeshGatewayStandIn at DEVICE. setUp wires both ends before any test runs: it starts the gateway,
 * points the CNC and CONFIG REST components at its host and port, and joins the light to the
 * network. Replies are matched by message code and, where a facade returns one, by its request id.
 */
package com.calterex.ixteno;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calterex.gateway.MeshGatewayStandIn;
import com.calterex.internal.mesh.client.api.model.WatchdogInterval;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageRequest;
import com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest;
import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.calterex.ixteno.sensor.DesiredAirTemperature;
import com.calterex.ixteno.sensor.InternalAirTemperature;
import com.calterex.ixteno.sensor.SensorValue.SensorType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The library's other models, from the public facades to the client Handler, over Bluetooth to a
 * stand-in light and over the cloud bearer to the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelApisTest {
    /**
     * Mesh address of the light on the Bluetooth side, while DEVICE is the id used on the cloud
     * side; the resetDevice check further down expects it in the path as "/devices/7/".
     */
    private static final int LIGHT = 0x8010;
    private static final int DEVICE = 7;
    /**
     * Copies of every message the service posts to the handler, in arrival order; await and the
     * direct scans in controllerTuning both read this list.
     */
    private final List<Message> messages = new ArrayList<>();
    private MeshService service;
    private MeshGatewayStandIn gateway;
    private StandInLight light;

    @Before
    public void setUp() throws Exception {
        // setupService creates the service and runs its onCreate; onBind must follow before the
        // handler and bearer settings are applied.
        service = Robolectric.setupService(MeshService.class);
        service.onBind(new Intent());
        // The handler runs on the main looper, so messages reach the list only when that looper
        // processes its queue.
        service.setHandler(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
        service.setNetworkPassPhrase("models test");
        // Integer.getInteger falls back to 0 when the gateway.port property is unset, so the port
        // actually used is read back from the gateway after start rather than taken from the
        // property.
        gateway = new MeshGatewayStandIn(Integer.getInteger("gateway.port", 0));
        gateway.start();
        String port = String.valueOf(gateway.getPort());
        // Both REST components use the same host and port and differ only in base path, CNC_BASE
        // versus CONFIG_BASE.
        service.setRestParams(MeshService.ServerComponent.CNC, gateway.getHost(), port, MeshGatewayStandIn.CNC_BASE, "http");
        service.setRestParams(MeshService.ServerComponent.CONFIG, gateway.getHost(), port, MeshGatewayStandIn.CONFIG_BASE, "http");
        // The light starts already joined at address LIGHT under the key MeshSecurity gives for
        // "NETKEY", so the Bluetooth tests need no association step.
        light = new StandInLight("00:11:22:33:44:66", UUID.fromString("2c1f8b3d-6e52-4d8f-8a4b-3b7c9d1e2f30"))
                .associated(LIGHT, MeshSecurity.getKey("NETKEY"));
    }

    @After
    public void tearDown() {
        // Tests end on the cloud bearer, so the Bluetooth bearer is enabled again before the
        // bridge is disconnected and the gateway stopped.
        service.setBluetoothBearerEnabled();
        service.disconnectBridge();
        gateway.stop();
    }

    /**
     * Must run before any Bluetooth request; it blocks until the service reports
     * MESSAGE_LE_CONNECTED for the light's device.
     */
    private void bluetooth() throws InterruptedException {
        service.setBluetoothBearerEnabled();
        service.connectBridge(light.device);
        await(MeshConstants.MESSAGE_LE_CONNECTED);
    }

    /**
     * Switches to the REST bearer for tenant1/site1, the same tenant and site the watchdog test
     * passes to the client API directly.
     */
    private void cloud() {
        service.setRestBearerEnabled("tenant1", "site1");
    }

    /**
     * Returns the data Bundle of the awaited message with the given code, read from the shared
     * messages list.
     */
    private Bundle await(int what) throws InterruptedException {
        return MeshBluetoothTest.await(messages, what, 0);
    }

    /**
     * Polls up to 500 times 10 ms apart, about 5 s, then asserts once more, so a condition never
     * met fails the test rather than returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void deviceConfig() throws Exception {
        bluetooth();
        ConfigModelApi.discoverDevice(LIGHT);
        // The discovery reply carries the light's 64-bit UUID hash, which setDeviceId needs next
        // to pick out this light.
        assertEquals(light.uuidHash64(), await(202).getLong("UUIDHASH64"));
        // Moves the light from LIGHT to 0x8020; every later Bluetooth call in this test addresses
        // 0x8020.
        ConfigModelApi.setDeviceId(LIGHT, light.uuidHash64(), 0x8020);
        // No reply is awaited for setDeviceId, so the test polls the light itself until it holds
        // the new id.
        waitFor(() -> light.deviceId() == 0x8020);
        int request = ConfigModelApi.getInfo(0x8020, ConfigModelApi.DeviceInfo.VID_PID_VERSION);
        Bundle b = await(209);
        assertEquals(request, b.getInt("MESHREQUESTID"));
        assertEquals(0x8020, b.getInt("DEVICEID"));
        assertEquals(10, b.getInt("VIDINFORMATION"));
        assertEquals(1, b.getInt("PIDINFORMATION"));
        // The version comes most significant byte first (the wire has it least significant first).
        assertArrayEquals(new byte[] {0, 0, 2, 1}, b.getByteArray("VERSIONINFORMATION"));
        // UUID_LOW asks for the lower 64 bits of the UUID, compared against
        // getLeastSignificantBits.
        ConfigModelApi.getInfo(0x8020, ConfigModelApi.DeviceInfo.UUID_LOW);
        assertEquals(light.uuid.getLeastSignificantBits(), await(209).getLong("DEVICEINFORMATION"));
        // The set reply arrives under the same code 227 as the get reply; it is awaited and
        // dropped so the following await sees the getParameters reply.
        ConfigModelApi.setParameters(0x8020, 100, 200, 30, 4, 5);
        await(227);
        ConfigModelApi.getParameters(0x8020);
        assertParameters(await(227));
        ConfigModelApi.resetDevice(0x8020);
        // A reset light reports device id -1.
        waitFor(() -> light.deviceId() == -1);

        cloud();
        // Over the cloud no reply is awaited for setDeviceId, so the test waits until the gateway
        // has logged a request to the set_device_identifier path.
        ConfigModelApi.setDeviceId(DEVICE, 0x0102030405060708L, DEVICE);
        waitFor(() -> gateway.getRequests().stream().anyMatch(r -> r.path.endsWith("/set_device_identifier")));
        ConfigModelApi.discoverDevice(DEVICE);
        b = await(202);
        assertEquals(DEVICE, b.getInt("DEVICEID"));
        assertEquals(0x0102030405060708L, b.getLong("UUIDHASH64"));
        ConfigModelApi.getInfo(DEVICE, ConfigModelApi.DeviceInfo.VID_PID_VERSION);
        b = await(209);
        assertEquals(10, b.getInt("VIDINFORMATION"));
        // The gateway answers with its own version bytes, {1, 2, 0, 0}, so this differs from the
        // Bluetooth light's {0, 0, 2, 1}.
        assertArrayEquals(new byte[] {1, 2, 0, 0}, b.getByteArray("VERSIONINFORMATION"));
        ConfigModelApi.setParameters(DEVICE, 100, 200, 30, 4, 5);
        await(227);
        request = ConfigModelApi.getParameters(DEVICE);
        b = await(227);
        assertEquals(request, b.getInt("MESHREQUESTID"));
        assertParameters(b);
        ConfigModelApi.resetDevice(DEVICE);
        waitFor(() -> gateway.getRequests().stream().anyMatch(r -> r.path.endsWith("/devices/7/models/config/messages/reset_device")));
    }

    /**
     * The expected values follow the order of the arguments passed to setParameters(…, 100, 200,
     * 30, 4, 5).
     */
    private static void assertParameters(Bundle b) {
        assertEquals(100, b.getInt("TXINTERVAL"));
        assertEquals(200, b.getInt("TXDURATION"));
        assertEquals(30, b.getInt("RXDUTYCYCLE"));
        assertEquals(4, b.getInt("TXPOWER"));
        assertEquals(5, b.getInt("TTL"));
    }

    @Test
    public void groups() throws Exception {
        bluetooth();
        int[] devices = {LIGHT, DEVICE};
        // cloud() at the end of each pass switches bearers, so LIGHT is exercised over Bluetooth
        // and DEVICE over REST.
        for (int device : devices) {
            GroupModelApi.getNumberOfModelGroupIds(device, 23);
            Bundle b = await(203);
            assertEquals(23, b.getInt("MODELNO"));
            // Model 23 reports 4 group ids on both sides; index 1, within that range, is then set
            // to 0x1234 and read back.
            assertEquals(4, b.getInt("NUMGROUPIDS"));
            GroupModelApi.setModelGroupId(device, 23, 1, 0, 0x1234);
            assertEquals(0x1234, await(204).getInt("GROUPID"));
            int request = GroupModelApi.getModelGroupId(device, 23, 1);
            b = await(204);
            assertEquals(request, b.getInt("MESHREQUESTID"));
            assertEquals(device, b.getInt("DEVICEID"));
            assertEquals(23, b.getInt("MODELNO"));
            assertEquals(1, b.getInt("GROUPINDEX"));
            assertEquals(0x1234, b.getInt("GROUPID"));
            cloud();
        }
    }

    @Test
    public void data() throws Exception {
        bluetooth();
        byte[] data = "twenty bytes of data".getBytes();
        // With the third argument true, a reply under code 212 echoes the data and carries the
        // request id the call returned.
        int request = DataModelApi.sendData(LIGHT, data, true);
        Bundle b = await(212);
        assertEquals(request, b.getInt("MESHREQUESTID"));
        assertArrayEquals(data, b.getByteArray("DATA"));
        assertArrayEquals(data, light.dataReceived());

        // The light streams 12 bytes to the controller's own address; they arrive as two 213
        // messages whose DATASQN is the byte offset, 0 for "twelve b" and 8 for "ytes", followed
        // by a 215 message giving the total length 12.
        light.sendStream(service.getControllerAddress(), "twelve bytes".getBytes());
        b = await(213);
        assertEquals(LIGHT, b.getInt("DEVICEID"));
        assertEquals(0, b.getInt("DATASQN"));
        assertArrayEquals("twelve b".getBytes(), b.getByteArray("DATA"));
        b = await(213);
        assertEquals(8, b.getInt("DATASQN"));
        assertArrayEquals("ytes".getBytes(), b.getByteArray("DATA"));
        assertEquals(12, await(215).getInt("DATALENGTH"));
        // With the third argument false, sendData returns 0 instead of a request id, and the bytes
        // come back under code 214.
        assertEquals(0, DataModelApi.sendData(LIGHT, new byte[] {5, 6, 7}, false));
        assertArrayEquals(new byte[] {5, 6, 7}, await(214).getByteArray("DATA"));

        cloud();
        // The last byte, (byte) 200, is negative in Java, so this checks a byte above 127 survives
        // the REST path unchanged.
        byte[] small = {1, 2, 3, (byte) 200};
        request = DataModelApi.sendData(DEVICE, small, true);
        b = await(212);
        assertEquals(request, b.getInt("MESHREQUESTID"));
        assertArrayEquals(small, b.getByteArray("DATA"));
    }

    @Test
    public void attentionBatteryBearerPingFirmware() throws Exception {
        bluetooth();
        int[] devices = {LIGHT, DEVICE};
        // The loop covers LIGHT over Bluetooth and then DEVICE over REST, as in groups.
        for (int device : devices) {
            int request = AttentionModelApi.setState(device, true, 3000);
            Bundle b = await(211);
            assertEquals(request, b.getInt("MESHREQUESTID"));
            assertTrue(b.getBoolean("ATTRACTATT"));
            BatteryModelApi.getState(device);
            assertEquals(100, await(222).getInt("BATTERYLEVEL"));
            // The arguments 1, 3, 0 come back as RELAYENABLED, BEARERENABLED and PROMISCUOUS in
            // that order.
            BearerModelApi.setState(device, 1, 3, 0);
            await(205);
            BearerModelApi.getState(device);
            b = await(205);
            assertEquals(device, b.getInt("DEVICEID"));
            assertEquals(1, b.getInt("RELAYENABLED"));
            assertEquals(3, b.getInt("BEARERENABLED"));
            assertEquals(0, b.getInt("PROMISCUOUS"));
            PingModelApi.request(device, new byte[] {9, 8, 7, 6}, (byte) 3);
            b = await(210);
            assertEquals(device, b.getInt("DEVICEID"));
            cloud();
        }
        // Firmware runs over Bluetooth only: on the REST bearer getVersionInfo throws
        // CloudApiException, checked below.
        service.setBluetoothBearerEnabled();
        FirmwareModelApi.getVersionInfo(LIGHT);
        Bundle b = await(206);
        assertEquals(1, b.getInt("FWVERMAJ"));
        assertEquals(2, b.getInt("FWVERMIN"));
        FirmwareModelApi.setUpdateRequired(LIGHT);
        await(229);
        assertTrue(light.updateRequired());
        cloud();
        // The exception is thrown by the call itself, before any reply; fail() is reached only if
        // it is not thrown.
        try {
            FirmwareModelApi.getVersionInfo(DEVICE);
            fail();
        } catch (CloudApiException expected) {
        }
    }

    @Test
    public void sensorsAndActuators() throws Exception {
        bluetooth();
        int[] devices = {LIGHT, DEVICE};
        for (int device : devices) {
            // Setting two values at once, 290.5 K and 294 K; the set reply uses the same code 217
            // as the get reply, so it is drained first.
            SensorModelApi.setValue(device, new InternalAirTemperature(290.5f), new DesiredAirTemperature(294f), true);
            await(217);
            // The reply lists the values in request order, as SENSORVALUE1 and SENSORVALUE2.
            int request = SensorModelApi.getValue(device, SensorType.INTERNAL_AIR_TEMPERATURE, SensorType.DESIRED_AIR_TEMPERATURE);
            Bundle b = await(217);
            assertEquals(request, b.getInt("MESHREQUESTID"));
            assertEquals(device, b.getInt("DEVICEID"));
            // A tolerance of 0.01 allows for the float round trip of the Kelvin value.
            assertEquals(290.5, ((InternalAirTemperature) b.getParcelable("SENSORVALUE1")).getKelvinValue(), 0.01);
            assertEquals(294, ((DesiredAirTemperature) b.getParcelable("SENSORVALUE2")).getKelvinValue(), 0.01);
            SensorModelApi.setState(device, SensorType.INTERNAL_AIR_TEMPERATURE, 2);
            await(219);
            SensorModelApi.getState(device, SensorType.INTERNAL_AIR_TEMPERATURE);
            b = await(219);
            // Sensor types are reported as enum ordinals.
            assertEquals(SensorType.INTERNAL_AIR_TEMPERATURE.ordinal(), b.getInt("SENSORTYPE"));
            assertEquals(2, b.getInt("REPEAT_INTERVAL"));
            SensorModelApi.getTypes(device, SensorType.DESIRED_AIR_TEMPERATURE);
            assertEquals(Arrays.asList(SensorType.DESIRED_AIR_TEMPERATURE.ordinal()), await(218).getIntegerArrayList("SENSORTYPES"));

            ActuatorModelApi.setValue(device, new DesiredAirTemperature(295f), true);
            await(221);
            ActuatorModelApi.getValue(device, SensorType.DESIRED_AIR_TEMPERATURE);
            b = await(221);
            assertEquals(SensorType.DESIRED_AIR_TEMPERATURE.ordinal(), b.getInt("SENSORTYPE"));
            assertEquals(295, ((DesiredAirTemperature) b.getParcelable("SENSORVALUE1")).getKelvinValue(), 0.01);
            // Asking with UNUSED_TYPE still yields the single DESIRED_AIR_TEMPERATURE entry on
            // both sides.
            ActuatorModelApi.getTypes(device, SensorType.UNUSED_TYPE);
            assertEquals(Arrays.asList(SensorType.DESIRED_AIR_TEMPERATURE.ordinal()), await(220).getIntegerArrayList("SENSORTYPES"));
            if (device == LIGHT) {
                // The light reports its internal temperature unasked every 2 s.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
                // Advancing the main looper clock by 2 s triggers the light's unprompted report,
                // which arrives under the same code 217 as a value reply.
                b = await(217);
                assertEquals(LIGHT, b.getInt("DEVICEID"));
                assertEquals(290.5, ((InternalAirTemperature) b.getParcelable("SENSORVALUE1")).getKelvinValue(), 0.01);
            }
            cloud();
        }
    }

    @Test
    public void controllerTuning() throws Exception {
        bluetooth();
        // Controller address and TTL are set on a live Bluetooth connection and read back before
        // use.
        service.setControllerAddress(0x8123);
        assertEquals(0x8123, service.getControllerAddress());
        service.setTTL((byte) 200);
        // The TTL is passed as a signed byte, so 200 is held as -56; masking with 0xff reads it
        // back as 200.
        assertEquals(200, service.getTTL() & 0xff);
        PingModelApi.request(LIGHT, new byte[] {1, 2, 3, 4}, (byte) 3);
        // The ping reply reports the TTL the controller sent it with, confirming setTTL took
        // effect.
        assertEquals(200, await(210).getInt("PINGTTL"));

        int heard = light.framesHeard();
        // No node answers 0x0999, so this transaction stays open; waiting until the light hears a
        // new frame ensures it is in flight before it is cancelled.
        int request = BatteryModelApi.getState(0x0999);
        waitFor(() -> light.framesHeard() > heard);
        Bundle b = null;
        // Repeats cancelTransaction and a main-looper idle up to 50 times, 20 ms apart, scanning
        // the list directly for a 225 message instead of using await.
        for (int i = 0; i < 50 && b == null; i++) {
            service.cancelTransaction(request);
            shadowOf(getMainLooper()).idle();
            b = messages.stream().filter(m -> m.what == 225).findFirst().map(Message::getData).orElse(null);
            Thread.sleep(20);
        }
        // If no 225 message arrived, b is still null and this line fails the test.
        assertEquals(request, b.getInt("MESHREQUESTID"));
        service.killTransaction(request);
        assertEquals(request, await(224).getInt("MESHREQUESTID"));
        // Neither cancelling nor killing the transaction may let a MESSAGE_TIMEOUT through.
        assertFalse(messages.stream().anyMatch(m -> m.what == MeshConstants.MESSAGE_TIMEOUT));
    }

    @Test
    public void watchdog() throws Exception {
        cloud();
        // Calls the internal REST client directly, outside the facades, with callbacks instead of
        // handler messages.
        com.calterex.internal.mesh.client.api.WatchdogModelApi api = new com.calterex.internal.mesh.client.api.WatchdogModelApi();
        // Callbacks put their result here, so the test can wait with a timeout whatever thread
        // they run on.
        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        WatchdogSetIntervalRequest interval = new WatchdogSetIntervalRequest();
        interval.setInterval(30);
        interval.setActiveAfterTime(5);
        // The device id is passed as the string "7", and the returned interval must name DEVICE.
        api.setInterval("tenant1", "site1", service.getMeshId(), "7", service.getApplicationCode(), 1, 1, interval, null,
                (response, status, requestId, error) -> replies.add(response.getInterval().get(0)));
        // poll returns null after 10 s, so a missing reply fails at the first field read.
        WatchdogInterval set = (WatchdogInterval) replies.poll(10, TimeUnit.SECONDS);
        assertEquals(30, (int) set.getInterval());
        assertEquals(5, (int) set.getActiveAfterTime());
        assertEquals(DEVICE, (int) set.getDeviceId());

        WatchdogMessageRequest message = new WatchdogMessageRequest();
        message.setRspSize(6);
        message.setRandomData(Arrays.asList(1, 2, 3));
        // The returned id must equal the requestId given to the callback; with rspSize 6 the reply
        // holds 6 random entries though only 3 were sent, so the expected string is id + ":6".
        int id = api.message("tenant1", "site1", service.getMeshId(), "7", service.getApplicationCode(), 1, 1, message, null,
                (response, status, requestId, error) -> replies.add(requestId + ":" + response.getMessage().get(0).getRandomData().size()));
        assertEquals(id + ":6", replies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void gatewayIsDiscoveredAndAnswers() throws Exception {
        // startBrowsing registers an NsdManager discovery listener for "_csrmeshgw._tcp."; the
        // test then plays the platform by calling that listener and the resolve listener it leads
        // to.
        service.startBrowsing();
        ShadowNsdManager nsd = shadowOf(service.getApplicationContext().getSystemService(NsdManager.class));
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("gateway1");
        found.setServiceType("_csrmeshgw._tcp.");
        // get(0) throws if startBrowsing registered no listener for this service type.
        nsd.getDiscoveryListeners("_csrmeshgw._tcp.").get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("gateway1");
        resolved.setHost(InetAddress.getByName(gateway.getHost()));
        resolved.setPort(gateway.getPort());
        // A resolve listener for found exists only once onServiceFound has asked NsdManager to
        // resolve it.
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
        Bundle b = await(MeshConstants.MESSAGE_GATEWAY_SERVICE_DISCOVERED);
        assertEquals("gateway1", b.getString("GWNAME"));
        assertEquals(String.valueOf(gateway.getPort()), b.getString("GWPORT"));
        // The discovered host and port reach the gateway.
        service.setRestParams(MeshService.ServerComponent.CONFIG, b.getString("GWHOST"), b.getString("GWPORT"),
                MeshGatewayStandIn.CONFIG_BASE, "http");

        cloud();
        ConfigGatewayApi.gatewayProfile();
        // The gateway profile reply reports the CNC base path the gateway serves.
        assertEquals(MeshGatewayStandIn.CNC_BASE, await(512).getString("GWBPATH"));
        int id = ConfigGatewayApi.removeNetwork();
        assertEquals(id, await(513).getInt("MESHREQUESTID"));
        // removeNetwork must produce a gateway request whose path ends with this service's mesh
        // id.
        assertTrue(gateway.getRequests().get(gateway.getRequests().size() - 1).path.endsWith("/meshes/" + service.getMeshId()));
    }
}
