package com.jaldevex.cloud.device.group;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's link to a group or scene: the group (node) id, the device address, the link type
 * (value), sequence, threshold, repeat and retry, and the operation values kept with it (settings).
 * Archive pulls of removed links carry the removal time in timestamp, which is their cursor.
 */
public class CloudDeviceGroup {

    private long nodeId;
    private long deviceAddress;
    private int sequence;
    private int threshold;
    private int value;
    private int repeat;
    private int retry;
    private double timestamp;
    private JsonObject settings;

    /**
     * @param nodeId the group's cloud id; setNodeId replaces it.
     */
    public CloudDeviceGroup(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * The same id as getNodeId: the group the device is linked to.
     */
    public long getGroupId() {
        return nodeId;
    }

    public long getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(long deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getValue() {
        return value;
    }

    /**
     * The link's value is the type of the group it points at (0 group, 3 scene).
     */
    public int getType() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRetry() {
        return retry;
    }

    public int getRetryCount() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public double getTimestamp() {
        return timestamp;
    }

    /**
     * The operation values of the link (status, speed, rgb, cool, intensity, direction,
     * operationId); null when none were sent.
     */
    public JSONObject getParams() {
        if (settings == null)
            return null;
        try {
            return new JSONObject(settings.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings == null ? null : new JsonParser().parse(settings.toString()).getAsJsonObject();
    }
}
