/*
 * Keeps one daemon Timer per callback in a concurrent map. start replaces any earlier entry, and
 * both the firing task and cancel remove the entry before calling back, so one arming never gets
 * both onFinish and onCancel.
 */
package com.evrabex.wiseconnect.model;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One-shot timeouts keyed by their callback: start arms it (onTick every second, onFinish at the
 * end, on a timer thread); cancel disarms it and calls onCancel. Starting a callback again
 * re-arms it.
 */
public class TimeoutTimer {

    private static final Map<TimerCallback, Timer> timers = new ConcurrentHashMap<>();

    public static abstract class TimerCallback {
        public abstract void onFinish();

        public void onTick() {
        }

        public void onCancel() {
        }
    }

    public static void start(long durationMillis, final TimerCallback callback) {
        if (callback == null) {
            return;
        }
        // Re-arming cancels the previous timer silently: onCancel is not called for it.
        Timer old = timers.remove(callback);
        if (old != null) {
            old.cancel();
        }
        final Timer timer = new Timer("Timer2", true);
        timers.put(callback, timer);
        final long end = System.currentTimeMillis() + durationMillis;
        // The first run waits min(duration, 1 s). A 300 ms timeout checks at 300 ms and finishes
        // then, while a 2500 ms one ticks at 1 s and 2 s and finishes at 3 s.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() >= end) {
                    cancel();
                    // The two-argument remove succeeds only if this timer is still the registered
                    // one, so a cancel or re-arm that got there first suppresses onFinish.
                    if (timers.remove(callback, timer)) {
                        timer.cancel();
                        callback.onFinish();
                    }
                } else {
                    callback.onTick();
                }
            }
        }, Math.max(0L, Math.min(durationMillis, 1000L)), 1000L);
    }

    public static void cancel(TimerCallback callback) {
        if (callback == null) {
            return;
        }
        Timer timer = timers.remove(callback);
        if (timer != null) {
            timer.cancel();
            callback.onCancel();
        }
    }
}
