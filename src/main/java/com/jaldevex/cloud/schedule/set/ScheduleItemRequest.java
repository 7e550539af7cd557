package com.jaldevex.cloud.schedule.set;

/**
 * A schedule to delete: the on time names it (ScheduleControl copies only it and the updated time).
 */
public class ScheduleItemRequest {

    private long updatedTime;
    private long onTime;

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setOnTime(long onTime) {
        this.onTime = onTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public long getOnTime() {
        return onTime;
    }

}
