/*
 * Android service that owns a BleScanner while started and turns its callbacks into broadcasts.
 * Each scan result becomes a BleScanResult intent carrying the encoded scan record, RSSI, device
 * and connectable flag, while finish and failure get their own actions. Before forwarding a
 * result, it reads the shared ScanSubscriber list and drops DeviceStatusScanSubscriber entries
 * older than 15 seconds. When nothing live remains, it clears the list and stops itself.
 * ScanSubscriber starts and stops it through startService and stopService, and onDestroy stops the
 * scanner.
 */
package com.evrabex.wiseconnect.scan;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.status.DeviceStatusScanSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WiSeBleScannerService extends Service {

    final String logTag = "WiSe SDK: WiSeBleScannerService";

    /**
     * Static flag, true from onStartCommand until onDestroy.
     */
    public static boolean running = false;
    BleScanner scanner;
    /**
     * Created in onStartCommand with the no-argument Handler constructor, so it posts to the
     * thread that runs service callbacks, the main thread.
     */
    private Handler handler;

    BleScanner.ScanCallback scanCallback = new BleScanner.ScanCallback() {

        @Override
        public void onScanFinished(long time) {
            // A finished scan is announced with its time, then the service stops itself and
            // onDestroy stops the scanner.
            Intent intent = new Intent();
            intent.setAction("BleScanFinished");
            intent.putExtra("currentTime", time);
            sendBroadcast(intent);
            stopSelf();
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Failure is only broadcast; the service keeps running.
            Intent intent = new Intent();
            intent.setAction("BleScanResultFailed");
            intent.putExtra("errorCode", errorCode);
            sendBroadcast(intent);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanStopped(long time) {
            stopSelf();
        }

        @Override
        public void onScanResult(BluetoothDevice bluetoothDevice, boolean isConnctible, int rssi,
                      byte[] scanRecord) {

            // Starts true, so a null or empty list skips broadcasting and stops the service. It is
            // set false once entries exist and can be set back to true below.
            boolean isListEmpty = true;

            // Works on a shallow clone of the shared list. Expired entries removed below are also
            // removed from the shared list; the shared list is cleared in the else branch further
            // down.
            List<ScanSubscriber> subscribers = Collections.synchronizedList((ArrayList<ScanSubscriber>) ScanSubscriber.getInstance(WiSeBleScannerService.this).getSubscribers().clone());
            if (subscribers != null && subscribers.size() > 0) {
                isListEmpty = false;
                synchronized (subscribers) {
                    for (int i = 0; subscribers != null && i < subscribers.size(); i++) {
                        ScanSubscriber betSubscriber = null;
                        // If this read throws ArrayIndexOutOfBoundsException, the result is
                        // dropped without a broadcast.
                        try {
                            betSubscriber = subscribers.get(i);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            return;
                        }

                        // Only status subscribers age out here; other entries stay regardless of
                        // age.
                        if (betSubscriber != null && betSubscriber instanceof DeviceStatusScanSubscriber) {
                            long stopTime = betSubscriber.getSubscribedTime();
                            long difference = System.currentTimeMillis() - stopTime;
                            // 3 * 5 * 1000 = 15000 ms. A status subscriber older than 15 s is
                            // expired; if it carries a groupCallback, that callback gets
                            // onFailure with code 555.
                            if (difference > (3 * 5 * 1000)) {
                                if (betSubscriber != null) {
                                    Logger.error(logTag, betSubscriber.device != null ?
                                            "Removing an expired status scan subscriber. Device name :" + betSubscriber.device.getDeviceName() :
                                            "Removing an expired status scan subscriber. Timer difference :" + difference);

                                    if (((DeviceStatusScanSubscriber) betSubscriber).groupCallback != null) {
                                        AdvertiseError error = new AdvertiseError();
                                        error.setErrorCode(555);
                                        error.setErrorMessage("Feedback not received : 555");
                                        ((DeviceStatusScanSubscriber) betSubscriber).groupCallback.onFailure(betSubscriber.device, error, betSubscriber.subscriptionType);
                                    }
                                }
                                // Removed from both the clone and the live list, so ScanSubscriber
                                // sees the expiry too.
                                subscribers.remove(betSubscriber);
                                ScanSubscriber.getInstance(WiSeBleScannerService.this).getSubscribers().remove(betSubscriber);
                            }
                        }
                    }
                }
            }

            // A single remaining entry that is the window marker older than 15000 ms counts as no
            // subscribers. A marker 20000 ms old stops the service, while one 9000 ms old keeps it
            // running. This fixed limit is separate from scanWindowMillis.
            if (subscribers != null && subscribers.size() == 1) {
                for (ScanSubscriber scanSubscriber : subscribers) {
                    if (scanSubscriber != null && scanSubscriber.subscriptionType == ScanSubscriber.STATUS_SUBSCRIPTION_TYPE) {
                        long stopTime = scanSubscriber.getSubscribedTime();
                        if ((System.currentTimeMillis() - stopTime) > (3 * 5 * 1000)) {
                            isListEmpty = true;
                        }
                    }
                }
            }

            Logger.debug(logTag, "onScanResult........................................" + String.format("%02X", scanRecord[7] & 0xff) + ": Is scanning expired ? "+isListEmpty);
            if (!isListEmpty) {
                // With a handler, the broadcast is posted to the handler's thread with the same
                // extras as below.
                if (handler != null) {
                    handler.post(new ScanResultRunnable(bluetoothDevice, isConnctible, scanRecord, rssi,
                            System.currentTimeMillis()));
                } else {
                    // Without a handler, the broadcast goes out directly from the callback's
                    // thread, with ByteStringCodec.encode turning the raw record into the
                    // scanRecord extra.
                    Intent intent = new Intent();
                    intent.setAction("BleScanResult");
                    intent.putExtra("scanRecord", ByteStringCodec.encode(scanRecord));
                    intent.putExtra("rssi", rssi);
                    intent.putExtra("device", bluetoothDevice);
                    intent.putExtra("isConnectible", isConnctible);
                    sendBroadcast(intent);
                }
            } else {
                // Clears the live list, markers and real subscriptions alike, so the next new
                // subscription finds no marker and starts the service again; stopSelf leads to
                // onDestroy stopping the scanner.
                List<ScanSubscriber> scanSubscribers = ScanSubscriber.getInstance(WiSeBleScannerService.this).getSubscribers();
                if (scanSubscribers != null) {
                    scanSubscribers.clear();
                }

                stopSelf();

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }

        Logger.error(logTag, "BLE SCAN SERVICE STOPPED||SERVICE STOPPED||SERVICE STOPPED||SERVICE STOPPED||");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // Each start command creates a new BleScanner and starts it with the same callback; the
        // start result is only logged, and the base Service return value sets the restart mode.
        scanner = new BleScanner(WiSeBleScannerService.this);
        int error = scanner.startScan(scanCallback);
        try {
            handler = new Handler();
        } catch (Exception e) {
        }

        Logger.debug(logTag, "BLE SCAN SERVICE STARTED||SERVICE STARTED||SERVICE STARTED||SERVICE STARTED||SERVICE STARTED||" + error);
        return super.onStartCommand(intent, flags, startId);
    }

    class ScanResultRunnable implements Runnable {

        /**
         * Values are captured when the result arrives, so the posted broadcast carries that result
         * even though it runs later.
         */
        final BluetoothDevice device;
        final boolean isConnectible;
        final byte[] scanRecord;
        final int rssi;
        final long timestamp;

        ScanResultRunnable(BluetoothDevice device, boolean isConnectible, byte[] scanRecord, int rssi, long timestamp) {
            this.device = device;
            this.isConnectible = isConnectible;
            this.scanRecord = scanRecord;
            this.rssi = rssi;
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction("BleScanResult");
            intent.putExtra("scanRecord", ByteStringCodec.encode(scanRecord));
            intent.putExtra("rssi", rssi);
            intent.putExtra("device", device);
            intent.putExtra("isConnectible", isConnectible);
            sendBroadcast(intent);
        }
    }

}
