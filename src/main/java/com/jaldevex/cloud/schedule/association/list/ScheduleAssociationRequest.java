package com.jaldevex.cloud.schedule.association.list;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of schedule links: timestamp is the cursor, limit the page size, offset the records to skip.
 */
public class ScheduleAssociationRequest extends WiseRequest {

    private double timestamp;
    private int limit;
    private int offset;

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

}
