package com.jaldevex.cloud.order.get;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;

/**
 * Page of orders to fetch: group-scene-order/1?start=&limit=&orgId= (orgId is the request's
 * organization; the header organization is orgId). A path or method set here replaces the default.
 */
public class GetOrdersRequest extends WiseRequest {
    private long orgId;
    private int start;
    private int limit;
    private String path;

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getOrgId() {
        return orgId;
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

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    private int method = CloudConstants.UNSPECIFIED;

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }
}
