/*
 * A plain value object for one sensor reading. A scanner fills it through the full constructor, or
 * through the no-argument constructor plus setters. Callbacks then read it back through the
 * getters. No field is checked or copied, so the arrays passed in are shared with the caller.
 */
package com.evrabex.wiseconnect.sensors;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * One sensor reading: the sensor, the raw scan record it came in, the 8 decrypted sensor data
 * bytes, the rssi and when it was received.
 */
public class WiSeSensorScanResult {

    private WiSeMeshDevice meshDevice;
    private BluetoothDevice bluetoothDevice;
    private byte[] rawData;
    private byte[] sensorData;
    private int rssi;
    /**
     * Written by both the constructor and setTimestamp; getLastUpdatedTime returns it.
     */
    private long lastUpdatedTime;

    /**
     * Leaves every field at its default: null references, rssi 0 and time 0.
     */
    public WiSeSensorScanResult() {
    }

    public WiSeSensorScanResult(WiSeMeshDevice meshDevice, BluetoothDevice bluetoothDevice, byte[] rawData,
                                byte[] sensorData, int rssi, long lastUpdatedTime) {
        this.meshDevice = meshDevice;
        this.bluetoothDevice = bluetoothDevice;
        this.rawData = rawData;
        this.sensorData = sensorData;
        this.rssi = rssi;
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public WiSeMeshDevice getMeshDevice() {
        return meshDevice;
    }

    public void setMeshDevice(WiSeMeshDevice meshDevice) {
        this.meshDevice = meshDevice;
    }

    public byte[] getRawData() {
        return rawData;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this result.
     */
    public byte[] getSensorData() {
        return sensorData;
    }

    public void setSensorData(byte[] sensorData) {
        this.sensorData = sensorData;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setTimestamp(long timestamp) {
        this.lastUpdatedTime = timestamp;
    }
}
