package com.jaldevex.cloud.utils;

/**
 * Hex text for beacon identifiers as the beacon library stores them: two upper-case digits per
 * byte, no separators.
 */
public final class HexFormatUtils {

    private HexFormatUtils() {
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }

    /**
     * Reads up to length bytes big-endian; missing bytes count as absent, so an empty array gives 0.
     */
    public static int bytesToInt(byte[] bytes, int length) {
        int value = 0;
        for (int i = 0; i < length && i < bytes.length; i++)
            value = (value << 8) | (bytes[i] & 0xFF);
        return value;
    }

    /**
     * A 16-bit major or minor as four hex digits.
     */
    public static String intToHex(int value) {
        return String.format("%04X", value & 0xFFFF);
    }
}
