package com.evrabex.wiseconnect.scan.thermometer;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * One thermometer advertisement: the raw record, its sequence (record bytes 8-9) and its payload
 * (record bytes 11-30).
 */
public class ThermometerScanResult {

    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final WiSeMeshDevice meshDevice;
    private final int rssi;
    private final long timestamp;
    private byte[] payload;
    private long sequence;

    public ThermometerScanResult(BluetoothDevice device, byte[] scanRecord, WiSeMeshDevice meshDevice, int rssi, long timestamp) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.meshDevice = meshDevice;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
