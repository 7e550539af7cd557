package com.jaldevex.cloud.sensor.association;

import com.jaldevex.cloud.sensor.config.SensorConfig;

/**
 * One sensor link in the reply to a push: the link as stored, with its per-item status.
 */
public class SensorItem extends SensorConfig {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

}
