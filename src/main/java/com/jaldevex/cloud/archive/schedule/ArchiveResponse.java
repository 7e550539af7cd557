/*
 * Holds a page of archived schedules as a CloudSchedule list, an archive count and a timestamp,
 * each written only through its own setter.
 */
package com.jaldevex.cloud.archive.schedule;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.schedule.CloudSchedule;
import java.util.List;
import org.json.JSONObject;

/**
 * A page of archived schedules.
 */
public class ArchiveResponse extends ApiResponse {

    private int schedulerArchiveCount;
    /**
     * Has no initializer, unlike the items lists of the other archive pages, so it is null until
     * setSchedules runs.
     */
    private List<CloudSchedule> schedules;
    private long timestamp;

    public void setSchedulerArchiveCount(int schedulerArchiveCount) {
        this.schedulerArchiveCount = schedulerArchiveCount;
    }

    public void setSchedules(List<CloudSchedule> schedules) {
        this.schedules = schedules;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArchiveResponse(JSONObject json) {
        super(json);
    }

}
