/*
 * A mutable bean that callers fill through setters. Only the timestamp, status, device id and
 * group flag can be read back through getters. The payload values (rgb, cool, intensity, warm,
 * timer, custom data) have setters only.
 */
package com.jaldevex.cloud;

/**
 * One queued remote operation (telemetry): the JSON payload's values plus the row's device id,
 * local operation id, group-or-device flag and sub-organization. The server echoes operations
 * with deviceId, timeStamp, groupDevice and status to release queued entries.
 */
public class CloudOperation {

    private int phoneOperationId;
    private int operationId;
    /**
     * Kept as a String, while the other light values are ints.
     */
    private String rgb;
    private int cool;
    private int intensity;
    private int warm;
    private int timer;
    private long timeStamp;
    private int status;
    /**
     * ServiceParser's gson has a JSONObject adapter, so this field is written as the JSON it holds
     * rather than as a Java bean.
     */
    private org.json.JSONObject customData;
    /**
     * A primitive, so it reads 0 until setDeviceId is called.
     */
    private long deviceId;
    /**
     * Boxed, unlike deviceId, so it stays null when no local operation id is set.
     */
    private Long localOperationId;
    /**
     * Stored as a plain int flag; no value is checked here.
     */
    private int groupDevice;
    /**
     * Has a setter but no getter in this class.
     */
    private long subOrgId;

    public void setPhoneOperationId(int phoneOperationId) {
        this.phoneOperationId = phoneOperationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    public void setCool(int cool) {
        this.cool = cool;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setWarm(int warm) {
        this.warm = warm;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCustomData(org.json.JSONObject customData) {
        this.customData = customData;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setLocalOperationId(Long localOperationId) {
        this.localOperationId = localOperationId;
    }

    public void setGroupDevice(int groupDevice) {
        this.groupDevice = groupDevice;
    }

    public int getGroupDevice() {
        return groupDevice;
    }

    public void setSubOrgId(long subOrgId) {
        this.subOrgId = subOrgId;
    }
}
