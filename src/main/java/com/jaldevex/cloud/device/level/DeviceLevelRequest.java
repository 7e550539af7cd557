package com.jaldevex.cloud.device.level;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of devices: the ones with a sequence number above targetId (the cursor), at most
 * level of them.
 */
public class DeviceLevelRequest extends WiseRequest {

    private int level;
    private double targetId;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setTargetId(double targetId) {
        this.targetId = targetId;
    }

    public double getTargetId() {
        return targetId;
    }
}
