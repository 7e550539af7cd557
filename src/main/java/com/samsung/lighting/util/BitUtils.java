package com.samsung.lighting.util;

/**
 * Privilege masks as the cloud and the bundled privilege list write them: a string of binary
 * digits, "101" for 0b101.
 */
public class BitUtils {

    /**
     * Reads a binary-digit string as a mask. An empty or missing string is the empty mask 0.
     */
    public static long parseMask(String mask) {
        if (mask == null || mask.trim().isEmpty()) {
            return 0;
        }
        return Long.parseUnsignedLong(mask.trim(), 2);
    }

    /**
     * Writes a mask as the binary-digit string parseMask reads back.
     */
    public static String toBits(long mask) {
        return Long.toBinaryString(mask);
    }

    /**
     * A mask is 64 bits, unsigned: a negative value (the all-ones default -1 less some flags)
     * keeps every bit it has.
     */
    public static long normalize(long mask) {
        return mask;
    }
}
