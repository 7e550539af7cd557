package com.jaldevex.cloud.user.privilege.settings;

import com.jaldevex.cloud.WiseRequest;

/**
 * One page of privilege settings after the cursor (start), for one user (user id), or for every
 * user the caller manages when the user id is 0.
 */
public class GetPrivilegeSettingsRequest extends WiseRequest {

    private String start = "0";
    private int limit;
    private long userId;
    private long orgId;
    private boolean self;

    public void setStart(String start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public long getUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }

    /**
     * False: a user id of 0 asks for the settings of every user under the root organization, not
     * only the caller's.
     */
    public boolean isSelf() {
        return self;
    }
}
