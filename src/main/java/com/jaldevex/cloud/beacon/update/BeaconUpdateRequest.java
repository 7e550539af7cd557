package com.jaldevex.cloud.beacon.update;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of configured beacon slots: power is the cursor (the largest sequence number held), beaconId the page size, as
 * CloudBeaconManager fills them.
 */
public class BeaconUpdateRequest extends WiseRequest {

    private double power;
    private int beaconId;

    public void setPower(double power) {
        this.power = power;
    }

    public void setBeaconId(int beaconId) {
        this.beaconId = beaconId;
    }

    public double getPower() {
        return power;
    }

    public int getBeaconId() {
        return beaconId;
    }

}
