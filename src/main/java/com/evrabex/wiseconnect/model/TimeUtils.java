package com.evrabex.wiseconnect.model;

/** Device clocks count seconds from 1 Jan 2016 00:00:00 UTC (Unix 1451606400). */
public class TimeUtils {

    private static final long DEVICE_EPOCH = 1451606400L;

    public static long toDeviceTime(long unixSeconds) {
        return unixSeconds - DEVICE_EPOCH;
    }
}
