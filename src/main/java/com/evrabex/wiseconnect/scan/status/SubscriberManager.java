/*
 * Records reach this class only through a "BleScanResult" broadcast receiver. subscribe registers
 * that receiver on first use, and unsubscribe drops it once no callback of this instance is left.
 * The registry returned by getInstance is shared, so onScanRecord walks every entry and serves
 * only the callbacks listed here. Callbacks run outside this object's lock, after their entry has
 * already been removed, so they may call subscribe again from inside onSuccess.
 */
package com.evrabex.wiseconnect.scan.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.ConfigurationCallback;
import com.evrabex.wiseconnect.beacon.EnableDisableCallback;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.ScanSubscriber;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subscribes callbacks for the status packets of a device in the shared DeviceStatusScanSubscriber
 * registry and delivers them: each record is checked by WiseStatusHandler.processScanData against
 * the subscribed device (network, AES block, CRC, destination, sequence). A ConfigurationCallback
 * gets onSuccess once per accepted sequence number, which ends its subscription (a multi-packet
 * exchange subscribes again after each advert), and onResult with the code on negative feedback
 * (20011) or a refused shutter range (20010). A DeviceOperationCallback waits for one
 * status: it is unsubscribed and gets onSuccess, or onFailure with the code, with the
 * subscription type as operation code; an EnableDisableCallback likewise (onSuccess / onResult).
 */
public class SubscriberManager<T> {

    final String logTag = "WiSe SDK : SubscriberManager";
    final Context context;
    final DeviceStatusScanSubscriber<T> registry;
    final ArrayList<T> callbacks = new ArrayList<>();
    /**
     * Last full sequence number reported to each callback, so one status advertised repeatedly is
     * reported once. Unsubscribe clears the entry.
     */
    final HashMap<T, Long> acceptedSequences = new HashMap<>();
    /**
     * Tracks whether the receiver is registered, so it is registered once and unregistered only
     * when it was registered.
     */
    boolean registered;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BleScanResult".equals(intent.getAction()))
                onScanRecord(ByteStringCodec.decode(intent.getStringExtra("scanRecord")));
        }
    };

    public SubscriberManager(Context context) {
        this.context = context;
        this.registry = DeviceStatusScanSubscriber.getInstance(context);
    }

    public synchronized ScanSubscriber subscribe(WiSeMeshDevice device, T callback, int subscriptionType) {
        // The callback is added once; ArrayList.remove drops only the first match, so a duplicate
        // would keep the receiver alive after unsubscribe.
        if (!callbacks.contains(callback))
            callbacks.add(callback);
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter("BleScanResult"));
            registered = true;
        }
        return registry.addSubscriber(device, callback, subscriptionType);
    }

    public synchronized ScanSubscriber unsubscribe(WiSeMeshDevice device, T callback) {
        callbacks.remove(callback);
        acceptedSequences.remove(callback);
        if (callbacks.isEmpty() && registered) {
            // If unregistering fails, the exception is ignored and the flag is still reset, so a
            // later subscribe registers the receiver again.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            registered = false;
        }
        return registry.removeSubscriber(device, callback);
    }

    void onScanRecord(byte[] scanRecord) {
        // Walks a copy because unsubscribe, called inside the loop, removes registry entries.
        ArrayList<ScanSubscriber> entries = new ArrayList<ScanSubscriber>(registry.getSubscribers());
        for (ScanSubscriber entry : entries) {
            // The shared registry also holds other kinds of ScanSubscriber entries; those are
            // skipped.
            if (!(entry instanceof DeviceStatusScanSubscriber))
                continue;
            DeviceStatusScanSubscriber<T> subscriber = (DeviceStatusScanSubscriber<T>) entry;
            T callback = subscriber.callback;
            WiSeMeshDevice device = subscriber.device;
            if (callback == null || device == null)
                continue;
            // Entries added by another SubscriberManager on the same registry are skipped here.
            synchronized (this) {
                if (!callbacks.contains(callback))
                    continue;
            }
            int status = new WiseStatusHandler(device).processScanData(scanRecord, true);
            // A DeviceOperationCallback has no sequence check. It ends on its first success or
            // failure, and any other status leaves it waiting.
            if (callback instanceof DeviceOperationCallback) {
                if (status == WiseStatusHandler.STATUS_IGNORED) {
                    // Removing the subscription before calling back keeps a new subscription made
                    // inside onSuccess from being undone.
                    unsubscribe(device, callback);
                    ((DeviceOperationCallback) callback).onSuccess(device, subscriber.subscriptionType, System.currentTimeMillis());
                } else if (status == 20010 || status == 20011) {
                    unsubscribe(device, callback);
                    ((DeviceOperationCallback) callback).onFailure(device, new AdvertiseError(status,
                            status == 20011 ? "Negative feedback received." : "Operation failed, invalid MIN/MAX value."),
                            subscriber.subscriptionType);
                }
                continue;
            }
            // Example: two adverts with full sequence 42 reach a callback that is neither a
            // configuration nor an enable/disable callback. The first is logged and stored, and
            // the second hits the continue.
            if (status == WiseStatusHandler.STATUS_IGNORED) {
                long sequence = device.getFullSequenceNumber();
                synchronized (this) {
                    Long accepted = acceptedSequences.get(callback);
                    if (accepted != null && accepted == sequence)
                        continue;
                    acceptedSequences.put(callback, sequence);
                }
                Logger.debug(logTag, "Status received for " + device.getDeviceName() + " : sequence " + sequence);
                if (callback instanceof ConfigurationCallback) {
                    unsubscribe(device, callback);
                    ((ConfigurationCallback) callback).onSuccess(device, null);
                } else if (callback instanceof EnableDisableCallback) {
                    unsubscribe(device, callback);
                    ((EnableDisableCallback) callback).onSuccess(device, null, subscriber.subscriptionType);
                }
            } else if (status == 20010 || status == 20011) {
                // On a refused range (20010) or negative feedback (20011), these two callback
                // kinds stay subscribed and are not unsubscribed. Later records are still checked
                // for them.
                if (callback instanceof ConfigurationCallback)
                    ((ConfigurationCallback) callback).onResult(device, null, new AdvertiseError(status,
                            status == 20011 ? "Negative feedback received." : "Operation failed, invalid MIN/MAX value."));
                else if (callback instanceof EnableDisableCallback)
                    ((EnableDisableCallback) callback).onResult(device, null, new AdvertiseError(status,
                            status == 20011 ? "Negative feedback received." : "Operation failed, invalid MIN/MAX value."), subscriber.subscriptionType);
            }
        }
    }
}
