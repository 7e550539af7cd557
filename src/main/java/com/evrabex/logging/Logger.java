/*
 * Static logging facade with five integer levels and a public enabled flag that enable() sets to
 * true and no code here clears. Each per-level method ignores the flag, the tag and the message.
 */
package com.evrabex.logging;

public class Logger {
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARNING = 4;
    public static final int ERROR = 5;

    /**
     * Only enable() writes this, and no log method reads it.
     */
    public static boolean enabled = false;

    public static void enable(){
        enabled = true;
    }

    // The log methods produce no output.
    public static void logVerbose(String tag,  String msg) {
    }

    public static void logDebug( String tag, String msg ) {
    }

    public static void logInfo( String tag, String msg ) {
    }

    public static void logWarning( String tag, String msg ) {
    }

    public static void logError( String tag, String msg ) {
    }

}
