package com.jaldevex.cloud.sensor.model;

import com.jaldevex.cloud.sensor.config.SensorConfig;

/**
 * A pulled sensor link: the stored link plus the sensor device (deviceId), the target device
 * (targetId) and the sequence number that is the pull cursor.
 */
public class SensorItem extends SensorConfig {

    private long deviceId;
    private long targetId;
    private int delay;
    private long sequenceNumber;

    public long getDeviceId() {
        return deviceId;
    }

    public long getTargetId() {
        return targetId;
    }

    public int getDelay() {
        return delay;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

}
