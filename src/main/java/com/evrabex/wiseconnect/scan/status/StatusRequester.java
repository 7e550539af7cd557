package com.evrabex.wiseconnect.scan.status;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.ConfigCallback;
import com.evrabex.wiseconnect.scan.ScanCoordinator;
import com.evrabex.wiseconnect.scan.statusscan.StatusScanCallback;

/**
 * Waits for the next status packet (type 0x09) of a device and reports it to a ConfigCallback:
 * onStatusSuccess with the time it was received, or onConfigCompleted with the scan error (555
 * when the status scan timed out).
 */
public class StatusRequester {

    final ScanCoordinator coordinator;

    public StatusRequester(Context context) {
        coordinator = new ScanCoordinator(context);
    }

    /**
     * @return 0 when the status scan started, 1111 when one runs for this device and callback,
     * 106 without a context
     */
    public int requestStatus(final WiSeMeshDevice device, final ConfigCallback callback, final int operationCode) {
        return coordinator.startScan(device, new StatusScanCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long operationReferenceId, int operationExpiryTime) {
                return callback.onScanRecord(bluetoothDevice, operationReferenceId, operationCode);
            }

            @Override
            public void onStatusReceived(WiSeMeshDevice meshDevice, byte[] status, long operationReferenceId) {
                callback.onStatusSuccess(meshDevice, operationReferenceId);
            }

            @Override
            public void onError(WiSeMeshDevice meshDevice, int errorCode) {
                // Code 0 is no failure; only real errors end the request.
                if (errorCode != 0) {
                    coordinator.stopScan(meshDevice, this);
                    callback.onConfigCompleted(meshDevice, errorCode);
                }
            }
        });
    }
}
