/*
 * Runs submitted tasks one at a time, in the order they were submitted, on a single background
 * thread that each instance creates.
 */
package com.samsung.lighting.util;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SerialExecutor implements Executor {
    private  final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(@NonNull Runnable command) {
        executor.execute(command);
    }
}
