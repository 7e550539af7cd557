/*
 * Callback contract that reports readiness and an int status; Mode holds the constants 1 and 2.
 */
package com.samsung.lighting.storage.repository;

public interface Listener {
    public class Mode{
        public static final int MODE_PRIMARY = 1;
        public static final int MODE_SECONDARY = 2;
    }
    public boolean isReady();
    public void onStatus(int status);
}
