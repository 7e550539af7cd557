package com.jaldevex.cloud.utils;

import java.util.regex.Pattern;

/**
 * Checks on names typed by the user.
 */
public final class ValidationUtils {

    private static final Pattern SPACE = Pattern.compile("\\s");
    private static final Pattern SPECIAL = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);

    private ValidationUtils() {
    }

    public static boolean containsSpace(String text) {
        return SPACE.matcher(text).find();
    }

    /**
     * True when a character other than a letter, a digit or a space is present.
     */
    public static boolean containsSpecialCharacter(String text) {
        return SPECIAL.matcher(text).find();
    }
}
