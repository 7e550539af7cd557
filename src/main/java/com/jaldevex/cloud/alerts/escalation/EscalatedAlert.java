/*
 * Plain holder for one alert in an escalation request; the caller sets both values, and they are
 * read back unchanged.
 */
package com.jaldevex.cloud.alerts.escalation;

/**
 * An alert to escalate, sent as {alertType, createdTimestamp}.
 */
public class EscalatedAlert {
    private int alertType;
    /**
     * Kept as text in whatever format the caller gives, with no parsing or checks; null until set.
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
