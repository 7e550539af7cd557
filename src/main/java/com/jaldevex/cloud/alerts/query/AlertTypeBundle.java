/*
 * Holds a parsed alert-type reply: the base keeps the raw JSON and status, and each type is
 * appended with addAlertType.
 */
package com.jaldevex.cloud.alerts.query;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.AlertType;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply of AlertManager.fetchAlertTypes: the alert types of alertTypeDetails.
 */
public class AlertTypeBundle extends ApiResponse {
    private ArrayList<AlertType> alertTypes = new ArrayList<>();

    public AlertTypeBundle(JSONObject json) {
        super(json);
    }

    /**
     * Appends without checks, so duplicates and null entries are kept in the order they are added.
     */
    public void addAlertType(AlertType item) {
        alertTypes.add(item);
    }

    public ArrayList<AlertType> getAlertTypes() {
        return alertTypes;
    }
}
