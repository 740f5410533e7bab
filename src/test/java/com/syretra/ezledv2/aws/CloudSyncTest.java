/*
 * Robolectric tests that run the three cloud jobs, DeviceManagerForCloud,
 * DeviceManagerCheckingForCloud and DeviceManagerForCloudRemove, against local DynamoDB and
 * Cognito services started by LocalAws, then check the tables, the device store and Preferences.
 * Each job reports through CloudCallback or RemoveCallback. Recorder turns every call into a
 * string in a blocking queue, and next() takes the strings in order while idling the main looper.
 * setUp deletes the user's item and signs the seeded user in, storing the session in AppHelper;
 * tests that need a server item write one with putServerItem.
 */
package com.syretra.ezledv2.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceStore;
import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The cloud backup's jobs against dynalite, cognito-local and the Cognito Identity stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class CloudSyncTest {

    /**
     * The table names the jobs write to, read here directly through the dynalite client.
     */
    private static final String MAIN_TABLE = "ezledv-mobilehub-332884066-ezLED_V2";
    private static final String REMOVE_TABLE = "ezledv-mobilehub-332884066-remove";

    private AppApplication app;
    private DeviceStore store;
    private AmazonDynamoDBClient dynamo;
    /**
     * Filled from whatever thread a job calls back on and read by the test thread, hence a
     * thread-safe queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /** Records what a job reports, in order. */
    private final class Recorder implements CloudCallback, RemoveCallback {
        public void onDataUpdated() { events.add("onDataUpdated"); }
        /**
         * The token number stays in the text, so a test can check it, as with onTokenupdate 0.
         */
        public void onTokenupdate(int nextToken) { events.add("onTokenupdate " + nextToken); }
        public void onSyncUpdate() { events.add("onSyncUpdate"); }
        public void onLastServer() { events.add("onLastServer"); }
        public void onLastLocal() { events.add("onLastLocal"); }
        public void onDeviceRemove() { events.add("onDeviceRemove"); }
        public void onNoDevice() { events.add("onNoDevice"); }
        public void onRemoveTokenUpdate() { events.add("onRemoveTokenUpdate"); }
    }

    @Before
    public void setUp() throws Exception {
        LocalAws.start();
        app = (AppApplication) RuntimeEnvironment.getApplication();
        LocalAws.configure(app);
        // Runs any pending main-thread work before the store is taken from the controller.
        shadowOf(Looper.getMainLooper()).idle();
        store = app.getController().getDeviceStore();
        dynamo = LocalAws.dynamo();
        // Removes the user's item so every test starts with no server copy.
        dynamo.deleteItem(MAIN_TABLE, Collections.singletonMap("userId", new AttributeValue(LocalAws.USER)));
        AppHelper.setUser(LocalAws.USER);
        // LocalAws.signIn returns an Object; an exception or a challenge name here fails the cast,
        // and so setUp fails.
        AppHelper.setCurrSession((CognitoUserSession) LocalAws.signIn(LocalAws.USER, LocalAws.PASSWORD));
    }

    @After
    public void tearDown() {
        AppHelper.getPool().getUser(LocalAws.USER).signOut();
        AppHelper.setUser(null);
    }

    /**
     * Up to 600 polls of 50 ms, about 30 s, with the main looper idled between them because a job
     * may post its callback there. Without an event it gives nothing, so the assertion fails with
     * a readable value.
     */
    private String next() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            String event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return "nothing";
    }

    private Map<String, AttributeValue> item(String table, String key, String value) {
        // GetItemResult.getItem() is null when the table has no item for that key, which the
        // polling loops below rely on.
        return dynamo.getItem(table, Collections.singletonMap(key, new AttributeValue(value))).getItem();
    }

    /**
     * Writes a whole item, replacing any item the user already had.
     */
    private void putServerItem(String config, String networkKey, String lastUpdate) {
        Map<String, AttributeValue> item = new HashMap<String, AttributeValue>();
        item.put("userId", new AttributeValue(LocalAws.USER));
        item.put("config", new AttributeValue(config));
        item.put("networkKey", new AttributeValue(networkKey));
        item.put("last_update", new AttributeValue(lastUpdate));
        dynamo.putItem(MAIN_TABLE, item);
    }

    @Test
    public void firstSyncCreatesTheUsersItemWithKeyAndDevices() throws Exception {
        store.getSetting().setNetworkKey("key1");
        store.addLight(new SingleDevice(0x8001, "전등 1", "Light"));

        // setUp removed the server item, so this first sync has nothing to compare with and must
        // create the item from the local key and devices.
        DeviceManagerForCloud.getInstance().deviceInfoSync(new Recorder());

        assertEquals("onDataUpdated", next());
        Map<String, AttributeValue> item = item(MAIN_TABLE, "userId", LocalAws.USER);
        assertEquals("key1", item.get("networkKey").getS());
        assertEquals(store.getDataBaseAsJson(), item.get("config").getS());
        // The stamp written to the server is also kept locally as the last server update.
        assertEquals(item.get("last_update").getS(), Preferences.getString(app, "CFG_LAST_SERVER_UPDATE"));
    }

    @Test
    public void localChangeIsUploadedOnTheNextSync() throws Exception {
        // An old server stamp, 2000-01-01, makes the local copy the newer one once a light is
        // added.
        putServerItem("{}", "key1", "2000-01-01 00:00:00.00");
        store.addLight(new SingleDevice(0x8001, "전등 1", "Light"));
        // Read after addLight, so it holds that change's stamp, which the sync must upload as
        // last_update.
        String local = Preferences.getString(app, "CFG_LAST_UPDATE");

        DeviceManagerForCloud.getInstance().deviceInfoSync(new Recorder());

        assertEquals("onSyncUpdate", next());
        assertEquals("onDataUpdated", next());
        Map<String, AttributeValue> item = item(MAIN_TABLE, "userId", LocalAws.USER);
        assertEquals(store.getDataBaseAsJson(), item.get("config").getS());
        assertEquals(local, item.get("last_update").getS());
        assertEquals("key1", item.get("networkKey").getS());
    }

    @Test
    public void newerServerItemIsRestoredIntoTheStore() throws Exception {
        // The light is added only to get a config that holds it, then removed, so afterwards the
        // device exists only in the server item.
        store.addLight(new SingleDevice(0x8005, "전등 5", "Light"));
        String config = store.getDataBaseAsJson();
        store.removeLight(0x8005);
        // A stamp in 2999 is newer than any local one, so the sync must restore the server copy.
        putServerItem(config, "key9", "2999-01-01 00:00:00.00");

        DeviceManagerForCloud.getInstance().deviceInfoSync(new Recorder());

        assertEquals("onDataUpdated", next());
        DeviceStore restored = app.getController().getDeviceStore();
        assertNotNull(restored.getDevice(0x8005));
        assertEquals("key9", restored.getSetting().getNetworkKey());
        // Restoring also sets the main password to the server's network key and takes the server
        // stamp as the local last update.
        assertEquals("key9", Preferences.getString(app, "MAIN_PASSWORD"));
        assertEquals("2999-01-01 00:00:00.00", Preferences.getString(app, "CFG_LAST_UPDATE"));
    }

    @Test
    public void serverCheckTakesAnotherPhonesWrite() throws Exception {
        // Same approach as the restore test: device 0x8006 ends up only in a server item stamped
        // 2999.
        store.addLight(new SingleDevice(0x8006, "전등 6", "Light"));
        String config = store.getDataBaseAsJson();
        store.removeLight(0x8006);
        putServerItem(config, "key1", "2999-01-01 00:00:00.00");

        DeviceManagerCheckingForCloud.getInstance().serverCheckingDeviceInfoSync(new Recorder(), false);

        // The check reports onLastServer when the server copy wins, and loads its devices into the
        // store.
        assertEquals("onLastServer", next());
        assertNotNull(app.getController().getDeviceStore().getDevice(0x8006));
        assertEquals("2999-01-01 00:00:00.00", Preferences.getString(app, "CFG_LAST_SERVER_UPDATE"));
    }

    @Test
    public void serverCheckThatCreatesTheItemKeepsTheNextLocalChange() throws Exception {
        store.getSetting().setNetworkKey("key1");
        // With no server item, this first check creates one; the loop waits up to 200 × 50 ms,
        // about 10 s, for it to appear.
        DeviceManagerCheckingForCloud.getInstance().serverCheckingDeviceInfoSync(new Recorder(), false);
        for (int i = 0; i < 200 && item(MAIN_TABLE, "userId", LocalAws.USER) == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(1100); // the stamps compare as text to the second
        // Added at least a second after the item was created, so its local stamp is later than the
        // server's and the second check must upload rather than restore.
        store.addLight(new SingleDevice(0x8007, "전등 7", "Light"));

        DeviceManagerCheckingForCloud.getInstance().serverCheckingDeviceInfoSync(new Recorder(), false);

        // onSyncUpdate, together with a server config equal to the local JSON, shows the local
        // change was kept and not overwritten.
        assertEquals("onSyncUpdate", next());
        assertNotNull(app.getController().getDeviceStore().getDevice(0x8007));
        assertEquals(store.getDataBaseAsJson(), item(MAIN_TABLE, "userId", LocalAws.USER).get("config").getS());
    }

    /** A rejected ID token: each job asks the pool for a new session and reports it. */
    @Test
    public void rejectedTokenAsksForANewSessionAndReportsIt() throws Exception {
        CognitoUserSession session = AppHelper.getCurrSession();
        // One extra character on the ID token gets it rejected, while the access and refresh
        // tokens stay valid.
        CognitoUserSession rejected = new CognitoUserSession(new CognitoIdToken(session.getIdToken().getJWTToken() + "x"),
                session.getAccessToken(), session.getRefreshToken());
        AppHelper.setCurrSession(rejected);

        DeviceManagerForCloud.getInstance().deviceInfoSync(new Recorder());

        // The main sync must report the rejection with token number 0 and write no item.
        assertEquals("onTokenupdate 0", next());
        assertNull(item(MAIN_TABLE, "userId", LocalAws.USER));

        // Waits up to about 10 s for the job's new session to replace the rejected one in
        // AppHelper, idling the looper in case it is delivered there.
        for (int i = 0; i < 200 && AppHelper.getCurrSession() == rejected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The rejected session is put back so the removal job meets the same rejection;
        // AvtDeviceRemove picks that job's lookup path.
        AppHelper.setCurrSession(rejected);
        AppHelper.setMacAddr("A1B2C3");
        AppHelper.setNowAvtivity("AvtDeviceRemove");
        DeviceManagerForCloudRemove.getInstance().deviceRemove_SyncInfo(new Recorder());

        assertEquals("onRemoveTokenUpdate", next());
        // After the removal job, AppHelper again holds a session with the original ID token.
        assertEquals(session.getIdToken().getJWTToken(), AppHelper.getCurrSession().getIdToken().getJWTToken());
    }

    @Test
    public void registrationWritesTheRemovalRecordThatTheLookupFinds() throws Exception {
        String mac = "A1B2C3";
        // Removal records are keyed by MAC; deleting this one first keeps a record from an earlier
        // run from satisfying the lookup.
        dynamo.deleteItem(REMOVE_TABLE, Collections.singletonMap("macAddr", new AttributeValue(mac)));
        store.getSetting().setNetworkKey("key1");
        AppHelper.setMacAddr(mac);
        AppHelper.setDevicePassword("001234567890");
        AppHelper.setDeviceHash("12345");
        AppHelper.setDeviceId("32769");
        // With AvtRegistration as the current activity, the job writes a removal record from the
        // values set above; the loop waits up to about 10 s for it.
        AppHelper.setNowAvtivity("AvtRegistration");
        DeviceManagerForCloudRemove.getInstance().deviceRemove_SyncInfo(new Recorder());
        for (int i = 0; i < 200 && item(REMOVE_TABLE, "macAddr", mac) == null; i++) {
            Thread.sleep(50);
        }

        // With AvtDeviceRemove the job looks the MAC up instead and copies the record's password,
        // id, hash and network key into the setting.
        AppHelper.setNowAvtivity("AvtDeviceRemove");
        DeviceManagerForCloudRemove.getInstance().deviceRemove_SyncInfo(new Recorder());
        assertEquals("onDeviceRemove", next());
        assertEquals("001234567890", store.getSetting().getRemovePassWord());
        assertEquals("32769", store.getSetting().getRemoveDeviceId());
        assertEquals("12345", store.getSetting().getRemoveDeviceHash());
        assertEquals("key1", store.getSetting().getRemoveNetworkKey());

        // A MAC with no record must report onNoDevice.
        AppHelper.setMacAddr("FFFFFF");
        DeviceManagerForCloudRemove.getInstance().deviceRemove_SyncInfo(new Recorder());
        assertEquals("onNoDevice", next());
    }
}
