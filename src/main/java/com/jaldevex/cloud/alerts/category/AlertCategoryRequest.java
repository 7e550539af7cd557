/*
 * Carries the paging window of an alert-category fetch as two mutable, unchecked ints; until a
 * setter runs both read as 0, so an untouched request sends start=0 and limit=0.
 */
package com.jaldevex.cloud.alerts.category;

import com.jaldevex.cloud.WiseRequest;

/**
 * Page of alert categories to fetch: alert-category/1?start=offset&limit=limit.
 */
public class AlertCategoryRequest extends WiseRequest {
    private int offset;
    private int limit;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
