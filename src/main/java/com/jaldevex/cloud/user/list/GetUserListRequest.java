/*
 * Holds the paging, status and filter values for a user list query. Only start, limit and status
 * have setters; the other values keep their defaults.
 */
package com.jaldevex.cloud.user.list;

import com.jaldevex.cloud.WiseRequest;

/**
 * One page of users after the cursor (start). Status 1 asks for active users.
 */
public class GetUserListRequest extends WiseRequest {

    /**
     * The cursor is a string and starts at "0", so the first page needs no setStart call.
     */
    private String start = "0";
    private int limit;
    private int status;
    private long orgId;
    /**
     * Starts as an empty string, so getUserName never returns null.
     */
    private String userName = "";

    public void setStart(String start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public int getStatus() {
        return status;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getUserName() {
        return userName;
    }
}
