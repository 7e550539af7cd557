package com.evrabex.wiseconnect.ble.packet;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;

import java.util.Arrays;

/**
 * Beacon configuration adverts for one device. A beacon record of 30 bytes (uuid 16, major 2,
 * minor 2, tx power 1, measured power 1, interval 2, beacon type 1, mode 1, beacon id 2 (a
 * WiSeMeshBeacon's: the mesh id its library stores it under, which a listening light reports it
 * by), 2 reserved) goes out in five packets, packet n (1-5) carrying record bytes 6(n-1)..6n-1.
 * Each block is CRC(2), the device header of buildStatusPacket (6), op 0x3B, counter/mode byte,
 * and the 6 record bytes; it is encrypted, padded and put behind the device command header. Enable
 * and disable use op 0x3C with the operation, sub-operation and tx power.
 */
public class BeaconPacketBuilder extends BasePacketCreator {

    static final byte BEACON_CONFIG = 0x3B;
    static final byte BEACON_OPERATION = 0x3C;

    final Context context;

    public BeaconPacketBuilder(Context context, WiseNetworkInfo networkInfo, WiSeMeshDevice device) {
        this.context = context;
        this.networkInfo = networkInfo;
        this.meshDevice = device;
    }

    public byte[] buildConfigPacket(WiSeBeaconData data, int beaconType, int counter, int mode, int txPower) {
        return buildConfigRetryPacket(data, beaconType, counter, mode, txPower, 0);
    }

    public byte[] buildConfigRetryPacket(WiSeBeaconData data, int beaconType, int counter, int mode, int txPower,
                                         int retry) {
        if (data == null || counter < 1 || counter > 5) {
            return null;
        }
        byte[] record = new byte[30];
        copy(data.getUuid(), record, 0, 16);
        copy(data.getMajor(), record, 16, 2);
        copy(data.getMinor(), record, 18, 2);
        record[20] = (byte) txPower;
        record[21] = (byte) data.getMeasuredPower();
        copy(ByteUtils.toBytes(data.getInterval(), 2), record, 22, 2);
        record[24] = (byte) beaconType;
        record[25] = (byte) mode;
        if (data instanceof WiSeMeshBeacon)
            copy(ByteUtils.toBytes(((WiSeMeshBeacon) data).getBeaconId(), 2), record, 26, 2);
        byte[] command = new byte[8];
        command[0] = BEACON_CONFIG;
        command[1] = (byte) ((counter << 4) | (mode & 0x0F));
        System.arraycopy(record, 6 * (counter - 1), command, 2, 6);
        return build(command, retry);
    }

    public byte[] buildOperationPacket(WiSeBeaconData data, int operation, int subOperation, int txPower) {
        return buildOperationRetryPacket(data, operation, subOperation, txPower, 0);
    }

    public byte[] buildOperationRetryPacket(WiSeBeaconData data, int operation, int subOperation, int txPower,
                                            int retry) {
        byte[] command = new byte[8];
        command[0] = BEACON_OPERATION;
        command[1] = (byte) operation;
        command[2] = (byte) subOperation;
        command[3] = (byte) txPower;
        return build(command, retry);
    }

    private static void copy(byte[] source, byte[] target, int offset, int length) {
        if (source != null) {
            System.arraycopy(source, 0, target, offset, Math.min(length, source.length));
        }
    }

    private byte[] build(byte[] command, int retry) {
        WiSeMeshDevice device = meshDevice;
        byte[] header = buildStatusPacket(true);
        if (header == null) {
            return null;
        }
        byte[] block = new byte[16];
        System.arraycopy(header, 0, block, 2, 6);
        System.arraycopy(command, 0, block, 8, 8);
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];
        this.retryCount = retry;
        byte[] encrypted = encryptPacketDefault(block);
        if (encrypted == null) {
            return null;
        }
        return createDeviceCommandPacket(device, encrypted, retry);
    }
}
