/*
 * Reply type shared by three alert fetches; the base keeps the raw JSON and status, and the parser
 * fills in the total, the subscription id and the alert list through setters.
 */
package com.jaldevex.cloud.alerts.query;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudAlert;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply of the alert message, subscription and alert settings fetches: the count the server
 * gives and the alerts read.
 */
public class AlertQueryBundle extends ApiResponse {
    /**
     * Set from the server's count and kept apart from the size of the alerts list; stays 0 if
     * never set.
     */
    private int total;
    private int userTypeSubscriptionId;
    /**
     * Starts empty, so getAlerts is non-null before any setAlerts call; the setter keeps the
     * caller's list itself.
     */
    private ArrayList<WiSeCloudAlert> alerts = new ArrayList<>();

    public AlertQueryBundle(JSONObject json) {
        super(json);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setUserTypeSubscriptionId(int userTypeSubscriptionId) {
        this.userTypeSubscriptionId = userTypeSubscriptionId;
    }

    public int getUserTypeSubscriptionId() {
        return userTypeSubscriptionId;
    }

    public void setAlerts(ArrayList<WiSeCloudAlert> alerts) {
        this.alerts = alerts;
    }

    public ArrayList<WiSeCloudAlert> getAlerts() {
        return alerts;
    }
}
