package com.jaldevex.cloud.archive.beacon;

/**
 * An archived beacon or a beacon status change, with the sequence number that is the pull cursor.
 */
public class WiSeCloudArchiveBeacon {

    private long beaconId;
    private int status;
    private long sequenceNumber;

    public long getBeaconId() {
        return beaconId;
    }

    public int getStatus() {
        return status;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

}
