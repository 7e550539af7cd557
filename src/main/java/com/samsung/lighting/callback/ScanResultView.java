/*
 * Extends BaseView with commissioning scan callbacks: scan results, behaviour settings for one
 * result, a paired or shown WiSeMeshDevice, progress as a value and a duration, a coded failure,
 * and showing or dismissing progress.
 */
package com.samsung.lighting.callback;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;

import java.util.ArrayList;

public interface ScanResultView extends BaseView {

    void onScanResults(ArrayList<WiSeScanResult> scanResults);

    void showBehaviourSettings(WiSeScanResult sResult);

    void onDevicePaired(WiSeMeshDevice device);

    void showDevice(WiSeMeshDevice device);

    void updateProgress(int progress, int duration);

    void showFailure(int errorCode, String message);

    void showProgress(String message);

    void dismissProgress();
}
