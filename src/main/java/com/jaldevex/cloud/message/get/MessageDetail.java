/*
 * Holds one message as a plain bean. Every field has a setter that stores the value as given and a
 * getter that returns it unchanged. No value is checked, parsed or derived here, so a field the
 * reply leaves out stays at its Java default: 0 or 0.0 for numbers and null for strings.
 * MessageListResult collects these objects through addMessage.
 */
package com.jaldevex.cloud.message.get;

/**
 * A message of the message/{id} reply (messageDetails), read by MessageManager.getMessageEx.
 */
public class MessageDetail {
    /**
     * A long, but MessageDeleteRequest takes Integer ids, so an id above 2147483647 read here
     * cannot be passed there for deletion.
     */
    private long messageId;
    /**
     * The main text. extraMessage below is a separate string with nothing linking the two.
     */
    private String message;
    private int messageType;
    private long organizationId;
    /**
     * Two tag identifiers of different widths, a long id and an int mesh id; nothing here keeps
     * them consistent with each other.
     */
    private long tagId;
    private int tagMeshId;
    private String tagName;
    /**
     * Left at 0 when the reply names no infant, just as tagId and organizationId are.
     */
    private long infantId;
    private String infantName;
    /**
     * Stored as given with no range check, so any int, including a negative one, is kept as is.
     */
    private int batteryLevel;
    /**
     * Both coordinates default to 0.0, so an unset position reads the same as a real point at
     * latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;
    /**
     * The layer id is an int while mapLongId is a long; the two widths are separate and are not
     * converted into each other.
     */
    private int layerId;
    private String extraMessage;
    /**
     * Both times are kept as the strings received, not parsed, so comparing or sorting them is the
     * caller's job.
     */
    private String timestamp;
    private String createdTime;
    /**
     * Two separate status ints; assignStatus goes with assignName at the end, and changing one
     * status leaves the other unchanged.
     */
    private int status;
    private int assignStatus;
    private String ruleName;
    /**
     * An int id paired with its display name, which is stored independently and can be null while
     * the id is set.
     */
    private int listenerId;
    private String listenerName;
    private long mapLongId;
    /**
     * Stored as given; nothing here orders messages by this value.
     */
    private int priority;
    private String assignName;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagMeshId(int tagMeshId) {
        this.tagMeshId = tagMeshId;
    }

    public int getTagMeshId() {
        return tagMeshId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setInfantId(long infantId) {
        this.infantId = infantId;
    }

    public long getInfantId() {
        return infantId;
    }

    public void setInfantName(String infantName) {
        this.infantName = infantName;
    }

    public String getInfantName() {
        return infantName;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setAssignStatus(int assignStatus) {
        this.assignStatus = assignStatus;
    }

    public int getAssignStatus() {
        return assignStatus;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setListenerId(int listenerId) {
        this.listenerId = listenerId;
    }

    public int getListenerId() {
        return listenerId;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setMapLongId(long mapLongId) {
        this.mapLongId = mapLongId;
    }

    public long getMapLongId() {
        return mapLongId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setAssignName(String assignName) {
        this.assignName = assignName;
    }

    public String getAssignName() {
        return assignName;
    }
}
