package com.evrabex.wiseconnect.ble.packet;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.DeviceDescriptor;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;

import java.util.Arrays;

/**
 * Operation frames for one network: tag adverts and the plain frames of the pairing service.
 * Frames use the block layout of the other creators: 6-byte header as buildStatusPacket /
 * createQueryPacket give it, then 8 command bytes (target id, op code, flags, 4 value bytes).
 */
public class OperationPacketCreator extends BasePacketCreator {

    /** Network command type of a tag advert in byte 4 of the network header. */
    static final byte TAG_COMMAND = 0x25;

    public OperationPacketCreator(WiseNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Tag advert: CRC(2) + broadcast header with the tag's sequence number + the tag's mesh id and
     * op code 0x25, AES-encrypted under the given network, padded and put behind the network header.
     */
    public byte[] buildTagPacket(WiSeMeshTag tag, WiseNetworkInfo info) {
        if (tag == null || info == null) {
            return null;
        }
        networkInfo = info;
        byte[] block = new byte[16];
        System.arraycopy(createQueryPacket((int) tag.getSequenceNumber()), 0, block, 2, 6);
        byte[] id = ByteUtils.toBytes(tag.getMeshId(), 2);
        block[8] = id[0];
        block[9] = id[1];
        block[10] = TAG_COMMAND;
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];
        byte[] encrypted = encryptPacketDefault(block);
        if (encrypted == null) {
            return null;
        }
        return createNetworkPacket(TAG_COMMAND, encrypted, 0);
    }

    /**
     * Plain 14-byte operation frame for a GATT command (the caller adds CRC and encryption):
     * op code (2, big-endian), then the broadcast header's id and sequence bytes.
     */
    public byte[] buildOperationFrame(DeviceDescriptor descriptor, int operation) {
        byte[] frame = new byte[14];
        byte[] op = ByteUtils.toBytes(operation, 2);
        frame[0] = op[0];
        frame[1] = op[1];
        if (networkInfo != null) {
            System.arraycopy(createQueryPacket(0), 1, frame, 2, 3);
        }
        return frame;
    }
}
