package com.jaldevex.cloud.archive.sensor;


/**
 * An archived sensor link, with the sequence number that is the pull cursor.
 */
public class SensorAssociationItem extends com.jaldevex.cloud.sensor.association.SensorAssociationItem {

    private long sequenceNumber;

    public long getSequenceNumber() {
        return sequenceNumber;
    }

}
