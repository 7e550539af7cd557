package com.evrabex.wiseconnect.model;

/**
 * Process-wide state of the advertiser: 0 = idle, other values = an advert or connected operation
 * in progress (GroupOperationHandler refuses to start while it is not 0). Also counts failures.
 */
public class AdvertiseState {

    private static volatile int state = 0;
    private static volatile int failureCount = 0;

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static void reset() {
        state = 0;
        failureCount = 0;
    }

    public static void increment() {
        failureCount++;
    }

    public static int getFailureCount() {
        return failureCount;
    }
}
