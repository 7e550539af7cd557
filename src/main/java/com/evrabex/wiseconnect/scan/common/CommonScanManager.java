package com.evrabex.wiseconnect.scan.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.scan.BleScanner;
import com.evrabex.wiseconnect.scan.beacon.BeaconScanCallback;
import com.evrabex.wiseconnect.scan.mesh.MeshScanListener;
import com.evrabex.wiseconnect.scan.status.device.DeviceStatusScanner;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Beacon scans over one BleScanner that runs until the last listener stops. An iBeacon
 * advertisement (flags, then manufacturer data 4C 00 02 15 at record bytes 5-8, uuid at 9-24,
 * major at 25-26, minor at 27-28) of a beacon in a listener's list is reported to that listener as
 * heard by the phone (source type 1), with the beacon's mesh id as beacon id.
 * A light that listens to a beacon (listen configuration, which carries the beacon's mesh id) and
 * hears it reports it in a status record of the network (DeviceStatusScanner.decryptStatus): the
 * light's mesh id as node id, sequence 0 (it answers no command), status bytes [0] 0x3B, [1-2] the
 * beacon's mesh id, [3] the rssi the light hears it at. A beacon of a listener's list with that
 * mesh id is reported as relayed by the light (source type 0, meshDetails a device whose node id
 * and mesh id are the light's).
 */
public class CommonScanManager implements CommonScanner {

    static final int SOURCE_MESH = 0;
    static final int SOURCE_PHONE = 1;
    static final int BEACON_REPORT = 0x3B;

    final BleScanner scanner;
    final Map<MeshScanListener, ArrayList<WiSeMeshBeacon>> meshListeners = new LinkedHashMap<>();
    final Map<BeaconScanCallback, ArrayList<WiSeMeshBeacon>> beaconCallbacks = new LinkedHashMap<>();

    final BleScanner.ScanListener scanListener = new BleScanner.ScanListener() {
        @Override
        public void onBatchResults(List<ScanResult> results) {
        }

        @Override
        public void onDeviceFound(BluetoothDevice bluetoothDevice, boolean isConnectible, int rssi, byte[] scanRecord) {
            onScanRecord(rssi, scanRecord);
        }

        @Override
        public void onScanFinished(long time) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            for (MeshScanListener listener : meshListenerList())
                listener.onError(errorCode);
            for (BeaconScanCallback callback : beaconCallbackList())
                callback.onScanFailed(errorCode);
        }

        @Override
        public void onScanStopped(long time) {
        }
    };

    public CommonScanManager(Context context) {
        scanner = new BleScanner(context);
        scanner.setScanDuration(0);
    }

    @Override
    public int startScan(ArrayList<WiSeMeshBeacon> beacons, MeshScanListener listener) {
        if (!scanner.isBluetoothEnabled()) {
            listener.onError(1000);
            return 1000;
        }
        synchronized (this) {
            meshListeners.put(listener, new ArrayList<>(beacons));
        }
        listener.onStart();
        scanner.setScanListener(scanListener);
        return 0;
    }

    @Override
    public int startScan(ArrayList<WiSeMeshBeacon> beacons, BeaconScanCallback callback) {
        if (!scanner.isBluetoothEnabled()) {
            callback.onScanFailed(1000);
            return 1000;
        }
        synchronized (this) {
            beaconCallbacks.put(callback, new ArrayList<>(beacons));
        }
        callback.onScanStarted();
        scanner.setScanListener(scanListener);
        return 0;
    }

    @Override
    public void stop(MeshScanListener listener) {
        synchronized (this) {
            meshListeners.remove(listener);
        }
        stopIfIdle();
    }

    @Override
    public void stopScan(BeaconScanCallback callback) {
        synchronized (this) {
            beaconCallbacks.remove(callback);
        }
        stopIfIdle();
    }

    private void stopIfIdle() {
        boolean idle;
        synchronized (this) {
            idle = meshListeners.isEmpty() && beaconCallbacks.isEmpty();
        }
        if (idle)
            scanner.removeScanListener(scanListener);
    }

    private synchronized ArrayList<MeshScanListener> meshListenerList() {
        return new ArrayList<>(meshListeners.keySet());
    }

    private synchronized ArrayList<BeaconScanCallback> beaconCallbackList() {
        return new ArrayList<>(beaconCallbacks.keySet());
    }

    void onScanRecord(int rssi, byte[] record) {
        WiSeMeshDevice node = null;
        int beaconId = 0;
        byte[] status = DeviceStatusScanner.decryptStatus(record);
        if (status != null && status[6] == 0 && status[7] == 0 && status[8] == BEACON_REPORT) {
            int nodeId = ((status[4] >> 4) & 0x0F) << 8 | (status[3] & 0xFF);
            node = new WiSeMeshDevice(nodeId, 0, nodeId, null, null, false, null, record);
            beaconId = (status[9] & 0xFF) << 8 | (status[10] & 0xFF);
            rssi = status[11];
        } else if (record == null || record.length < 30 || (record[5] & 0xFF) != 0x4C || record[6] != 0x00
                || record[7] != 0x02 || record[8] != 0x15)
            return;
        ArrayList<Map.Entry<MeshScanListener, WiSeBeaconScanResult>> meshResults = new ArrayList<>();
        ArrayList<Map.Entry<BeaconScanCallback, WiSeBeaconScanResult>> beaconResults = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<MeshScanListener, ArrayList<WiSeMeshBeacon>> entry : meshListeners.entrySet()) {
                WiSeBeaconScanResult result = match(entry.getValue(), record, node, beaconId, rssi);
                if (result != null)
                    meshResults.add(new AbstractMap.SimpleEntry<>(entry.getKey(), result));
            }
            for (Map.Entry<BeaconScanCallback, ArrayList<WiSeMeshBeacon>> entry : beaconCallbacks.entrySet()) {
                WiSeBeaconScanResult result = match(entry.getValue(), record, node, beaconId, rssi);
                if (result != null)
                    beaconResults.add(new AbstractMap.SimpleEntry<>(entry.getKey(), result));
            }
        }
        for (Map.Entry<MeshScanListener, WiSeBeaconScanResult> entry : meshResults)
            entry.getKey().onScanResult(entry.getValue());
        for (Map.Entry<BeaconScanCallback, WiSeBeaconScanResult> entry : beaconResults)
            entry.getKey().onBeaconFound(entry.getValue());
    }

    /** The beacon of the list the iBeacon record is, or (node not null) the light reported by its mesh id. */
    private static WiSeBeaconScanResult match(ArrayList<WiSeMeshBeacon> beacons, byte[] record, WiSeMeshDevice node,
                                              int beaconId, int rssi) {
        for (WiSeMeshBeacon beacon : beacons) {
            if (node != null ? beacon.getMeshId() == beaconId
                    : Arrays.equals(beacon.getUuid(), Arrays.copyOfRange(record, 9, 25))
                    && Arrays.equals(beacon.getMajor(), Arrays.copyOfRange(record, 25, 27))
                    && Arrays.equals(beacon.getMinor(), Arrays.copyOfRange(record, 27, 29))) {
                byte[] major = beacon.getMajor();
                byte[] minor = beacon.getMinor();
                return new WiSeBeaconScanResult(beacon.getMeshId(), beacon.getUuid(), (major[0] & 0xFF) << 8 | (major[1] & 0xFF),
                        (minor[0] & 0xFF) << 8 | (minor[1] & 0xFF), rssi, node == null ? SOURCE_PHONE : SOURCE_MESH, node);
            }
        }
        return null;
    }
}
