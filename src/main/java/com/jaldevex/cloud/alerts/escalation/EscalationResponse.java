/*
 * Holds an escalation reply: ApiResponse keeps the raw JSON and status, and the parser sets the
 * per-item AlertMessage list afterwards.
 */
package com.jaldevex.cloud.alerts.escalation;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.AlertMessage;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply of AlertManager.escalateAlerts: one AlertMessage per escalated item with its status.
 */
public class EscalationResponse extends ApiResponse {
    /**
     * Empty by default, so getAlerts is non-null before parsing; the setter stores the caller's
     * list as is.
     */
    private ArrayList<AlertMessage> alerts = new ArrayList<>();

    public EscalationResponse(JSONObject json) {
        super(json);
    }

    public void setAlerts(ArrayList<AlertMessage> alerts) {
        this.alerts = alerts;
    }

    public ArrayList<AlertMessage> getAlerts() {
        return alerts;
    }
}
