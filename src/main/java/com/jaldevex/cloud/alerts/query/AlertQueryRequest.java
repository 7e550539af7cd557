/*
 * Collects the filter and paging values for the alert message, subscription and alert-settings
 * calls in one mutable object. No field depends on another and none is checked, so a caller sets
 * only what the target call needs and the rest keep their defaults.
 */
package com.jaldevex.cloud.alerts.query;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.WiSeCloudAlert;
import java.util.ArrayList;
import java.util.List;

/**
 * Query of alert messages (message/{messageId}?...), subscriptions (subscription/1?...) and
 * alert settings (alert-settings/1 to read, alert-settings to save the alerts given).
 */
public class AlertQueryRequest extends WiseRequest {
    /**
     * A long, unlike the int paging fields; 0 until set.
     */
    private long messageId;
    /**
     * Paging window; both default to 0, and nothing keeps start or limit non-negative.
     */
    private int start;
    private int limit;
    private int messageType;
    /**
     * Ids are longs with a 0 default, so an id that was never set cannot be told apart from an id
     * of 0.
     */
    private long infantId;
    /**
     * An int rather than a boolean, so any value can be set; it defaults to 0.
     */
    private int grouped;
    private long userId;
    private int subscriptionLevel;
    /**
     * Alerts to save; starts as an empty list, and setAlerts stores the caller's list itself, so
     * later changes to that list show up here.
     */
    private List<WiSeCloudAlert> alerts = new ArrayList<>();

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setInfantId(long infantId) {
        this.infantId = infantId;
    }

    public long getInfantId() {
        return infantId;
    }

    public void setGrouped(int grouped) {
        this.grouped = grouped;
    }

    public int getGrouped() {
        return grouped;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setSubscriptionLevel(int subscriptionLevel) {
        this.subscriptionLevel = subscriptionLevel;
    }

    public int getSubscriptionLevel() {
        return subscriptionLevel;
    }

    public void setAlerts(List<WiSeCloudAlert> alerts) {
        this.alerts = alerts;
    }

    public List<WiSeCloudAlert> getAlerts() {
        return alerts;
    }
}
