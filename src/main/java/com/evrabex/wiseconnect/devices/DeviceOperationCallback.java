package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Result of one device operation. The command is advertised, then the device's status reply
 * completes it: onSuccess, or onFailure with the error (also used for every check that fails
 * before sending, and for 555 when no reply came).
 */
public interface DeviceOperationCallback extends ConfigCallback {

    /**
     * The app hands a DeviceOperationCallback where a ConfigCallback is taken (OtaUpdater's
     * reconnect after an update); the SDK tells it in its own terms above, so these stay unused.
     */
    @Override
    default void onConfigCompleted(WiSeMeshDevice device, int resultCode) {
    }

    @Override
    default void onStatusSuccess(WiSeMeshDevice device, long timeStamp) {
    }

    /**
     * The device confirmed the operation.
     */
    void onSuccess(WiSeMeshDevice device, int operationCode, long timeStamp);

    /**
     * The operation failed or was not sent.
     */
    void onFailure(WiSeMeshDevice device, AdvertiseError error, int operationCode);

    /**
     * The device acknowledged.
     */
    void onComplete(WiSeMeshDevice device, long timeStamp);

    /**
     * Data the device sent back for the operation.
     */
    void onData(WiSeMeshDevice device, Object data, int operationCode, long timeStamp);

    /**
     * Signature bytes for a scanned device's feedback.
     */
    byte[] onScanRecord(BluetoothDevice device, long scannedTime, int operationCode);

    /**
     * A status code reported for the device; implementations treat it as a failed status.
     */
    void onStatus(WiSeMeshDevice device, int operationCode);
}
