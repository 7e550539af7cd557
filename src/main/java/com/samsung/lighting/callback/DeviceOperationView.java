package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeDevice;

/**
 * onOperationResultPair adds a newMesh int to the arguments of onOperationResult.
 */
public interface DeviceOperationView extends BaseView {

    void onOperationStarted(WiSeDevice device, int operation);

    void onOperationResult(WiSeDevice device, int operation);

    void onOperationResultPair(WiSeDevice device, int operation, int newMesh);

    void onOperationFailed(WiSeDevice device, int operation);
}
