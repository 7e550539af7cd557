package com.evrabex.wiseconnect.scan.status.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.StatusConstants;
import com.evrabex.wiseconnect.scan.ScanSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for the status packet of one device: a WiSe status record (type 0x14 or 0x51) of the
 * current network whose AES block, decrypted with the network key, passes the CRC and carries the
 * device's mesh id as destination and the scan's sequence number. The scan ends with
 * onDeviceStatusScanComplete(data, null) on that packet, or with error 555 after
 * StatusConstants.STATUS_SCAN_TIMEOUT; either way onScanStopped(data) follows. The callback is
 * entered in the shared ScanSubscriber registry, which keeps WiSeBleScannerService running.
 */
public class DeviceStatusScanner implements DeviceStatusApi {

    final String logTag = "WiSe SDK : DeviceStatusScanner";
    final Context context;
    final ScanSubscriber subscriber;
    final ArrayList<WiSeDeviceStatusScanData> scans = new ArrayList<>();
    final ArrayList<DeviceStatusScanCallback> callbacks = new ArrayList<>();
    final ArrayList<Timer> timers = new ArrayList<>();
    boolean registered;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BleScanResult".equals(intent.getAction()))
                onScanRecord(ByteStringCodec.decode(intent.getStringExtra("scanRecord")));
        }
    };

    public DeviceStatusScanner(Context context) {
        this.context = context;
        this.subscriber = ScanSubscriber.getInstance(context);
    }

    /**
     * Returns code 0 when started and 1111 when the callback already waits for a status.
     */
    @Override
    public synchronized OperationResult startScan(final WiSeDeviceStatusScanData scanData, final DeviceStatusScanCallback callback) {
        OperationResult result = new OperationResult();
        if (subscriber.findSubscription(callback) != null) {
            result.setCode(1111);
            result.setMessage("Device status scan already started.");
            return result;
        }
        Timer timer = new Timer();
        scans.add(scanData);
        callbacks.add(callback);
        timers.add(timer);
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter("BleScanResult"));
            registered = true;
        }
        subscriber.addSubscription(callback);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.error(logTag, "Device status scan time out. Device type : " + scanData.getDeviceType());
                boolean ended;
                synchronized (DeviceStatusScanner.this) {
                    ended = finish(callbacks.indexOf(callback));
                }
                if (ended) {
                    callback.onDeviceStatusScanComplete(scanData, new AdvertiseError(555, "Device status scan time out."));
                    callback.onScanStopped(scanData);
                }
            }
        }, StatusConstants.STATUS_SCAN_TIMEOUT);
        result.setCode(0);
        result.setMessage("Device status scan started.");
        return result;
    }

    void onScanRecord(byte[] scanRecord) {
        byte[] status = decryptStatus(scanRecord);
        if (status == null)
            return;
        int destination = ((status[4] >> 4) & 0x0F) << 8 | (status[3] & 0xFF);
        long sequence = ByteUtils.toLong(new byte[]{status[6], status[7]});
        ArrayList<WiSeDeviceStatusScanData> pending;
        synchronized (this) {
            pending = new ArrayList<>(scans);
        }
        for (WiSeDeviceStatusScanData data : pending) {
            if (data.getDeviceType() == destination && (data.getSequenceNumber() & 0xFFFF) == sequence) {
                DeviceStatusScanCallback callback;
                synchronized (this) {
                    int index = scans.indexOf(data);
                    callback = index == -1 ? null : callbacks.get(index);
                    if (!finish(index))
                        continue;
                }
                callback.onDeviceStatusScanComplete(data, null);
                callback.onScanStopped(data);
            }
        }
    }

    /**
     * Ends the scan at index: cancels its timer and leaves the registry.
     * False when it has already ended.
     */
    private synchronized boolean finish(int index) {
        if (index == -1)
            return false;
        WiSeDeviceStatusScanData data = scans.remove(index);
        DeviceStatusScanCallback callback = callbacks.remove(index);
        timers.remove(index).cancel();
        subscriber.removeSubscription(callback);
        if (scans.isEmpty() && registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            registered = false;
        }
        return true;
    }

    /**
     * Returns the decrypted 16-byte status block, or null when the record is no status packet of
     * this network or fails the CRC.
     */
    public static byte[] decryptStatus(byte[] scanRecord) {
        WiseNetworkInfo info = WiseConnect.getNetworkInfo();
        if (info == null || scanRecord == null || scanRecord.length < 32
                || (scanRecord[7] != 0x14 && scanRecord[7] != 0x51))
            return null;
        byte[] localNwId = ByteUtils.toBytes(info.getNetworkId(), 2);
        if ((scanRecord[8] & 0x1F) != (localNwId[0] & 0x1F) || (scanRecord[9] & 0x7F) != (localNwId[1] & 0x7F))
            return null;
        byte[] status;
        try {
            status = new AesDecrypter(info.getNetworkKey()).decrypt(Arrays.copyOfRange(scanRecord, 13, 29));
        } catch (Exception e) {
            return null;
        }
        if (status == null || !Arrays.equals(CrcCalculator.calculate(Arrays.copyOfRange(status, 2, 16)),
                new byte[]{status[0], status[1]}))
            return null;
        return status;
    }
}
