package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.callbacks.MeshOperationCallback;
import com.evrabex.wiseconnect.commissioning.CommissioningListener;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.DeviceScanner;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;

import java.util.Arrays;
import java.util.List;

/**
 * A mesh bridge (type codes 13001-13999 other than 13002/13003).
 */
public class WiSeMeshBridge extends WiSeMeshDevice {

    /** How long a reconfiguration looks for the power-cycled bridge. */
    static final long FIND_TIMEOUT_MS = 20000;

    private Context diagnosticsContext;
    private DeviceOperationCallback diagnosticsCallback;

    public WiSeMeshBridge() {
    }

    /**
     * Reads the bridge's status record (its error codes) with the default advanced scan.
     */
    public OperationResult requestStatus(Context context, AdvancedOperationCallback callback) {
        return startAdvancedScanDefault(context, callback);
    }

    /**
     * Diagnostics run with the bridge's listener on (95); the result code, 0 when started.
     */
    public int startDiagnostics(Context context, DeviceOperationCallback callback) {
        diagnosticsContext = context;
        diagnosticsCallback = callback;
        return performBleOperation(context, callback).getCode();
    }

    /**
     * Turns the listener off again (96); nothing when diagnostics were never started.
     */
    public void stopDiagnostics() {
        if (diagnosticsContext != null) {
            performOpcode96(diagnosticsContext, diagnosticsCallback);
        }
    }

    /**
     * Reconfigures a stored bridge (mode 14, under its network key) with the given settings and
     * the Wi-Fi of its bridge data. The bridge takes a reconfiguration only after a power cycle:
     * it is looked for by its uuid in the commissioning adverts (state 0 or 1, uuid at record bytes
     * 9-24, as OtaUpdateHandler reads them) for FIND_TIMEOUT_MS, connected to, and configured over
     * that link. The callback hears, on the main thread, the reconfigured device or the error (903
     * when the bridge was not found in time). Code 0: the search started.
     */
    public OperationResult updateConfiguration(final Context context, WiSeDeviceConfigurationSettings settings, final MeshOperationCallback callback) {
        setDeviceConfigurationSettings(settings);
        getBridgeData().setMode(14);
        final Handler main = new Handler(Looper.getMainLooper());
        final CommissioningListener listener = new CommissioningListener() {
            @Override
            public void onScanned(WiSeScanResult scanResult) {
                pairWiSeDevice(context, getMeshId(), true, getNetworkInfo().getNetworkKey(), this);
            }

            @Override
            public void onCommissioned(WiSeScanResult scanResult, final WiSeMeshDevice device) {
                main.post(() -> callback.onSuccess(device));
            }

            @Override
            public void onError(WiSeScanResult scanResult, final AdvertiseError error) {
                main.post(() -> callback.onError(WiSeMeshBridge.this, error));
            }

            @Override
            public void onConnectionFailed(WiSeScanResult scanResult, AdvertiseError error) {
                onError(scanResult, error);
            }
        };
        final DeviceScanner scanner = new DeviceScanner(context);
        scanner.setScanTimeout(FIND_TIMEOUT_MS);
        int code = scanner.startScan(new DeviceScanner.ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device, boolean filtered, int rssi, byte[] record) {
                if (record.length > 24 && (record[5] & 0xFF) == 0x01 && (record[6] & 0xFF) == 0x97
                        && (record[7] == 0 || record[7] == 1)
                        && ByteUtils.toHex(Arrays.copyOfRange(record, 9, 25)).equalsIgnoreCase(getUuid())) {
                    scanner.stopScan(this);
                    setBluetoothDevice(device);
                    OperationResult result = connectToDevice(context, listener);
                    if (result.getCode() != 0) {
                        listener.onError(WiSeMeshBridge.this, result.getError());
                    }
                }
            }

            @Override
            public void onScanTimeout(long callBackSetTime) {
                listener.onError(WiSeMeshBridge.this,
                        new AdvertiseError(903, "Unable to connect to device. Please power cycle the bridge."));
            }

            @Override
            public void onNormalScanFinished(long normalScanDuration) {
            }

            @Override
            public void onScanFailed(int errorCode) {
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
            }
        });
        return new OperationResult(code, code == 0 ? "Looking for the bridge." : "Please enable Bluetooth, and retry performed operation.");
    }
}
