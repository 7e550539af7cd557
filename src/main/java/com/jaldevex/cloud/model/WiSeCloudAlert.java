/*
 * Holds one alert's fields, filled one by one through setters that neither check nor convert their
 * values. Of the fields declared here, only alertType, snoozeCount and snoozeTime have getters;
 * unset fields stay at 0, 0.0 or null.
 */
package com.jaldevex.cloud.model;

/**
 * An alert message as the cloud lists it, with its snooze and subscription settings; the
 * status, message, timestamp and organization come from CloudModel.
 */
public class WiSeCloudAlert extends CloudModel {

    /**
     * messageId, listenerId and mapLongId are the only long fields; the other ids are int, so a
     * caller holding a long id must narrow it before setTagId, setInfantId or setLayerId.
     */
    private long messageId;
    private int messageType;
    private int alertType;
    private int tagId;
    private int tagMeshId;
    private String tagName;
    private int infantId;
    private String infantName;
    /**
     * batteryLevel takes any int, with no range check.
     */
    private int batteryLevel;
    /**
     * Latitude and longitude are doubles that start at 0.0, so an alert whose position was never
     * set cannot be told apart here from one placed at 0.0, 0.0.
     */
    private double latitude;
    private double longitude;
    private int layerId;
    private String extraMessage;
    /**
     * createdTime is kept as the string given; nothing here parses it or compares it with any
     * inherited time field.
     */
    private String createdTime;
    /**
     * assignStatus and assignName are set independently; nothing keeps a name consistent with the
     * status.
     */
    private int assignStatus;
    private String assignName;
    private String ruleName;
    private long listenerId;
    private String listenerName;
    private long mapLongId;
    private String zoneName;
    private String room;
    private int escalatedMessageType;
    /**
     * snoozeCount and snoozeTime are read back through their getters and accept any int, including
     * negatives; this class fixes no unit for snoozeTime.
     */
    private int snoozeCount;
    private int snoozeTime;
    private int overridenSubscriptionId;
    private int thisPhoneSubscriptionId;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagMeshId(int tagMeshId) {
        this.tagMeshId = tagMeshId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setInfantId(int infantId) {
        this.infantId = infantId;
    }

    public void setInfantName(String infantName) {
        this.infantName = infantName;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setAssignStatus(int assignStatus) {
        this.assignStatus = assignStatus;
    }

    public void setAssignName(String assignName) {
        this.assignName = assignName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setListenerId(long listenerId) {
        this.listenerId = listenerId;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public void setMapLongId(long mapLongId) {
        this.mapLongId = mapLongId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setEscalatedMessageType(int escalatedMessageType) {
        this.escalatedMessageType = escalatedMessageType;
    }

    public int getSnoozeCount() {
        return snoozeCount;
    }

    public void setSnoozeCount(int snoozeCount) {
        this.snoozeCount = snoozeCount;
    }

    public int getSnoozeTime() {
        return snoozeTime;
    }

    public void setSnoozeTime(int snoozeTime) {
        this.snoozeTime = snoozeTime;
    }

    public void setOverridenSubscriptionId(int overridenSubscriptionId) {
        this.overridenSubscriptionId = overridenSubscriptionId;
    }

    public void setThisPhoneSubscriptionId(int thisPhoneSubscriptionId) {
        this.thisPhoneSubscriptionId = thisPhoneSubscriptionId;
    }
}
