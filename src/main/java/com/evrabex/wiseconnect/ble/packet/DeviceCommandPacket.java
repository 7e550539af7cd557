package com.evrabex.wiseconnect.ble.packet;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.CrcCalculator;

import java.util.Arrays;

/**
 * Device command adverts, the device counterpart of AdvertisementPacket. The 16-byte block is
 * CRC(2) over bytes 2..15, the 6-byte status header of buildStatusPacket (the device's mesh id and
 * sequence number), then the 8 command bytes; when operation data is given its value bytes and
 * flags are applied by applyOperationValues, and extra bytes, when given, then take value bytes
 * 4.. in their place. The block is AES-encrypted under the network key and
 * padded (17 bytes), then put behind the 5-byte device command header of
 * createDeviceCommandPacket (24 bytes).
 */
public class DeviceCommandPacket extends BasePacketCreator {

    /**
     * @return the 24-byte advert, or null when the device, its network info or the key is invalid
     */
    public <T> byte[] buildPacket(WiSeMeshDevice device, byte[] command, T operationData, byte[] extra, int retryCount) {
        if (device == null || command == null || command.length != 8) {
            return null;
        }
        meshDevice = device;
        byte[] header = buildStatusPacket(false);
        if (header == null) {
            return null;
        }
        if (operationData != null) {
            command = applyOperationValues(operationData, command);
        }
        if (extra != null) {
            System.arraycopy(extra, 0, command, 4, Math.min(extra.length, 4));
        }

        byte[] block = new byte[16];
        System.arraycopy(header, 0, block, 2, 6);
        System.arraycopy(command, 0, block, 8, 8);
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];

        this.retryCount = retryCount;
        byte[] encrypted = encryptPacketWithAttempts(block, maxAttempts);
        if (encrypted == null) {
            return null;
        }
        return createDeviceCommandPacket(device, encrypted, retryCount);
    }
}
