package com.samsung.lighting.callback;

import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;

/**
 * Results of beacon slot and listener operations. Errors come two ways: onInvalidConfig for a
 * rejected form value and onError with a status code.
 */
public interface BeaconSelectView {

    void showMessage(String message);

    void showProgress(String message);

    void onBeaconConfigured();

    void onBeaconEnabled();

    void onBeaconDisabled();

    void onBeaconDeleted();

    void onInvalidConfig(String message);

    void onError(int status, String message);

    void onBeaconProvisioned(WiSeMeshBeacon beacon, int status);

}
