package com.jaldevex.cloud.group.brightness;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of scenes with their devices: those with a sequence number above timestamp (the cursor),
 * at most limit of them.
 */
public class GroupBrightnessRequest extends WiseRequest {

    private int limit;
    private double timestamp;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public double getTimestamp() {
        return timestamp;
    }
}
