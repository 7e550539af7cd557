/*
 * Query parameters for fetchOtaProgress. OtaService appends start, limit, processId, deviceType
 * and the four location ids to the URL on every call, and adds history and detailed only when they
 * are zero or more. Ids left unset are sent as 0.
 */
package com.jaldevex.cloud.ota;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;

import java.math.BigDecimal;

public class OtaProgressRequest extends WiseRequest {

    /**
     * Starts at CloudConstants.NOT_SET_INT; fetchOtaProgress leaves history out of the query
     * whenever the value is negative.
     */
    int history = CloudConstants.NOT_SET_INT;
    int detailed = CloudConstants.NOT_SET_INT;

    /**
     * Page size sent as the limit parameter; it is 100 unless setLimit changes it.
     */
    int limit = 100;
    String start = CloudConstants.NOT_SET_STRING;

    private long processId = 0;
    private long deviceType = 0;
    private long regionId = 0;
    private long officeId = 0;
    private long floorId = 0;
    /**
     * Has no initializer, so it defaults to 0 like the other ids.
     */
    private long zoneId;

    public static int defaultStartFlag = 0;
    public static int defaultLimitFlag = 1;
    public static int defaultHistoryFlag = 0;
    public static int defaultDetailedFlag = 1;


    /**
     * Formats a number with exactly six decimals through BigDecimal, rounding half up. new
     * BigDecimal(double) takes the exact binary value, so 0.1 becomes "0.100000" and 1e-7 becomes
     * "0.000000", and toPlainString keeps exponent notation out of the query.
     */
    public void setStartValue(double start){
        BigDecimal bigDecimal = new BigDecimal(start);
        this.start = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public void setDeviceType(long deviceType) {
        this.deviceType = deviceType;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public void setDetailed(int detailed) {
        this.detailed = detailed;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }

    public int getHistory() {
        return history;
    }

    public int getDetailed() {
        return detailed;
    }

    public int getLimit() {
        return limit;
    }

    public String getStart() {
        return start;
    }

    public long getProcessId() {
        return processId;
    }

    public long getDeviceType() {
        return deviceType;
    }

    public long getRegionId() {
        return regionId;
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
}
