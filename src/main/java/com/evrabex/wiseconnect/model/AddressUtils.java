package com.evrabex.wiseconnect.model;

/** Mesh target addresses and intervals are 24-bit unsigned values. */
public class AddressUtils {

    public static long normalize(long value) {
        return value > 0xFFFFFFL ? 0xFFFFFFL : value;
    }

    public static long toAddress(int value) {
        return value & 0xFFFFFFL;
    }
}
