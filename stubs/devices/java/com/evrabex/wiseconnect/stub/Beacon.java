/*
 * Stand-in for a BLE beacon (a stand-alone tag or a beacon-capable light after its beacon configuration),
 * which can't be had. It puts an iBeacon advertisement on the air (company 0x004C, 02 15, uuid, major,
 * minor, measured power), the layout CommonScanManager's beacon scan matches against the beacons it is
 * given; a light's Eddystone-URL slot (type 4) puts an Eddystone-URL frame with its encoded URL there.
 */
package com.evrabex.wiseconnect.stub;

import java.util.Arrays;

public class Beacon {

    final DeviceStandIn air;
    final String mac;
    final byte[] uuid;
    final int major;
    final int minor;
    final int txPower;
    volatile int rssi = -60;
    int type;
    /** The beacon id a light's listen configuration names it by. */
    int id;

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

    /**
     * An Eddystone-URL's encoded URL as BeaconPacketBuilder carries it: the uuid field, then the major's
     * high byte, without the zero padding behind it.
     */
    public byte[] getUrl() {
        byte[] url = Arrays.copyOf(uuid, 17);
        url[16] = (byte) (major >> 8);
        int length = url.length;
        while (length > 0 && url[length - 1] == 0) {
            length--;
        }
        return Arrays.copyOf(url, length);
    }

    byte[] record() {
        return type == 4 ? MeshFrames.eddystoneUrlRecord(getUrl(), txPower) : MeshFrames.iBeaconRecord(uuid, major, minor, txPower);
    }
}
