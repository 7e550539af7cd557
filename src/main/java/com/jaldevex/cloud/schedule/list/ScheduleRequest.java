package com.jaldevex.cloud.schedule.list;

import com.jaldevex.cloud.WiseRequest;

/**
 * Pull of schedules: key is the cursor (the largest sequence number held, as a decimal string),
 * limit the page size; the type set on the request is sent as the schedule type.
 */
public class ScheduleRequest extends WiseRequest {

    private String key;
    private int limit;

    public void setKey(String key) {
        this.key = key;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getKey() {
        return key;
    }

    public int getLimit() {
        return limit;
    }

}
