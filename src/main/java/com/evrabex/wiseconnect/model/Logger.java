/*
 * Gates every log call on the enabled flag inherited from com.evrabex.logging.Logger. The
 * long-named methods forward to v, d, i, w, e or a, so a change to a level's behaviour belongs in
 * those.
 */
package com.evrabex.wiseconnect.model;

import android.util.Log;

/**
 * Writes to android.util.Log once initialize() (or enable()) has switched logging on; before that
 * the calls print nothing.
 */
public class Logger extends com.evrabex.logging.Logger {

    /**
     * Must run before logging for output to appear; lines logged before it are dropped, not
     * buffered.
     */
    public static void initialize() {
        enable();
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Logs at the assert level through Log.wtf, which reports a condition that should never happen
     * and can end the process under some system settings.
     */
    public static void a(String tag, String msg) {
        if (enabled) {
            Log.wtf(tag, msg);
        }
    }
}
