package com.jaldevex.cloud.alerts.category;

import com.jaldevex.cloud.model.CloudModel;

/**
 * An alert category of the alert-category reply (alertCategoryDetails): its number and name;
 * status, message and timestamp come from CloudModel.
 */
public class AlertCategory extends CloudModel {
    private int alertCategory;
    private String alertCategoryName;

    public void setAlertCategory(int alertCategory) {
        this.alertCategory = alertCategory;
    }

    public int getAlertCategory() {
        return alertCategory;
    }

    public void setAlertCategoryName(String alertCategoryName) {
        this.alertCategoryName = alertCategoryName;
    }

    public String getAlertCategoryName() {
        return alertCategoryName;
    }
}
