package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * A vendor device (type code 2018).
 */
public class WiSeVendorDevice extends WiSeMeshSensor {

    public WiSeVendorDevice() {
    }

    /** Vendor id of the device's maker. */
    private int vendorId;
    private VendorInfo vendorInfo;
    private VendorSettings vendorSettings;

    public int getVendorId() {
        return vendorSettings != null ? vendorSettings.vendorId : vendorId;
    }

    public void setVendorInfo(VendorInfo vendorInfo) {
        this.vendorInfo = vendorInfo;
    }

    public void setVendorSettings(VendorSettings vendorSettings) {
        this.vendorSettings = vendorSettings;
    }

    /**
     * Descriptive data of a vendor device as the cloud holds it.
     */
    public static class VendorInfo {
        private String name;
        private String extraInfo1;
        private String extraInfo2;
        private String modelName;

        public void setName(String name) {
            this.name = name;
        }

        public void setExtraInfo1(String extraInfo1) {
            this.extraInfo1 = extraInfo1;
        }

        public void setExtraInfo2(String extraInfo2) {
            this.extraInfo2 = extraInfo2;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }
    }

    /**
     * Connection data of a vendor device: vendor id, Bluetooth address, device address (MAC) and
     * its encryption key as hex.
     */
    public static class VendorSettings {
        private int vendorId;
        private String bluetoothAddress;
        private byte[] deviceAddress;
        private String encryptionKey;

        public void setVendorId(int vendorId) {
            this.vendorId = vendorId;
        }

        public void setBluetoothAddress(String bluetoothAddress) {
            this.bluetoothAddress = bluetoothAddress;
        }

        public void setDeviceAddress(byte[] deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        public void setEncryptionKey(String encryptionKey) {
            this.encryptionKey = encryptionKey;
        }
    }
}
