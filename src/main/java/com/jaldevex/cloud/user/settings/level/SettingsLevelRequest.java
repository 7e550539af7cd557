package com.jaldevex.cloud.user.settings.level;

import com.jaldevex.cloud.WiseRequest;

/**
 * One page of the user's preferences after the cursor (target id), at most limit long.
 */
public class SettingsLevelRequest extends WiseRequest {

    private double targetId;
    private int limit;

    public void setTargetId(double targetId) {
        this.targetId = targetId;
    }

    public double getTargetId() {
        return targetId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
