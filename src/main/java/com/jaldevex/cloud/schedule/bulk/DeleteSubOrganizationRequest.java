package com.jaldevex.cloud.schedule.bulk;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.schedule.CloudSchedule;
import com.jaldevex.cloud.utils.CloudConstants;
import java.util.List;

/**
 * Schedules sent in bulk (ScheduleManagerImpl.addBulkSchedules).
 * requestCode (non-zero) is echoed in the ApiResult; customEndPoint, when set, replaces the path;
 * requestMethod, when set, replaces the call's method code.
 */
public class DeleteSubOrganizationRequest extends WiseRequest {

    private List<CloudSchedule> schedules;
    private int requestCode;
    private String customEndPoint;
    private int requestMethod = CloudConstants.UNDEFINED;

    public List<CloudSchedule> getSchedules() {
        return schedules;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getCustomEndPoint() {
        return customEndPoint;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

}
