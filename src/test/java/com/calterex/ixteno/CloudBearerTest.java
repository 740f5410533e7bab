package com.calterex.ixteno;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;

import com.calterex.gateway.MeshGatewayStandIn;
import com.calterex.ixteno.data.Site;
import com.calterex.ixteno.data.SiteInfo;
import com.calterex.ixteno.data.Tenant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The library's cloud bearer: facades → REST client → the stand-in gateway → client Handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudBearerTest {

    /**
     * A blocking queue, because messages arrive on the client thread while the test thread waits
     * in poll.
     */
    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
    private MeshGatewayStandIn gateway;
    private HandlerThread clientThread;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        // Port 0 unless the gateway.port system property is set. The port actually used is read
        // back with getPort below.
        gateway = new MeshGatewayStandIn(Integer.getInteger("gateway.port", 0));
        gateway.start();
        MeshService service = Robolectric.setupService(MeshService.class);
        service.onBind(new Intent());
        // A separate looper thread delivers replies without the test having to drive a looper, so
        // next can simply block.
        clientThread = new HandlerThread("client");
        clientThread.start();
        handler = new Handler(clientThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the original is recycled once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        service.setHandler(handler);
        service.setNetworkPassPhrase("cloud test");
        String port = String.valueOf(gateway.getPort());
        // Both components go to the same gateway and differ only in their base path.
        service.setRestParams(MeshService.ServerComponent.CNC, gateway.getHost(), port, MeshGatewayStandIn.CNC_BASE, "http");
        service.setRestParams(MeshService.ServerComponent.CONFIG, gateway.getHost(), port, MeshGatewayStandIn.CONFIG_BASE, "http");
        service.setRestBearerEnabled("tenant1", "site1");
    }

    @After
    public void tearDown() {
        gateway.stop();
        // Quitting the looper ends the client thread, so threads do not pile up across tests.
        clientThread.quit();
    }

    /**
     * Waits up to 10 s for the next message and fails if none comes or its what differs. Tests
     * must therefore expect messages in the exact order they arrive.
     */
    private Bundle next(int what) throws InterruptedException {
        Message m = messages.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message " + what, m);
        assertEquals("message " + m.getData(), what, m.what);
        return m.getData();
    }

    /**
     * The newest request the gateway recorded, that is, the one the last API call produced.
     */
    private MeshGatewayStandIn.Recorded lastRequest() {
        return gateway.getRequests().get(gateway.getRequests().size() - 1);
    }

    @Test
    public void lightColourSetGoesToTheGatewayAndAGetReturnsIt() throws Exception {
        // argb(128, 255, 64, 0) comes back as LEVEL 128, RED 255 and GREEN 64, so the alpha byte
        // travels as the level.
        int id = LightModelApi.setRgb(5, Color.argb(128, 255, 64, 0), 2, true);
        Bundle b = next(207);
        assertEquals(id, b.getInt("MESHREQUESTID"));
        assertEquals(5, b.getInt("DEVICEID"));
        assertEquals(255, b.getInt("RED"));
        assertEquals(64, b.getInt("GREEN"));
        assertEquals(128, b.getInt("LEVEL"));
        MeshGatewayStandIn.Recorded r = lastRequest();
        assertEquals("POST", r.method);
        assertTrue(r.path, r.path.endsWith("/devices/5/models/light/messages/set_rgb"));
        // The final true argument to setRgb shows up as the query parameter ack=true.
        assertEquals("true", r.query.get("ack"));
        assertTrue(r.body, r.body.contains("\"Red\":255"));

        // The follow-up get returns the colour just set, so the gateway keeps state between
        // requests.
        LightModelApi.getState(5);
        b = next(207);
        assertEquals(255, b.getInt("RED"));
        assertEquals(128, b.getInt("LEVEL"));
    }

    @Test
    public void powerSetComesBackAsAnIntState() throws Exception {
        PowerModelApi.setState(7, PowerState.ON, true);
        Bundle b = next(208);
        assertEquals(7, b.getInt("DEVICEID"));
        assertEquals(PowerState.ON.ordinal(), b.getInt("POWERSTATE"));
        MeshGatewayStandIn.Recorded r = lastRequest();
        assertTrue(r.path, r.path.endsWith("/devices/7/models/power/messages/set_state"));
        assertEquals("{\"State\":\"On\"}", r.body);
    }

    @Test
    public void powerSetWhoseResultNeverComesIsReportedAsFailed() throws Exception {
        // Deferred replies whose results are then lost mean the result never arrives. Retries drop
        // to 1 so the failure comes quickly, and the old count is put back in finally because the
        // setting is static and shared by the other tests.
        gateway.setDeferReplies(true);
        gateway.setLoseReplies(true);
        int attempts = com.calterex.internal.mesh.client.api.common.Config.getMaxRetryAttempts();
        com.calterex.internal.mesh.client.api.common.Config.setMaxRetryAttempts(1);
        try {
            int id = PowerModelApi.setState(7, PowerState.ON, true);
            Bundle b = next(228);
            // The failure message names 208, the power-state message the request was waiting for.
            assertEquals(208, b.getInt("EXPECTEDMESSAGE"));
            assertEquals(id, b.getInt("MESHREQUESTID"));
        } finally {
            com.calterex.internal.mesh.client.api.common.Config.setMaxRetryAttempts(attempts);
        }
    }

    @Test
    public void tenantsAndSitesAreCreatedAndListed() throws Exception {
        // Each create call is followed by its own reply before the next call, because the new
        // tenant id feeds createSite.
        ConfigCloudApi.createTenant("Home", ConfigCloudApi.TenantState.ACTIVE);
        String tenantId = next(501).getString("TENANTID");
        ConfigCloudApi.createSite(tenantId, "Hall", ConfigCloudApi.SiteState.ACTIVE,
                Collections.singletonList(new SiteInfo("mesh1", Collections.singletonList("gw1"))));
        String siteId = next(506).getString("SITEID");

        // The 1 and 10 become the page and page_size query values asserted below.
        ConfigCloudApi.getTenants(ConfigCloudApi.QueryType.FIND_ALL, null, ConfigCloudApi.TenantState.ACTIVE, 1, 10, 100);
        Bundle b = next(500);
        MeshGatewayStandIn.Recorded r = lastRequest();
        assertEquals("1", r.query.get("page"));
        assertEquals("10", r.query.get("page_size"));
        // The ACTIVE state is sent in lower case.
        assertEquals("active", r.query.get("state"));
        Parcelable[] tenants = b.getParcelableArray("TENANTLIST");
        assertEquals(1, tenants.length);
        assertEquals(tenantId, ((Tenant) tenants[0]).tenantId);
        assertEquals("Home", ((Tenant) tenants[0]).name);

        ConfigCloudApi.getSites(tenantId, ConfigCloudApi.QueryType.FIND_ALL, null, ConfigCloudApi.SiteState.ACTIVE, 1, 10, 100);
        Parcelable[] sites = next(505).getParcelableArray("SITELIST");
        assertEquals(1, sites.length);
        Site site = (Site) sites[0];
        assertEquals(siteId, site.siteId);
        assertEquals("mesh1", site.meshes.get(0).getMeshId());
    }

    @Test
    public void tenantIsUpdatedByPatchAndDeletedWithAnEmptyReply() throws Exception {
        ConfigCloudApi.createTenant("Home", ConfigCloudApi.TenantState.ACTIVE);
        String tenantId = next(501).getString("TENANTID");
        ConfigCloudApi.updateTenant(tenantId, "Flat", ConfigCloudApi.TenantState.INACTIVE);
        Tenant tenant = next(504).getParcelable("TENANTOBJECT");
        // An update goes out as PATCH rather than PUT.
        assertEquals("PATCH", lastRequest().method);
        assertEquals("Flat", tenant.name);
        assertEquals(ConfigCloudApi.TenantState.INACTIVE, tenant.state);

        ConfigCloudApi.deleteTenant(tenantId);
        // The delete returns an empty reply, reported with status code 0.
        assertEquals(0, next(503).getInt("CLOUDSTATUSCODE"));
        ConfigCloudApi.getTenantInfo(tenantId);
        // Reading the tenant after deleting it gives a 404 error message, which proves the gateway
        // removed it.
        assertEquals(404, next(228).getInt("ERRORCODE"));
    }

    @Test
    public void httpErrorArrivesAs228WithItsCode() throws Exception {
        int id = ConfigCloudApi.getTenantInfo("missing");
        Bundle b = next(228);
        assertEquals(404, b.getInt("ERRORCODE"));
        // A failed tenant lookup names 502, the message a successful getTenantInfo would have
        // sent.
        assertEquals(502, b.getInt("EXPECTEDMESSAGE"));
        assertEquals(id, b.getInt("MESHREQUESTID"));
    }

    @Test
    public void acceptedReplyIsFollowedToItsResult() throws Exception {
        // With replies deferred, the gateway first only accepts the request. The client must then
        // poll a /status/ path to get the result, which is why the last recorded request is a GET.
        gateway.setDeferReplies(true);
        int id = LightModelApi.setRgb(3, Color.argb(255, 0, 0, 200), 0, true);
        Bundle b = next(207);
        assertEquals(id, b.getInt("MESHREQUESTID"));
        assertEquals(200, b.getInt("BLUE"));
        MeshGatewayStandIn.Recorded poll = lastRequest();
        assertEquals("GET", poll.method);
        assertTrue(poll.path, poll.path.startsWith("/status/"));
        // Within 200 ms no second message follows, so the polled result is reported only once.
        assertEquals(null, messages.poll(200, TimeUnit.MILLISECONDS));
    }
}
