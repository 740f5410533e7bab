/*
 * Carries mesh frames over Bluetooth LE to at most MAX_BRIDGE_CONNECTIONS bridges, all held in
 * static state keyed by device address. initialise must run before the rest, since connect and
 * finish use the stored context and timer. A link starts at connect; the GATT callbacks then
 * discover the mesh service and switch on notifications for the two characteristics one after the
 * other, after which the bridge is ready and MESSAGE_LE_CONNECTED goes to the application's
 * handler. Only finish removes a bridge from the map. send fragments a frame onto each ready
 * bridge, while notified frames and advert data become MTL packets for PacketRouter.
 */
package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.calterex.ixteno.LeScanCallback;
import com.calterex.ixteno.MeshConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * The Bluetooth LE bearer: scans for mesh adverts, connects to bridges over GATT and carries
 * mesh frames (packet, MIC, TTL) to and from them.
 * <p>
 * A bridge offers the mesh service {@link #MESH_SERVICE} (16-bit UUID 0xFEF1) with two
 * characteristics that take writes and send notifications. A frame is cut into fragments of
 * {@link #FRAGMENT_SIZE} bytes (the default ATT payload): every fragment but the last goes to
 * {@link #MTL_CONTINUATION} and the last one to {@link #MTL_COMPLETE}, which ends the frame.
 * Notifications are put back together the same way.
 */
final class Transmitter {
    static final UUID MESH_SERVICE = UUID.fromString("0000fef1-0000-1000-8000-00805f9b34fb");
    static final UUID MTL_CONTINUATION = UUID.fromString("7d77e5f9-673e-45c2-91e8-1600a7c8bd68");
    static final UUID MTL_COMPLETE = UUID.fromString("80444c46-a035-49bc-8566-abb1b8250d61");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the bridge send notifications.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * e.g. a 45-byte frame goes out as 20 and 20 bytes to MTL_CONTINUATION and 5 bytes to
     * MTL_COMPLETE; a 40-byte frame goes out as 20 bytes to MTL_CONTINUATION and 20 bytes to
     * MTL_COMPLETE.
     */
    static final int FRAGMENT_SIZE = 20;
    /**
     * Counted from connectGatt until both notification descriptors are written; a bridge still not
     * ready by then is finished with MESSAGE_BRIDGE_CONNECT_TIMEOUT.
     */
    static final long CONNECT_TIMEOUT_MS = 10000;

    private static Context context;
    private static Handler appHandler;
    /**
     * A main-looper handler made once; it runs only the connect timeouts.
     */
    private static Handler timer;
    private static BluetoothAdapter adapter;
    private static PowerManager.WakeLock wakeLock;
    private static LeScanCallback scanCallback;
    private static boolean scanning;
    /**
     * Volatile because the application writes them and the Bluetooth callbacks read them; turning
     * one off drops data but does not stop the scan or the link.
     */
    private static volatile boolean listenNotifications = true;
    private static volatile boolean listenAdverts = true;
    /**
     * Target bridge count for auto-connect, already clamped to MAX_BRIDGE_CONNECTIONS; at 0, post
     * ignores every advert.
     */
    private static int autoConnectCount;
    /**
     * Every read and write of the map synchronizes on it; a bridge stays in it from connect until
     * finish removes it.
     */
    private static final HashMap<String, Bridge> bridges = new HashMap<String, Bridge>();

    private Transmitter() {
    }

    /**
     * One bridge link. The buffer holds the notification being put together in buffers[0]
     * (writePos bytes so far) and the frame being written in buffers[1] (readPos bytes sent).
     */
    private static final class Bridge {
        final BluetoothDevice device;
        final BufferState buffer = new BufferState(new byte[64], null);
        /**
         * Frames handed to write while another frame is still going out; they are sent whole, in
         * order.
         */
        final ArrayDeque<byte[]> waiting = new ArrayDeque<byte[]>();
        BluetoothGatt gatt;
        BluetoothGattService service;
        /**
         * Set only once both notifications are on, and cleared by finish; send, linkInfo and
         * disconnect read it from other threads.
         */
        volatile boolean ready;
        /**
         * Chooses the message finish sends when the link drops: DISCONNECT_COMPLETE for a
         * requested disconnect, DISCONNECTED otherwise.
         */
        boolean disconnecting;
        /**
         * Posted by connect on the timer and removed once the bridge is ready or finished, so it
         * acts only on a link still being set up.
         */
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    finish(Bridge.this, MeshConstants.MESSAGE_BRIDGE_CONNECT_TIMEOUT);
                }
            }
        };

        Bridge(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Synchronized with writeNext and receive, so a frame arriving from send and a write
         * completion from the GATT callback cannot interleave their fragments.
         */
        synchronized void write(byte[] frame) {
            if (buffer.buffers[1] == null) {
                buffer.buffers[1] = frame;
                buffer.readPos = 0;
                writeNext();
            } else {
                waiting.add(frame);
            }
        }

        /** Writes the next fragment; called again when the previous write has completed. */
        synchronized void writeNext() {
            // Loops until a write is pending or nothing is left: an empty frame or a write the
            // stack refuses moves straight on to the next waiting frame.
            while (buffer.buffers[1] != null) {
                byte[] frame = buffer.buffers[1];
                if (buffer.readPos < frame.length) {
                    int len = Math.min(FRAGMENT_SIZE, frame.length - buffer.readPos);
                    // readPos is moved past this fragment before the write is issued, so the
                    // completion callback's writeNext continues from the next offset.
                    boolean last = buffer.readPos + len == frame.length;
                    BluetoothGattCharacteristic ch =
                            service.getCharacteristic(last ? MTL_COMPLETE : MTL_CONTINUATION);
                    ch.setValue(Arrays.copyOfRange(frame, buffer.readPos, buffer.readPos + len));
                    buffer.readPos += len;
                    if (gatt.writeCharacteristic(ch)) {
                        return;
                    }
                    // A refused write reports MESSAGE_PACKET_NOT_SENT and the rest of this frame
                    // is not sent; the loop carries on with the next waiting frame.
                    notifyClient(MeshConstants.MESSAGE_PACKET_NOT_SENT, null);
                }
                buffer.buffers[1] = waiting.poll();
                buffer.readPos = 0;
            }
        }

        /** Adds a notified fragment; returns the whole frame once its last fragment is in. */
        synchronized byte[] receive(UUID characteristic, byte[] fragment) {
            // Grows the buffer to exactly the size needed: with 64 bytes, writePos 60 and a
            // 20-byte fragment, it becomes 80 bytes.
            if (buffer.writePos + fragment.length > buffer.buffers[0].length) {
                buffer.buffers[0] = Arrays.copyOf(buffer.buffers[0], buffer.writePos + fragment.length);
            }
            System.arraycopy(fragment, 0, buffer.buffers[0], buffer.writePos, fragment.length);
            buffer.writePos += fragment.length;
            if (MTL_CONTINUATION.equals(characteristic)) {
                return null;
            }
            // The frame returned is a trimmed copy, so resetting writePos and reusing the buffer
            // for the next frame cannot change it.
            byte[] frame = Arrays.copyOf(buffer.buffers[0], buffer.writePos);
            buffer.writePos = 0;
            return frame;
        }
    }

    /**
     * Keeps the context and the application's handler and looks up the adapter; safe to call
     * again.
     */
    static void initialise(Context ctx, Handler handler) {
        // The application context is kept, not the caller's. The timer and the wake lock are made
        // only once, while the adapter is looked up again on each call and is null when there is
        // no Bluetooth service.
        context = ctx.getApplicationContext();
        appHandler = handler;
        if (timer == null) {
            timer = new Handler(Looper.getMainLooper());
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mesh:transaction");
        }
    }

    private static boolean bluetoothOn() {
        if (adapter != null && adapter.isEnabled()) {
            return true;
        }
        // When Bluetooth is off or absent, the application is asked through MESSAGE_REQUEST_BT and
        // the caller stops.
        notifyClient(MeshConstants.MESSAGE_REQUEST_BT, null);
        return false;
    }

    /** Connects to a bridge; MESSAGE_LE_CONNECTED follows once its notifications are on. */
    static void connect(BluetoothDevice device) {
        if (!bluetoothOn()) {
            return;
        }
        Bridge bridge;
        synchronized (bridges) {
            // A device already tracked, or one past MAX_BRIDGE_CONNECTIONS, is ignored without any
            // message.
            if (bridges.containsKey(device.getAddress())
                    || bridges.size() >= MeshConstants.MAX_BRIDGE_CONNECTIONS) {
                return;
            }
            bridge = new Bridge(device);
            bridges.put(device.getAddress(), bridge);
        }
        // The bridge is in the map and its timeout is armed before connectGatt, so the first GATT
        // callback can find it through bridgeOf.
        timer.postDelayed(bridge.timeout, CONNECT_TIMEOUT_MS);
        bridge.gatt = device.connectGatt(context, false, gattCallback);
    }

    /** Disconnects every bridge; each one gives MESSAGE_LE_DISCONNECT_COMPLETE. */
    static void disconnect() {
        ArrayList<Bridge> all;
        synchronized (bridges) {
            // Works on a copy because finish removes entries from the map while the loop runs.
            all = new ArrayList<Bridge>(bridges.values());
        }
        for (Bridge bridge : all) {
            disconnect(bridge);
        }
    }

    /** Disconnects the bridge with the given address. */
    static void disconnect(String address) {
        Bridge bridge;
        synchronized (bridges) {
            bridge = bridges.get(address);
        }
        if (bridge != null) {
            disconnect(bridge);
        }
    }

    private static void disconnect(Bridge bridge) {
        bridge.disconnecting = true;
        // A ready link is dropped through GATT, and finish then runs from the STATE_DISCONNECTED
        // callback; a link still being set up is finished at once.
        if (bridge.ready) {
            bridge.gatt.disconnect();
        } else {
            finish(bridge, MeshConstants.MESSAGE_LE_DISCONNECT_COMPLETE);
        }
    }

    private static void finish(Bridge bridge, int what) {
        synchronized (bridges) {
            // Only the bridge still mapped under its address goes on, so a timeout and a
            // disconnect callback for the same link send one message between them, and a stale
            // bridge cannot remove a newer one with the same address.
            if (bridges.get(bridge.device.getAddress()) != bridge) {
                return;
            }
            bridges.remove(bridge.device.getAddress());
        }
        bridge.ready = false;
        timer.removeCallbacks(bridge.timeout);
        if (bridge.gatt != null) {
            bridge.gatt.close();
        }
        // Built after the removal and after ready is cleared, so EXTRA_NUM_CONNECTIONS no longer
        // counts this bridge.
        notifyClient(what, linkInfo(bridge));
    }

    /**
     * Auto-connect: up to countAutoConnect bridges are connected as their adverts come in through
     * {@link #post(ScanEvent)}; 0 stops it.
     */
    static void autoConnect(int autoid, long activeTime, long inactiveTime, int countAutoConnect) {
        // A count above MAX_BRIDGE_CONNECTIONS is cut down to it, and a negative count acts like
        // 0.
        autoConnectCount = Math.min(countAutoConnect, MeshConstants.MAX_BRIDGE_CONNECTIONS);
    }

    /** A connectable bridge was seen. */
    static void post(ScanEvent event) {
        synchronized (bridges) {
            // connect repeats the duplicate and maximum checks under the map's lock, so this check
            // only skips adverts early.
            if (bridges.size() >= autoConnectCount) {
                return;
            }
        }
        connect(event.device);
    }

    /** Writes a frame to every connected bridge, or reports it as not sent. */
    static void send(byte[] frame) {
        ArrayList<Bridge> ready = new ArrayList<Bridge>();
        synchronized (bridges) {
            for (Bridge bridge : bridges.values()) {
                if (bridge.ready) {
                    ready.add(bridge);
                }
            }
        }
        // With no ready bridge, the frame is reported once as not sent; otherwise each ready
        // bridge gets the same array, which writeNext only reads through copies.
        if (ready.isEmpty()) {
            notifyClient(MeshConstants.MESSAGE_PACKET_NOT_SENT, null);
        }
        for (Bridge bridge : ready) {
            bridge.write(frame);
        }
    }

    /** Mesh service data from an advert. */
    static void handleScanData(byte[] serviceData, int rssi) {
        if (listenAdverts) {
            // Adverts carry their RSSI into the packet, while frames from notifications carry 0
            // instead.
            PacketRouter.getInstance().enqueueReceive(new Packet(Packet.MessageType.MTL, serviceData, rssi));
        }
    }

    /** Whether frames notified by the bridges are taken in. */
    static void enableNotifications(boolean enable) {
        listenNotifications = enable;
    }

    /** Whether mesh adverts are taken in. */
    static void enableScanning(boolean enable) {
        listenAdverts = enable;
    }

    /** Discovery reports are filtered by BleMeshClient; the bearer has nothing to change. */
    static void setDiscoveryReportsEnabled(boolean enable) {
    }

    static void setScanCallback(LeScanCallback callback) {
        scanCallback = callback;
    }

    /** Starts or stops the LE scan; returns whether one runs. */
    static boolean setScanEnabled(boolean enable) {
        if (!bluetoothOn()) {
            return false;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // The scanning flag keeps startScan and stopScan from being called twice in a row; the
        // null filter passes every advert to leScanner.
        if (enable && !scanning) {
            scanner.startScan(null, new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), leScanner);
        } else if (!enable && scanning) {
            scanner.stopScan(leScanner);
        }
        scanning = enable;
        return scanning;
    }

    /** Holds the device awake while a transaction runs; calls come in pairs. */
    static void setWakeLock(boolean on) {
        if (wakeLock == null) {
            return;
        }
        if (on) {
            // The lock is released only while held, so an extra off call does nothing.
            wakeLock.acquire();
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private static Bundle linkInfo(Bridge bridge) {
        // Counts the bridges ready at the time of the call, including the one passed in when it is
        // ready.
        int count = 0;
        synchronized (bridges) {
            for (Bridge b : bridges.values()) {
                if (b.ready) {
                    count++;
                }
            }
        }
        Bundle b = new Bundle();
        b.putString(MeshConstants.EXTRA_DEVICE_ADDRESS, bridge.device.getAddress());
        b.putInt(MeshConstants.EXTRA_NUM_CONNECTIONS, count);
        return b;
    }

    private static void notifyClient(int what, Bundle data) {
        // Read once into a local; messages sent before initialise are dropped.
        Handler handler = appHandler;
        if (handler != null) {
            Message m = Message.obtain(handler, what);
            if (data != null) {
                m.setData(data);
            }
            m.sendToTarget();
        }
    }

    private static Bridge bridgeOf(BluetoothGatt gatt) {
        synchronized (bridges) {
            return bridges.get(gatt.getDevice().getAddress());
        }
    }

    private static void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        BluetoothGattDescriptor config = ch == null ? null : ch.getDescriptor(CLIENT_CONFIG);
        // A missing descriptor or a refused local enable drops the link, which then ends through
        // onConnectionStateChange; success shows up later in onDescriptorWrite.
        if (config == null || !gatt.setCharacteristicNotification(ch, true)) {
            gatt.disconnect();
            return;
        }
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(config);
    }

    private static final ScanCallback leScanner = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            LeScanCallback callback = scanCallback;
            // Results without a scan record are skipped; the whole record goes to the callback,
            // which decides whether it is a mesh advert.
            if (callback != null && result.getScanRecord() != null) {
                callback.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Bridge bridge = bridgeOf(gatt);
            // A connection for a device no longer in the map, e.g. one whose timeout already
            // fired, is closed at once.
            if (bridge == null) {
                gatt.close();
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                finish(bridge, bridge.disconnecting ? MeshConstants.MESSAGE_LE_DISCONNECT_COMPLETE
                        : MeshConstants.MESSAGE_LE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Bridge bridge = bridgeOf(gatt);
            BluetoothGattService service = gatt.getService(MESH_SERVICE);
            // The link is dropped when discovery failed or the mesh service is missing.
            if (bridge == null || status != BluetoothGatt.GATT_SUCCESS || service == null) {
                gatt.disconnect();
                return;
            }
            bridge.service = service;
            enableNotification(gatt, service.getCharacteristic(MTL_CONTINUATION));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Bridge bridge = bridgeOf(gatt);
            if (bridge == null || status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
            } else if (MTL_CONTINUATION.equals(descriptor.getCharacteristic().getUuid())) {
                enableNotification(gatt, bridge.service.getCharacteristic(MTL_COMPLETE));
            } else {
                bridge.ready = true;
                timer.removeCallbacks(bridge.timeout);
                notifyClient(MeshConstants.MESSAGE_LE_CONNECTED, linkInfo(bridge));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            Bridge bridge = bridgeOf(gatt);
            if (bridge != null) {
                // Moves on to the next fragment whatever the write status was.
                bridge.writeNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            Bridge bridge = bridgeOf(gatt);
            // Fragments are assembled even while notifications are ignored, so the buffer stays in
            // step with the bridge; only finished frames are dropped.
            byte[] frame = bridge == null ? null : bridge.receive(ch.getUuid(), ch.getValue());
            if (frame != null && listenNotifications) {
                PacketRouter.getInstance().enqueueReceive(new Packet(Packet.MessageType.MTL, frame, 0));
            }
        }
    };
}
