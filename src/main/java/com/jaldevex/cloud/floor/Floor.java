package com.jaldevex.cloud.floor;

/**
 * A floor a user is linked to, by id.
 */
public class Floor {

    private long floorId;

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }
}
