/*
 * Holds a batch alert-update reply: the base keeps the raw JSON and status, and the parser sets
 * the alert list afterwards.
 */
package com.jaldevex.cloud.alerts.update;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.AlertMessage;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply of AlertManager.updateAlert for a BatchAlertRequest: the alert with its status.
 */
public class AlertBatchResponse extends ApiResponse {
    /**
     * Empty until setAlerts runs, so getAlerts is non-null before parsing; the setter keeps the
     * given list itself.
     */
    private ArrayList<AlertMessage> alerts = new ArrayList<>();

    public AlertBatchResponse(JSONObject json) {
        super(json);
    }

    public void setAlerts(ArrayList<AlertMessage> alerts) {
        this.alerts = alerts;
    }

    public ArrayList<AlertMessage> getAlerts() {
        return alerts;
    }
}
