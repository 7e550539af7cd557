package com.jaldevex.cloud.dimmer.level;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of icons: those with a sequence number above targetId (the cursor), at most status of
 * them. currentStatus is sent along as given.
 */
public class DimmerLevelRequest extends WiseRequest {

    private double targetId;
    private int status;
    private int currentStatus;

    public void setTargetId(double targetId) {
        this.targetId = targetId;
    }

    public double getTargetId() {
        return targetId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }
}
