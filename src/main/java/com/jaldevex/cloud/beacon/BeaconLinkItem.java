package com.jaldevex.cloud.beacon;

/**
 * One deleted beacon in the reply to BeaconIdsRequest: its cloud id with the per-item status.
 */
public class BeaconLinkItem {

    private long beaconId;
    private int status;
    private String message;

    public long getBeaconId() {
        return beaconId;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

}
