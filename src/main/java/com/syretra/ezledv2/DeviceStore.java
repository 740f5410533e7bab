package com.syretra.ezledv2;

import android.content.Context;
import android.content.SharedPreferences;

import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.GroupDevice;
import com.syretra.ezledv2.entities.Setting;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;
import com.syretra.ezledv2.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps the network across restarts: its Setting, the lights, the groups (group 0, all lights,
 * always exists), which groups each light belongs to and each off-timer. Everything is kept as
 * one JSON document per setting id in the "MESH" preferences, beside "lastID", the id in use.
 * Every local change writes CFG_LAST_UPDATE, which the cloud sync compares with the server's.
 */
public class DeviceStore {
    public static final String PREFS_NAME = "MESH";
    public static final String LAST_ID = "lastID";
    public static final int ALL_GROUP_ID = 0;

    private final Context mContext;
    private Setting mSetting;
    private final LinkedHashMap<Integer, SingleDevice> mLights = new LinkedHashMap<Integer, SingleDevice>();
    private final LinkedHashMap<Integer, GroupDevice> mGroups = new LinkedHashMap<Integer, GroupDevice>();

    public DeviceStore(Context context) {
        // The application context is kept so the store does not hold on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Loads the setting with the given id, with its lights and groups; an unknown id starts the
     * first setting. The id is kept as "lastID".
     */
    public synchronized void loadSetting(int settingId) {
        int id = settingId == Setting.UKNOWN_ID ? 1 : settingId;
        SharedPreferences prefs = prefs();
        Setting setting = new Setting(id);
        // Cleared first so that lights and groups of a previously loaded setting never carry over.
        mLights.clear();
        mGroups.clear();
        String stored = prefs.getString(configKey(id), null);
        if (stored != null) {
            try {
                JSONObject obj = new JSONObject(stored);
                setting.setNetworkKey(obj.has("networkKey") ? obj.getString("networkKey") : null);
                setting.setAuthRequired(obj.optBoolean("authRequired", false));
                readDevices(obj, mLights, mGroups);
            } catch (JSONException e) {
                Debug.log("stored configuration unreadable: " + e);
            }
        }
        // Group 0 exists even when nothing was stored or the stored JSON could not be read.
        ensureDefaultGroup(mGroups);
        prefs.edit().putInt(LAST_ID, id).commit();
        mSetting = setting;
    }

    /** Null until loadSetting has run. */
    public synchronized Setting getSetting() {
        return mSetting;
    }

    public synchronized List<Device> getLights() {
        // A copy of the list, so callers can't change the map; the Device objects are shared.
        return new ArrayList<Device>(mLights.values());
    }

    public synchronized List<Device> getGroups() {
        return new ArrayList<Device>(mGroups.values());
    }

    /** A light or a group, null if the id is unknown. */
    public synchronized Device getDevice(int id) {
        Device device = mLights.get(id);
        // Lights are looked up first, so a light wins over a group with the same id.
        return device != null ? device : mGroups.get(id);
    }

    /** The lowest light id from 0x8001 up that is free. */
    public synchronized int getNextLightId() {
        // A freed id is reused: with 0x8001 and 0x8003 taken, this gives 0x8002.
        int id = 0x8001;
        while (mLights.containsKey(id)) {
            id++;
        }
        return id;
    }

    public synchronized void addLight(SingleDevice light) {
        mLights.put(light.getDeviceId(), light);
        save(true);
    }

    public synchronized void removeLight(int id) {
        if (mLights.remove(id) == null) {
            return;
        }
        // The light is already out of mLights, so this only strips its id from every group and
        // drops groups left empty.
        setMembership(id, new ArrayList<Integer>());
        save(true);
    }

    /**
     * Makes the light a member of exactly the given groups (0 entries are ignored); groups are
     * made as needed, and groups left without members other than group 0 are dropped.
     */
    public synchronized void setGroupMembership(int lightId, List<Integer> groupIds) {
        setMembership(lightId, groupIds);
        save(true);
    }

    public synchronized void setTimerOff(int id, String timerOff) {
        Device device = getDevice(id);
        if (device != null) {
            device.setTimerOff(timerOff);
            save(true);
        }
    }

    /** Saves the setting (network key, auth flag) after a change. */
    public synchronized void saveSetting() {
        save(true);
    }

    /** Forgets every light and group but group 0; the setting stays. */
    public synchronized void clearDevicesWithoutDefaultGroup() {
        clearDevices();
        save(true);
    }

    /**
     * Forgets every light and group but group 0 and resets the setting, as a new phone would
     * start; the local stamp is cleared too, so the next cloud sync restores the server's copy.
     */
    public synchronized void clearDevicesWithoutDefaultGroup_Submode() {
        clearDevices();
        if (mSetting != null) {
            mSetting.setNetworkKey(null);
            mSetting.setAuthRequired(false);
        }
        // The setting is saved without a stamp, then the stamp is cleared, so the next sync sees
        // no local copy newer than the server's.
        save(false);
        Preferences.putString(mContext, Preferences.CFG_LAST_UPDATE, null);
    }

    /** The lights and groups (not the network key) as JSON; setConfigurationFromJson reads it back. */
    public synchronized String getDataBaseAsJson() {
        try {
            return writeDevices(new JSONObject()).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Replaces the lights and groups with those in the JSON and takes the network key; false, with
     * nothing changed, when the JSON can't be read.
     */
    public synchronized boolean setConfigurationFromJson(String json, String networkKey) {
        // Parsed into separate maps first, so unreadable JSON returns false and leaves the current
        // lights and groups untouched.
        LinkedHashMap<Integer, SingleDevice> lights = new LinkedHashMap<Integer, SingleDevice>();
        LinkedHashMap<Integer, GroupDevice> groups = new LinkedHashMap<Integer, GroupDevice>();
        try {
            readDevices(new JSONObject(json), lights, groups);
        } catch (JSONException | NullPointerException e) {
            Debug.log("configuration unreadable: " + e);
            return false;
        }
        ensureDefaultGroup(groups);
        mLights.clear();
        mLights.putAll(lights);
        mGroups.clear();
        mGroups.putAll(groups);
        // Before loadSetting has run, the setting comes from "lastID", or 1 if none is stored.
        if (mSetting == null) {
            mSetting = new Setting(prefs().getInt(LAST_ID, 1));
        }
        mSetting.setNetworkKey(networkKey);
        // Imported data is not a local change, so CFG_LAST_UPDATE keeps its value.
        save(false);
        return true;
    }

    private void clearDevices() {
        mLights.clear();
        // Group 0 is made to exist first, so the get below always finds it.
        ensureDefaultGroup(mGroups);
        // retainAll on the key set view removes the other entries from the map itself.
        mGroups.keySet().retainAll(Collections.singleton(ALL_GROUP_ID));
        mGroups.get(ALL_GROUP_ID).clearGroupMember();
    }

    private void setMembership(int lightId, List<Integer> groupIds) {
        for (GroupDevice group : mGroups.values()) {
            // Integer.valueOf makes this List.remove(Object), dropping the id as a value; an int
            // would call remove(int) and drop whatever sits at that index.
            group.getGroupMembers().remove(Integer.valueOf(lightId));
        }
        SingleDevice light = mLights.get(lightId);
        if (light != null) {
            light.getGroupMembership().clear();
        }
        for (int groupId : groupIds) {
            // Group 0 and repeated ids are skipped; for example [0, 3, 3, 5] gives membership [3,
            // 5].
            if (groupId == ALL_GROUP_ID || (light != null && light.getGroupMembership().contains(groupId))) {
                continue;
            }
            GroupDevice group = mGroups.get(groupId);
            if (group == null) {
                group = newGroup(groupId);
                mGroups.put(groupId, group);
            }
            group.addGroupMember(lightId);
            if (light != null) {
                light.getGroupMembership().add(groupId);
            }
        }
        // Removal goes through the iterator so the map can be changed while looping over it.
        Iterator<GroupDevice> it = mGroups.values().iterator();
        while (it.hasNext()) {
            GroupDevice group = it.next();
            // Group 0 stays even with no members.
            if (group.getDeviceId() != ALL_GROUP_ID && group.getGroupMembers().isEmpty()) {
                it.remove();
            }
        }
    }

    private void save(boolean localChange) {
        try {
            JSONObject obj = writeDevices(new JSONObject());
            if (mSetting != null) {
                if (mSetting.getNetworkKey() != null) {
                    obj.put("networkKey", mSetting.getNetworkKey());
                }
                obj.put("authRequired", mSetting.isAuthRequired());
            }
            // Without a loaded setting, the data goes under "lastID", or 1.
            int id = mSetting != null ? mSetting.getId() : prefs().getInt(LAST_ID, 1);
            prefs().edit().putString(configKey(id), obj.toString()).commit();
        } catch (JSONException e) {
            Debug.log("configuration not saved: " + e);
            return;
        }
        // The stamp is written only after the configuration was committed; a JSON failure returns
        // before it.
        if (localChange) {
            Preferences.putString(mContext, Preferences.CFG_LAST_UPDATE, Util.getTimeWithMilliSec());
        }
    }

    private JSONObject writeDevices(JSONObject obj) throws JSONException {
        JSONArray lights = new JSONArray();
        for (SingleDevice light : mLights.values()) {
            JSONObject o = writeDevice(light);
            // Membership is written only on the lights; readDevices rebuilds each group's member
            // list from these arrays.
            o.put("groups", new JSONArray(light.getGroupMembership()));
            lights.put(o);
        }
        JSONArray groups = new JSONArray();
        for (GroupDevice group : mGroups.values()) {
            groups.put(writeDevice(group));
        }
        obj.put("lights", lights);
        obj.put("groups", groups);
        return obj;
    }

    private static JSONObject writeDevice(Device device) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", device.getDeviceId());
        o.put("name", device.getName());
        o.put("shortName", device.getShortName());
        if (device.getTimerOff() != null) {
            o.put("timerOff", device.getTimerOff());
        }
        return o;
    }

    private static void readDevices(JSONObject obj, LinkedHashMap<Integer, SingleDevice> lights,
                                    LinkedHashMap<Integer, GroupDevice> groups) throws JSONException {
        // Groups are read before lights so that named groups exist when lights link to them; a
        // group named only in a light's list gets a default name. The groups array holds no
        // members, so membership comes back only from each light's "groups". A missing "lights" or
        // "groups" key throws.
        JSONArray g = obj.getJSONArray("groups");
        for (int i = 0; i < g.length(); i++) {
            JSONObject o = g.getJSONObject(i);
            // The name is required; shortName may be missing.
            GroupDevice group = new GroupDevice(o.getInt("id"), o.getString("name"), o.optString("shortName", null));
            group.setTimerOff(o.optString("timerOff", null));
            groups.put(group.getDeviceId(), group);
        }
        JSONArray l = obj.getJSONArray("lights");
        for (int i = 0; i < l.length(); i++) {
            JSONObject o = l.getJSONObject(i);
            SingleDevice light = new SingleDevice(o.getInt("id"), o.getString("name"), o.optString("shortName", null));
            light.setTimerOff(o.optString("timerOff", null));
            JSONArray member = o.getJSONArray("groups");
            for (int j = 0; j < member.length(); j++) {
                int groupId = member.getInt(j);
                GroupDevice group = groups.get(groupId);
                if (group == null) {
                    group = newGroup(groupId);
                    groups.put(groupId, group);
                }
                light.getGroupMembership().add(groupId);
                group.addGroupMember(light.getDeviceId());
            }
            lights.put(light.getDeviceId(), light);
        }
    }

    private static void ensureDefaultGroup(LinkedHashMap<Integer, GroupDevice> groups) {
        if (!groups.containsKey(ALL_GROUP_ID)) {
            // The map is rebuilt so group 0 comes first in insertion order, and so first in
            // getGroups and in the saved JSON.
            LinkedHashMap<Integer, GroupDevice> ordered = new LinkedHashMap<Integer, GroupDevice>();
            ordered.put(ALL_GROUP_ID, newGroup(ALL_GROUP_ID));
            ordered.putAll(groups);
            groups.clear();
            groups.putAll(ordered);
        }
    }

    private static GroupDevice newGroup(int groupId) {
        // Any group but 0 is named from its id, for example 7 gives "그룹 7".
        return new GroupDevice(groupId, groupId == ALL_GROUP_ID ? "전체" : "그룹 " + groupId, "Group");
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return mContext.getSharedPreferences(PREFS_NAME, 0);
    }

    private static String configKey(int id) {
        // For example, setting 1 is kept under "config_1".
        return "config_" + id;
    }
}
