package com.calterex.ixteno;

import android.bluetooth.BluetoothDevice;

/**
 * Receives results from a BLE scan; every method here is empty, so a subclass must override
 * onLeScan to act on them.
 */
public class LeScanCallback {

    /**
     * Callback used to capture BLE scan results.
     * @param bluetoothDevice  Bluetooth device found by the scan
     * @param rssi  Received Signal Strength Indicator
     * @param scanRecord  Raw advertisement packet data
     */
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
    }
}
