package com.samsung.lighting.util;

/**
 * Text checks for the validators. Worked out from its one caller (InputValidator.checkPasswordCode),
 * whose failure log reads "not contains alpha numeric character".
 */
public class ResourceHelper {

    /**
     * True when the text holds no ASCII letter or digit at all, e.g. "!!!" or an empty string.
     */
    public static boolean containsNonAlphaNumeric(String text) {
        return !text.matches("(?s).*[a-zA-Z0-9].*");
    }
}
