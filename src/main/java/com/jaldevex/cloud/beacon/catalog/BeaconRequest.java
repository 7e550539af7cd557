package com.jaldevex.cloud.beacon.catalog;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of the beacon catalog: beaconId is the cursor (the largest sequence number held), groupId the page size, as
 * CloudBeaconManager fills them.
 */
public class BeaconRequest extends WiseRequest {

    private double beaconId;
    private int groupId;

    public void setBeaconId(double beaconId) {
        this.beaconId = beaconId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public double getBeaconId() {
        return beaconId;
    }

    public int getGroupId() {
        return groupId;
    }

}
