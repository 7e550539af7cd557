package com.evrabex.wiseconnect.beacon;

/**
 * What a beacon slot advertises: tx power, advertising interval, a 16-byte uuid, 2-byte major and
 * minor and a prefix, plus calibration (measured power at 1 m). The mode is the beacon format
 * (0/1 iBeacon, 2 AltBeacon, 3 Eddystone-UID, 4 Eddystone-URL); BeaconPacketBuilder sends the uuid,
 * major, minor, measured power and interval in the five configuration packets.
 */
public class WiSeBeaconData {

    int txPower;
    int interval;
    byte[] uuid;
    byte[] major;
    byte[] minor;
    byte[] prefix;
    int calibration;
    int mode;
    int version;

    public WiSeBeaconData(int txPower, int interval, byte[] uuid, byte[] major, byte[] minor) {
        this.txPower = txPower;
        this.interval = interval;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getInterval() {
        return interval;
    }

    public int getAdvertiseInterval() {
        return interval;
    }

    public int getAdvertisingInterval() {
        return interval;
    }

    public void setAdvertiseInterval(int interval) {
        this.interval = interval;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public void setUuid(byte[] uuid) {
        this.uuid = uuid;
    }

    public byte[] getMajor() {
        return major;
    }

    public byte[] getMinor() {
        return minor;
    }

    public byte[] getPrefix() {
        return prefix;
    }

    public void setPrefix(byte[] prefix) {
        this.prefix = prefix;
    }

    public void setBeaconPrefix(byte[] prefix) {
        this.prefix = prefix;
    }

    public int getCalibration() {
        return calibration;
    }

    public int getCalibrationValue() {
        return calibration;
    }

    public void setCalibration(int calibration) {
        this.calibration = calibration;
    }

    public void setCalibrationValue(int calibration) {
        this.calibration = calibration;
    }

    /** The calibration is the power measured at 1 m. */
    public int getMeasuredPower() {
        return calibration;
    }

    public int getMode() {
        return mode;
    }

    public int getBeaconType() {
        return mode;
    }

    /** The format version; sent as the beacon's version (name) byte. */
    public int getName() {
        return version;
    }

    public int getVersion() {
        return version;
    }
}
