package com.evrabex.wiseconnect.group;

import android.bluetooth.BluetoothDevice;

/**
 * Status of a group operation. The deprecated WiSeMeshGroup.runOperation form takes it alone;
 * GroupCallback extends it with the failure, feedback and data reports.
 */
public interface StatusCallback {

    /**
     * Status code of a group operation, e.g. 105 (unsupported or invalid) or 1000 (Bluetooth off).
     */
    void onGroupStatus(WiSeMeshGroup group, int status);

    /**
     * The operation's adverts are done.
     */
    void onOperationFinished(WiSeMeshGroup group, long timeStamp);

    /**
     * Signature bytes for a scanned device's feedback.
     */
    byte[] getSignature(BluetoothDevice device, long scannedTime, int operationCode);
}
