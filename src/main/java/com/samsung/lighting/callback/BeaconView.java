package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.AddNewBeaconModel;

import java.util.ArrayList;

/**
 * Inherits BaseView messaging; isReverseSort is the only method here that returns a value.
 */
public interface BeaconView extends BaseView {

    void showScanning(boolean loading);

    void hideProgress();

    void showStableBeacons(ArrayList<AddNewBeaconModel> beaconGroups);

    boolean isReverseSort();
}
