/*
 * Holds the reply to a bulk schedule call: the schedules as stored and a timestamp, each filled
 * through its setter after the base class has read the JSON object.
 */
package com.jaldevex.cloud.schedule.bulk;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.schedule.CloudSchedule;
import java.util.List;
import org.json.JSONObject;

/**
 * The schedules as stored by a bulk call.
 */
public class DeleteSubOrganizationResponse extends ApiResponse {

    private List<CloudSchedule> schedules;
    private long timestamp;

    public void setSchedules(List<CloudSchedule> schedules) {
        this.schedules = schedules;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public DeleteSubOrganizationResponse(JSONObject json) {
        super(json);
    }

}
