package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.AddNewBeaconModel;

import java.util.ArrayList;

/**
 * Inherits BaseView messaging; isScanning is the only method here that returns a value.
 */
public interface BeaconView extends BaseView {

    void setLoading(boolean loading);

    void showBeacons(ArrayList<AddNewBeaconModel> beaconGroups);

    boolean isScanning();
}
