/*
 * Keeps one shared DeviceStatusScanSubscriber as a registry of status-scan subscriptions, each
 * stored as a separate instance of the same class carrying its own data, callback, timestamp and
 * timer. subscribe adds an entry and starts the shared scanner service; unsubscribe cancels the
 * entry's timer, removes it, notifies its callback and stops the service once the list is empty.
 * The static intent and component are shared by all instances: the component is non-null only
 * while this class treats the service as running, which gates startScanService, while pauseScan
 * and resumeScan stop and restart the service without touching the list.
 */
package com.evrabex.wiseconnect.scan.status.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.ble.BleAdapterUtil;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.WiSeException;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public class DeviceStatusScanSubscriber extends ScanSubscriber {
    private static final String TAG = "WISE SDK: WiseDeviceStatusScanSubscriber";
    /**
     * Shared by every instance; stopScanService clears it and constructing any instance recreates
     * it, which is why subscribe builds the new entry before calling startScanService.
     */
    private static Intent scannerIntent;
    /**
     * Non-null means startService succeeded and this class has not stopped the service since;
     * startScanService does nothing while it is set.
     */
    private static ComponentName scannerComponent;
    private static DeviceStatusScanSubscriber instance;
    private long timestamp;
    private WiSeDeviceStatusScanData data;
    private DeviceStatusScanCallback callback;
    /**
     * Only filled on the singleton; entries added here are separate instances whose own lists stay
     * empty.
     */
    private ArrayList<DeviceStatusScanSubscriber> subscriptions = new ArrayList<>();
    private Context appContext;


    private DeviceStatusScanSubscriber(Context context) {
        super(context);
        this.appContext = context;
        if (scannerIntent == null) {
            scannerIntent = new Intent(context, WiSeBleScannerService.class);
        }
    }

    /**
     * The context from the first successful call is kept for the lifetime of the instance and
     * later contexts are ignored. A null context throws even when the instance already exists. The
     * second null check inside the lock keeps two threads from both constructing it.
     */
    public static DeviceStatusScanSubscriber getInstance(Context context) {
        if (context == null) {
            throw new WiSeException("Context is null: Provide a valid context");
        }

        if (instance == null) {
            synchronized (DeviceStatusScanSubscriber.class) {
                if (instance == null) {
                    instance = new DeviceStatusScanSubscriber(context);
                }
            }
        }
        return instance;
    }

    /**
     * Cancels whatever timer was attached through setTimer; entries without a timer are left
     * alone.
     */
    private void stopTimer(DeviceStatusScanSubscriber subscriber) {
        Timer timer = subscriber.getTimer();
        if (timer != null) {
            timer.cancel();
            Logger.e(TAG, "FORCE STOPPING TIMER || FORCE STOPPING TIMER || FORCE STOPPING TIMER ||");
        }
    }

    /**
     * A pair matches only when both callback and data are equal by equals, so the same callback
     * with different data counts as a separate subscription.
     */
    private synchronized boolean hasSubscription(WiSeDeviceStatusScanData statusScanData, DeviceStatusScanCallback deviceStatusScanCallback) {
        int indexMatched = -1;
        for (int i = 0; i < subscriptions.size(); i++) {
            DeviceStatusScanSubscriber bleScanSubscriber = subscriptions.get(i);
            if (bleScanSubscriber != null) {
                if (bleScanSubscriber.callback.equals(deviceStatusScanCallback)
                        && bleScanSubscriber.data.equals(statusScanData)) {
                    indexMatched = i;
                    break;
                }
            }

        }
        return indexMatched != -1;
    }

    /**
     * Always returns 0; the service is stopped only when no entries remain.
     */
    private synchronized int stopIfNoSubscriptions() {
        if (subscriptions.size() <= 0) {
            stopScanService();
        }
        return 0;
    }


    /**
     * Returns 0 when a new entry is added and 1111 when an equal data and callback pair already
     * exists. A failure to start the service is only printed, so the entry stays in the list and 0
     * is still returned.
     */
    public synchronized int subscribe(WiSeDeviceStatusScanData bleDeviceStatusScanData, DeviceStatusScanCallback deviceStatusScanCallback) {

        if (!hasSubscription(bleDeviceStatusScanData, deviceStatusScanCallback)) {
            // The new entry's constructor recreates the shared intent if stopScanService had
            // cleared it, so startScanService below has an intent to start.
            DeviceStatusScanSubscriber subscriber = new DeviceStatusScanSubscriber(appContext);
            subscriber.setTimestamp(System.currentTimeMillis());
            subscriber.setCallback(deviceStatusScanCallback);
            subscriber.setData(bleDeviceStatusScanData);
            subscriptions.add(subscriber);
            try {
                startScanService();
            } catch (Exception p1) {
                ThrowableExtension.printStackTrace(p1);
            }
            return 0;
        } else {
            Logger.e(TAG, "Ble Scanner already subscribed....Ble Scanner already subscribed....Ble Scanner already subscribed....");
            return 1111;
        }
    }

    @Override
    public Object getSubscriber() {
        // Returns the callback, so the base class sees the status callback as this entry's
        // subscriber.
        return getListener();
    }

    public void setData(WiSeDeviceStatusScanData bleDeviceStatusScanData) {
        this.data = bleDeviceStatusScanData;
    }


    public void setCallback(DeviceStatusScanCallback deviceStatusScanCallback) {
        this.callback = deviceStatusScanCallback;
    }

    /**
     * Uses the same match rule as hasSubscription and returns the first match, or null when none
     * matches.
     */
    public synchronized DeviceStatusScanSubscriber findSubscription(WiSeDeviceStatusScanData bleScanData, DeviceStatusScanCallback statusScanCallback) {
        DeviceStatusScanSubscriber bleScanSubscriberMatched = null;
        for (int i = 0; i < subscriptions.size(); i++) {
            DeviceStatusScanSubscriber bleScanSubscriber = subscriptions.get(i);

            if (bleScanSubscriber != null) {
                if (bleScanSubscriber.callback.equals(statusScanCallback)
                        && bleScanSubscriber.data.equals(bleScanData)) {
                    bleScanSubscriberMatched = bleScanSubscriber;
                    break;
                }
            }
        }
        return bleScanSubscriberMatched;
    }

    public void setTimestamp(long startedTime) {
        this.timestamp = startedTime;
    }

    /**
     * The hasSubscription check keeps an absent pair from reaching unsubscribe's error path.
     */
    public synchronized void unsubscribeIfPresent(WiSeDeviceStatusScanData bleDeviceStatusScanData, DeviceStatusScanCallback deviceStatusScanCallback) {
        if (hasSubscription(bleDeviceStatusScanData, deviceStatusScanCallback)) {
            unsubscribe(bleDeviceStatusScanData, deviceStatusScanCallback);
        }
    }

    /**
     * timer is inherited from ScanSubscriber; unsubscribe cancels it through stopTimer.
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }


    /**
     * Returns a result with no error code on success and code 105 when no entry matched; in both
     * cases the service is stopped if the list is empty.
     */
    public synchronized OperationResult unsubscribe(@NonNull WiSeDeviceStatusScanData bleDeviceStatusScanData, @NonNull DeviceStatusScanCallback deviceStatusScanCallback) {

        OperationResult result = new OperationResult();
        DeviceStatusScanSubscriber bleDeviceStatusScanSubscriber;
        Iterator<DeviceStatusScanSubscriber> it = subscriptions.iterator();
        while (it.hasNext()) {
            bleDeviceStatusScanSubscriber = it.next();
            if (bleDeviceStatusScanSubscriber.getListener().equals(deviceStatusScanCallback)
                    && bleDeviceStatusScanSubscriber.getData().equals(bleDeviceStatusScanData)) {
                stopTimer(bleDeviceStatusScanSubscriber);
                // Removing through the iterator avoids a ConcurrentModificationException inside
                // the loop; the method returns right after, so only the first match is removed.
                it.remove();
                // The callback hears about the stop after its entry is gone, with the removed
                // entry's own data.
                deviceStatusScanCallback.onScanStopped(bleDeviceStatusScanSubscriber.data);
                stopIfNoSubscriptions();
                result.setMessage("Status scan has been stopped...");
                return result;
            }
        }
        stopIfNoSubscriptions();
        result.setMessage("Could not stop status scan");
        result.setErrorCode(105);
        return result;
    }

    public Timer getTimer() {
        return timer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public DeviceStatusScanCallback getListener() {
        return callback;
    }


    public WiSeDeviceStatusScanData getData() {
        return data;
    }

    /**
     * Throws WiSeException when startService returns null, which Android does when the service
     * cannot be found. Otherwise returns 0, including when it skips because scanning is already
     * marked as started or the context or intent is missing.
     */
    public synchronized int startScanService() {
        if (scannerComponent == null && appContext != null && scannerIntent != null) {
            scannerComponent = appContext.startService(scannerIntent);
            if (scannerComponent == null) {
                Logger.e(TAG, "IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\nplease add \n<service android:name=\"com.evrabex.wiseconnect.scan.WiSeBleScannerService\" />");
                throw new WiSeException("IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\nplease add \n<service android:name=\"com.evrabex.wiseconnect.scan.WiSeBleScannerService\" />");
            }
        } else {
            Logger.e(TAG, "Oh uh : BLE SCANNING ALREADY STARTED || BLE SCANNING ALREADY STARTED  ||  BLE SCANNING ALREADY STARTED");
        }
        return 0;
    }


    /**
     * Stops the service but keeps the subscriptions and the intent so that resumeScan can start it
     * again; returns 106 when there is no context or intent.
     */
    public int pauseScan() {
        Logger.e(TAG, "Trying to pause device status scan.....No of subscriptions paused..." + subscriptions.size());
        if (appContext != null && scannerIntent != null) {
            appContext.stopService(scannerIntent);
            scannerComponent = null;
            return 0;
        } else {
            return 106;
        }
    }

    /**
     * Returns 105 when there is nothing to resume.
     */
    public synchronized int resumeScan() {
        if (subscriptions.size() > 0) {
            startScanService();
            return 0;
        }
        return 105;
    }

    /**
     * Unlike pauseScan, this also clears the shared intent and publishes status 65 through
     * BleAdapterUtil.
     */
    public synchronized void stopScanService() {
        if (appContext != null && scannerIntent != null) {
            Logger.info(TAG, "TRYING TO STOP SCAN SERVICE||" +
                    "TRYING TO STOP SCAN SERVICE||" +
                    "TRYING TO STOP SCAN SERVICE||" +
                    "TRYING TO STOP SCAN SERVICE||  " + System.currentTimeMillis());
            appContext.stopService(scannerIntent);
            scannerComponent = null;
            scannerIntent = null;
            BleAdapterUtil.setStatus(65);
            BleAdapterUtil.sendStatus(appContext);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<DeviceStatusScanSubscriber> getSubscriptions() {
        return subscriptions;
    }
}
