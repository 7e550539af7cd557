/*
 * Response wrapper holding only a list of alert settings. The JSON goes to the ApiResponse
 * constructor, and the list stays null until setAlerts is called.
 */
package com.jaldevex.cloud.alert;

import com.jaldevex.cloud.ApiResponse;

import java.util.List;

import org.json.JSONObject;

public class AlertPayload extends ApiResponse {

    private List<AlertSettings> alerts;

    public AlertPayload(JSONObject json) {
        super(json);
    }

    public void setAlerts(List<AlertSettings> alerts) {
        this.alerts = alerts;
    }

    public List<AlertSettings> getAlerts() {
        return alerts;
    }
}
