/*
 * Carries the app install's details to the cloud: OS version, device model, app version, mode,
 * device id, app key, package name, environment and push token, each as a plain field with a
 * getter and setter and no checks. Its only behaviour is the override that reports 0 from
 * validateSubOrganizationId.
 */
package com.jaldevex.cloud.device;

import com.jaldevex.cloud.WiseRequest;

/**
 * Registers the app installation with the cloud before login (WiSeCloudManager.sendRequest).
 * The reply carries the appId later sent with login.
 */
public class DeviceRegistrationRequest extends WiseRequest {

    private String osVersion;
    private String model;
    private String appVersion;
    /**
     * mode and environment are plain ints; this class gives their values no meaning and accepts
     * any number.
     */
    private int mode;
    private String deviceId;
    private String appKey;
    private String packageName;
    private int environment;
    private String pushToken;

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Sent before login, so there is no organization yet to check.
     */
    @Override
    public int validateSubOrganizationId() {
        // A constant 0 regardless of the fields, so no value set on this request changes the
        // outcome of that check.
        return 0;
    }
}
