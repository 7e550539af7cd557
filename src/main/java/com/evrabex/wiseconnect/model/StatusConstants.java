package com.evrabex.wiseconnect.model;

/** Timings and defaults of the status (feedback) paths. */
public class StatusConstants {
    /** How long one command advert runs before it is stopped, ms. */
    public static final long ADVERTISE_TIME = 275;
    /** Seconds a pairing step waits for a feedback notification. */
    public static final int DEFAULT_FEEDBACK_TIME = 5;
    public static final int DEFAULT_PAIRING_MODE = 0;
    public static final int DEFAULT_SCAN_TYPE = 0;
    public static final int MAX_RETRY_COUNT = 3;
    /** A status scan gives up after this long, ms. */
    public static final long STATUS_SCAN_TIMEOUT = 2000;
}
