package com.jaldevex.cloud.archive.schedule;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;

/**
 * A page of archived schedules (ScheduleManagerImpl.getScheduleArchive), filtered by location and category.
 * requestCode (non-zero) is echoed in the ApiResult; customEndPoint, when set, replaces the path;
 * requestMethod, when set, replaces the call's method code.
 */
public class ArchiveRequest extends WiseRequest {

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
