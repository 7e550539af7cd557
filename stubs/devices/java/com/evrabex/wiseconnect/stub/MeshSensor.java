/*
 * Stand-in for a mesh sensor (PIR / light / temperature node), which can't be had. As a mesh node it
 * acknowledges the commands addressed to it; as a sensor it puts its 8 data bytes on the air every
 * interval in a type 0x15 record of the status layout, the one WiseStatusHandler.extractStatusPayload
 * reads for SensorManager (network id, network type as source, the sensor's mesh id as destination, AES
 * block with CRC; the sequence number counts up and is not checked).
 */
package com.evrabex.wiseconnect.stub;

public class MeshSensor extends MeshNode {

    volatile byte[] data = new byte[8];
    volatile long intervalMs = 500;
    volatile boolean reporting = true;
    long lastReport;
    int reportSequence;

    MeshSensor(DeviceStandIn air, int meshId, String mac) {
        super(air, meshId, mac);
    }

    /** The 8 data bytes of the next reports (shorter input is zero-filled). */
    public MeshSensor setData(byte... data) {
        byte[] copy = new byte[8];
        System.arraycopy(data, 0, copy, 0, Math.min(8, data.length));
        this.data = copy;
        lastReport = 0;
        return this;
    }

    public byte[] getData() {
        return data.clone();
    }

    public MeshSensor setInterval(long intervalMs) {
        this.intervalMs = intervalMs;
        return this;
    }

    public void setReporting(boolean reporting) {
        this.reporting = reporting;
    }

    /** The next report when its interval has passed, else null. */
    synchronized byte[] dueReport(long now, int networkId, int networkType, byte[] networkKey) {
        if (!reporting || silent || now - lastReport < intervalMs) {
            return null;
        }
        lastReport = now;
        reportSequence = (reportSequence + 1) & 0xFFFF;
        return MeshFrames.statusRecord(MeshFrames.TYPE_SENSOR, networkId, networkType, networkKey, meshId, networkType,
                reportSequence, reportSequence, data);
    }
}
