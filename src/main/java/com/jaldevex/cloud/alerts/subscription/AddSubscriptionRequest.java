/*
 * Mutable holder for one subscription to store; the caller sets every value, and none is checked
 * here, so ranges and combinations are left to the server.
 */
package com.jaldevex.cloud.alerts.subscription;

import com.jaldevex.cloud.WiseRequest;

/**
 * A subscription to store (PUT subscription/1), sent as {isAllPhone, maskValue, organizationId,
 * subscriptionId, trackingSubscriptionId, subscriptionLevel, userId}.
 */
public class AddSubscriptionRequest extends WiseRequest {
    /**
     * Defaults to false; it is read through isAllPhone, the usual bean form for a boolean.
     */
    private boolean allPhone;
    /**
     * Held as a long, so it can take values beyond int range; 0 until set.
     */
    private long maskValue;
    /**
     * Two separate int ids that default to 0; nothing here ties one to the other.
     */
    private int subscriptionId;
    private int trackingSubscriptionId;
    private int subscriptionLevel;
    /**
     * A long, like the user ids in the other requests; 0 until set.
     */
    private long userId;

    public void setAllPhone(boolean allPhone) {
        this.allPhone = allPhone;
    }

    public boolean isAllPhone() {
        return allPhone;
    }

    public void setMaskValue(long maskValue) {
        this.maskValue = maskValue;
    }

    public long getMaskValue() {
        return maskValue;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public void setTrackingSubscriptionId(int trackingSubscriptionId) {
        this.trackingSubscriptionId = trackingSubscriptionId;
    }

    public int getTrackingSubscriptionId() {
        return trackingSubscriptionId;
    }

    public void setSubscriptionLevel(int subscriptionLevel) {
        this.subscriptionLevel = subscriptionLevel;
    }

    public int getSubscriptionLevel() {
        return subscriptionLevel;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
