package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Result of BleOperationBase.scanForConnectableDevice: a WiSe device advertising as connectable
 * nearby, or none found within the scan window.
 */
public interface BleScanCallback {

    void onDeviceFound(BluetoothDevice device, int rssi, long scannedTime);

    void onDeviceNotFound();
}
