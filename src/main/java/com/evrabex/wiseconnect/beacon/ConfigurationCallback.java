package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Callback for Beacon configuration
 */

public interface ConfigurationCallback {
    /**
     * called when operation is successful
     * @param result WiSe device.
     * @param beacon WiSe Beacon.
     */
    void onSuccess(WiSeMeshDevice result, WiSeMeshBeacon beacon);

    /**
     * called with the result of the operation
     * @param result WiSe device.
     * @param beaconData WiSe Beacon.
     * @param error error code.
     */
    void onResult(WiSeMeshDevice result, WiSeBeaconData beaconData, AdvertiseError error);
}
