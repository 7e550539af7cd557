/*
 * Holds one message/2 entry as plain fields. MessageManager.parseMessages creates one per element
 * of messageDetails, takes messageId from the element itself and the other values from its nested
 * message object, then adds it to the list passed to the callback. No field is checked or linked
 * to another; each getter returns whatever was last set.
 */
package com.jaldevex.cloud.message;

import com.jaldevex.cloud.utils.CloudConstants;

/**
 * A message entry parsed from the message/2 response.
 */

public class MessageItem {

    /**
     * Read from the outer element, unlike the other parsed fields, which come from the nested
     * message object.
     */
    int messageId;
    int type;
    String message;
    int groupDevice;
    long groupDeviceId;
    int operationId;
    String uuid;
    int status;
    int deviceType;
    /**
     * Kept as the server's string, with no split into colour parts.
     */
    String rgb;
    /**
     * The parser stores the text 0.00 when the timestamp key is absent; a missing time key gives
     * an empty string instead.
     */
    String timestamp;
    /**
     * Starts as UNSET_VALUE, but parseMessages calls setOperatePhoneId for every item, so a parsed
     * item holds 0 rather than UNSET_VALUE when the key is missing.
     */
    long operatePhoneId = CloudConstants.UNSET_VALUE;
    String time;
    /**
     * level, mode and priority have setters that parseMessages never calls, so parsed items keep 0
     * in these three fields.
     */
    int level;
    int intensity;
    int warmCool;
    int mode;
    long deviceId;
    int priority;
    /**
     * Filled from applicationData like the other strings; a missing key gives an empty string, and
     * a missing deviceId gives 0.
     */
    String applicationData;

    public long getDeviceId() {
        return deviceId;
    }

    public void setApplicationData(String applicationData) {
        this.applicationData = applicationData;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getApplicationData() {
        return applicationData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOperatePhoneId(long operatePhoneId) {
        this.operatePhoneId = operatePhoneId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setGroupDevice(int groupDevice) {
        this.groupDevice = groupDevice;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setGroupDeviceId(long groupDeviceId) {
        this.groupDeviceId = groupDeviceId;
    }

    public long getOperatePhoneId() {
        return operatePhoneId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    public int getType() {
        return type;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getGroupDevice() {
        return groupDevice;
    }

    public void setWarmCool(int warmCool) {
        this.warmCool = warmCool;
    }

    public int getOperationId() {
        return operationId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRgb() {
        return rgb;
    }

    public int getLevel() {
        return level;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getWarmCool() {
        return warmCool;
    }

    public int getMode() {
        return mode;
    }

    public int getStatus() {
        return status;
    }

    public int getPriority() {
        return priority;
    }

    public long getGroupDeviceId() {
        return groupDeviceId;
    }
}
