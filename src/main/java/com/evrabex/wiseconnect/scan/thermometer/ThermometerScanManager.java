/*
 * Turns scanner-service broadcasts into thermometer callbacks. startScan adds a listener to the
 * shared ThermometerScanSubscriber and registers the receiver for the three scan actions; the
 * receiver then fans each broadcast out to every subscriber whose object is a ThermometerListener.
 * Scan results are filtered by record length and a marker byte before a ThermometerScanResult is
 * built. stopScan removes the listener and, once no thermometer listener is left, clears the
 * singleton and unregisters the receiver.
 */
package com.evrabex.wiseconnect.scan.thermometer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.ScanSubscriber;

import java.util.ArrayList;
import java.util.Arrays;

public class ThermometerScanManager implements ScanManager {

    private static ThermometerScanManager instance;
    ComponentName serviceComponent;
    final String TAG = "WiSe SDK : WiSeSensorScanManager";
    ThermometerScanSubscriber scanner;

    Context context;
    /**
     * Holds the sequence of the most recent accepted record, -1 until one arrives; every accepted
     * result overwrites it.
     */
    long lastSequence = -1;

    /**
     * Actions other than the three handled ones are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "BleScanResult":
                        onScanResult(intent);
                        break;
                    case "BleScanResultFailed":
                        onScanFailed(intent);
                        break;
                    case "BleScanFinished":
                        onScanFinished(intent);
                        break;
                }
            }
        }
    };


    /**
     * Binds to the ThermometerScanSubscriber singleton, whose subscriber list is what every
     * handler below reads.
     */
    public ThermometerScanManager(Context context) {
        this.context = context;
        scanner = ThermometerScanSubscriber.getInstance(this.context);
    }

    /**
     * Returns null when no instance exists and the context is null. stopScan clears the instance
     * after the last listener is removed, so the next call builds a new manager.
     */
    public static ThermometerScanManager getInstance(Context context) {
        if (context != null && instance == null) {
            instance = new ThermometerScanManager(context);
            return instance;
        }
        if (instance != null)
            return instance;
        return null;
    }

    /**
     * Each thermometer listener receives the time this broadcast was handled, in milliseconds.
     */
    private void onScanFinished(Intent intent) {
        ArrayList<ScanSubscriber> listeners = scanner.getSubscribers();
        for (int i = 0; i < listeners.size(); i++) {
            ScanSubscriber listener = listeners.get(i);
            if (listener.getSubscriber() != null && listener.getSubscriber() instanceof ThermometerListener)
                ((ThermometerListener) listener.getSubscriber()).onScanFinished(System.currentTimeMillis());
        }
    }

    private void onScanFailed(Intent intent) {
        // A missing extra yields error code 0.
        int errorCode = intent.getIntExtra("errorCode", 0);
        ArrayList<ScanSubscriber> listeners = scanner.getSubscribers();
        for (int i = 0; i < listeners.size(); i++) {
            ScanSubscriber listener = listeners.get(i);
            if (listener.getSubscriber() != null && listener.getSubscriber() instanceof ThermometerListener)
                ((ThermometerListener) listener.getSubscriber()).onScanFailed(errorCode);
        }
    }

    private void onScanResult(Intent intent) {

        int rssi = intent.getIntExtra("rssi", 0);
        String stringExtra = intent.getStringExtra("scanRecord");
        // The scan record arrives as a string extra and is decoded back into bytes here.
        byte[] scanRecord = ByteStringCodec.decode(stringExtra);
        BluetoothDevice device = intent.getParcelableExtra("device");
        ArrayList<ScanSubscriber> listeners = scanner.getSubscribers();
        for (int i = 0; i < listeners.size(); i++) {
            ScanSubscriber listener = listeners.get(i);
            if (listener != null) {
                ScanSubscriber subscriberCheck = listener;
                if (subscriberCheck.getSubscriber() != null && subscriberCheck.getSubscriber() instanceof ThermometerListener) {

                    // Records shorter than 31 bytes are dropped before any index is read, so
                    // indexes 7 to 30 are always in range.
                    if (scanRecord.length >= 31 && scanRecord[7] == 0x25) {
                        {
                            // copyOfRange excludes its end index, so the sequence comes from bytes
                            // 8 and 9 only; byte 10 goes into neither the sequence nor the
                            // payload.
                            lastSequence = ByteUtils.toLong(Arrays.copyOfRange(scanRecord, 8, 10));
                            // A new result object is built for each listener, so listeners never
                            // receive the same instance.
                            ThermometerScanResult resultObject = new ThermometerScanResult(device, scanRecord, null, rssi, System.currentTimeMillis());
                            // Bytes 11 through 30, so the payload is always 20 bytes long, for
                            // example 31 - 11 = 20 for a minimal record.
                            resultObject.setPayload(Arrays.copyOfRange(scanRecord, 11, 31));
                            resultObject.setSequence(lastSequence);
                            ((ThermometerListener) listener.getSubscriber()).onScanResult(resultObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * Call this method to start scanning for sensor devices
     */
    @Override
    public int startScan(ThermometerListener listener) {

        // Returns 0 once the listener is added, even if registering the receiver throws, since
        // that exception is only printed. Returns 106 when no context is present.
        if (context != null) {
            scanner.addSubscription(listener);
            try {
                IntentFilter filter = new IntentFilter("BleScanResult");
                filter.addAction("BleScanResultFailed");
                filter.addAction("BleScanFinished");
                context.registerReceiver(receiver, filter);
            } catch (Exception p0) {
                ThrowableExtension.printStackTrace(p0);
            }
            return 0;
        } else {
            Logger.e(TAG, "IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
            return 106;
        }
    }


    /**
     * Call this method to stop scanning for sensor devices
     *
     * @param listener listener that provides information of the scan
     */
    @Override
    public int stopScan(ThermometerListener listener) {
        // Once no thermometer listener remains, clears the singleton and unregisters the receiver. Android throws when the receiver is
        // not registered, and that exception is ignored here. The listener is told the scan
        // stopped before its subscription is removed.
        if (context != null) {
            if (listener != null)
                listener.onScanStopped();
            scanner.removeSubscription(listener);
            boolean listening = false;
            // Iterates over a copy of the subscriber list and ORs together whether any remaining
            // subscriber holds a ThermometerListener, so subscribers of other kinds do not keep
            // the receiver registered.
            for (ScanSubscriber subscriber : new ArrayList<ScanSubscriber>(scanner.getSubscribers()))
                listening |= subscriber.getSubscriber() instanceof ThermometerListener;
            if (!listening) {
                instance = null;
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception p1) {
                }
            }
            return 0;
        }
        return 106;
    }

}
