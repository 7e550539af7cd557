package com.evrabex.wiseconnect.model;

import android.util.Base64;

/**
 * Carries bytes as text (Base64, no line breaks): scan records in broadcast extras, keys and
 * signatures in preferences and cloud records.
 */
public class ByteStringCodec {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] toBytes(String text) {
        return decode(text);
    }

    public static byte[] fromString(String text) {
        return decode(text);
    }

    public static byte[] stringToBytes(String text) {
        return decode(text);
    }

    public static String bytesToString(byte[] data) {
        return encode(data);
    }
}
