/*
 * Builds every pairing and commissioning frame as a 14-byte body, which encodeBytes wraps into a
 * 16-byte frame that starts with the CRC. Each secured variant passes that frame through
 * wrapSecured. The private helper body writes the op code and the network id. keyPart copies a
 * slice of the network key into the body, and indexed and indexedWithMode use the two together for
 * the two halves of the key. The network id and key are read from the shared networkInfo each time
 * a frame is built. Many public methods forward to another builder without changing anything.
 */
package com.evrabex.wiseconnect.commissioning;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CommandOptions;
import com.evrabex.wiseconnect.model.CrcCalculator;

import java.util.Arrays;

/**
 * Builds the 16-byte pairing frames written to the data characteristic: CRC(2) over the 14-byte
 * body, then the body. A body starts with its op code and the network id (2 bytes, big-endian).
 * The secured forms are the same frame AES-encrypted with the 16-byte pairing key.
 *
 * The network key travels in two frames: the indexed frame carries bytes 0-8 after the device id,
 * the frame with mode carries bytes 9-15, the connectable flag and the pairing sequence id.
 */
public class PayloadEncryptor {

    /**
     * Op codes written to body byte 0. Every builder uses one of these except
     * buildPayloadWithOptions, which takes its op from CommandOptions.getCommand().
     */
    static final int OP_FIRST_DATA = 0x01;
    static final int OP_INDEXED = 0x02;
    static final int OP_INDEXED_MODE = 0x03;
    static final int OP_MESH_NAME = 0x07;
    static final int OP_MESH_PASSKEY = 0x09;
    static final int OP_TAG_INDEXED = 0x12;
    static final int OP_TAG_INDEXED_MODE = 0x13;
    static final int OP_MOTHER_TAG = 0x14;
    static final int OP_PAIRING_CODE = 0x20;
    static final int OP_COMMISSION = 0x30;
    static final int OP_ADDRESS_LIST = 0x2B;

    /**
     * Read on every build rather than at construction, so a frame carries the id and key present
     * when it is built. When it is null, the id bytes stay zero and no key bytes are written.
     */
    WiseNetworkInfo networkInfo;

    public PayloadEncryptor(WiseNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /** CRC(2) + body (at most 14 bytes, zero padded). */
    public byte[] encodeBytes(byte[] body) {
        // Frame layout is bytes 0-1 CRC and bytes 2-15 body. A body longer than 14 bytes is cut to
        // its first 14. A shorter body leaves zeros after it, so a null body gives 14 zero bytes
        // and their CRC.
        byte[] frame = new byte[16];
        if (body != null) {
            System.arraycopy(body, 0, frame, 2, Math.min(14, body.length));
        }
        // The CRC is taken after the copy, over all 14 body bytes including padding, and only the
        // first two bytes of the CrcCalculator result are stored.
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(frame, 2, 16));
        frame[0] = crc[0];
        frame[1] = crc[1];
        return frame;
    }

    /** AES with the given key; without a 16-byte key the frame goes out as it is. */
    public byte[] wrapSecured(byte[] frame, byte[] key) {
        // A null frame comes back as null. A null key, or a key of any length but 16, returns the
        // plain frame, so the result alone does not show whether it was encrypted.
        if (frame == null || key == null || key.length != 16) {
            return frame;
        }
        return new AesDecrypter(key).encrypt(frame);
    }

    /**
     * Encodes only, like encrypt below; neither adds encryption. encryptPayload and encryptWithKey
     * do exactly what wrapSecured does.
     */
    public byte[] preparePayload(byte[] packet) {
        return encodeBytes(packet);
    }

    public byte[] encryptPayload(byte[] frame, byte[] key) {
        return wrapSecured(frame, key);
    }

    public byte[] encrypt(byte[] packet) {
        return encodeBytes(packet);
    }

    public byte[] encryptWithKey(byte[] frame, byte[] key) {
        return wrapSecured(frame, key);
    }

    /** op, network id (2), then the given values one byte each (ints wider than a byte as 2). */
    private byte[] body(int op, int... values) {
        // Body byte 0 is the op, bytes 1-2 are the network id from ByteUtils.toBytes, and the
        // values fill bytes 3 to 13. Each value is cast to byte, which keeps its low 8 bits, so
        // 0x1234 becomes 0x34. Callers therefore split 2-byte values with ByteUtils.toBytes first;
        // a split byte passed in as an int casts back to itself. Values past byte 13 are dropped.
        byte[] body = new byte[14];
        body[0] = (byte) op;
        long networkId = networkInfo != null ? networkInfo.getNetworkId() : 0;
        byte[] id = ByteUtils.toBytes(networkId, 2);
        body[1] = id[0];
        body[2] = id[1];
        int index = 3;
        for (int value : values) {
            if (index < 14) {
                body[index++] = (byte) value;
            }
        }
        return body;
    }

    /**
     * Copies key[from..to) into the body starting at index, and stops at the end of the key or
     * after body byte 13. A null key leaves the body unchanged, and a short key leaves trailing
     * zeros. Example: from 0 to 9 at index 5 fills body bytes 5-13 with key bytes 0-8.
     */
    private byte[] keyPart(byte[] body, int index, int from, int to) {
        byte[] key = networkInfo != null ? networkInfo.getNetworkKey() : null;
        for (int i = from; key != null && i < to && i < key.length && index < 14; i++) {
            body[index++] = key[i];
        }
        return body;
    }

    /**
     * Device id in body bytes 3-4, then key bytes 0-8 in body bytes 5-13, which fills the body.
     */
    private byte[] indexed(int op, int deviceId) {
        byte[] id = ByteUtils.toBytes(deviceId, 2);
        return encodeBytes(keyPart(body(op, id[0], id[1]), 5, 0, 9));
    }

    /**
     * Key bytes 9-15 land in body bytes 5-11. Bytes 12 and 13 then take the connectable flag and
     * the low 8 bits of the sequence number. scanResult must not be null.
     */
    private byte[] indexedWithMode(int op, WiSeScanResult scanResult, int deviceId, int connectable) {
        byte[] id = ByteUtils.toBytes(deviceId, 2);
        byte[] body = keyPart(body(op, id[0], id[1]), 5, 9, 16);
        body[12] = (byte) connectable;
        body[13] = (byte) scanResult.getSequenceNumber();
        return encodeBytes(body);
    }

    // First pairing data: device type id and pairing sequence id.

    public byte[] buildPayload(WiSeScanResult scanResult) {
        // Device type id in body bytes 3-4, and the low byte of the sequence number in byte 5.
        byte[] type = ByteUtils.toBytes(scanResult.getDeviceTypeId(), 2);
        return encodeBytes(body(OP_FIRST_DATA, type[0], type[1], scanResult.getSequenceNumber()));
    }

    public byte[] buildSecuredPayload(WiSeScanResult scanResult, byte[] key) {
        return wrapSecured(buildPayload(scanResult), key);
    }

    public byte[] buildPayloadWithOptions(WiSeScanResult scanResult, CommandOptions options) {
        // The op comes from options.getCommand(). Length, index, context, setup type and sequence
        // number fill bytes 3-7, each as its low 8 bits. Neither argument may be null.
        return encodeBytes(body(options.getCommand(), options.getLength(), options.getIndex(), options.getContext(),
                options.getSetupType(), scanResult.getSequenceNumber()));
    }

    public byte[] buildSecuredPayloadWithOptions(WiSeScanResult scanResult, byte[] key, CommandOptions options) {
        return wrapSecured(buildPayloadWithOptions(scanResult, options), key);
    }

    /**
     * Same frame as buildPayloadWithOptions; the Encrypted form below matches
     * buildSecuredPayloadWithOptions.
     */
    public byte[] buildSetupCommand(WiSeScanResult scanResult, CommandOptions options) {
        return buildPayloadWithOptions(scanResult, options);
    }

    public byte[] buildSetupCommandEncrypted(WiSeScanResult scanResult, byte[] key, CommandOptions options) {
        return buildSecuredPayloadWithOptions(scanResult, key, options);
    }

    // Device id and network key.

    public byte[] buildIndexed(WiSeScanResult scanResult, int deviceId) {
        // First half of the key under OP_INDEXED. buildIndexedAlt sends the same layout under
        // OP_TAG_INDEXED.
        return indexed(OP_INDEXED, deviceId);
    }

    public byte[] buildIndexedSecured(WiSeScanResult scanResult, int deviceId, byte[] key) {
        return wrapSecured(buildIndexed(scanResult, deviceId), key);
    }

    public byte[] buildIndexedAlt(WiSeScanResult scanResult, int deviceId) {
        return indexed(OP_TAG_INDEXED, deviceId);
    }

    public byte[] buildIndexedSecuredAlt(WiSeScanResult scanResult, int deviceId, byte[] key) {
        return wrapSecured(buildIndexedAlt(scanResult, deviceId), key);
    }

    public byte[] buildIndexedWithMode(WiSeScanResult scanResult, int deviceId, int connectable) {
        return indexedWithMode(OP_INDEXED_MODE, scanResult, deviceId, connectable);
    }

    public byte[] buildIndexedSecuredWithMode(WiSeScanResult scanResult, int deviceId, int connectable, byte[] key) {
        return wrapSecured(buildIndexedWithMode(scanResult, deviceId, connectable), key);
    }

    /** Tags are never connectable. */
    public byte[] buildIndexedPlain(WiSeScanResult scanResult, int deviceId) {
        return indexedWithMode(OP_TAG_INDEXED_MODE, scanResult, deviceId, 0);
    }

    public byte[] buildIndexedAltSecured(WiSeScanResult scanResult, int deviceId, byte[] key) {
        return wrapSecured(buildIndexedPlain(scanResult, deviceId), key);
    }

    /** Mother tag frame: device id and the device type id. */
    public byte[] buildIndexedFrameAlt(WiSeScanResult scanResult, int deviceId, byte[] key) {
        // Device id in bytes 3-4 and device type id in bytes 5-6, with no key bytes. This method
        // only encodes; buildIndexedFrame adds the encryption.
        byte[] id = ByteUtils.toBytes(deviceId, 2);
        byte[] type = ByteUtils.toBytes(scanResult.getDeviceTypeId(), 2);
        return encodeBytes(body(OP_MOTHER_TAG, id[0], id[1], type[0], type[1]));
    }

    public byte[] buildIndexedFrame(WiSeScanResult scanResult, int deviceId, byte[] key) {
        return wrapSecured(buildIndexedFrameAlt(scanResult, deviceId, key), key);
    }

    /**
     * Same frame as buildIndexed: OP_INDEXED with key bytes 0-8. The Ex forms below match
     * buildIndexedWithMode.
     */
    public byte[] buildDeviceName(WiSeScanResult scanResult, int deviceId) {
        return buildIndexed(scanResult, deviceId);
    }

    public byte[] buildDeviceNameEncrypted(WiSeScanResult scanResult, int deviceId, byte[] key) {
        return buildIndexedSecured(scanResult, deviceId, key);
    }

    public byte[] buildDeviceNameEx(WiSeScanResult scanResult, int deviceId, int connectable) {
        return buildIndexedWithMode(scanResult, deviceId, connectable);
    }

    public byte[] buildDeviceNameExEncrypted(WiSeScanResult scanResult, int deviceId, int connectable, byte[] key) {
        return buildIndexedSecuredWithMode(scanResult, deviceId, connectable, key);
    }

    /**
     * First half of the key under OP_MESH_NAME. buildMeshPasskey sends the second half under
     * OP_MESH_PASSKEY with connectable 0.
     */
    public byte[] buildMeshName(WiSeScanResult scanResult, int deviceId) {
        return indexed(OP_MESH_NAME, deviceId);
    }

    public byte[] buildMeshNameEncrypted(WiSeScanResult scanResult, int deviceId, byte[] key) {
        return wrapSecured(buildMeshName(scanResult, deviceId), key);
    }

    public byte[] buildMeshPasskey(WiSeScanResult scanResult, int deviceId) {
        return indexedWithMode(OP_MESH_PASSKEY, scanResult, deviceId, 0);
    }

    public byte[] buildMeshPasskeyEncrypted(WiSeScanResult scanResult, int deviceId, byte[] key) {
        return wrapSecured(buildMeshPasskey(scanResult, deviceId), key);
    }

    /** The plain form is sent as it is even when a key is passed. */
    public byte[] buildMeshAddressList(WiSeScanResult scanResult, int deviceId, byte[] key) {
        // Device id in body bytes 3-4 and the scan result's node id in bytes 5-6.
        byte[] id = ByteUtils.toBytes(deviceId, 2);
        byte[] node = ByteUtils.toBytes(scanResult.getNodeId(), 2);
        return encodeBytes(body(OP_ADDRESS_LIST, id[0], id[1], node[0], node[1]));
    }

    public byte[] buildMeshAddressListEncrypted(WiSeScanResult scanResult, int deviceId, byte[] key) {
        return wrapSecured(buildMeshAddressList(scanResult, deviceId, key), key);
    }

    public byte[] buildCommissionCommand(WiSeScanResult scanResult) {
        // Command value in body bytes 3-4 and command parameter in bytes 5-6, both read from the
        // scan result.
        byte[] value = ByteUtils.toBytes(scanResult.getCommandValue(), 2);
        byte[] parameter = ByteUtils.toBytes(scanResult.getCommandParameter(), 2);
        return encodeBytes(body(OP_COMMISSION, value[0], value[1], parameter[0], parameter[1]));
    }

    public byte[] buildCommissionCommandEncrypted(WiSeScanResult scanResult, byte[] key) {
        return wrapSecured(buildCommissionCommand(scanResult), key);
    }

    // Test mode pairing code.

    public byte[] buildPairingCodePacket(int code) {
        // The code goes out as two bytes in body bytes 3-4, with zeros after them.
        byte[] value = ByteUtils.toBytes(code, 2);
        return encodeBytes(body(OP_PAIRING_CODE, value[0], value[1]));
    }

    public byte[] buildSecuredPairingCodePacket(int code, byte[] key) {
        return wrapSecured(buildPairingCodePacket(code), key);
    }
}
