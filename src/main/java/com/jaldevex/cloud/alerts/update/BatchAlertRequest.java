package com.jaldevex.cloud.alerts.update;

import com.jaldevex.cloud.WiseRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * Alerts to update (POST alert), sent as {alertType, createdTimestamp}.
 */
public class BatchAlertRequest extends WiseRequest {
    private List<AlertItem> alerts = new ArrayList<>();

    public void setAlerts(List<AlertItem> alerts) {
        this.alerts = alerts;
    }

    public List<AlertItem> getAlerts() {
        return alerts;
    }
}
