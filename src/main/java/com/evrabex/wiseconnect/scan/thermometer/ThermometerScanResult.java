package com.evrabex.wiseconnect.scan.thermometer;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;

/**
 * One thermometer advertisement as a sensor reading: the raw record, its sequence (record bytes
 * 8-9) and its payload (record bytes 11-30) as the sensor data.
 */
public class ThermometerScanResult extends WiSeSensorScanResult {

    private long sequence;

    public ThermometerScanResult(BluetoothDevice device, byte[] scanRecord, WiSeMeshDevice meshDevice, int rssi, long timestamp) {
        super(meshDevice, device, scanRecord, null, rssi, timestamp);
    }

    public void setPayload(byte[] payload) {
        setSensorData(payload);
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
