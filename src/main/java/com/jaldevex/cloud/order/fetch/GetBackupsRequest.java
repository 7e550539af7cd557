/*
 * Request bean for one page of backups; deviceType, start and limit are plain ints with no range
 * checks and all start at 0, so an untouched request carries start 0 and limit 0.
 */
package com.jaldevex.cloud.order.fetch;

import com.jaldevex.cloud.WiseRequest;

/**
 * Page of backups to fetch: device-backup/1?deviceType=&start=&limit=&orgId=sequence.
 */
public class GetBackupsRequest extends WiseRequest {
    private int deviceType;
    private int start;
    private int limit;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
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
}
