/*
 * Mutable holder of the BLE settings that WiseConnect stores, creating one with these defaults
 * when none is set. Each setter stores its value without a check, except setMaxConnections, which
 * clamps to the range 1 to 16. The three advertising fields have getters but no setters, so only
 * code in this package can change them.
 */
package com.evrabex.wiseconnect;

public class WiseConnectBleConfigurations {
    /**
     * These fields are package-private, so code in this package can assign them directly and skip
     * the clamp in setMaxConnections.
     */
    int mMaxConnections = 5;
    int mScanInterval = 180;
    int mConnectionTimeout = 135;
    int mScanDuration = 800;
    boolean autoReconnect = false;
    int mMaxRetries = 2;
    int mPriority = 3;
    int mPairingMode = 2;
    int rssiThreshold = 115;

    public int getRssiThreshold() {
        return rssiThreshold;
    }

    public void setRssiThreshold( int rssiThreshold ) {
        this.rssiThreshold = rssiThreshold;
    }

    public void setAutoReconnect( boolean autoReconnect ) {
        this.autoReconnect = autoReconnect;
    }

    public int getMaxConnections() {
        return mMaxConnections;
    }

    public void setScanInterval( int mScanInterval ) {
        this.mScanInterval = mScanInterval;
    }

    public int getScanInterval() {
        return this.mScanInterval;
    }

    /**
     * Clamps to 1..16: 20 becomes 16, 0 or -3 becomes 1, and 8 stays 8.
     */
    public void setMaxConnections( int mMaxConnections ) {
        if(mMaxConnections>16)
            mMaxConnections = 16;

        // The upper bound is applied first, so the lower bound sees a value of at most 16.
        this.mMaxConnections = mMaxConnections < 1 ? 1 : mMaxConnections;
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public void setConnectionTimeout( int mConnectionTimeout ) {
        this.mConnectionTimeout = mConnectionTimeout;
    }

    public int getScanDuration() {
        return mScanDuration;
    }

    public void setScanDuration( int mScanDuration ) {
        this.mScanDuration = mScanDuration;
    }

    public void setMaxRetries( int mMaxRetries ) {
        this.mMaxRetries = mMaxRetries;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public int getMaxRetries() {
        return this.mMaxRetries;
    }

    public void setPriority( int mPriority ) {
        this.mPriority = mPriority;
    }

    public int getPriority() {
        return this.mPriority;
    }

    public void setPairingMode( int mPairingMode ) {
        this.mPairingMode = mPairingMode;
    }

    public int getPairingMode() {
        return mPairingMode;
    }

    /** Command adverts go out in low-latency mode (AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY). */
    int advertiseMode = 2;
    /** At high power (AdvertiseSettings.ADVERTISE_TX_POWER_HIGH). */
    int txPowerLevel = 3;
    /** Not connectable, so no flags entry takes room from the 24-byte command packet. */
    boolean connectable = false;

    /**
     * With no setter, this stays at 2 unless same-package code assigns the field.
     */
    public int getAdvertiseMode() {
        return advertiseMode;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    public boolean isConnectable() {
        return connectable;
    }
}
