package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeDevice;

/**
 * onOperationSuccess adds a newMesh int to the arguments of onDeviceUpdated.
 */
public interface DeviceOperationView extends BaseView {

    void onDeviceUpdated(WiSeDevice device, int operation);

    void onOperationSuccess(WiSeDevice device, int operation, int newMesh);

    void onDeviceWritten(WiSeDevice device, int operation);

    void onDeviceFailed(WiSeDevice device, int operation);

    void showProgress(String message);
}
