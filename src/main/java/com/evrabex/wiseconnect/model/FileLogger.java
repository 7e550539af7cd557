package com.evrabex.wiseconnect.model;

/**
 * Trace lines the SDK files under a log name (pairing, OTA, operations); handed on to
 * {@link Logger} with the log name as tag, so they print only once logging is enabled.
 */
public class FileLogger extends Logger {

    public static void write(String logName, String line) {
        d(logName, line);
    }

    public static void append(String logName, String line) {
        d(logName, line);
    }
}
