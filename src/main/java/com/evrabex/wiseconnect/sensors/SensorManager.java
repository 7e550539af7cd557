/*
 * One process-wide instance serves all sensor scans, keyed by the caller's SensorScanCallback.
 * startScan wraps each callback in one SensorListener, enters that listener for each sensor, and
 * records which sensors were accepted. stopScan removes exactly those entries. A single receiver
 * handles both the result and the failure broadcasts for every callback. It is registered on the
 * first startScan and unregistered once the last callback is stopped.
 */
package com.evrabex.wiseconnect.sensors;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.SensorScanSubscriber;
import com.evrabex.wiseconnect.scan.status.WiseStatusHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sensor scans: each sensor of a scan is entered in the shared scan registry, and every scanned
 * record is offered to each entered sensor. A record that WiseStatusHandler.extractStatusPayload
 * accepts for the sensor (type 0x15 of the network, AES block with good CRC, the sensor's mesh id
 * as destination) becomes a WiSeSensorScanResult with the 8 sensor data bytes.
 */
public class SensorManager implements SensorApi {

    /**
     * Created on the first getInstance call and keeps that call's context; contexts passed later
     * are ignored.
     */
    private static SensorManager instance;
    final String logTag = "WiSe SDK : SensorManager";
    final Context context;
    final SensorScanSubscriber subscriber;
    final HashMap<SensorScanCallback, SensorListener> listeners = new HashMap<>();
    /**
     * Only sensors the registry accepted, so stopScan never removes an entry it did not add.
     */
    final HashMap<SensorScanCallback, ArrayList<WiSeMeshDevice>> devices = new HashMap<>();
    boolean registered;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BleScanResult".equals(intent.getAction()))
                onScanResult(intent);
            else if ("BleScanResultFailed".equals(intent.getAction()))
                onScanFailed(intent.getIntExtra("errorCode", 0));
        }
    };

    private SensorManager(Context context) {
        this.context = context;
        this.subscriber = SensorScanSubscriber.getSensorInstance(context);
    }

    public static synchronized SensorManager getInstance(Context context) {
        if (instance == null)
            instance = new SensorManager(context);
        return instance;
    }

    @Override
    public synchronized int startScan(ArrayList<WiSeMeshDevice> deviceList, final SensorScanCallback callback) {
        // Context is fixed at creation, so a null first context makes every startScan return 106.
        if (context == null)
            return 106;
        if (deviceList == null || deviceList.isEmpty())
            return 105;
        // A repeated startScan with the same callback reuses its listener, and new sensors join
        // the existing list.
        SensorListener listener = listeners.get(callback);
        if (listener == null) {
            listener = new SensorListener() {
                @Override
                public void onScanResult(WiSeSensorScanResult result) {
                    callback.onScanResult(result);
                }

                @Override
                public void onScanStopped(WiSeMeshDevice device) {
                }
            };
            listeners.put(callback, listener);
            devices.put(callback, new ArrayList<WiSeMeshDevice>());
        }
        if (!registered) {
            IntentFilter filter = new IntentFilter("BleScanResult");
            filter.addAction("BleScanResultFailed");
            context.registerReceiver(receiver, filter);
            registered = true;
        }
        for (WiSeMeshDevice device : deviceList) {
            // Only a 0 return counts as entered. Example: of three sensors, if one is refused, two
            // are recorded and two are removed on stop.
            if (subscriber.addSensorSubscription(device, listener) == 0)
                devices.get(callback).add(device);
        }
        // Called even when the registry accepted none of the sensors.
        callback.onScanStarted();
        return 0;
    }

    @Override
    public synchronized int stopScan(SensorScanCallback callback) {
        // Both maps are cleared for the callback before the null check, so an unknown callback
        // leaves them unchanged and gets 105.
        SensorListener listener = listeners.remove(callback);
        ArrayList<WiSeMeshDevice> scanned = devices.remove(callback);
        if (listener == null)
            return 105;
        for (WiSeMeshDevice device : scanned)
            subscriber.removeSensorSubscription(device, listener);
        // The receiver stays registered while any callback is still scanning.
        if (listeners.isEmpty() && registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            registered = false;
        }
        return 0;
    }

    void onScanResult(Intent intent) {
        byte[] scanRecord = ByteStringCodec.decode(intent.getStringExtra("scanRecord"));
        // A broadcast without an rssi extra yields 0 in the result.
        int rssi = intent.getIntExtra("rssi", 0);
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra("device");
        if (scanRecord == null)
            return;
        // Walks a copy of the registry, so entries added or removed during delivery do not disturb
        // the loop.
        for (ScanSubscriber entry : new ArrayList<ScanSubscriber>(subscriber.getSubscribers())) {
            if (!(entry instanceof SensorScanSubscriber))
                continue;
            SensorScanSubscriber sensorEntry = (SensorScanSubscriber) entry;
            if (sensorEntry.sensorListener == null || sensorEntry.device == null)
                continue;
            // Each entry gets its own handler for its sensor. A record can match several entries,
            // and then each of their listeners receives a result.
            byte[] sensorData = new WiseStatusHandler(sensorEntry.device).extractStatusPayload(scanRecord);
            if (sensorData != null) {
                Logger.debug(logTag, "Sensor data received from " + sensorEntry.device.getDeviceName());
                sensorEntry.sensorListener.onScanResult(new WiSeSensorScanResult(sensorEntry.device, bluetoothDevice,
                        scanRecord, sensorData, rssi, System.currentTimeMillis()));
            }
        }
    }

    /**
     * A failure broadcast reaches every callback of this instance, whichever sensors it scans.
     */
    synchronized void onScanFailed(int errorCode) {
        for (SensorScanCallback callback : new ArrayList<>(listeners.keySet()))
            callback.onScanFailed(errorCode);
    }
}
