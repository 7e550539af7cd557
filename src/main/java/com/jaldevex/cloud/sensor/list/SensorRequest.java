package com.jaldevex.cloud.sensor.list;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of sensor links: timestamp is the cursor, limit the page size.
 */
public class SensorRequest extends WiseRequest {

    private double timestamp;
    private int limit;

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public int getLimit() {
        return limit;
    }

}
