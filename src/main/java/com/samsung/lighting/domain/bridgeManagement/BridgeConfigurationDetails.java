package com.samsung.lighting.domain.bridgeManagement;

import com.evrabex.wiseconnect.bridge.BridgeCommissioningData;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.samsung.lighting.EvraBexApp;

/**
 * What the bridge set-up screen collects: Wi-Fi (SSID, password, auth mode), router type,
 * Ethernet, listener and NURF port, the enterprise RADIUS values and certificate, the cloud URL,
 * path, user and password, and whether this is a reconfiguration.
 */
public class BridgeConfigurationDetails {

    public String radiusIp;
    public String radiusPort;
    public String userIdentity;
    public int ipVersion;
    public String baseUrl;
    public String cloudPath;
    public String cloudPassword;
    public String bridgeUser;

    private String ssid;
    private String password;
    private int authMode;
    private int mode;
    private int routerType;
    private boolean ethernetEnabled;
    private boolean listenerEnabled;
    private boolean nurfEnabled;
    private int nurfPort = -1;
    private String certificatePath;
    private boolean reconfigure;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getWifiSsid() {
        return ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWifiPassword() {
        return password;
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public String getWifiAuthMode() {
        return String.valueOf(authMode);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRouterType(int routerType) {
        this.routerType = routerType;
    }

    public void setEthernetEnabled(boolean ethernetEnabled) {
        this.ethernetEnabled = ethernetEnabled;
    }

    public void setListenerEnabled(boolean listenerEnabled) {
        this.listenerEnabled = listenerEnabled;
    }

    public void setNurfEnabled(boolean nurfEnabled) {
        this.nurfEnabled = nurfEnabled;
    }

    public void setNurfPort(int nurfPort) {
        this.nurfPort = nurfPort;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    public void setReconfigure(boolean reconfigure) {
        this.reconfigure = reconfigure;
    }

    public boolean isReconfigure() {
        return reconfigure;
    }

    /**
     * The network key of the current network (Base64), as devices are stored with it.
     */
    public String getNetworkKey() {
        return EvraBexApp.getPreferences().getString("network_key");
    }

    /**
     * The device settings the scan result is paired with: the operatable mode chosen on the screen.
     */
    public WiSeDeviceConfigurationSettings getConfigurationSettings() {
        WiSeDeviceConfigurationSettings settings = new WiSeDeviceConfigurationSettings();
        settings.setMode(mode);
        return settings;
    }

    /**
     * The Wi-Fi the bridge joins, as the bridge's configuration records carry it: the SSID as the
     * user name and the Wi-Fi password.
     */
    public BridgeCommissioningData getBridgeData(BridgeCommissioningData data) {
        data.setUserName(ssid);
        data.setPassword(password);
        return data;
    }
}
