/*
 * Mutable holder with no logic: each field has a getter and a setter, and nothing is validated.
 * The uuid and prefix keep whatever text the caller passes, and the int fields start at 0 until
 * set.
 */
package com.samsung.lighting.domain.model;

/**
 * A beacon heard in a scan: hex uuid and prefix, major, minor, rssi and the sender's address.
 */
public class WiseBaseBeacon {
    private String uuid;
    private String prefix;
    private String macAddress;
    /**
     * Kept as reported by the scan; no range is enforced here.
     */
    private int rssi;
    private int major;
    private int minor;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }
}
