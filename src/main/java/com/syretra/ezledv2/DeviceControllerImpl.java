/*
 * Drives the app's side of the mesh on the main looper. The constructor binds MeshService. Once it
 * is bound, the service gets mMeshHandler and the scan callback, the DeviceStore is loaded, the
 * network key is applied, and connect starts a continuous scan with a find-bridge timeout. The
 * first mesh advert seen while finding makes the scan callback connect that bridge. From then on
 * each library message reaches handleMeshMessage, which updates devices in the store, closes
 * pending state queries through QueryState and calls whichever screen listeners are set; commands
 * go out through the model APIs and DeviceInfoProtocol for mSelectedDeviceId.
 */
package com.syretra.ezledv2;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.calterex.ixteno.ConfigModelApi;
import com.calterex.ixteno.LeScanCallback;
import com.calterex.ixteno.LightModelApi;
import com.calterex.ixteno.MeshConstants;
import com.calterex.ixteno.MeshService;
import com.calterex.ixteno.PowerModelApi;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.adapter.UuidResultsAdapter;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.aws.CloudCallback;
import com.syretra.ezledv2.aws.DeviceManagerCheckingForCloud;
import com.syretra.ezledv2.aws.DeviceManagerForCloudRemove;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.QueryState;
import com.syretra.ezledv2.entities.Setting;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.listeners.AssociationListener;
import com.syretra.ezledv2.listeners.DataListener;
import com.syretra.ezledv2.listeners.FactoryListener;
import com.syretra.ezledv2.listeners.GroupSettingListener;
import com.syretra.ezledv2.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's link to the mesh: binds MeshService, finds and connects a bridge, keeps the model
 * (DeviceStore) and turns the library's messages into model updates and listener calls, all on
 * the main thread.
 */
public class DeviceControllerImpl {

    /**
     * Called on the main thread in this order: onFindingBridge, then onConnectingBridge or
     * onFindingBridgeTimeout, then onConnected or onBridgeConnectionTimeout; onDisConnectedAll
     * follows any disconnect.
     */
    public interface ConnectListener {
        void onFindingBridge();

        void onFindingBridgeTimeout();

        void onConnectingBridge();

        void onConnected();

        void onBridgeConnectionTimeout();

        void onDisConnectedAll();
    }

    public interface StateUpdateListener {
        void onStateUpdate();
    }

    private static final int FIND_BRIDGE_TIMEOUT_MS = 10000;
    private static final int ATTENTION_DURATION_MS = 20000;
    private static final int SCAN_INFO_CHECK_MS = 1000;
    private static final int REMOVE_KEY_RESTORE_MS = 3000;
    /**
     * Ids below this are groups, with 0 meaning all lights, and ids from it upward are lights,
     * e.g. 0x8003 is light 3.
     */
    private static final int FIRST_LIGHT_ID = 0x8000;

    private final Context mContext;
    private MeshService mService;
    private DeviceStore mDeviceStore;

    private ConnectListener mConnectListener;
    private StateUpdateListener mStateUpdateListener;
    private DataListener mDataListener;
    private FactoryListener mFactoryListener;
    private GroupSettingListener mGroupListener;
    private AssociationListener mAssociationListener;
    private UuidResultsAdapter mAssociationResultsAdapter;

    /**
     * Returned as is by getNewDevices, so every caller shares this one list.
     */
    private final ArrayList<ScanInfo> mNewDevices = new ArrayList<ScanInfo>();
    /**
     * Short names from appearance messages, keyed by UUID hash and read when that device is
     * associated.
     */
    private final SparseArray<String> mShortNames = new SparseArray<String>();
    private int mSelectedDeviceId = 0;
    /**
     * Volatile because the scan callback reads and clears them off the main thread.
     */
    private volatile boolean mConnected = false;
    private volatile boolean mFindingBridge = false;

    /** The main thread's handler the library reports to; StreamDataSendReceive posts 204/201 here too. */
    public Handler mMeshHandler;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service is set up before connect runs, since it needs the handler and scan
            // callback to report the bridge it finds.
            mService = ((MeshService.LocalBinder) binder).getService();
            mService.setHandler(mMeshHandler);
            mService.setLeScanCallback(mScanCallback);
            mService.setMeshListeningMode(true, true);
            DeviceStore store = new DeviceStore(mContext);
            // The last used setting id comes from preferences, with Setting.UKNOWN_ID when none is
            // stored; mDeviceStore is assigned only after loading, so other methods see null until
            // then.
            store.loadSetting(mContext.getSharedPreferences(DeviceStore.PREFS_NAME, 0).getInt(DeviceStore.LAST_ID, Setting.UKNOWN_ID));
            mDeviceStore = store;
            // Applied after the store is in place so getNetworkKey can read the setting's own key.
            mService.setNetworkPassPhrase(getNetworkKey());
            connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            // No listener is told here; the connection state changes again only through connect.
            mConnected = false;
        }
    };

    private final LeScanCallback mScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            MeshService service = mService;
            // Only adverts that the service accepts as mesh adverts go any further.
            if (service == null || !service.processMeshAdvert(device, scanRecord, rssi)) {
                return;
            }
            if (mFindingBridge && !mConnected) {
                // Cleared before posting so later adverts in the same scan don't queue another
                // connect; the listener call and connectBridge then run on the main thread.
                mFindingBridge = false;
                mMeshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMeshHandler.removeCallbacks(mFindBridgeTimeout);
                        if (mConnectListener != null) {
                            mConnectListener.onConnectingBridge();
                        }
                        // Checked again because the service may have been unbound between the
                        // advert and this post.
                        if (mService != null) {
                            mService.connectBridge(device);
                        }
                    }
                });
            }
        }
    };

    private final Runnable mFindBridgeTimeout = new Runnable() {
        @Override
        public void run() {
            // Does nothing when a bridge was found meanwhile, since the scan callback clears the
            // flag.
            if (mFindingBridge) {
                mFindingBridge = false;
                if (mConnectListener != null) {
                    mConnectListener.onFindingBridgeTimeout();
                }
            }
        }
    };

    private final Runnable mCheckScanInfo = new Runnable() {
        @Override
        public void run() {
            // The library reports a light's repeated announcement only once, so nothing is dropped
            // by age: the screens take a light out of the list themselves.
            if (mAssociationResultsAdapter != null) {
                mAssociationResultsAdapter.notifyDataSetChanged();
            }
            // Reposts itself every second until stopCheckingScanInfo or unbindService removes it.
            mMeshHandler.postDelayed(this, SCAN_INFO_CHECK_MS);
        }
    };

    public DeviceControllerImpl(Context ctx) {
        mContext = ctx;
        // Made before bindService, so mMeshHandler exists when onServiceConnected hands it to the
        // service.
        mMeshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMeshMessage(msg);
            }
        };
        ctx.bindService(new Intent(ctx, MeshService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        // Pending timeout and refresh posts are removed first so none fires after unbinding;
        // Android does not call onServiceDisconnected for an explicit unbind, so the state is
        // reset here.
        mMeshHandler.removeCallbacks(mFindBridgeTimeout);
        mMeshHandler.removeCallbacks(mCheckScanInfo);
        if (mService != null) {
            // The bridge is dropped and scanning stopped while the service can still be reached.
            mService.disconnectBridge();
            mService.setContinuousLeScanEnabled(false);
            mContext.unbindService(mServiceConnection);
            mService = null;
        }
        mConnected = false;
    }

    public MeshService getService() {
        return mService;
    }

    public DeviceStore getDeviceStore() {
        return mDeviceStore;
    }

    /** Reloads the setting, lights and groups (after a cloud restore) and uses the network key. */
    public void restoreSettings(int settingsId) {
        // Does nothing before the service has connected and loaded the store.
        if (mDeviceStore == null) {
            return;
        }
        mDeviceStore.loadSetting(settingsId);
        if (mService != null) {
            mService.setNetworkPassPhrase(getNetworkKey());
        }
        // Posted so listeners update after the current main-thread work has finished.
        mMeshHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyStateUpdate();
            }
        });
    }

    /** Looks for a bridge among the scanned mesh adverts and connects the first one. */
    public void connect() {
        // Does nothing until the service is bound, or while already connected.
        if (mService == null || mConnected) {
            return;
        }
        mFindingBridge = true;
        if (mConnectListener != null) {
            mConnectListener.onFindingBridge();
        }
        mService.setContinuousLeScanEnabled(true);
        // Removing before posting keeps a single timeout, due 10 seconds after the latest call.
        mMeshHandler.removeCallbacks(mFindBridgeTimeout);
        mMeshHandler.postDelayed(mFindBridgeTimeout, FIND_BRIDGE_TIMEOUT_MS);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnectListener(ConnectListener listener) {
        mConnectListener = listener;
    }

    public void setStateUpdateListener(StateUpdateListener listener) {
        mStateUpdateListener = listener;
    }

    public void removeMessage(int what) {
        mMeshHandler.removeMessages(what);
    }

    /** The lights; each supports the light, power and data models. */
    public List<Device> getDevices(int modelNo) {
        // Before the store is loaded, a new empty list comes back, so callers can loop without a
        // null check.
        return mDeviceStore == null ? new ArrayList<Device>() : mDeviceStore.getLights();
    }

    /** The groups, group 0 (all lights) first. */
    public List<Device> getGroups() {
        return mDeviceStore == null ? new ArrayList<Device>() : mDeviceStore.getGroups();
    }

    public Device getDevice(int id) {
        return mDeviceStore == null ? null : mDeviceStore.getDevice(id);
    }

    public void setSelectedDeviceId(int id) {
        mSelectedDeviceId = id;
    }

    public int getSelectedDeviceId() {
        return mSelectedDeviceId;
    }

    public Device getSelectedDevice() {
        return getDevice(mSelectedDeviceId);
    }

    /** Sets the power in the model only: the selected light, a group's members, or everything for 0. */
    public void setLocalLightPower(PowerState state) {
        Device selected = getSelectedDevice();
        if (selected == null) {
            return;
        }
        selected.setPowerState(state);
        int id = selected.getDeviceId();
        // e.g. with group 3 selected, every light whose membership holds 3 is set; with group 0,
        // every light and every group is set. The cast relies on each stored light being a
        // SingleDevice, which is what deviceAssociated adds.
        if (id < FIRST_LIGHT_ID) {
            for (Device light : getDevices(LightModelApi.MODEL_NUMBER)) {
                if (id == 0 || ((SingleDevice) light).getGroupMembership().contains(id)) {
                    light.setPowerState(state);
                }
            }
            if (id == 0) {
                for (Device group : getGroups()) {
                    group.setPowerState(state);
                }
            }
        }
    }

    /** Sends the power state to the selected device; a light acknowledges with 208, a group doesn't. */
    public void setLightPower(PowerState state) {
        // The last argument asks for an acknowledgement only for lights, meaning ids from 0x8000
        // upward.
        PowerModelApi.setState(mSelectedDeviceId, state, mSelectedDeviceId >= FIRST_LIGHT_ID);
    }

    /** Sends colour and level in one packet: the level goes out as the alpha byte. */
    public void setLightColor(int argbColor, int level) {
        // level fills the alpha byte and the colour's own alpha is dropped: level 128 with pure
        // red 0xFFFF0000 sends 0x80FF0000.
        LightModelApi.setRgb(mSelectedDeviceId,
                Color.argb(level, Color.red(argbColor), Color.green(argbColor), Color.blue(argbColor)), 0, false);
    }

    public void requestTimerState(int id, DataListener listener) {
        // Replaces the data listener, so the screen that asked last gets the reply.
        mDataListener = listener;
        DeviceInfoProtocol.requestTimerState(id);
    }

    /** AvtGroupSetting takes the group results (204, or its 201 timeout) here. */
    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public void setTimerSetting(int minutes, DataListener listener) {
        // A null listener keeps the current one.
        if (listener != null) {
            mDataListener = listener;
        }
        DeviceInfoProtocol.setTimerSetting(mSelectedDeviceId, minutes);
    }

    /** Keeps the selected device's off time ("yyyy-MM-dd HH:mm", or null for none). */
    public void saveTimerSetting(String offTime) {
        if (mDeviceStore != null) {
            mDeviceStore.setTimerOff(mSelectedDeviceId, offTime);
        }
    }

    public void setPwmSetting(final byte min3000, final byte max3000, final byte minC3000, final byte maxC3000,
                              final byte minC5700, final byte maxC5700, final byte min5700, final byte max5700,
                              final boolean save, FactoryListener listener) {
        if (listener != null) {
            mFactoryListener = listener;
        }
        // The id is captured before the thread starts, so changing the selection meanwhile doesn't
        // redirect the values; the send runs on a new thread, off the main looper.
        final int id = mSelectedDeviceId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfoProtocol.sendPwmSetting(id, min3000, max3000, minC3000, maxC3000, minC5700, maxC5700, min5700, max5700, save);
            }
        }).start();
    }

    public void sendWriteMac(byte[] mac) {
        DeviceInfoProtocol.sendWriteMac(mSelectedDeviceId, mac);
    }

    public void sendFactoryGood() {
        DeviceInfoProtocol.sendFactoryGood(mSelectedDeviceId);
    }

    public void setFactoryListener(FactoryListener listener) {
        mFactoryListener = listener;
    }

    public void setGroupListener(GroupSettingListener listener) {
        mGroupListener = listener;
    }

    /** Uses and keeps a new network key and whether association needs authorisation. */
    public void setSecurity(String networkKey, boolean authRequired) {
        // The key reaches the service even before the store is loaded, but it is saved only once a
        // setting exists.
        if (mService != null) {
            mService.setNetworkPassPhrase(networkKey);
        }
        if (mDeviceStore != null && mDeviceStore.getSetting() != null) {
            mDeviceStore.getSetting().setNetworkKey(networkKey);
            mDeviceStore.getSetting().setAuthRequired(authRequired);
            mDeviceStore.saveSetting();
        }
    }

    public boolean isAuthRequired() {
        return mDeviceStore != null && mDeviceStore.getSetting() != null && mDeviceStore.getSetting().isAuthRequired();
    }

    public ArrayList<ScanInfo> getNewDevices() {
        return mNewDevices;
    }

    public void setAssociationResultsAdapter(UuidResultsAdapter adapter) {
        mAssociationResultsAdapter = adapter;
    }

    public void startCheckingScanInfo() {
        mMeshHandler.removeCallbacks(mCheckScanInfo);
        mMeshHandler.postDelayed(mCheckScanInfo, SCAN_INFO_CHECK_MS);
    }

    public void stopCheckingScanInfo() {
        mMeshHandler.removeCallbacks(mCheckScanInfo);
    }

    /** Reports unassociated devices (101) to the listener while on. */
    public void discoverDevices(boolean on, AssociationListener listener) {
        mAssociationListener = listener;
        // The listener is replaced even when the service is not bound yet.
        if (mService != null) {
            mService.setDeviceDiscoveryFilterEnabled(on);
        }
    }

    /** Makes an unassociated light blink, or stop. */
    public void activateAttentionMode(int uuidHash, boolean on) {
        if (mService != null) {
            mService.setAttentionPreAssociation(uuidHash, on, ATTENTION_DURATION_MS);
        }
    }

    /** Associates a device under the next free light id; 102 or 201 tells the outcome. */
    public void associateDevice(int uuidHash, String shortCode) {
        if (mService == null || mDeviceStore == null) {
            return;
        }
        int newId = mDeviceStore.getNextLightId();
        // Without a short code, the authorisation code is 0 and the authorisation flag is false;
        // the new id is the store's next free light id.
        mService.associateDevice(uuidHash, shortCode == null ? 0 : MeshService.getAuthorizationCode(shortCode), shortCode != null, newId);
    }

    /**
     * Resets a light of the network with the given key (the cloud's remove record) and forgets it;
     * the own key is used again shortly after. The light advertises its UUID again once reset.
     */
    public void deviceRemove(int deviceId, int uuidHash, String networkKey) {
        if (mService == null) {
            return;
        }
        // For the next REMOVE_KEY_RESTORE_MS (3 seconds), every packet goes out under the given
        // network's key, not the app's own key.
        mService.setNetworkPassPhrase(networkKey);
        ConfigModelApi.resetDevice(deviceId);
        if (mDeviceStore != null) {
            mDeviceStore.removeLight(deviceId);
        }
        // The restore calls getNetworkKey when it runs, so a key changed during those 3 seconds is
        // the one applied.
        mMeshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mService != null) {
                    mService.setNetworkPassPhrase(getNetworkKey());
                }
            }
        }, REMOVE_KEY_RESTORE_MS);
    }

    private String getNetworkKey() {
        // Falls back in order to the setting's key, then the MAIN_PASSWORD preference, then
        // MAIN_PASSWORD_DEFAULT; an empty string counts as missing.
        String key = mDeviceStore == null || mDeviceStore.getSetting() == null ? null : mDeviceStore.getSetting().getNetworkKey();
        if (key == null || key.length() == 0) {
            key = Preferences.getString(mContext, Preferences.MAIN_PASSWORD);
        }
        if (key == null || key.length() == 0) {
            key = Preferences.MAIN_PASSWORD_DEFAULT;
        }
        return key;
    }

    private void notifyStateUpdate() {
        if (mStateUpdateListener != null) {
            mStateUpdateListener.onStateUpdate();
        }
    }

    private void queryState(Device device) {
        QueryState query = QueryState.getInstance();
        // Queues both a power query and a light query; nothing is queued when QueryState has no
        // instance.
        if (query != null) {
            query.addQuery(device, QueryState.Type.POWER);
            query.addQuery(device, QueryState.Type.LIGHT);
        }
    }

    private void queryDone(Device device, QueryState.Type type, int result) {
        // Tells removeQuery whether the device's state is 2; without QueryState, the device's
        // state is set to 1 instead.
        boolean sent = device.getStateNow() == 2;
        QueryState query = QueryState.getInstance();
        if (query != null) {
            query.removeQuery(device, type, result, sent);
        } else {
            device.setStateNow(1);
        }
    }

    private void handleMeshMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case MeshConstants.MESSAGE_LE_CONNECTED:
                // On connect, every known light is queried for power and light state; the replies
                // land in the POWER_STATE and LIGHT_STATE cases below.
                mConnected = true;
                mFindingBridge = false;
                mMeshHandler.removeCallbacks(mFindBridgeTimeout);
                if (mConnectListener != null) {
                    mConnectListener.onConnected();
                }
                for (Device light : getDevices(LightModelApi.MODEL_NUMBER)) {
                    queryState(light);
                }
                break;
            case MeshConstants.MESSAGE_LE_DISCONNECTED:
            case MeshConstants.MESSAGE_LE_DISCONNECT_COMPLETE:
                // Every light's power is set to ON_FROM_STANDBY, the same value a state-query
                // timeout sets.
                mConnected = false;
                for (Device light : getDevices(LightModelApi.MODEL_NUMBER)) {
                    light.setPowerState(PowerState.ON_FROM_STANDBY);
                }
                if (mConnectListener != null) {
                    mConnectListener.onDisConnectedAll();
                }
                notifyStateUpdate();
                break;
            case MeshConstants.MESSAGE_BRIDGE_CONNECT_TIMEOUT:
                if (mConnectListener != null) {
                    mConnectListener.onBridgeConnectionTimeout();
                }
                break;
            case MeshConstants.MESSAGE_DEVICE_DISCOVERED:
                if (mAssociationListener != null) {
                    ParcelUuid uuid = data.getParcelable("UUID");
                    mAssociationListener.newUuid(uuid.getUuid(), data.getInt("UUIDHASH31"), data.getInt("RSSI"), data.getInt("TTL"));
                }
                break;
            case MeshConstants.MESSAGE_DEVICE_APPEARANCE:
                // Stored even without a listener, so a later association can still use the short
                // name.
                mShortNames.put(data.getInt("UUIDHASH31"), data.getString("SHORTNAME"));
                if (mAssociationListener != null) {
                    mAssociationListener.newAppearance(data.getInt("UUIDHASH31"), data.getByteArray("APPEARANCE"), data.getString("SHORTNAME"));
                }
                break;
            case MeshConstants.MESSAGE_ASSOCIATING_DEVICE:
                if (mAssociationListener != null) {
                    mAssociationListener.associationProgress(data.getInt("PROGRESSINFO"), data.getString("PROGRESSMESSAGE"));
                }
                break;
            case MeshConstants.MESSAGE_DEVICE_ASSOCIATED:
                deviceAssociated(data.getInt("DEVICEID"), data.getInt("UUIDHASH31"));
                break;
            case MeshConstants.MESSAGE_ASSOCIATION_FAILED:
            // Both cases end the association as failed, with the same text.
            case MeshConstants.MESSAGE_TRANSACTION_CANCELLED:
                if (mAssociationListener != null) {
                    mAssociationListener.deviceAssociated(false, "association failed");
                }
                break;
            case MeshConstants.MESSAGE_POWER_STATE: {
                Device device = getDevice(data.getInt("DEVICEID"));
                if (device != null) {
                    // POWERSTATE is a PowerState ordinal, e.g. 1 is ON; a value outside 0..3
                    // throws ArrayIndexOutOfBoundsException, and replies for unknown ids are
                    // ignored.
                    device.setPowerState(PowerState.values()[data.getInt("POWERSTATE")]);
                    queryDone(device, QueryState.Type.POWER, 1);
                    notifyStateUpdate();
                }
                break;
            }
            case MeshConstants.MESSAGE_LIGHT_STATE: {
                Device device = getDevice(data.getInt("DEVICEID"));
                if (device != null) {
                    device.setPowerState(PowerState.values()[data.getInt("POWERSTATE")]);
                    device.setDimming(data.getInt("LEVEL"));
                    // Color.rgb gives an opaque colour, so alpha is always 0xFF here.
                    device.setColor(Color.rgb(data.getInt("RED"), data.getInt("GREEN"), data.getInt("BLUE")));
                    // A reply passes result 1, while handleTimeout passes 4 for the same query
                    // type.
                    queryDone(device, QueryState.Type.LIGHT, 1);
                    notifyStateUpdate();
                }
                break;
            }
            case MeshConstants.MESSAGE_TIMEOUT:
                handleTimeout(data);
                break;
            case MeshConstants.MESSAGE_GROUP_MODEL_GROUPID: // group ids set through StreamDataSendReceive
                // Applies to the selected device, not to a DEVICEID from the message; each id is
                // masked to 0..255, e.g. -1 becomes 255.
                if (data.containsKey("GroupID_1")) {
                    List<Integer> groups = Arrays.asList(data.getInt("GroupID_1") & 0xff, data.getInt("GroupID_2") & 0xff, data.getInt("GroupID_3") & 0xff);
                    if (mDeviceStore != null) {
                        mDeviceStore.setGroupMembership(mSelectedDeviceId, groups);
                    }
                    if (mDataListener != null) {
                        mDataListener.dataGroupReceived(mSelectedDeviceId);
                    }
                    notifyStateUpdate();
                }
                break;
            case MeshConstants.MESSAGE_RECEIVE_BLOCK_DATA:
                dataReceived(data.getInt("DEVICEID"), data.getByteArray("DATA"));
                break;
            default:
                break;
        }
    }

    private void handleTimeout(Bundle data) {
        // The reply that timed out decides the handling; timeouts for any other message are
        // ignored.
        int expected = data.getInt("EXPECTEDMESSAGE");
        if (expected == MeshConstants.MESSAGE_DEVICE_ASSOCIATED) {
            if (mAssociationListener != null) {
                mAssociationListener.deviceAssociated(false, "association timed out");
            }
        } else if (expected == MeshConstants.MESSAGE_LIGHT_STATE || expected == MeshConstants.MESSAGE_POWER_STATE) {
            Device device = getDevice(data.getInt("DEVICEID"));
            if (device != null) {
                device.setPowerState(PowerState.ON_FROM_STANDBY);
                // The query type follows the expected reply, so only the matching query is closed.
                queryDone(device, expected == MeshConstants.MESSAGE_LIGHT_STATE ? QueryState.Type.LIGHT : QueryState.Type.POWER, 4);
                notifyStateUpdate();
            }
        } else if (expected == MeshConstants.MESSAGE_GROUP_MODEL_GROUPID) {
            if (mDataListener != null) {
                mDataListener.UITimeout();
            }
        }
    }

    private void deviceAssociated(int deviceId, int uuidHash) {
        String shortName = mShortNames.get(uuidHash);
        // The name is a fixed prefix plus the light's number, e.g. id 0x8003 gives 3; without an
        // appearance name, "Light" is used.
        SingleDevice light = new SingleDevice(deviceId, "전등 " + (deviceId - FIRST_LIGHT_ID), shortName != null ? shortName : "Light");
        if (mDeviceStore != null) {
            mDeviceStore.addLight(light);
        }
        AppHelper.setDeviceId(String.valueOf(deviceId));
        // Read once so the checks and calls use the same listener; only a listener that is also a
        // CloudCallback starts the cloud sync before it is told of success.
        AssociationListener listener = mAssociationListener;
        if (listener instanceof CloudCallback) {
            DeviceManagerForCloudRemove.getInstance().deviceRemove_SyncInfo(null);
            DeviceManagerCheckingForCloud.getInstance().serverCheckingDeviceInfoSync((CloudCallback) listener, false);
        }
        if (listener != null) {
            listener.deviceAssociated(true, null);
        }
        queryState(light);
        notifyStateUpdate();
    }

    /** Hands node data to each listener: 7-byte echo frames to the group and factory screens, timer replies to the data listener. */
    private void dataReceived(int deviceId, byte[] data) {
        if (data == null) {
            return;
        }
        // A 7-byte frame goes to both the group and factory listeners; a 7-byte frame starting
        // "Get_Ti" also reaches the data listener below.
        if (data.length == 7) {
            if (mGroupListener != null) {
                mGroupListener.SetGroupStreamDataReceive(data);
            }
            if (mFactoryListener != null) {
                mFactoryListener.FactoryStreamDataReceive(data);
            }
        }
        if (mDataListener != null && data.length >= 7 && new String(data, 0, 6).equals("Get_Ti")) {
            // With a group selected (1 to 0x7FFF), each light's reply is reported per device; with
            // 0 or a light selected, it goes to dataReceived.
            if (mSelectedDeviceId > 0 && mSelectedDeviceId < FIRST_LIGHT_ID) {
                mDataListener.dataGroupReceivedEachDevice(deviceId, data);
            } else {
                mDataListener.dataReceived(deviceId, data);
            }
        }
    }
}
