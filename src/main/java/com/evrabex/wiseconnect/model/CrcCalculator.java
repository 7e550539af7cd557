package com.evrabex.wiseconnect.model;

/**
 * The 2-byte check of the mesh frames: a frame's bytes 0..1 hold the CRC of its bytes 2..15.
 * CRC-16 with polynomial 0x1021 and start value 0xFFFF, high byte first.
 */
public class CrcCalculator {

    public static byte[] calculate(byte[] data) {
        int crc = 0xFFFF;
        if (data != null) {
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }

    public static byte[] compute(byte[] data) {
        return calculate(data);
    }
}
