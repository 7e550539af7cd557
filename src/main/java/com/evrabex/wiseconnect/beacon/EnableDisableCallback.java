package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Callback for Enable and disable operation
 */

public interface EnableDisableCallback {
    /**
     * called when operation is failed
     * @param meshDevice WiSe device.
     * @param meshBeacon WiSe Beacon.
     * @param error error code.
     */
    void onError(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, int error);

    /**
     * called with the result of the operation
     * @param meshDevice WiSe Mesh device.
     * @param meshBeacon WiSe Beacon.
     * @param operationResult operationResult code.
     * @param operation operation code.
     */
    void onResult(WiSeMeshDevice meshDevice, WiSeBeaconData meshBeacon, AdvertiseError operationResult, int operation);
}
