package com.samsung.lighting.callback;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;

import java.util.ArrayList;

/**
 * Also inherits showMessage, showError and finishView from BaseView.
 */
public interface ScanResultView extends BaseView {

    void onDeviceAdded(WiSeMeshDevice device);

    void onScanResult(WiSeScanResult device);

    /**
     * Pairing and commissioning results share one shape: scan result, status flag, key bytes and
     * reason code.
     */
    void onPairingResult(WiSeScanResult sResult, boolean status, byte[] key, int reason);

    void showScanResults(ArrayList<WiSeScanResult> scanResults);

    void onDeviceSelected(WiSeScanResult sResult);

    void onCommissionResult(WiSeScanResult sResult, boolean status, byte[] key, int reason);

    void updateProgress(int i, int totalPercentage);

    void showStatus(int status, String message);
}
