/*
 * Appends text lines, each followed by CRLF, to files in a fixed directory under external storage;
 * writeStateLine always targets one fixed file name.
 */
package com.samsung.lighting.util;

import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.model.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StateFileWriter {
    private static final String LOG_FILE_NAME = "SMLB-M.txt";
    private static final String STATE_DIR_NAME = "SMLB-M_SDK_State";
    public static final String TAG = "FileUtility";

    public static void writeStateLine(String line) {
        writeStateFile(LOG_FILE_NAME, line);
    }

    /**
     * The directory is created on demand and the mkdirs result is not checked; if it fails,
     * opening the stream throws an IOException, which is caught and logged.
     */
    public static void writeStateFile(String fileName, String line) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), STATE_DIR_NAME);
            if (!file.exists()) {
                file.mkdirs();
            }
            File logFile = new File(file, fileName);
            // The true flag opens in append mode, so earlier lines are kept.
            FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
            try {
                // A null line throws NullPointerException here, which the IOException handler does
                // not catch; the finally block still closes the stream.
                fileOutputStream.write(line.getBytes());
                fileOutputStream.write("\r\n".getBytes());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            // Failures are logged and not rethrown, so callers cannot tell whether a line was
            // written.
            SdkLogger.e(TAG, "ERROR||>>>" + e.toString().toUpperCase());
        }
    }
}
