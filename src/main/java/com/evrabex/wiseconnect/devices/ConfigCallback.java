package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * Result of a configuration request (the deprecated int-returning device calls and the status
 * requests of OTA): a result code, 0 on success.
 */
public interface ConfigCallback {

    void onConfigCompleted(WiSeMeshDevice device, int resultCode);

    void onStatusSuccess(WiSeMeshDevice device, long timeStamp);

    byte[] onScanRecord(BluetoothDevice device, long scannedTime, int operationCode);
}
