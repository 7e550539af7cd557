/*
 * Request holding one long timestamp, which is 0 until setTimestamp runs.
 */
package com.jaldevex.cloud.contacts;

import com.jaldevex.cloud.WiseRequest;

public class TimestampRequest extends WiseRequest {


    private long timestamp;


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns 0 for every timestamp value, including 0.
     */
    public int validate() {
        return 0;
    }
}
