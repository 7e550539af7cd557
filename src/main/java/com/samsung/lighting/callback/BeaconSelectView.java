package com.samsung.lighting.callback;

import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;

/**
 * Errors come two ways: the inherited showError(String) and showBeaconError with a status code.
 */
public interface BeaconSelectView extends BaseView {

    void showBeaconName(String name);

    void showBeaconItem(WiSeMeshBeacon beacon, int position);

    void showLoading();

    void hideLoading();

    void showEmpty();

    void hideEmpty();

    void showBeaconError(int status, String message);


}
