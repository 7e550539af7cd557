package com.evrabex.wiseconnect.devices;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.callbacks.MeshOperationCallback;
import com.evrabex.wiseconnect.commissioning.CommissioningListener;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;

/**
 * A mesh bridge (type codes 13001-13999 other than 13002/13003).
 */
public class WiSeMeshBridge extends WiSeMeshDevice {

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
     * Reconfigures a stored bridge (mode 14, under its network key) with the given settings; the
     * callback hears the reconfigured device or the error.
     */
    public OperationResult updateConfiguration(Context context, WiSeDeviceConfigurationSettings settings, final MeshOperationCallback callback) {
        setDeviceConfigurationSettings(settings);
        getBridgeData().setMode(14);
        return pairWiSeDevice2(context, getMeshId(), true, getNetworkInfo().getNetworkKey(), new CommissioningListener() {
            @Override
            public void onCommissioned(WiSeScanResult scanResult, WiSeMeshDevice device) {
                callback.onSuccess(device);
            }

            @Override
            public void onCommissioningError(WiSeScanResult scanResult, AdvertiseError error) {
                callback.onError(WiSeMeshBridge.this, error);
            }

            @Override
            public void onRetryFailed(WiSeScanResult scanResult, AdvertiseError error) {
                callback.onError(WiSeMeshBridge.this, error);
            }
        });
    }
}
