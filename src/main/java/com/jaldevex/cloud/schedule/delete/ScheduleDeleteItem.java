package com.jaldevex.cloud.schedule.delete;

/**
 * One deleted schedule in the reply: its id and on time, with the per-item status.
 */
public class ScheduleDeleteItem {

    private long scheduleId;
    private long onTime;
    private int status;
    private String message;

    public long getScheduleId() {
        return scheduleId;
    }

    public long getOnTime() {
        return onTime;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

}
