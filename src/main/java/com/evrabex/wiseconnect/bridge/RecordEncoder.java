package com.evrabex.wiseconnect.bridge;

import android.text.TextUtils;

import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Turns bridge configuration values into records and their chunk frames. A chunk frame is
 * CRC(2) | header(2: chunk number from bit 5, chunk length in bits 1-4, last-chunk flag in bit 0)
 * | 12 data bytes, AES-encrypted with the bridge key when one is given.
 */
public class RecordEncoder {

    public ConfigRecord createRecord(byte[] data, int opcode, int recordId) {
        return new ConfigRecord(opcode, recordId, data == null ? new byte[0] : data);
    }

    public byte[] encodeEntry(ConfigRecord record, ConfigEntry entry, byte[] key) {
        boolean last = entry.getCount() >= record.getCount();
        int length = (!last || record.getValue() % 12 == 0) ? 12 : record.getLength();
        byte[] header = ByteUtils.toBytes(entry.getCount() << 5 | (length << 1 | (last ? 1 : 0)), 2);
        byte[] frame = new byte[16];
        frame[2] = header[0];
        frame[3] = header[1];
        System.arraycopy(entry.getData(), 0, frame, 4, 12);
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(frame, 2, 16));
        frame[0] = crc[0];
        frame[1] = crc[1];
        if (key != null && key.length == 16) {
            frame = new AesDecrypter(key).encrypt(frame);
        }
        return frame;
    }

    /**
     * The records a bridge is configured with, in the order and with the op codes of
     * CommissioningPacketBuilder.buildRecordFrames: each set value as plain (odd) or encrypted
     * (even) code, a single code per value for bridge type 14, and the node configuration last.
     * Null when the mesh hash file can't be read, so the caller reports the data as invalid.
     */
    public ArrayList<ConfigRecord> encodeRecords(BridgeCommissioningData data) {
        ArrayList<ConfigRecord> records = new ArrayList<>();
        boolean encrypted = data.isSecured();
        boolean type14 = data.getBridgeType() == 14;
        int recordId = 1;
        String[] values = {data.getUserName(), data.getPassword(), data.getSharedKey(), data.getHashKey(), data.getMeshName()};
        for (int i = 0; i < values.length; i++) {
            if (!TextUtils.isEmpty(values[i])) {
                int opcode = type14 ? 29 + i : 11 + 2 * i + (encrypted ? 1 : 0);
                records.add(createRecord(values[i].getBytes(), opcode, recordId++));
            }
        }
        if (data.getNodeType() > 0) {
            byte[] node = new byte[12];
            node[0] = (byte) data.getNodeType();
            node[1] = (byte) data.getNodeFlags();
            copyPadded(data.getNodeAddress(), node, 2, 6);
            copyPadded(data.getNodeId(), node, 8, 2);
            node[10] = (byte) data.getNodeMode();
            records.add(createRecord(node, type14 ? 34 : 21 + (encrypted ? 1 : 0), recordId++));
        }
        String[] meshValues = {data.getMeshPasskey(), data.getMeshSharedKey()};
        for (int i = 0; i < meshValues.length; i++) {
            if (!TextUtils.isEmpty(meshValues[i])) {
                int opcode = type14 ? 35 + i : 23 + 2 * i + (encrypted ? 1 : 0);
                records.add(createRecord(meshValues[i].getBytes(), opcode, recordId++));
            }
        }
        if (data.getMeshHashFile() != null) {
            byte[] file = new byte[(int) data.getMeshHashFile().length()];
            try (FileInputStream in = new FileInputStream(data.getMeshHashFile())) {
                in.read(file);
                records.add(createRecord(file, type14 ? 37 : 27 + (encrypted ? 1 : 0), recordId++));
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return null;
            }
        }
        byte[] config = new byte[12];
        config[1] = 25;
        config[2] = (byte) (data.isInternetRequired() ? 2 : 1);
        config[3] = (byte) data.getConnectionCount();
        config[4] = (byte) (data.isPrimaryEnabled() ? 1 : 2);
        config[5] = (byte) (data.isSecondaryEnabled() ? 1 : 2);
        if (data.getPort() != -1) {
            System.arraycopy(ByteUtils.toBytes(data.getPort(), 2), 0, config, 6, 2);
        }
        records.add(createRecord(config, type14 ? 41 : (data.isDelta() ? 40 : 39), recordId));
        return records;
    }

    private static void copyPadded(String value, byte[] target, int offset, int length) {
        if (value != null) {
            byte[] bytes = value.getBytes();
            System.arraycopy(bytes, 0, target, offset, Math.min(length, bytes.length));
        }
    }

    /** Command that starts a Wi-Fi network (SSID) scan on the bridge. */
    public static byte[] encodeCommand(int mode) {
        return new byte[]{(byte) mode};
    }

    /** Command that asks the bridge for the next chunk of the SSID list (bit 7 set). */
    public static byte[] encodeSessionCommand(int mode) {
        return new byte[]{(byte) (mode | 0x80)};
    }
}
