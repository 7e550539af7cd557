/*
 * Holds the beacons that BeaconServiceImpl sends as the whole body of the beacon-library push,
 * whose reply becomes a BeaconLibraryResponse.
 */
package com.jaldevex.cloud.beacon.remove.multiple;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import java.util.ArrayList;

/**
 * Push of mesh beacons to the beacon library.
 */
public class RemoveBeaconsRequest extends WiseRequest {

    /**
     * Starts empty. setBeacons keeps the given list itself, so passing null leaves getBeacons
     * returning null.
     */
    private ArrayList<WiseCloudBeacon> beacons = new ArrayList<>();

    public void setBeacons(ArrayList<WiseCloudBeacon> beacons) {
        this.beacons = beacons;
    }

    public ArrayList<WiseCloudBeacon> getBeacons() {
        return beacons;
    }

}
