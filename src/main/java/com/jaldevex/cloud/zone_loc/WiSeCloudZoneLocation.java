package com.jaldevex.cloud.zone_loc;

/**
 * A zone a user is linked to, by id.
 */
public class WiSeCloudZoneLocation {

    private long zoneId;

    public long getZoneId() {
        return zoneId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }
}
