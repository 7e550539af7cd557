package com.evrabex.wiseconnect.scan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.SdkConfig;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one process-wide list of scan subscriptions in static fields shared by every instance and
 * subclass, and starts or stops WiSeBleScannerService around it. Adding the first subscription
 * starts the service and adds a marker entry of type STATUS_SUBSCRIPTION_TYPE, whose
 * subscribedTime opens the scan window; later calls know a scan is running because that marker is
 * present. Removing a subscription runs stopScanAfterDelay. While the scanWindowMillis window is
 * still open, it schedules one static Timer to recheck when the window ends; otherwise it restarts
 * the scan or stops the service. Pause stops the service but keeps the list, and resume ages the
 * marker so its window counts as expired.
 */
public class ScanSubscriber<T> implements Cloneable {

    private final String logTag = "WiSe SDK : ScanSubscribers";

    /**
     * Value stored in subscriptionType of the window marker; findStatusSubscription and the
     * service look the marker up by it.
     */
    public static final int STATUS_SUBSCRIPTION_TYPE = -555;
    /**
     * For the window marker, subscribedTime is the moment the scan window opened; every age check
     * subtracts it from the current time.
     */
    public long requestTime, subscribedTime;
    public BroadcastReceiver receiver;
    public WiSeMeshBeacon beacon;
    public Timer timer;
    public int subscriptionType;
    public WiSeMeshDevice device;
    /**
     * These statics are shared by all subscribers. Every constructor that takes requestTime
     * replaces serviceIntent, and every constructor writes context through this.context.
     */
    protected static Intent serviceIntent;
    protected static ScanSubscriber instance;
    protected static Context context;
    protected static ComponentName serviceComponent;
    /**
     * The single live subscriber list. Loops take a shallow clone first, while adds and removes
     * act on this list directly.
     */
    protected static ArrayList<ScanSubscriber> mSubscribers = new ArrayList<ScanSubscriber>();
    /** The subclasses name the same list so. */
    protected static final ArrayList<ScanSubscriber> subscribers = mSubscribers;
    T subscriber;

    /**
     * Window length in milliseconds, fixed at class load as the int product scanDurationSeconds *
     * 1000 widened to long; for example, 15 seconds gives 15000.
     */
    protected final static long scanWindowMillis = SdkConfig.scanDurationSeconds.intValue() * 1000;

    /**
     * Static, so at most one stop timer is pending for the whole list; a non-null scanTimer means
     * one is scheduled.
     */
    private static TimerTask scanTimerTask;
    private static Timer scanTimer;

    public ScanSubscriber(Context context) {
        this.context = context;

    }

    public ScanSubscriber(Context context, long requestTime) {
        this.requestTime = requestTime;
        this.context = context;
        serviceIntent = new Intent(context, WiSeBleScannerService.class);
        setSubscribedTime(System.currentTimeMillis());
    }

    public ScanSubscriber(Context context, long requestTime, T subscriber) {
        this.requestTime = requestTime;
        this.subscriber = subscriber;
        this.context = context;
        serviceIntent = new Intent(context, WiSeBleScannerService.class);
        setSubscribedTime(System.currentTimeMillis());
    }

    public ScanSubscriber(Context context, long requestTime, WiSeMeshBeacon beacon) {
        this.requestTime = requestTime;
        this.beacon = beacon;
        this.context = context;
        serviceIntent = new Intent(context, WiSeBleScannerService.class);
        setSubscribedTime(System.currentTimeMillis());
    }

    public ScanSubscriber(Context context, long requestTime, WiSeMeshDevice device,
                          int subscriptionType, T subscriber) {
        this.requestTime = requestTime;
        this.device = device;
        this.subscriptionType = subscriptionType;
        this.subscriber = subscriber;
        this.context = context;
        serviceIntent = new Intent(context, WiSeBleScannerService.class);
        setSubscribedTime(System.currentTimeMillis());
    }

    public ScanSubscriber(Context context, long requestTime, WiSeMeshDevice device,
                          int subscriptionType) {
        this.requestTime = requestTime;
        this.device = device;
        this.subscriptionType = subscriptionType;
        this.context = context;
        serviceIntent = new Intent(context, WiSeBleScannerService.class);
        setSubscribedTime(System.currentTimeMillis());
    }

    /**
     * Each call rebinds the shared static context. The singleton is created on the first call
     * only, and serviceIntent is built only when nothing has set it yet.
     */
    public static ScanSubscriber getInstance(Context context) {
        ScanSubscriber.context = context;
        if (serviceIntent == null) {
            serviceIntent = new Intent(ScanSubscriber.context, WiSeBleScannerService.class);
        }

        if (instance == null) {
            instance = new ScanSubscriber(context);
        }
        return instance;
    }

    /**
     * The marker has no subscriber object, so findSubscription never returns it; its
     * subscribedTime, set to now, opens the window.
     */
    private void addStatusSubscription() {
        ScanSubscriber wiSeScanSubscriber = new ScanSubscriber(context);
        wiSeScanSubscriber.subscriptionType = STATUS_SUBSCRIPTION_TYPE;
        wiSeScanSubscriber.setSubscribedTime(System.currentTimeMillis());
        Logger.info(logTag, "addScanSubscription() : subscribed time :" + wiSeScanSubscriber.getSubscribedTime());
        mSubscribers.add(wiSeScanSubscriber);
    }

    /**
     * Loops over a shallow clone so that adds or removes on mSubscribers do not disturb the
     * iteration. Returns the first marker, or null when no scan window is recorded.
     */
    protected ScanSubscriber findStatusSubscription() {

        List<ScanSubscriber> subscribers = Collections.synchronizedList(((ArrayList<ScanSubscriber>) mSubscribers
                .clone()));
        synchronized (subscribers) {
            for (ScanSubscriber sub : subscribers) {
                if (sub.subscriptionType == STATUS_SUBSCRIPTION_TYPE)
                    return sub;
            }
            return null;
        }
    }

    /**
     * The window marker doubles as the "scan started" flag: if one exists, no service is started.
     * The marker is added only once the service has started, so a failed start leaves none and the
     * next subscription tries again. The method always returns 0 or throws.
     */
    protected int startScanIfNotStarted() throws Exception {

        // start scan only if not started
        if (findStatusSubscription() == null) {

            // stopScanService2 nulls serviceIntent, so it is rebuilt here before a restart.
            if (serviceIntent == null) {
                serviceIntent = new Intent(context, WiSeBleScannerService.class);
            }
            // Context.startService returns null when the service component cannot be found; that
            // becomes a RuntimeException before any marker is added.
            serviceComponent = context.startService(serviceIntent);
            if (null == serviceComponent)
                throw new RuntimeException(
                        "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n"
                                + "please add \n<service android:name=\"com.evrabex.wiseconnect.scan.WiSeBleScannerService\" />");

            // create status scan for the scanWindowMillis duration
            addStatusSubscription();

            Logger.info(logTag, "startScanServiceIfNotStarted(): Ble scanner service started....Ble scanner service started....Ble scanner service started....Ble scanner service started....");

            return 0;

        } else {
            Logger.error(logTag, "startScanServiceIfNotStarted(): Ble Scanner already started....Ble Scanner already started....Ble Scanner already started....");
        }

        return 0;
    }

    /**
     * Schedules the single stop timer, and a call while one is pending is ignored even if
     * delayTime differs. When the timer fires it runs stopScanAfterDelay(false) and only then
     * clears both fields, so a reschedule attempted inside that call finds scanTimer still set and
     * returns.
     */
    private void scheduleStopTimer(long delayTime) {

        if (scanTimer != null)
            return;
        else {

            scanTimer = new Timer();

            scanTimerTask = new TimerTask() {

                @Override
                public void run() {

                    Logger.error(logTag, "TIMER EXPIRED FOR ONE SCAN PERIOD ||TIMER EXPIRED FOR ONE SCAN PERIOD " +
                            "||TIMER EXPIRED FOR ONE SCAN PERIOD ||");
                    stopScanAfterDelay();
                    scanTimer = null;
                    scanTimerTask = null;
                    return;
                }
            };

            synchronized (scanTimer) {

                Logger.verbose(logTag, "startTimerToStopEntireScan() : not stopping the service and running timer to stop the scan, timer will expire with in " + delayTime + " ms");

                scanTimer.schedule(scanTimerTask, delayTime);
            }
        }

    }

    protected int stopScanAfterDelay() {
        return stopScanAfterDelay(false);
    }

    /**
     * Chooses an action from the size of a shallow clone. With more than one entry, a one-to-one
     * request only defers by setting a timer for the rest of the window, and a normal request
     * calls restartScan. With one entry or none, it defers, keeps a lone non-marker entry, or
     * stops the service. Returns 0 on those one-or-none paths and the entry count on the
     * non-deferring multi-entry paths.
     */
    protected int stopScanAfterDelay(boolean isOneToOneRequest) {

        List<ScanSubscriber> scanSubscribers = Collections.synchronizedList((List<ScanSubscriber>) mSubscribers.clone());
        int scanSubSize = scanSubscribers.size();

        Logger.debug(logTag, "stopScanServiceAfterDelay() :  no of subscribers=>" + scanSubSize + ":" + isOneToOneRequest);

        if (scanSubSize > 1) {
            if (isOneToOneRequest) {
                synchronized (scanSubscribers) {
                    for (ScanSubscriber scanSubscriber : scanSubscribers) {
                        if (scanSubscriber.subscriptionType == STATUS_SUBSCRIPTION_TYPE) {
                            long stopTime = scanSubscriber.getSubscribedTime();
                            long difference = System.currentTimeMillis() - stopTime;
                            // The window is still open. With a 15000 ms window and a marker 4000
                            // ms old, the stop timer is set for 11000 ms; an age of 0 or less, or
                            // past the window, falls through.
                            if (difference > 0 && difference < scanWindowMillis) {
                                Logger.warn(logTag, "stopScanServiceAfterDelay() : not stopping the service and running timer to stop the scan, timer will expire with in " + (scanWindowMillis - difference) + " ms");
                                scheduleStopTimer(scanWindowMillis - difference);
                                return 0;
                            }
                        }
                    }
                    // No marker is inside its window, so nothing is scheduled.
                    return scanSubSize;
                }
            } else {
                Logger.error(logTag, "stopScanServiceAfterDelay():Ble Scanner stopped forcefully & started new scan...");
                // restartScan leaves a running scan alone inside the window and reopens it only
                // after the window has expired.
                restartScan();
                return scanSubSize;
            }
        } else {
            synchronized (mSubscribers) {
                if (mSubscribers != null && mSubscribers.size() == 1) {
                    ScanSubscriber scanSubscriber = mSubscribers.get(0);
                    if (scanSubscriber.subscriptionType == STATUS_SUBSCRIPTION_TYPE) {

                        long stopTime = scanSubscriber.getSubscribedTime();
                        long now = System.currentTimeMillis();
                        long difference = now - stopTime;
                        Logger.info(logTag, "stopScanServiceAfterDelay() : subscribed time :" + stopTime + " || " + now + "||" + difference);

                        if (difference > 0 && difference < scanWindowMillis) {

                            long delay = scanWindowMillis - difference;
                            scheduleStopTimer(delay);
                            Logger.warn(logTag, "stopScanServiceAfterDelay() : not stopping the service and running timer to stop the scan, timer will expire with in " + (scanWindowMillis - difference) + " ms");
                            return 0;
                        }

                        // Expired window with only the marker left: the marker is dropped, so the
                        // next new subscription starts a fresh scan.
                        mSubscribers.clear();
                        Logger.error(logTag, "stopScanServiceAfterDelay() :  stopping the service since the subscribed time is expired...now time difference is... " + (scanWindowMillis - difference) + " ms");
                    } else {
                        // A single real subscription with no marker leaves the service untouched.
                        return 0;
                    }
                } else {
                    // Empty list, or a size that changed since the clone was taken, falls through
                    // to stopping the service.
                    Logger.error(logTag, "stopScanServiceAfterDelay() :  stopping the service since the subscribed list is empty..... " + scanSubSize);
                }

                stopScanService2();
            }
        }
        return 0;
    }

    /**
     * Stops the service and nulls serviceIntent and serviceComponent, but leaves every list entry
     * in place, the marker included. resumeSensorScan reads a null serviceComponent with a marker
     * present as a paused scan. Exceptions are discarded.
     */
    protected void stopScanService2() {
        try {
            if (serviceIntent == null) {
                serviceIntent = new Intent(context, WiSeBleScannerService.class);
            }

            if (context != null && serviceIntent != null) {
                Logger.warn(logTag, "stopScanService() : TRYING TO STOP SCAN SERVICE||TRYING TO STOP SCAN " +
                        "SERVICE||TRYING TO STOP SCAN SERVICE||TRYING TO STOP SCAN SERVICE||");
                context.stopService(serviceIntent);
                serviceComponent = null;
                serviceIntent = null;
            }
        } catch (Exception e) {
        }
    }

    public T getSubscriber() {
        return subscriber;
    }

    public void setSubscribedTime(long subscribedTime) {
        this.subscribedTime = subscribedTime;
    }

    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void setSubscriber(T subscriber) {
        this.subscriber = subscriber;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    /**
     * Linear search by equals on the stored subscriber. A null argument, or an entry with no
     * subscriber such as the marker, never matches.
     */
    public ScanSubscriber findSubscription(T t) {
        for (int i = 0; i < mSubscribers.size(); i++) {
            ScanSubscriber subscriber = mSubscribers.get(i);
            if (subscriber.subscriber != null && t != null && subscriber.subscriber.equals(t)) {
                return subscriber;
            }
        }

        return null;
    }

    public Timer getTimer() {
        return timer;
    }

    /**
     * Removes the matching entry, then runs the stop logic, which may stop the service or schedule
     * the timer. A ThermometerListener is then told the current time.
     */
    public ScanSubscriber removeSubscription(T t) {
        ScanSubscriber subscriber = findSubscription(t);
        if (subscriber != null) {
            mSubscribers.remove(subscriber);
            Logger.error(logTag, "Removed  scan subscriber ...Removed  scan subscriber ...Removed  scan subscriber ...Removed  scan subscriber ...");
            stopScanAfterDelay();
            if (t != null) {
                if (t instanceof ThermometerListener) {
                    ((ThermometerListener) t).onScanStopped(System.currentTimeMillis());
                }
            }
            return subscriber;
        }

        Logger.error(logTag, "You are not started any  scan   with the call back you are provided. Please provided same call back you are used to start scan.");
        return null;
    }

    /**
     * Cancels only this entry's own timer, not the shared stop timer.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Object.clone makes a shallow copy that shares subscriber, device, beacon, receiver and timer
     * with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    /**
     * A subscriber already present (by equals) returns its existing entry and starts nothing. If
     * starting the scan fails, the exception goes to ThrowableExtension.printStackTrace and the new entry is still returned.
     */
    public ScanSubscriber addSubscription(T t) {
        // The new entry is listed before the scan starts, so a marker created by
        // startScanIfNotStarted lands after it.
        ScanSubscriber subscriber = findSubscription(t);
        if (subscriber == null) {
            ScanSubscriber wiSeScanSubscriber = new ScanSubscriber(context, System.currentTimeMillis(), t);
            mSubscribers.add(wiSeScanSubscriber);
            try {
                startScanIfNotStarted();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            Logger.info(logTag, "Added to scan subscriber ....Added to scan subscriber ....Added to scan subscriber ....Added to scan subscriber ....");
            return wiSeScanSubscriber;
        }
        Logger.error(logTag, "scan already subscribed....scan already subscribed....scan already subscribed...." + subscriber.subscriber);

        return subscriber;
    }

    public long getSubscribedTime() {
        return subscribedTime;
    }

    /**
     * True when no stop timer is pending; the timer task sets scanTimer back to null after it
     * runs.
     */
    public static boolean isTimerStopped() {
        return scanTimer == null;
    }

    /**
     * Stops the service only; every entry stays listed so the same set can be resumed. 106 means
     * no context has been set.
     */
    public int pauseSensorScan() {

        Logger.error(logTag, "Trying to pause sensor scan.....No of subscriptions paused..." +
                mSubscribers.size());

        if (context != null) {
            stopScanService2();
            return 0;
        } else return 106;

    }

    /**
     * Resumes through stopScanAfterDelay(false); the window of a paused scan counts as expired, so
     * a new one is opened and the service started. Returns 105 when the list is empty, and -1 if
     * that call throws.
     */
    public int resumeSensorScan() {
        Logger.debug(logTag, "Trying to resume sensor scan.....No of subscriptions resumed..." +
                mSubscribers.size());
        if (mSubscribers.size() > 0) {
            try {
                ScanSubscriber statusSubscription = findStatusSubscription();
                // Setting the marker's time to 0 makes its age the full current epoch time, beyond
                // any window. With other entries present, stopScanAfterDelay(false) reaches
                // restartScan, which drops this marker and starts the service with a new one. If
                // the marker is the only entry, the list is cleared and the service stopped
                // instead.
                if (serviceComponent == null && statusSubscription != null)
                    statusSubscription.setSubscribedTime(0);
                stopScanAfterDelay(false);

                return 0;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return -1;
            }

        } else {
            Logger.warn(logTag, "resuming scan failed bcz no subscribers in the list to resume scan...." + mSubscribers.size());
            return 105;
        }
    }

    /**
     * With no marker, it starts the scan. With a marker whose age is negative or beyond
     * scanWindowMillis, it stops the service, drops that marker and starts again, which adds a new
     * marker dated now. Inside the window it does nothing: with a 15000 ms window, a marker 20000
     * ms old is replaced and one 9000 ms old is kept.
     */
    protected void restartScan() {
        ScanSubscriber statusSubscription = findStatusSubscription();
        try {
            if (statusSubscription == null) {
                Logger.warn(logTag, "doScanRestart():Ble Scanner not running....Ble Scanner not running....");
                startScanIfNotStarted();
            } else {
                long stopTime = statusSubscription.getSubscribedTime();
                long difference = System.currentTimeMillis() - stopTime;
                if (difference < 0 || difference > scanWindowMillis) {

                    stopScanService2();

                    // delete subscription
                    boolean val = mSubscribers.remove(statusSubscription);
                    if (val)
                        Logger.debug(logTag, "doScanRestart():Ble scanner subscription removed.... ==>" + val);

                    Logger.error(logTag, "doScanRestart():Ble scanner has expired the scanning window.... Time difference==>" + difference);

                    // start
                    startScanIfNotStarted();
                } else {
                    Logger.info(logTag, "doScanRestart():Ble scanner running with in the window.... Remaining time to stop scan ==>" + difference);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns the live shared list, not a copy; WiSeBleScannerService clones it for reading and
     * removes from or clears it directly.
     */
    public ArrayList<ScanSubscriber> getSubscribers() {
        return mSubscribers;
    }

}
