/*
 * Plain holder for one alert in a batch update; the caller sets both values, and they are read
 * back unchanged.
 */
package com.jaldevex.cloud.alerts.update;

/**
 * An alert of a batch update, sent as {alertType, createdTimestamp}.
 */
public class AlertItem {
    private int alertType;
    /**
     * Passed through as text in whatever format the caller gives; null until set.
     */
    private String createdTimestamp;

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setCreatedTimestamp(String createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }
}
