package com.jaldevex.cloud.organization.query;

import com.jaldevex.cloud.WiseRequest;

/**
 * One page of the organizations the user may reach, after the cursor (start) and at most limit long.
 */
public class OrganizationQueryRequest extends WiseRequest {

    private String start = "0";
    private int limit;

    public void setStart(String start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }
}
