package com.evrabex.wiseconnect.devices;

/**
 * Device configuration sync: the per-device results a sync reports through
 * {@link com.evrabex.wiseconnect.devices.config.ConfigurationCallback}.
 */
public class DeviceConfiguration {

    /**
     * One device's sync outcome: its id, the result code and status, and how often it was counted.
     */
    public static class DeviceSyncResult {

        private long deviceId;
        private int code;
        private int status;
        private int count;

        public DeviceSyncResult(long deviceId, int code, int status, int count) {
            this.deviceId = deviceId;
            this.code = code;
            this.status = status;
            this.count = count;
        }

        public long getDeviceId() {
            return deviceId;
        }

        public int getCode() {
            return code;
        }

        public int getStatus() {
            return status;
        }

        public int getCount() {
            return count;
        }
    }
}
