/*
 * Holds three name and value pairs, for the alert, its type and its category, through setters
 * only, so nothing in this class reads them back.
 */
package com.jaldevex.cloud.model;

/**
 * An alert type with its category and value.
 */
public class AlertType {

    /**
     * The alert id is an int, while alertValue, alertTypeValue and alertCategory are separate
     * ints; none is derived from another.
     */
    private int alertId;
    private String alertName;
    private int alertValue;
    private int alertType;
    private String alertTypeName;
    private int alertTypeValue;
    private int alertCategory;
    private String alertCategoryName;
    /**
     * Kept as a string and not parsed.
     */
    private String timestamp;

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public void setAlertValue(int alertValue) {
        this.alertValue = alertValue;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public void setAlertTypeName(String alertTypeName) {
        this.alertTypeName = alertTypeName;
    }

    public void setAlertTypeValue(int alertTypeValue) {
        this.alertTypeValue = alertTypeValue;
    }

    public void setAlertCategory(int alertCategory) {
        this.alertCategory = alertCategory;
    }

    public void setAlertCategoryName(String alertCategoryName) {
        this.alertCategoryName = alertCategoryName;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
