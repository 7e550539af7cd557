package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiseNetworkInfo;

/**
 * A beacon configured on (or known to) the mesh: the beacon data plus its id, the mesh id it is
 * stored under and the network it belongs to.
 */
public class WiSeMeshBeacon extends WiSeBeaconData {

    private int beaconId;
    private int meshId;
    private WiseNetworkInfo networkInfo;
    private String beaconName;
    private int beaconIndex;

    public WiSeMeshBeacon() {
        super(0, 0, null, null, null);
    }

    /**
     * Copies the advertised fields of the data (tx power, interval, uuid, major, minor, prefix,
     * format and version); the calibration is left to the caller.
     */
    public WiSeMeshBeacon(WiSeBeaconData data) {
        super(data.getTxPower(), data.getInterval(), data.getUuid(), data.getMajor(), data.getMinor());
        setPrefix(data.getPrefix());
        this.mode = data.getMode();
        this.version = data.getVersion();
    }

    public WiSeMeshBeacon(int beaconId, int mode, int version, int interval, int txPower, byte[] uuid,
                          byte[] major, byte[] minor, int measuredPower) {
        super(txPower, interval, uuid, major, minor);
        this.beaconId = beaconId;
        this.mode = mode;
        this.version = version;
        setCalibrationValue(measuredPower);
    }

    public int getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(int beaconId) {
        this.beaconId = beaconId;
    }

    public void setMajor(byte[] major) {
        this.major = major;
    }

    public void setMinor(byte[] minor) {
        this.minor = minor;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public WiseNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(WiseNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    public int getBeaconIndex() {
        return beaconIndex;
    }

    public void setBeaconIndex(int beaconIndex) {
        this.beaconIndex = beaconIndex;
    }
}
