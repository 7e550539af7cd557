/*
 * Holds the cloud ids sent as the whole body of the delete on beacon/1, whose reply becomes a
 * BeaconLinkResponse.
 */
package com.jaldevex.cloud.beacon.ids;

import com.jaldevex.cloud.WiseRequest;
import java.util.ArrayList;

/**
 * Push of deleted library beacons, by cloud id.
 */
public class BeaconIdsRequest extends WiseRequest {

    /**
     * Starts empty. setBeaconIds keeps the given list itself rather than a copy.
     */
    private ArrayList<Integer> beaconIds = new ArrayList<>();

    public void setBeaconIds(ArrayList<Integer> beaconIds) {
        this.beaconIds = beaconIds;
    }

    public ArrayList<Integer> getBeaconIds() {
        return beaconIds;
    }

}
