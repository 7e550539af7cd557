/*
 * Stand-in for a provisioned device waiting for a firmware update, which can't be had. On the air it
 * advertises the record OtaUpdateHandler's scan looks for (company 0x9701, [7] = 1, its uuid at [9..24]
 * as the lower-case hex the device's getDeviceUuid gives, its mesh id at [29..30]). Over GATT it offers
 * service e0e0... with the data characteristic e1e1... and the status characteristic e2e2... (write, read)
 * and keeps the image stream it is sent: every write to e1e1 is appended, so a test can compare the bytes
 * taken with the image. A write to e2e2 (WiSeCustomStorePushBleService's session end {1, last}) is read
 * back as {1, sessions taken}, and the session is then confirmed on the air with a type 0x09 status record
 * from the target's mesh id (what StatusRequester waits for: WiseStatusHandler.decodeStatusSourceCheck),
 * carrying the sequence number of the last command the light heard (1 before any).
 */
package com.evrabex.wiseconnect.stub;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OtaTarget extends GattPeer {

    static final UUID OTA_SERVICE = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");
    static final UUID OTA_DATA = UUID.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");
    static final UUID OTA_STATUS = UUID.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");

    final byte[] uuid;
    final int meshId;
    final int deviceTypeId;
    final ByteArrayOutputStream image = new ByteArrayOutputStream();
    final List<byte[]> statusWrites = new ArrayList<>();
    volatile boolean advertising = true;
    volatile int rssi = -55;
    int sessions;
    /** Sequence number the session status carries; -1: that of the last command the light heard. */
    volatile int statusSequence = -1;

    OtaTarget(DeviceStandIn air, String mac, byte[] uuid, int meshId, int deviceTypeId) {
        super(air, mac);
        this.uuid = uuid.clone();
        this.meshId = meshId;
        this.deviceTypeId = deviceTypeId;
    }

    public String getUuidHex() {
        return MeshFrames.hex(uuid);
    }

    /** Every byte written to the data characteristic, in order. */
    public synchronized byte[] getImageBytes() {
        return image.toByteArray();
    }

    public synchronized int getImageLength() {
        return image.size();
    }

    public synchronized List<byte[]> getStatusWrites() {
        return new ArrayList<>(statusWrites);
    }

    /** Stops or resumes the OTA advert (a device that left update mode). */
    public void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    byte[] record() {
        return MeshFrames.commissioningRecord(true, false, uuid, deviceTypeId, meshId, 1, meshId, null);
    }

    @Override
    protected List<BluetoothGattService> createServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service(OTA_SERVICE, OTA_DATA, READ | WRITE, new byte[0], OTA_STATUS, READ | WRITE, new byte[0]));
        return services;
    }

    @Override
    protected synchronized void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (OTA_DATA.equals(characteristic.getUuid())) {
            image.write(value, 0, value.length);
        } else if (OTA_STATUS.equals(characteristic.getUuid())) {
            statusWrites.add(value);
            sessions++;
            characteristic.setValue(new byte[]{0x01, (byte) sessions});
            air.later(30, new Runnable() {
                @Override
                public void run() {
                    confirmSession();
                }
            });
        }
    }

    public void setStatusSequence(int statusSequence) {
        this.statusSequence = statusSequence;
    }

    public synchronized int getSessionCount() {
        return sessions;
    }

    void confirmSession() {
        MeshNode node = air.node(meshId);
        int sequence = statusSequence >= 0 ? statusSequence : node != null ? node.lastSequence : 1;
        byte[] status = new byte[8];
        status[0] = 0x01;
        status[2] = (byte) sessions;
        air.sendStatus(MeshFrames.TYPE_SESSION_STATUS, meshId, mac, air.networkType, sequence, status);
    }
}
