/*
 * Bundles three executors for the app: a serial one for disk work, a fixed pool of three threads
 * for network work, and one that posts to the Android main thread. Callers hold an AppExecutors
 * and choose an executor by the kind of task. Each instance made with the public constructor
 * starts its own threads.
 */
package com.samsung.lighting.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Global executor pools for the whole application.
 */
public class AppExecutors {

    private static final int THREAD_COUNT = 3;
    private final Executor diskIO;
    private final Executor networkIO;
    private final Executor mainThread;

    public AppExecutors() {
        this(new SerialExecutor(), Executors.newFixedThreadPool(THREAD_COUNT),new MainThreadExecutor());
    }

    @VisibleForTesting
    AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor getNetworkIO() {
        return networkIO;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler (Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // post queues the task on the main looper, so it runs later even when execute is
            // called from the main thread.
            handler.post(command);
        }
    }



}
