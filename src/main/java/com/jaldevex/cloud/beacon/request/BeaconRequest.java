package com.jaldevex.cloud.beacon.request;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import java.util.ArrayList;

/**
 * Beacons written to a device in one operation, with the session they belong to. The request type
 * tells an add (AppConstants.ADD_BEACON_REQUEST) from an update (UPDATE_BEACON_REQUEST).
 */
public class BeaconRequest extends WiseRequest {

    private ArrayList<WiseCloudBeacon> beacons = new ArrayList<>();
    private String webToken;
    private long rootOrganizationId;

    public void setWebToken(String webToken) {
        this.webToken = webToken;
    }

    public void setRootOrganizationId(long rootOrganizationId) {
        this.rootOrganizationId = rootOrganizationId;
    }

    public ArrayList<WiseCloudBeacon> getBeacons() {
        return beacons;
    }

    public void addBeacon(WiseCloudBeacon beacon) {
        beacons.add(beacon);
    }

}
