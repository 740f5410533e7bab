package com.calterex.ixteno;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calterex.gateway.MeshGatewayStandIn;
import com.calterex.ixteno.sensor.DesiredAirTemperature;
import com.calterex.ixteno.sensor.InternalAirTemperature;
import com.calterex.ixteno.sensor.SensorValue;
import com.calterex.ixteno.sensor.SensorValue.SensorType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.calterex.internal.mesh.client.api.model.WatchdogInterval;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageRequest;
import com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest;

import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's other models, from the public facades to the client Handler, on each bearer they offer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelApisTest {
    private final List<Message> messages = new ArrayList<>();
    private MeshService service;
    private MeshGatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.setupService(MeshService.class);
        service.onBind(new Intent());
        service.setHandler(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        service.setNetworkPassPhrase("models test");
        gateway = new MeshGatewayStandIn(Integer.getInteger("gateway.port", 0));
        gateway.start();
        String port = String.valueOf(gateway.getPort());
        service.setRestParams(MeshService.ServerComponent.CNC, gateway.getHost(), port, MeshGatewayStandIn.CNC_BASE, "http");
        service.setRestParams(MeshService.ServerComponent.CONFIG, gateway.getHost(), port, MeshGatewayStandIn.CONFIG_BASE, "http");
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private void cloud() {
        service.setRestBearerEnabled("tenant1", "site1");
    }

    /** Idles the main looper until a message arrives; takes it (others stay). */
    private Bundle await(int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    messages.remove(m);
                    return m.getData();
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what + ", got " + messages.size() + " others");
    }

    @Test
    public void deviceConfig() throws Exception {
        cloud();
        ConfigModelApi.setDeviceId(7, 0x0102030405060708L, 7);
        ConfigModelApi.discoverDevice(7);
        Bundle b = await(202);
        assertEquals(7, b.getInt("DEVICEID"));
        assertEquals(0x0102030405060708L, b.getLong("UUIDHASH64"));

        int id = ConfigModelApi.setParameters(7, 100, 200, 30, 4, 5);
        b = await(227);
        assertEquals(id, b.getInt("MESHREQUESTID"));
        ConfigModelApi.getParameters(7);
        b = await(227);
        assertEquals(100, b.getInt("TXINTERVAL"));
        assertEquals(200, b.getInt("TXDURATION"));
        assertEquals(30, b.getInt("RXDUTYCYCLE"));
        assertEquals(4, b.getInt("TXPOWER"));
        assertEquals(5, b.getInt("TTL"));

        ConfigModelApi.getInfo(7, ConfigModelApi.DeviceInfo.VID_PID_VERSION);
        b = await(209);
        assertEquals(10, b.getInt("VIDINFORMATION"));
        assertEquals(1, b.getInt("PIDINFORMATION"));
        assertArrayEquals(new byte[] {1, 2, 0, 0}, b.getByteArray("VERSIONINFORMATION"));
    }

    @Test
    public void groups() throws Exception {
        cloud();
        GroupModelApi.getNumberOfModelGroupIds(7, 23);
        Bundle b = await(203);
        assertEquals(23, b.getInt("MODELNO"));
        assertTrue(b.getInt("NUMGROUPIDS") > 0);
        GroupModelApi.setModelGroupId(7, 23, 1, 0, 0x1234);
        b = await(204);
        GroupModelApi.getModelGroupId(7, 23, 1);
        b = await(204);
        assertEquals(23, b.getInt("MODELNO"));
        assertEquals(1, b.getInt("GROUPINDEX"));
        assertEquals(0x1234, b.getInt("GROUPID"));
    }

    @Test
    public void data() throws Exception {
        cloud();
        byte[] data = {1, 2, 3, (byte) 200};
        int id = DataModelApi.sendData(7, data, true);
        Bundle b = await(212);
        assertEquals(id, b.getInt("MESHREQUESTID"));
        assertArrayEquals(data, b.getByteArray("DATA"));
    }

    @Test
    public void smallModels() throws Exception {
        cloud();
        AttentionModelApi.setState(7, true, 3000);
        assertTrue(await(211).getBoolean("ATTRACTATT"));
        BatteryModelApi.getState(7);
        Bundle b = await(222);
        BearerModelApi.setState(7, 1, 3, 0);
        BearerModelApi.getState(7);
        await(205);
        b = await(205);
        assertEquals(1, b.getInt("RELAYENABLED"));
        assertEquals(3, b.getInt("BEARERENABLED"));
        PingModelApi.request(7, new byte[] {9, 8, 7, 6}, (byte) 3);
        b = await(210);
        assertArrayEquals(new byte[] {9, 8, 7, 6}, b.getByteArray("PINGAB"));
    }

    @Test
    public void sensorsAndActuators() throws Exception {
        cloud();
        SensorModelApi.setValue(7, new InternalAirTemperature(290.5f), new DesiredAirTemperature(294f), true);
        await(217);
        SensorModelApi.getValue(7, SensorType.INTERNAL_AIR_TEMPERATURE, SensorType.DESIRED_AIR_TEMPERATURE);
        Bundle b = await(217);
        assertEquals(290.5, ((InternalAirTemperature) b.getParcelable("SENSORVALUE1")).getKelvinValue(), 0.01);
        assertEquals(294, ((DesiredAirTemperature) b.getParcelable("SENSORVALUE2")).getKelvinValue(), 0.01);
        SensorModelApi.setState(7, SensorType.INTERNAL_AIR_TEMPERATURE, 10);
        await(219);
        SensorModelApi.getState(7, SensorType.INTERNAL_AIR_TEMPERATURE);
        assertEquals(10, await(219).getInt("REPEAT_INTERVAL"));
        SensorModelApi.getTypes(7, SensorType.DESIRED_AIR_TEMPERATURE);
        assertEquals(Arrays.asList(SensorType.DESIRED_AIR_TEMPERATURE.ordinal()), await(218).getIntegerArrayList("SENSORTYPES"));
        ActuatorModelApi.setValue(7, new DesiredAirTemperature(295f), true);
        await(221);
        ActuatorModelApi.getValue(7, SensorType.DESIRED_AIR_TEMPERATURE);
        b = await(221);
        assertEquals(295, ((DesiredAirTemperature) b.getParcelable("SENSORVALUE1")).getKelvinValue(), 0.01);
        ActuatorModelApi.getTypes(7, SensorType.UNUSED_TYPE);
        assertEquals(Arrays.asList(SensorType.DESIRED_AIR_TEMPERATURE.ordinal()), await(220).getIntegerArrayList("SENSORTYPES"));
    }

    @Test
    public void watchdog() throws Exception {
        cloud();
        com.calterex.internal.mesh.client.api.WatchdogModelApi api = new com.calterex.internal.mesh.client.api.WatchdogModelApi();
        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        WatchdogSetIntervalRequest interval = new WatchdogSetIntervalRequest();
        interval.setInterval(30);
        interval.setActiveAfterTime(5);
        api.setInterval("tenant1", "site1", service.getMeshId(), "7", service.getApplicationCode(), 1, 1, interval, null,
                (response, status, requestId, error) -> replies.add(response.getInterval().get(0)));
        WatchdogInterval set = (WatchdogInterval) replies.poll(10, TimeUnit.SECONDS);
        assertEquals(30, (int) set.getInterval());
        assertEquals(5, (int) set.getActiveAfterTime());
        assertEquals(7, (int) set.getDeviceId());

        WatchdogMessageRequest message = new WatchdogMessageRequest();
        message.setRspSize(6);
        message.setRandomData(Arrays.asList(1, 2, 3));
        int id = api.message("tenant1", "site1", service.getMeshId(), "7", service.getApplicationCode(), 1, 1, message, null,
                (response, status, requestId, error) -> replies.add(requestId + ":" + response.getMessage().get(0).getRandomData().size()));
        assertEquals(id + ":6", replies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void gatewayIsDiscoveredAndAnswers() throws Exception {
        service.startBrowsing();
        ShadowNsdManager nsd = shadowOf(service.getApplicationContext().getSystemService(NsdManager.class));
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("gateway1");
        found.setServiceType("_csrmeshgw._tcp.");
        nsd.getDiscoveryListeners("_csrmeshgw._tcp.").get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("gateway1");
        resolved.setHost(InetAddress.getByName(gateway.getHost()));
        resolved.setPort(gateway.getPort());
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
        Bundle b = await(MeshConstants.MESSAGE_GATEWAY_SERVICE_DISCOVERED);
        assertEquals("gateway1", b.getString("GWNAME"));
        assertEquals(String.valueOf(gateway.getPort()), b.getString("GWPORT"));

        cloud();
        ConfigGatewayApi.gatewayProfile();
        assertEquals(MeshGatewayStandIn.CNC_BASE, await(512).getString("GWBPATH"));
        int id = ConfigGatewayApi.removeNetwork();
        assertEquals(id, await(513).getInt("MESHREQUESTID"));
        assertTrue(gateway.getRequests().get(gateway.getRequests().size() - 1).path.endsWith("/meshes/" + service.getMeshId()));
    }
}
