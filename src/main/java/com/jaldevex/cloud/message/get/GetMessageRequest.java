/*
 * Holds the query values for both message fetches as plain fields with setters and getters, and
 * nothing here checks or converts them. Numbers stay 0 and strings stay null until set. The field
 * names do not match the query parameters they fill, so when changing a call, follow the mapping
 * above rather than the names. Each fetch reads a different subset of these fields.
 */
package com.jaldevex.cloud.message.get;

import com.jaldevex.cloud.WiseRequest;

/**
 * Query of messages. MessageManager.getMessageEx sends
 * message/{searchText}?start={filterType}&limit={regionCode}&type={pageIndex}&infantId={groupId}&orgId={sequence}&grouped={fromTime};
 * getMessage sends message/2?start={pageSize}&limit={regionCode}&orgId={sequence} (message/1 takes start from deviceName).
 */
public class GetMessageRequest extends WiseRequest {
    private String searchText;
    private int filterType;
    private int regionCode;
    private int pageIndex;
    private long groupId;
    /**
     * Stored as an int, so any time value passed in must fit in 32 bits, at most 2147483647.
     */
    private int fromTime;
    /**
     * Only the getMessage path reads pageSize and deviceName, and getMessageEx reads neither. A
     * value set here therefore has no effect on an Ex query.
     */
    private int pageSize;
    private String deviceName;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setRegionCode(int regionCode) {
        this.regionCode = regionCode;
    }

    public int getRegionCode() {
        return regionCode;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public int getFromTime() {
        return fromTime;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
