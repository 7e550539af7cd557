/*
 * Holds the configured beacon slots that BeaconServiceImpl sends as the whole body of the
 * beacon-config push.
 */
package com.jaldevex.cloud.beacon.add;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import java.util.ArrayList;

/**
 * Push of configured beacon slots.
 */
public class AddBeaconsRequest extends WiseRequest {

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
