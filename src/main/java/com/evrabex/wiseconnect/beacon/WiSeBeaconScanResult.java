package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A detection of a known beacon. The beacon id is the mesh id under which the beacon is stored.
 * Source type 0 means the detection was relayed by the mesh node in meshDetails, any other value
 * that the phone heard the beacon itself (meshDetails is then null).
 */
public class WiSeBeaconScanResult {

    private final long beaconId;
    private final byte[] uuid;
    private final int major;
    private final int minor;
    private final int rssi;
    private final int sourceType;
    private final WiSeMeshDevice meshDetails;

    public WiSeBeaconScanResult(long beaconId, byte[] uuid, int major, int minor, int rssi, int sourceType,
                                WiSeMeshDevice meshDetails) {
        this.beaconId = beaconId;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.sourceType = sourceType;
        this.meshDetails = meshDetails;
    }

    public long getBeaconId() {
        return beaconId;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSourceType() {
        return sourceType;
    }

    public WiSeMeshDevice getMeshDetails() {
        return meshDetails;
    }
}
