package com.evrabex.wiseconnect.scan;

/** For tests in other packages: empties the scan subscriber list, which outlives each test. */
public final class ScanSubscribers {

    public static void clear() {
        ScanSubscriber.mSubscribers.clear();
    }
}
