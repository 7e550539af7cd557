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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for the status packet of one device: a WiSe status record (type 0x14 or 0x51) of the
 * current network whose AES block, decrypted with the network key, passes the CRC and carries the
 * device's mesh id as destination and the scan's sequence number. The scan ends with
 * onDeviceStatusScanComplete(data, null) on that packet, or with error 555 after
 * StatusConstants.STATUS_SCAN_TIMEOUT.
 */
public class DeviceStatusScanner implements DeviceStatusApi {

    final String logTag = "WiSe SDK : DeviceStatusScanner";
    final Context context;
    final DeviceStatusScanSubscriber subscriber;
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
        this.subscriber = DeviceStatusScanSubscriber.getInstance(context);
    }

    @Override
    public OperationResult startScan(final WiSeDeviceStatusScanData scanData, final DeviceStatusScanCallback callback) {
        OperationResult result = new OperationResult();
        int status = subscriber.subscribe(scanData, callback);
        if (status != 0) {
            result.setCode(status);
            result.setMessage("Device status scan already started.");
            return result;
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.error(logTag, "Device status scan time out. Device type : " + scanData.getDeviceType());
                if (subscriber.findSubscription(scanData, callback) != null) {
                    subscriber.unsubscribe(scanData, callback);
                    callback.onDeviceStatusScanComplete(scanData, new AdvertiseError(555, "Device status scan time out."));
                }
                unregisterIfIdle();
            }
        }, StatusConstants.STATUS_SCAN_TIMEOUT);
        subscriber.findSubscription(scanData, callback).setTimer(timer);
        synchronized (this) {
            if (!registered) {
                context.registerReceiver(receiver, new IntentFilter("BleScanResult"));
                registered = true;
            }
        }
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
        ArrayList<DeviceStatusScanSubscriber> entries;
        synchronized (subscriber) {
            entries = new ArrayList<>(subscriber.getSubscriptions());
        }
        for (DeviceStatusScanSubscriber entry : entries) {
            WiSeDeviceStatusScanData data = entry.getData();
            if (data.getDeviceType() == destination && (data.getSequenceNumber() & 0xFFFF) == sequence) {
                DeviceStatusScanCallback callback = entry.getListener();
                subscriber.unsubscribe(data, callback);
                callback.onDeviceStatusScanComplete(data, null);
            }
        }
        unregisterIfIdle();
    }

    /**
     * Returns the decrypted 16-byte status block, or null when the record is no status packet of
     * this network or fails the CRC.
     */
    static byte[] decryptStatus(byte[] scanRecord) {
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

    private synchronized void unregisterIfIdle() {
        if (registered && subscriber.getSubscriptions().isEmpty()) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            registered = false;
        }
    }
}
