/*
 * Holds one record's cloud fields with plain getters and setters and no checks. BackupItem,
 * OrderInfo and RestoreItem extend this class, so each of them also carries the status, message
 * and timestamp. Every field defaults to 0 or null until set, and nothing here derives one field
 * from another.
 */
package com.jaldevex.cloud.model;

/**
 * An organization as the cloud sends it (login's organizationDetails, organization pulls and
 * pushes), plus the per-item status (1 = OK), message and timestamp BaseParser.parseResponse reads.
 * A push reply also carries the local id the item was sent with (oldId) next to the cloud id.
 */
public class CloudModel {

    /**
     * Three ids sit side by side: id, cloudId and oldId. Each has its own setter and none is
     * copied into another, so a push reply handler has to set each one it needs.
     */
    private long id;
    private String name;
    private int type;
    /**
     * A long, while timestamp below is kept as a string; the two are independent and neither is
     * converted into the other.
     */
    private long updatedAt;
    private String timestamp;
    /**
     * Defaults to 0 until set, so a record whose status was never read is not the OK value.
     */
    private int status;
    private String message;
    private String organizationName;
    private long organizationId;
    private long parentId;
    private long networkId;
    private int trackingSubscriptionId;
    private int permissionId;
    /**
     * A string here, while IconItem keeps its sequence number as a double; code that moves a value
     * between the two must convert it.
     */
    private String sequenceNumber;
    /**
     * Stored as the string given, with no decoding.
     */
    private String networkKey;
    private int priority;
    private long cloudId;
    private long oldId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getNetworkId() {
        return networkId;
    }

    public void setNetworkId(long networkId) {
        this.networkId = networkId;
    }

    public int getTrackingSubscriptionId() {
        return trackingSubscriptionId;
    }

    public void setTrackingSubscriptionId(int trackingSubscriptionId) {
        this.trackingSubscriptionId = trackingSubscriptionId;
    }

    public int getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(int permissionId) {
        this.permissionId = permissionId;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public void setNetworkKey(String networkKey) {
        this.networkKey = networkKey;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getOldId() {
        return oldId;
    }

    public void setOldId(long oldId) {
        this.oldId = oldId;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }
}
