package com.jaldevex.cloud.group.level;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of groups: those with a sequence number above targetId (the cursor), at most status of
 * them. mode is the group type pulled (0 groups).
 */
public class GroupLevelRequest extends WiseRequest {

    private int status;
    private double targetId;
    private int mode = 0;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setTargetId(double targetId) {
        this.targetId = targetId;
    }

    public double getTargetId() {
        return targetId;
    }

    public int getMode() {
        return mode;
    }
}
