package com.jaldevex.cloud.beacon.batch;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import java.util.ArrayList;

/**
 * Push of listened beacons: links to add (BeaconService.sendRequest) or delete (sendDeleteRequest).
 */
public class BeaconBatchRequest extends WiseRequest {

    private ArrayList<WiseCloudBeacon> beacons = new ArrayList<>();

    public void setBeacons(ArrayList<WiseCloudBeacon> beacons) {
        this.beacons = beacons;
    }

    public ArrayList<WiseCloudBeacon> getBeacons() {
        return beacons;
    }

}
