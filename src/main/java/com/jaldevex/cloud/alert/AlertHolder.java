/*
 * Request object that collects alert settings to send. Expose marks the list for Gson
 * serialization when the serializer is built to honour that annotation.
 */
package com.jaldevex.cloud.alert;

import com.google.gson.annotations.Expose;
import com.jaldevex.cloud.WiseRequest;

import java.util.ArrayList;
import java.util.List;

public class AlertHolder extends WiseRequest {

    @Expose
    private List<AlertSettings> alerts;

    /**
     * Creates the list on the first add, so getAlerts returns null until an alert is added or
     * setAlerts is called.
     */
    public void addAlert(AlertSettings alert) {
        if (alerts == null)
            alerts = new ArrayList<>();
        alerts.add(alert);
    }

    public void setAlerts(List<AlertSettings> alerts) {
        this.alerts = alerts;
    }

    public List<AlertSettings> getAlerts() {
        return alerts;
    }
}
