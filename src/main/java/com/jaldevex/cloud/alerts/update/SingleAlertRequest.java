/*
 * Mutable holder for the values of one alert update; the caller sets each one, nothing is checked
 * here, and the numeric fields read 0 until set.
 */
package com.jaldevex.cloud.alerts.update;

import com.jaldevex.cloud.WiseRequest;

/**
 * One alert to update (POST alert), sent as {organizationId, tagId, messageType, messageId,
 * infantId, assignName}; organizationId is the alert's own organization.
 */
public class SingleAlertRequest extends WiseRequest {
    /**
     * Held as a long like the other ids; 0 until set.
     */
    private long alertOrganizationId;
    /**
     * All ids are longs and messageType is an int code; with 0 defaults, an unset id cannot be
     * told apart from an id of 0.
     */
    private long tagId;
    private int messageType;
    private long messageId;
    private long infantId;
    /**
     * Free text, null until set; no length or emptiness check is done here.
     */
    private String assignName;

    public void setAlertOrganizationId(long alertOrganizationId) {
        this.alertOrganizationId = alertOrganizationId;
    }

    public long getAlertOrganizationId() {
        return alertOrganizationId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setInfantId(long infantId) {
        this.infantId = infantId;
    }

    public long getInfantId() {
        return infantId;
    }

    public void setAssignName(String assignName) {
        this.assignName = assignName;
    }

    public String getAssignName() {
        return assignName;
    }
}
