/*
 * Response wrapper that carries a list of alert settings and a total count. The constructor only
 * passes the JSON to ApiResponse, and the list and total are set separately through setters.
 */
package com.jaldevex.cloud.alert;

import com.jaldevex.cloud.ApiResponse;

import java.util.List;

import org.json.JSONObject;

public class AlertBundle extends ApiResponse {

    private List<AlertSettings> alerts;

    /**
     * Stays 0 until setTotal is called, while alerts stays null until setAlerts is called.
     */
    private int total = 0;

    public AlertBundle(JSONObject json) {
        super(json);
    }

    public void setAlerts(List<AlertSettings> alerts) {
        this.alerts = alerts;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public List<AlertSettings> getAlerts() {
        return alerts;
    }
}
