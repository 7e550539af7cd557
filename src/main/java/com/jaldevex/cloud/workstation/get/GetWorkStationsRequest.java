/*
 * Gathers the filters and paging values of a workstation query, with optional overrides of the end
 * point and HTTP method. Every field is a plain value behind a getter and a setter, with no checks
 * or defaults of its own. The numeric fields read 0 and the end point reads null until a caller
 * sets them. A caller sets only the filters it needs and leaves the others at 0.
 */
package com.jaldevex.cloud.workstation.get;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;

/**
 * Query of workstations: workstation/1?regionId=&officeId=&floorId=&zoneId=&wsId=&userId=&avaliable=
 * &start=&limit=&userId=. An end point or method set here replaces the default.
 */
public class GetWorkStationsRequest extends WiseRequest {
    /**
     * Filters run from the widest area, the region, down to one workstation or one user. Each
     * stays 0 until it is set.
     */
    private long regionId;
    private long officeId;
    private long floorId;
    private long zoneId;
    private long workStationId;
    private long userId;
    /**
     * An int flag rather than a boolean. It is 0 until set.
     */
    private int available;
    /**
     * Paging values of the query. Both are 0 until set, and nothing here checks their range.
     */
    private int start;
    private int limit;
    /**
     * Null until set, which leaves the default end point in place.
     */
    private String endPoint;

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public long getOfficeId() {
        return officeId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }

    public long getZoneId() {
        return zoneId;
    }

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

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getAvailable() {
        return available;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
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
