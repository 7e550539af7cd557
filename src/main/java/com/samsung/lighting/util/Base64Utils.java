/*
 * Wraps android.util.Base64 and returns null, rather than throwing, when input is null or
 * conversion fails.
 */
package com.samsung.lighting.util;

import android.util.Base64;

/**
 *
 * Base64 utility functions
 */

public class Base64Utils {

    public static String encode(byte[] input) {

        if (input != null && input.length != 0) {

            try {
                // NO_WRAP produces a single line with no line breaks. Null or empty input never
                // reaches this point and gets null instead.
                String encodedInput = Base64.encodeToString(input, Base64.NO_WRAP);
                encodedInput.contains("\n");
                return encodedInput.trim();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static byte[] decode(String input) {
        if (input != null) {
            try {
                // Malformed input throws IllegalArgumentException, which the catch below turns
                // into a null result.
                return Base64.decode(input, Base64.DEFAULT);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

}
