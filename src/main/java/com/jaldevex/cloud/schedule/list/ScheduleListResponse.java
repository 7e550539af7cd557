/*
 * Holds one page of schedules from a list call, with the scheduler count and a timestamp;
 * schedules has no initial value, so it stays null until setSchedules runs.
 */
package com.jaldevex.cloud.schedule.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.schedule.CloudSchedule;
import java.util.List;
import org.json.JSONObject;

/**
 * A page of schedules.
 */
public class ScheduleListResponse extends ApiResponse {

    private int schedulerCount;
    private List<CloudSchedule> schedules;
    private long timestamp;

    public void setSchedulerCount(int schedulerCount) {
        this.schedulerCount = schedulerCount;
    }

    public void setSchedules(List<CloudSchedule> schedules) {
        this.schedules = schedules;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ScheduleListResponse(JSONObject json) {
        super(json);
    }

}
