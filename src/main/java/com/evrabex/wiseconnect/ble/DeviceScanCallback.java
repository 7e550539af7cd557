package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Result of BleDeviceOperation.scanForDevice: the target device advertising as connectable, or an
 * advertisement whose device uuid did not check out.
 */
public interface DeviceScanCallback {

    void onDeviceFound(BluetoothDevice device, int operation, long timeTakenForScanning);

    void onSignatureInvalid();
}
