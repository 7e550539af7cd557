package com.evrabex.wiseconnect;

/** SDK-wide settings. */
public class SdkConfig {

    /** Length of one status scan window in seconds. */
    public static Integer scanDurationSeconds = 30;
}
