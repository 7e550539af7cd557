package com.jaldevex.cloud.k.paging;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.AppConstants;

/**
 * Offset, limit, cursor and status are stored as given, with no range checks. A negative offset or
 * limit is kept unchanged.
 */
public class PagedResponse extends WiseRequest {
    private int offset, limit;
    private String cursor;
    private int status;

    // Falls back to a default when no request type is set
    @Override
    public int getRequestType() {
        return super.getRequestType() > 0? super.getRequestType() : AppConstants.DEFAULT_PAGE_REQUEST_TYPE;
    }

    // The fallback depends on the request type, not on the priority itself
    @Override
    public int getPriority() {
        // With request type 0, this returns 204 even if a priority was set. With a positive type,
        // it returns the stored priority even when that priority is 0.
        return super.getRequestType() > 0? super.getPriority() : 204;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getCursor() {
        return cursor;
    }

    public int getStatus() {
        return status;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
