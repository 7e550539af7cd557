/*
 * Gathers the workstation and user filters of a reservation query, with optional overrides of the
 * end point and HTTP method.
 */
package com.jaldevex.cloud.workstation.reservation;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;

/**
 * Query of reservations: ws-reserve/1?wsId=&userId=. An end point or method set here replaces the
 * default.
 */
public class GetReservedWorkStationRequest extends WiseRequest {
    /**
     * Both filters are 0 until set. A caller sets the one it filters by.
     */
    private long workStationId;
    private long userId;
    /**
     * Null until set, which leaves the default end point in place.
     */
    private String endPoint;

    public void setWorkStationId(long workStationId) {
        this.workStationId = workStationId;
    }

    public long getWorkStationId() {
        return workStationId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    /**
     * Holds CloudConstants.METHOD_NOT_SET until a caller picks a method.
     */
    private int requestMethod = CloudConstants.METHOD_NOT_SET;

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRequestMethod() {
        return requestMethod;
    }
}
