package com.evrabex.wiseconnect.scan.status.device;

/**
 * What a device status scan waits for: the status packet of the device with this mesh id
 * (device type) carrying this sequence number.
 */
public class WiSeDeviceStatusScanData {

    private int deviceType;
    private int sequenceNumber;
    private String deviceAddress;
    private int scanType;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }
}
