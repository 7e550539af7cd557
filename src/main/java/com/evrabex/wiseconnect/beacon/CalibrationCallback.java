package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Callback for Beacon Calibration
 */

public interface CalibrationCallback {
    /**
     * called when operation is successful
     * @param result WiSe Beacon.
     */
    void onSuccess(WiSeMeshBeacon result);

    /**
     * called when operation is failed
     * @param result WiSe Beacon.
     */
    void onError(WiSeMeshBeacon result, int error);

    /**
     * called with the result of the operation
     * @param result WiSe Beacon.
     */
    void onResult(WiSeMeshBeacon result, AdvertiseError error);
}
