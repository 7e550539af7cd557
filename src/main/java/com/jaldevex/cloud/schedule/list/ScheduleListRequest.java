package com.jaldevex.cloud.schedule.list;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.schedule.ScheduleItem;
import java.util.ArrayList;

/**
 * Added or edited schedules, sent with ScheduleServiceImpl.addSchedules or updateSchedules; also a
 * page of schedules for ScheduleManagerImpl.getSchedules, filtered by location and category, where
 * requestCode (non-zero) is echoed in the ApiResult, customEndPoint, when set, replaces the path and
 * requestMethod, when set, replaces the call's method code.
 */
public class ScheduleListRequest extends WiseRequest {

    private ArrayList<ScheduleItem> schedules = new ArrayList<>();
    private int start;
    private int limit;
    private long officeId;
    private long floorId;
    private long zoneId;
    private long wsId;
    private int category;
    private int requestCode;
    private String customEndPoint;
    private int requestMethod = CloudConstants.UNDEFINED;

    public void setSchedules(ArrayList<ScheduleItem> schedules) {
        this.schedules = schedules;
    }

    public ArrayList<ScheduleItem> getSchedules() {
        return schedules;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public long getOfficeId() {
        return officeId;
    }

    public long getFloorId() {
        return floorId;
    }

    public long getZoneId() {
        return zoneId;
    }

    public long getWsId() {
        return wsId;
    }

    public int getCategory() {
        return category;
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
