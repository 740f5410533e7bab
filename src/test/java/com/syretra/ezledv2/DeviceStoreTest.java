/*
 * Checks DeviceStore persistence: newStore builds a store as the app does at start, loading the
 * Setting by the lastID kept in the "MESH" preferences, so a later newStore reads back what an
 * earlier one saved. storeWithOneLight saves a network key, one light at 0x8001 in group 3 and an
 * off timer; tests then reload, export and import JSON, or clear.
 */
package com.syretra.ezledv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syretra.ezledv2.entities.GroupDevice;
import com.syretra.ezledv2.entities.Setting;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The network survives a restart and round-trips through the cloud's JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStoreTest {

    private DeviceStore newStore() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStore store = new DeviceStore(app);
        // Setting.UKNOWN_ID is used when no lastID has been saved yet.
        store.loadSetting(app.getSharedPreferences("MESH", 0).getInt("lastID", Setting.UKNOWN_ID));
        return store;
    }

    private DeviceStore storeWithOneLight() {
        DeviceStore store = newStore();
        store.getSetting().setNetworkKey("key1");
        store.saveSetting();
        store.addLight(new SingleDevice(0x8001, "전등 1", "Light"));
        // Zero entries are dropped, so (3, 0, 0) reloads as (3) and creates group 3 with 0x8001 as
        // its only member.
        store.setGroupMembership(0x8001, Arrays.asList(3, 0, 0));
        store.setTimerOff(0x8001, "2030-01-01 10:00");
        return store;
    }

    @Test
    public void survivesRestartAndStampsEveryLocalChange() {
        // No change stamp exists before the first change, and one exists after.
        assertNull(Preferences.getString(RuntimeEnvironment.getApplication(), "CFG_LAST_UPDATE"));
        storeWithOneLight();
        assertNotNull(Preferences.getString(RuntimeEnvironment.getApplication(), "CFG_LAST_UPDATE"));

        DeviceStore again = newStore();
        assertEquals("key1", again.getSetting().getNetworkKey());
        SingleDevice light = (SingleDevice) again.getDevice(0x8001);
        assertEquals(Arrays.asList(3), light.getGroupMembership());
        assertEquals("2030-01-01 10:00", light.getTimerOff());
        assertEquals(Arrays.asList(0x8001), ((GroupDevice) again.getDevice(3)).getGroupMembers());
        // Group 0 exists after reload, and the next light id follows 0x8001 as 0x8002.
        assertNotNull(again.getDevice(0));
        assertEquals(0x8002, again.getNextLightId());
    }

    @Test
    public void jsonRoundTripsAndBadJsonChangesNothing() {
        String json = storeWithOneLight().getDataBaseAsJson();
        DeviceStore store = newStore();
        // Clearing keeps a single group and removes group 3.
        store.clearDevicesWithoutDefaultGroup();
        assertNull(store.getDevice(3));
        assertEquals(1, store.getGroups().size());

        // Bad JSON returns false and leaves the store as it was, with no lights.
        assertFalse(store.setConfigurationFromJson("{not json", "key2"));
        assertTrue(store.getLights().isEmpty());

        assertTrue(store.setConfigurationFromJson(json, "key2"));
        // Importing the exported JSON exports it unchanged, and the key given with it is saved.
        assertEquals(json, store.getDataBaseAsJson());
        assertEquals("key2", newStore().getSetting().getNetworkKey());
    }

    @Test
    public void movingTheLastMemberDropsTheGroupAndDataResetClearsTheStamp() {
        DeviceStore store = storeWithOneLight();
        // Moving the only member from group 3 to 5 removes group 3.
        store.setGroupMembership(0x8001, Arrays.asList(5, 0, 0));
        assertNull(store.getDevice(3));
        assertEquals(Arrays.asList(0x8001), ((GroupDevice) store.getDevice(5)).getGroupMembers());

        // This variant also clears the network key, the change stamp and the saved lights.
        store.clearDevicesWithoutDefaultGroup_Submode();
        assertNull(store.getSetting().getNetworkKey());
        assertNull(Preferences.getString(RuntimeEnvironment.getApplication(), "CFG_LAST_UPDATE"));
        assertTrue(newStore().getLights().isEmpty());
    }
}
