package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Callback for Beacon Calibration
 */

public interface CalibratedValueCallback {


    /**
     * called when operation is failed
     * @param result WiSe Beacon.
     */
    @Deprecated
    void onError(WiSeMeshBeacon result, int error);

    /**
     * called when operation is failed
     * @param error error code.
     */
    void onError(int error);

    /**
     * called with the result of the operation
     * @param result WiSe Beacon.
     */
    void onResult(WiSeMeshBeacon result, AdvertiseError error);
}
