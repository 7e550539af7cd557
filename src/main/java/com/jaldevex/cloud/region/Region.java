package com.jaldevex.cloud.region;

/**
 * A region a user is linked to, by id.
 */
public class Region {

    private long regionId;

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }
}
