package com.jaldevex.cloud.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide queue of cloud calls. Commands wait in a pending list and run on a few worker
 * threads, MAX_RUNNING at a time; replies reach the listeners on the main thread (NetworkCall).
 * getQueueSize counts the commands added and not finished, which SyncManager and
 * OfflineSyncManager read to pace themselves.
 */
public class CloudClient {

    static final int MAX_RUNNING = 4;

    private static CloudClient instance;

    private final ArrayDeque<RequestCommand> pending = new ArrayDeque<>();
    private final List<RequestCommand> running = new ArrayList<>();
    private ThreadPoolExecutor executor;
    private int sessionTimeoutSeconds = 60;

    private CloudClient() {
        executor = newExecutor();
    }

    public static synchronized CloudClient getInstance() {
        if (instance == null)
            instance = new CloudClient();
        return instance;
    }

    /**
     * Queues the command and starts it if a worker is free. Returns 0 when the command was
     * queued, 101 when there is nothing to run.
     */
    public synchronized int addRequest(RequestCommand command) {
        if (command == null || command.getCall() == null)
            return 101;
        pending.add(command);
        processPending();
        return 0;
    }

    /**
     * True while the command waits or runs.
     */
    public synchronized boolean isRequestQueued(RequestCommand command) {
        return pending.contains(command) || running.contains(command);
    }

    /**
     * Starts waiting commands until MAX_RUNNING are running.
     */
    public synchronized void processPending() {
        while (running.size() < MAX_RUNNING && !pending.isEmpty()) {
            final RequestCommand command = pending.poll();
            running.add(command);
            final ThreadPoolExecutor worker = executor;
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.getCall().execute();
                    } finally {
                        finished(command, worker);
                    }
                }
            });
        }
    }

    private synchronized void finished(RequestCommand command, ThreadPoolExecutor worker) {
        // A command from before reset() is no longer counted.
        if (worker == executor && running.remove(command))
            processPending();
    }

    public synchronized int getPendingCount() {
        return pending.size();
    }

    public synchronized int getQueueSize() {
        return pending.size() + running.size();
    }

    /**
     * How long, in seconds, an idle worker thread is kept.
     */
    public synchronized void setSessionTimeout(int seconds) {
        if (seconds > 0) {
            sessionTimeoutSeconds = seconds;
            executor.setKeepAliveTime(seconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Drops every waiting command and cancels the running ones, whose listeners are then not
     * called. Used at logout, so no reply runs against a cleared session.
     */
    public synchronized void clearSession() {
        pending.clear();
        for (RequestCommand command : running)
            command.getCall().cancel();
        running.clear();
    }

    /**
     * clearSession plus fresh worker threads, for a queue that seems stuck.
     */
    public synchronized void reset() {
        clearSession();
        executor.shutdownNow();
        executor = newExecutor();
    }

    private ThreadPoolExecutor newExecutor() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(MAX_RUNNING, MAX_RUNNING, sessionTimeoutSeconds,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
