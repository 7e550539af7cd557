package com.jaldevex.cloud.user.privilege.list;

import com.jaldevex.cloud.WiseRequest;

/**
 * One page of the privileges (api id and name) a feature offers.
 */
public class GetPrivilegesRequest extends WiseRequest {

    private String start = "0";
    private int limit;
    private long featureId;

    public String getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public long getFeatureId() {
        return featureId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setFeatureId(long featureId) {
        this.featureId = featureId;
    }
}
