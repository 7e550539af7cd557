package com.jaldevex.cloud.alerts.update;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.AlertMessage;
import org.json.JSONObject;

/**
 * Reply of AlertManager.updateAlert for a SingleAlertRequest: the alert as the server stored it.
 */
public class AlertResponse extends ApiResponse {
    private AlertMessage alert;

    public AlertResponse(JSONObject json) {
        super(json);
    }

    public void setAlert(AlertMessage alert) {
        this.alert = alert;
    }

    public AlertMessage getAlert() {
        return alert;
    }
}
