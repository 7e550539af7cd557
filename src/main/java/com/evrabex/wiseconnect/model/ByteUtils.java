package com.evrabex.wiseconnect.model;

import android.util.Base64;

/**
 * Byte conversions of the SDK. Numbers are big-endian: the first byte is the most significant, as
 * the packet headers need (BasePacketCreator ORs the retry bits into the high network id byte).
 */
public class ByteUtils {

    /** The low {@code length} bytes of {@code value}, most significant first. */
    public static byte[] toBytes(long value, int length) {
        byte[] out = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            out[i] = (byte) value;
            value >>= 8;
        }
        return out;
    }

    /** Unsigned big-endian value of all the bytes. */
    public static long toLong(byte[] data) {
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Unsigned big-endian value of the first {@code length} bytes. */
    public static int toInt(byte[] data, int length) {
        int value = 0;
        for (int i = 0; i < length && i < data.length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static int toInt(byte[] data) {
        return toInt(data, data.length);
    }

    public static int bytesToInt(byte[] data, int length) {
        return toInt(data, length);
    }

    public static long bytesToLong(byte[] data) {
        return toLong(data);
    }

    /** Signed 16-bit big-endian value of two bytes (sensor readings such as temperature). */
    public static int bytesToValue(byte[] data) {
        return (short) toInt(data, 2);
    }

    /** Base64 text (the form network keys are stored in) to bytes. */
    public static byte[] stringToBytes(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** Hex text, two digits a byte, to bytes. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        int length = hex.length() / 2;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToBytes(hex);
    }

    /** Upper-case hex, two digits a byte. */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }
}
