/*
 * Sensor subscriptions kept in the same static list as ScanSubscriber, identified by a
 * SensorListener plus the device's mesh id rather than by the generic subscriber field. Adding an
 * entry starts the scanner service if no scan window is open. Removing one runs the shared stop
 * logic and then tells the listener the scan stopped for that device. The class keeps its own
 * singleton, reached through getSensorInstance.
 */
package com.evrabex.wiseconnect.scan;

import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.sensors.SensorListener;

public class SensorScanSubscriber extends ScanSubscriber {

    final String logTag = "WiSe SDK : SensorScanSubscriber";

    public SensorListener sensorListener = null;
    SensorListener pendingListener;

    /**
     * Hides ScanSubscriber.instance, so this singleton and the base one are separate objects.
     */
    static
    SensorScanSubscriber instance;

    private SensorScanSubscriber(Context context) {
        super(context);
    }

    public SensorScanSubscriber(Context context, long requestTime, WiSeMeshDevice device,
                                SensorListener sensorListener) {
        // Passes subscriptionType 0 and leaves the generic subscriber null, so the base
        // findSubscription never matches these entries.
        super(context, requestTime, device, 0);
        this.sensorListener = sensorListener;
    }

    /**
     * Follows the pattern of getInstance: rebinds the shared static context and creates the intent
     * and singleton only when they are absent.
     */
    public static SensorScanSubscriber getSensorInstance(Context context) {
        SensorScanSubscriber.context = context;
        if (serviceIntent == null) {
            serviceIntent = new Intent(SensorScanSubscriber.context, WiSeBleScannerService.class);
        }

        if (instance == null) {
            instance =new SensorScanSubscriber(context);
        }
        return instance;
    }

    /**
     * Returns the index of the first SensorScanSubscriber whose listener equals the given one and
     * whose device has the same mesh id, or -1. A null listener never matches.
     */
    private int findSubscriptionIndex(WiSeMeshDevice device,SensorListener sensorListener) {
        for (int i = 0; i < mSubscribers.size(); i++) {
            ScanSubscriber betSubscriber = mSubscribers.get(i);
            if (betSubscriber instanceof SensorScanSubscriber){
                SensorScanSubscriber subscriber= (SensorScanSubscriber) betSubscriber;
                if (subscriber.sensorListener != null && sensorListener != null && subscriber.sensorListener.equals(sensorListener)
                       && betSubscriber.device.getMeshId()== device.getMeshId()) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int removeSensorSubscription(WiSeMeshDevice device,SensorListener sensorListener) {
        int subscriber = findSubscriptionIndex(device,sensorListener);
        if (subscriber != -1) {
            // The argument is an int, so this is ArrayList.remove by index, not by object.
            mSubscribers.remove(subscriber);
            Logger.error(logTag, "Removed sensor scan subscriber ....Removed sensor scan " +
                    "subscriber ..Removed sensor  subscriber ..."+device.getDeviceName());
            stopScanAfterDelay();

            if (sensorListener!=null)
            sensorListener.onScanStopped(device);
            return 0;
        } else {
            Logger.error(logTag, "You are not started any  scan for sensor with the call back you are provided. Please provided same call back you are used to start scan.");
            // 105 means there is no entry for this device and listener.
            return 105;
        }
    }

    /**
     * Returns 0 on add and 1111 if already subscribed. If starting the scan fails, the exception
     * goes to ThrowableExtension.printStackTrace and 0 is still returned.
     */
    public int addSensorSubscription(WiSeMeshDevice device,SensorListener sensorListener){
        int subscriber = findSubscriptionIndex(device,sensorListener);
        if (subscriber == -1) {
            SensorScanSubscriber wiSeScanSubscriber = new SensorScanSubscriber(context, System.currentTimeMillis(), device, sensorListener);
            mSubscribers.add(wiSeScanSubscriber);
            try {
                startScanIfNotStarted();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            Logger.info(logTag, "Added to sensor scan subscriber ....Added to sensor scan subscriber ...Added to sensor scan subscriber ..."+ device.getDeviceName());
            return 0;
        }
        Logger.error(logTag, "Sensor scan already subscribed....Sensor scan already subscribed....Sensor scan already subscribed...."+subscriber);

        return 1111;
    }
}
