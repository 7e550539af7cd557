/*
 * Holds one progress entry for a device or a bridge in an OTA run, as filled by OtaService from
 * the deviceProgress and bridgeProgress arrays of each otaData item. Device entries carry
 * deviceId, and bridge entries carry bridgeDeviceId, pass and percentage; any field a parser does
 * not set keeps its Java default.
 */
package com.jaldevex.cloud.ota;

public class DeviceStatus {


    String currentStatus;
    long deviceId;
    long bridgeDeviceId;
    int pass;
    /**
     * Parsed with optDouble, so a bridge entry that lacks the key holds NaN rather than 0.
     */
    double percentage;
    String lastUpdatedTimestamp;
    String timestamp;


    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setBridgeDeviceId(long bridgeDeviceId) {
        this.bridgeDeviceId = bridgeDeviceId;
    }

    public void setLastUpdatedTimestamp(String lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public long getBridgeDeviceId() {
        return bridgeDeviceId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPass() {
        return pass;
    }

    public double getPercentage() {
        return percentage;
    }

    public String getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
