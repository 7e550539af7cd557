/*
 * Holds one alert's fields and offers only setters, so nothing in this class reads the values
 * back. Unset numbers stay 0 and unset strings stay null.
 */
package com.jaldevex.cloud.model;

/**
 * An alert raised from the phone: message, type, tag and infant it concerns, who it is
 * assigned to, its status and creation time.
 */
public class AlertMessage {

    /**
     * Ids are longs except the message and alert type codes, which are ints; a 0 id means the
     * value was never set.
     */
    private long messageId;
    /**
     * Two separate type codes, message type and alert type; setting one does not touch the other.
     */
    private int messageType;
    private int alertType;
    private long organizationId;
    private long tagId;
    private long infantId;
    private String assignName;
    /**
     * A separate int from status below, set on its own, alongside assignName for whoever the alert
     * is assigned to.
     */
    private int assignStatus;
    private String message;
    private int status;
    /**
     * Kept as the string given, not parsed into a time.
     */
    private String createdTimestamp;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setInfantId(long infantId) {
        this.infantId = infantId;
    }

    public void setAssignName(String assignName) {
        this.assignName = assignName;
    }

    public void setAssignStatus(int assignStatus) {
        this.assignStatus = assignStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreatedTimestamp(String createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }
}
