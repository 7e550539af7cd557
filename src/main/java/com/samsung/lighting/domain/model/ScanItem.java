package com.samsung.lighting.domain.model;

import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;

/**
 * One row of the live sensor list: the latest scan result, its sensor data (Base64), the
 * sensor's long id, the signal status and where the update came from.
 */
public class ScanItem {

    private WiSeSensorScanResult scanResult = new WiSeSensorScanResult();
    private String sensorData;
    private String sensorLongId;
    private int status;
    private String updateSource;

    public WiSeSensorScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(WiSeSensorScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void setSensorData(String sensorData) {
        this.sensorData = sensorData;
    }

    /**
     * The sensor data as Base64 text.
     */
    public String getRawData() {
        return sensorData;
    }

    /**
     * The device type of the sensor the result came from, 0 when unknown.
     */
    public int getTypeCode() {
        return scanResult != null && scanResult.getMeshDevice() != null ? scanResult.getMeshDevice().getDeviceTypeId() : 0;
    }

    public String getSensorLongId() {
        return sensorLongId;
    }

    public void setSensorLongId(String sensorLongId) {
        this.sensorLongId = sensorLongId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateSource(String updateSource) {
        this.updateSource = updateSource;
    }
}
