/*
 * Holds the setup values as package-private fields with defaults, so code in this package can set
 * fields that have no setter, while RecordEncoder reads them only through the getters. Most
 * accessors return a field unchanged. getBridgeType and getChildDeviceId instead derive their
 * value from mode and deviceId, and -1 marks an unset port, child id or device id.
 */
package com.evrabex.wiseconnect.bridge;

import com.evrabex.wiseconnect.commissioning.WiSeScanResult;

import java.io.File;

/**
 * Setup of a bridge: the Wi-Fi and cloud values it is given (user name and password, shared and
 * hash keys), its mesh values and node settings, and the pairing state WiSeScanResult fills in
 * (device id, mode, key). Mode 11 is a plain setup, 12 an encrypted one and 14 a reconfiguration.
 */
public class BridgeCommissioningData {

    String userName;
    String password;
    String sharedKey;
    String hashKey;
    String meshName;
    String meshPasskey;
    String meshSharedKey;
    File meshHashFile;
    /**
     * RecordEncoder adds the 12-byte node record only when this is above 0.
     */
    int nodeType;
    int nodeFlags;
    String nodeAddress;
    String nodeId;
    int nodeMode;
    /**
     * Picks the op code of the final node configuration record: 40 when true, 39 when false,
     * unless the bridge type is 14.
     */
    boolean delta;
    /**
     * RecordEncoder writes 2 for true and 1 for false into byte 2 of the configuration record.
     */
    boolean internetRequired = true;
    int connectionCount = 1;
    boolean primaryEnabled = true;
    boolean secondaryEnabled;
    /**
     * -1 means no port, and RecordEncoder then leaves config bytes 6-7 at zero.
     */
    int port = -1;
    int bridgeType;
    /**
     * -1 makes getChildDeviceId fall back to deviceId.
     */
    int childDeviceId = -1;
    int status;
    int deviceId = -1;
    /**
     * Defaults to a plain setup; setMode changes it.
     */
    int mode = 11;
    boolean encrypted;
    boolean reconfigure;
    byte[] networkKey;
    byte[] payload;
    int retryCount;
    WiSeScanResult scanResult;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSharedKey() {
        return sharedKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getMeshName() {
        return meshName;
    }

    public String getMeshPasskey() {
        return meshPasskey;
    }

    public String getMeshSharedKey() {
        return meshSharedKey;
    }

    public File getMeshHashFile() {
        return meshHashFile;
    }

    public int getNodeType() {
        return nodeType;
    }

    public int getNodeFlags() {
        return nodeFlags;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public String getNodeId() {
        return nodeId;
    }

    public int getNodeMode() {
        return nodeMode;
    }

    public boolean isDelta() {
        return delta;
    }

    public boolean isInternetRequired() {
        return internetRequired;
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    public boolean isPrimaryEnabled() {
        return primaryEnabled;
    }

    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }

    public int getPort() {
        return port;
    }

    /** The mode decides the type: 14 reconfigures a configured bridge. */
    public int getBridgeType() {
        // For example, mode 14 gives 14 whatever bridgeType holds, so RecordEncoder uses the
        // single codes 29 and up. Mode 11 with bridgeType 3 gives 3.
        return mode == 14 ? 14 : bridgeType;
    }

    /** The bridge's own mesh node is paired under the device id after its configuration. */
    public int getChildDeviceId() {
        // For example, childDeviceId -1 and deviceId 5 give 5.
        return childDeviceId != -1 ? childDeviceId : deviceId;
    }

    public int getMeshId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getStatus() {
        return status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isSecured() {
        // True makes RecordEncoder use the even, encrypted op code for each value outside type 14.
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setReconfigure(boolean reconfigure) {
        this.reconfigure = reconfigure;
    }

    public byte[] getKey() {
        // Hands out the stored array itself, so changes by the caller show here.
        return networkKey;
    }

    public void setNetworkKey(byte[] networkKey) {
        this.networkKey = networkKey;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public WiSeScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(WiSeScanResult scanResult) {
        this.scanResult = scanResult;
    }
}
