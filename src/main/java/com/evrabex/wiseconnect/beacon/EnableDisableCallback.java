package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Callback for Enable and disable operation
 */

public interface EnableDisableCallback {
    /**
     * called when the operation succeeded
     * @param meshDevice WiSe device.
     * @param meshBeacon WiSe Beacon.
     * @param operation operation code.
     */
    void onSuccess(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, int operation);

    /**
     * called with the result of the operation
     * @param meshDevice WiSe Mesh device.
     * @param meshBeacon WiSe Beacon.
     * @param operationResult operationResult code.
     * @param operation operation code.
     */
    void onResult(WiSeMeshDevice meshDevice, WiSeBeaconData meshBeacon, AdvertiseError operationResult, int operation);
}
