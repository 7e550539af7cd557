/*
 * Holds what a sign-in returns: the session token, the user and mesh identity, message timestamps,
 * ports and the root organization. The constructor passes the reply only to ApiResponse. Every
 * field here starts at its Java default (null or 0) and changes only when its setter is called, so
 * reading a getter before the setters run gives null or 0.
 */
package com.jaldevex.cloud.user.login;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.UserOrganization;

import org.json.JSONObject;

/**
 * Session opened by login: token, ids, mesh keys and the root organization.
 */
public class LoginResponse extends ApiResponse {

    private int userDefaultGroupId;
    private String displayName;
    private String email;
    private String messageId;
    private String networkKey;
    private String operationMessageTimestamp;
    private String otherMessageTimestamp;
    private String trackingMessageTimestamp;
    private String customerKey;
    private String userPhone;
    private int networkId;
    private int bridge;
    private int phoneLongId;
    private int phoneMeshId;
    private String token;
    private long userId;
    private int userType;
    private int port;
    private int sslPort;
    private long sequenceNumber;
    private long assetId;
    private long tagId;
    private int organizationCount;
    /**
     * The root organization from the reply, read back through getOrganization.
     */
    private UserOrganization organization;
    private int timeSyncInterval;
    private String timestamp;

    public LoginResponse(JSONObject json) {
        super(json);
    }

    public void setUserDefaultGroupId(int userDefaultGroupId) {
        this.userDefaultGroupId = userDefaultGroupId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setNetworkKey(String networkKey) {
        this.networkKey = networkKey;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public void setOperationMessageTimestamp(String operationMessageTimestamp) {
        this.operationMessageTimestamp = operationMessageTimestamp;
    }

    /**
     * Returns the value given to setOperationMessageTimestamp; the getter's name differs from the
     * setter's, so search for both when tracing this field.
     */
    public String getOpnMessagesTimestamp() {
        return operationMessageTimestamp;
    }

    public void setOtherMessageTimestamp(String otherMessageTimestamp) {
        this.otherMessageTimestamp = otherMessageTimestamp;
    }

    /**
     * Pairs with setOtherMessageTimestamp, despite the different name.
     */
    public String getNonOpnMessagesTimestamp() {
        return otherMessageTimestamp;
    }

    public void setTrackingMessageTimestamp(String trackingMessageTimestamp) {
        this.trackingMessageTimestamp = trackingMessageTimestamp;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setBridge(int bridge) {
        this.bridge = bridge;
    }

    /**
     * Returns the value given to setBridge.
     */
    public int getBridgeInfo() {
        return bridge;
    }

    public void setPhoneLongId(int phoneLongId) {
        this.phoneLongId = phoneLongId;
    }

    /**
     * The value is stored as an int and widened on return, so setPhoneLongId(7) reads back as 7L,
     * and nothing outside the int range can pass through.
     */
    public long getPhoneLongId() {
        return phoneLongId;
    }

    public void setPhoneMeshId(int phoneMeshId) {
        this.phoneMeshId = phoneMeshId;
    }

    /**
     * Returns the phone mesh id given to setPhoneMeshId, under the name getSourceId.
     */
    public int getSourceId() {
        return phoneMeshId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The read side of setToken on this response, matching the setWebToken name the requests use.
     */
    public String getWebToken() {
        return token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSslPort(int sslPort) {
        this.sslPort = sslPort;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setOrganizationCount(int organizationCount) {
        this.organizationCount = organizationCount;
    }

    public void setOrganization(UserOrganization organization) {
        this.organization = organization;
    }

    public UserOrganization getOrganization() {
        return organization;
    }

    public void setTimeSyncInterval(int timeSyncInterval) {
        this.timeSyncInterval = timeSyncInterval;
    }

    public int getTimeSyncInterval() {
        return timeSyncInterval;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
