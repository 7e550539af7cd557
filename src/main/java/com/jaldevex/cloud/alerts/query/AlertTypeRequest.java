package com.jaldevex.cloud.alerts.query;

import com.jaldevex.cloud.WiseRequest;

/**
 * Page of alert types to fetch: alert-type/1?start=&limit=[&alertCategory=]. The category filter
 * is sent only when it is 0 or more; it starts unset (-1).
 */
public class AlertTypeRequest extends WiseRequest {
    private int start;
    private int limit;
    private int alertCategory = -1;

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

    public void setAlertCategory(int alertCategory) {
        this.alertCategory = alertCategory;
    }

    public int getAlertCategory() {
        return alertCategory;
    }
}
