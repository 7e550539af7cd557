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
     * called with the calibrated value (median rssi at 1 m)
     * @param value calibrated value.
     */
    void onCalibrated(int value);

    /**
     * called with the result of the operation
     * @param result WiSe Beacon.
     */
    void onResult(WiSeMeshBeacon result, AdvertiseError error);
}
