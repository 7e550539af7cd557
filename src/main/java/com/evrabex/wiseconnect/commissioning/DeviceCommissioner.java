package com.evrabex.wiseconnect.commissioning;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeBulkPairService;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.BleScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The commissioning scan (WiseConnect.getCommissioning): reports every device advertising that it
 * waits for pairing as a WiSeScanResult through CommissioningCallback.onDeviceFound, until the
 * scan is stopped.
 *
 * Such a device advertises manufacturer data of company 0x9701 (bytes 01 97): state (0 = not
 * paired, 1 = paired), secured flag, the 16-byte device uuid, the device type id (2 bytes,
 * big-endian) and the node id. With the usual flags structure first, the state is record byte 7
 * and the uuid bytes 9-24, as OtaUpdateHandler reads them. A complete local name is the model.
 */
public class DeviceCommissioner implements Commissioner<WiSeScanResult> {

    static final int STATE_UNPAIRED = 0;

    final String logTag = "WiSe SDK : DeviceCommissioner";
    Context context;
    BleScanner scanner;
    boolean scanning;
    CommissioningCallback callback;
    int retriesLeft;

    public DeviceCommissioner(Context context) {
        this.context = context;
        scanner = new BleScanner(context);
    }

    final BleScanner.ScanCallback scanCallback = new BleScanner.ScanCallback() {
        @Override
        public void onScanFinished(long time) {
            // A limited scan (commissionWithRetries) starts again while retries are left.
            if (scanning && retriesLeft-- > 0) {
                scanner.startScan(this);
            } else {
                scanning = false;
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            CommissioningCallback cb = callback;
            if (cb != null)
                cb.onErrorCode(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                if (result.getScanRecord() != null)
                    onScanResult(result.getDevice(), result.isConnectable(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanStopped(long time) {
        }

        @Override
        public void onScanResult(BluetoothDevice bluetoothDevice, boolean isConnectible, int rssi, byte[] scanRecord) {
            WiSeScanResult result = parse(bluetoothDevice, rssi, scanRecord);
            CommissioningCallback cb = callback;
            if (result != null && cb != null)
                cb.onDeviceFound(result);
        }
    };

    /**
     * Returns the scan result of an unpaired device's advertisement, or null for any other record.
     */
    WiSeScanResult parse(BluetoothDevice device, int rssi, byte[] record) {
        byte[] data = null;
        String name = null;
        for (int i = 0; record != null && i + 1 < record.length && record[i] != 0; i += (record[i] & 0xFF) + 1) {
            int length = record[i] & 0xFF;
            int type = record[i + 1] & 0xFF;
            if (i + length >= record.length)
                break;
            if (type == 0xFF && length >= 3 && record[i + 2] == 0x01 && (record[i + 3] & 0xFF) == 0x97)
                data = Arrays.copyOfRange(record, i + 4, i + 1 + length);
            else if (type == 0x09)
                name = new String(record, i + 2, length - 1);
        }
        if (data == null || data.length < 20 || data[0] != STATE_UNPAIRED)
            return null;
        WiSeScanResult result = new WiSeScanResult();
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++)
            uuid.append(String.format(Locale.US, "%02x", data[i] & 0xFF));
        result.setUuid(uuid.toString());
        result.setSecured(data[1] != 0);
        result.setDeviceTypeId(((data[18] & 0xFF) << 8) | (data[19] & 0xFF));
        if (data.length > 20)
            result.setNodeId(data[20] & 0xFF);
        result.setModel(name != null ? name : "WiSe " + result.getDeviceTypeId());
        result.setName(name);
        result.setRssi(rssi);
        result.setBluetoothDevice(device);
        result.setAdvertisementData(record);
        long now = System.currentTimeMillis();
        result.setFirstSeenTime(now);
        result.setLastSeenTime(now);
        return result;
    }

    private OperationResult start(CommissioningCallback callback, int retries, long duration) {
        if (callback == null)
            throw new IllegalArgumentException("Invalid CommissioningCallback.Please implement interface and pass that instance.");
        this.callback = callback;
        retriesLeft = retries;
        scanner.setScanDuration(duration);
        int code = scanner.startScan(scanCallback);
        scanning = code == 0;
        Logger.info(logTag, "Commissioning scan start : " + code);
        return new OperationResult(code, code == 0 ? "Commissioning scan started." : "Please enable Bluetooth, and retry performed operation.");
    }

    /** Starts the commissioning scan; it runs until stopped. */
    @Override
    public OperationResult commission(CommissioningCallback callback) throws IllegalArgumentException {
        return start(callback, 0, 0);
    }

    /** Scans for the SDK scan window, then again retryCount times. */
    @Override
    public OperationResult commissionWithRetries(CommissioningCallback callback, int retryCount) throws IllegalArgumentException {
        return start(callback, retryCount, com.evrabex.wiseconnect.SdkConfig.scanDurationSeconds * 1000L);
    }

    /**
     * Stops a running commissioning scan; without one, starts it (the app calls this to stop the
     * scan it started with commission).
     */
    @Override
    public OperationResult toggleCommissioning(CommissioningCallback callback) throws IllegalArgumentException {
        if (scanning) {
            scanning = false;
            scanner.stopScan(scanCallback);
            this.callback = null;
            return new OperationResult(0, "Commissioning scan stopped.");
        }
        return commission(callback);
    }

    @Override
    public void setScanning(boolean mIsScaning) {
        scanning = mIsScaning;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    /** Bulk pairing is not offered by this commissioner. */
    @Override
    public OperationResult commissionBulk(ArrayList<WiSeMeshDevice> devices, WiSeBulkPairService.BulkPairListener listener) throws IllegalArgumentException {
        return new OperationResult(111, "Bulk pairing is not supported.");
    }
}
