package com.jaldevex.cloud.device;

/**
 * One PIR trigger of a device: trigger mode, sensitivity, whether it is enabled and its delay.
 */
public class CloudPirTrigger {

    private int mode;
    private int sensitivity;
    private int enabled;
    private int delay;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
