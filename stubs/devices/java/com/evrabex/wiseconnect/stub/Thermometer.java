/*
 * Stand-in for a BLE thermometer tag, which can't be had. It advertises its 20 payload bytes every interval
 * in the record ThermometerScanManager reads (company 0x0197, [7] 0x25, [8..9] a sequence counting up,
 * [11..30] the payload); what the payload bytes mean is up to the app, which is given them raw.
 */
package com.evrabex.wiseconnect.stub;

public class Thermometer {

    final String mac;
    volatile byte[] payload = new byte[20];
    volatile long intervalMs = 500;
    volatile int rssi = -60;
    long lastReport;
    int sequence;

    Thermometer(String mac) {
        this.mac = mac;
    }

    public String getAddress() {
        return mac;
    }

    /** The 20 payload bytes of the next adverts (shorter input is zero-filled). */
    public Thermometer setPayload(byte... payload) {
        byte[] copy = new byte[20];
        System.arraycopy(payload, 0, copy, 0, Math.min(20, payload.length));
        this.payload = copy;
        lastReport = 0;
        return this;
    }

    public Thermometer setInterval(long intervalMs) {
        this.intervalMs = intervalMs;
        return this;
    }

    /** The next advert when its interval has passed, else null. */
    synchronized byte[] dueReport(long now) {
        if (now - lastReport < intervalMs) {
            return null;
        }
        lastReport = now;
        sequence = (sequence + 1) & 0xFFFF;
        byte[] record = new byte[31];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 27;
        record[4] = (byte) 0xFF;
        record[5] = (byte) MeshFrames.COMPANY_MESH;
        record[6] = (byte) (MeshFrames.COMPANY_MESH >> 8);
        record[7] = 0x25;
        record[8] = (byte) (sequence >> 8);
        record[9] = (byte) sequence;
        System.arraycopy(payload, 0, record, 11, 20);
        return record;
    }
}
