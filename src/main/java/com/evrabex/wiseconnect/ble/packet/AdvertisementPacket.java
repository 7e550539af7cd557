package com.evrabex.wiseconnect.ble.packet;

import android.content.Context;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.group.OperationData;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;

/**
 * Group and scene command adverts. The 16-byte block is CRC(2) over bytes 2..15, the 6-byte
 * broadcast header of createQueryPacket (destination 127 = every node, the group's sequence
 * number in place of the ordinal), then 8 command bytes: group id (2), op code (1), flags (1) and
 * the 4 operation value bytes of applyOperationValues. The block is AES-encrypted under the
 * network key and padded (17 bytes), then put behind the 5-byte network header (24 bytes).
 */
public class AdvertisementPacket extends BasePacketCreator {

    /** Network command type of a group command in byte 4 of the network header. */
    static final byte GROUP_COMMAND = 0x01;

    final Context context;

    public AdvertisementPacket(Context context, WiseNetworkInfo networkInfo) {
        this.context = context;
        this.networkInfo = networkInfo;
    }

    public byte[] buildPacket(OperationData operationData, int retryCount) {
        if (operationData == null || operationData.getGroup() == null || networkInfo == null) {
            return null;
        }
        byte[] header = createQueryPacket((int) operationData.getGroup().getSequenceNumber());

        byte[] command = new byte[8];
        byte[] groupId = ByteUtils.toBytes(operationData.getGroup().getId(), 2);
        command[0] = groupId[0];
        command[1] = groupId[1];
        command[2] = (byte) operationData.getOpCode();
        command = applyOperationValues(operationData, command);

        byte[] block = new byte[16];
        System.arraycopy(header, 0, block, 2, 6);
        System.arraycopy(command, 0, block, 8, 8);
        byte[] crc = CrcCalculator.calculate(java.util.Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];

        this.retryCount = retryCount;
        byte[] encrypted = encryptPacketWithAttempts(block, maxAttempts);
        if (encrypted == null) {
            return null;
        }
        return createNetworkPacket(GROUP_COMMAND, encrypted, retryCount);
    }
}
