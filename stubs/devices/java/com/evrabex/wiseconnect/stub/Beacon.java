/*
 * Stand-in for a BLE beacon (a stand-alone tag or a beacon-capable light after its beacon configuration),
 * which can't be had. It puts an iBeacon advertisement on the air (company 0x004C, 02 15, uuid, major,
 * minor, measured power), the layout CommonScanManager's beacon scan matches against the beacons it is
 * given.
 */
package com.evrabex.wiseconnect.stub;

public class Beacon {

    final DeviceStandIn air;
    final String mac;
    final byte[] uuid;
    final int major;
    final int minor;
    final int txPower;
    volatile int rssi = -60;

    Beacon(DeviceStandIn air, String mac, byte[] uuid, int major, int minor, int txPower) {
        this.air = air;
        this.mac = mac;
        this.uuid = uuid.clone();
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
    }

    public String getAddress() {
        return mac;
    }

    public byte[] getUuid() {
        return uuid.clone();
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }

    /** Signal strength the phone hears (nearer is higher). */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    byte[] record() {
        return MeshFrames.iBeaconRecord(uuid, major, minor, txPower);
    }
}
