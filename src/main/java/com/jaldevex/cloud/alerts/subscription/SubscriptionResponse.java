/*
 * Carries a subscription or alert-settings reply: the base keeps the raw JSON and status, and the
 * parser sets the stored values and the item status through setters.
 */
package com.jaldevex.cloud.alerts.subscription;

import com.jaldevex.cloud.ApiResponse;
import org.json.JSONObject;

/**
 * Reply of AlertManager.addSubscription and saveAlertSettings: the per-item status (1 = OK) and,
 * for a subscription, the user, subscription, organization and level it was stored with.
 */
public class SubscriptionResponse extends ApiResponse {
    /**
     * The user and organization ids are longs while the subscription id and level are ints, the
     * same types AddSubscriptionRequest uses for user, subscription and level.
     */
    private long userId;
    private int subscriptionId;
    private long organizationId;
    private int subscriptionLevel;
    /**
     * Defaults to 0, which is not the OK value 1, so a response whose status was never set reads
     * as not OK.
     */
    private int status;

    public SubscriptionResponse(JSONObject json) {
        super(json);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setSubscriptionLevel(int subscriptionLevel) {
        this.subscriptionLevel = subscriptionLevel;
    }

    public int getSubscriptionLevel() {
        return subscriptionLevel;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
