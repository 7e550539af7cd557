/*
 * Tracks whether the app is in the foreground through static fields that activities update from
 * their lifecycle callbacks: onResume clears the background flag and onPause sets it. The state is
 * shared across the whole process, so the most recent call from any activity decides the answer.
 */
package com.samsung.lighting.util;

import android.app.Activity;
import com.evrabex.wiseconnect.model.Logger;

/**
 * Class for checking the state of the application (whether it is in Foreground or in the background).
 */
public class ApplicationStateChecker {

    static final String TAG = "ApplicationStateChecker";

    private static final String PAUSED = "paused";
    private static final String RESUMED = "resumed";

    private static boolean inBackground = true;
    private static String state;

    public static void onPause(Activity activity) {
        state = PAUSED;
        inBackground = true;
        Logger.info(TAG, "APP STATE >>>>"+state+":"+inBackground);
    }

    public static boolean isInBackground() {
        Logger.debug(TAG, "GET APP STATE >>>>"+state+":"+inBackground);
        return inBackground;
    }

    public static void onStop(Activity activity) {
        // state is null until onPause or onResume has run, so onStop needs one of them to have
        // been called first.
        if(state.equals(PAUSED))
            inBackground = true;

        Logger.info(TAG, "APP STATE >>>>"+state+":"+inBackground);
    }

    public static void onResume(Activity activity) {

        boolean inBackgroundNot = inBackground;
        inBackground = false;

        state = RESUMED;
        Logger.info(TAG, "APP STATE >>>>"+state+":"+inBackground);
    }
}
