package com.samsung.lighting.domain.model;

/**
 * One device's line of a diagnostic sync: the device, the code and status it reported and how
 * many failures were counted.
 */
public class DeviceFailureStat {

    private WiSeDevice device;
    private int code;
    private int status;
    private int count;

    public WiSeDevice getDevice() {
        return device;
    }

    public void setDevice(WiSeDevice device) {
        this.device = device;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The status the device reported is its signal reading.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getRssi() {
        return status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFailureRate() {
        return count;
    }
}
