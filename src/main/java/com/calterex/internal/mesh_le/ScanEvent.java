package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothDevice;

/**
 * A connectable bridge advert seen in a scan record: the device, the raw record, its RSSI and
 * when it was seen (elapsed real time in nanoseconds).
 */
final class ScanEvent {
    final BluetoothDevice device;
    final byte[] scanRecord;
    final int rssi;
    final long timestamp;

    ScanEvent(BluetoothDevice device, byte[] scanRecord, int rssi, long elapsedRealtimeNanos) {
        this.device = device;
        // The array is stored as given, not copied, so the caller must not reuse it.
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        // Elapsed real time keeps counting through sleep, so events can be ordered. It does not
        // compare with wall-clock time.
        this.timestamp = elapsedRealtimeNanos;
    }
}
