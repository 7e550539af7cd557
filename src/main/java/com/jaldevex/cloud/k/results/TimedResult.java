package com.jaldevex.cloud.k.results;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.AppConstants;

/**
 * Start and end times stay 0 until set. Only the setters change them, and nothing here checks that
 * end is not before start.
 */
public class TimedResult extends WiseRequest {
    long startTime, endTime;

    // Falls back to a default when no request type is set
    @Override
    public int getRequestType() {
        return super.getRequestType() > 0? super.getRequestType() : AppConstants.DEFAULT_REQUEST_TYPE;
    }

    // Falls back to a default when no priority is set
    @Override
    public int getPriority() {
        // Any stored priority of 0 or below is returned as 417, so this getter always returns a
        // positive value.
        return super.getPriority() > 0? super.getPriority() : 417;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

}
