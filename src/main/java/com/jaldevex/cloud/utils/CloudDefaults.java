package com.jaldevex.cloud.utils;

/**
 * Default settings of a cloud request.
 */
public final class CloudDefaults {

    private CloudDefaults() {
    }

    /** Milliseconds, the same as WiseRequest's connect and read timeouts. */
    public static final long TIMEOUT = 30 * 1000;
}
