/*
 * Extends BaseView with per-device callbacks: added, removed, updated, online and error events
 * carry only the WiSeDevice, while action, state, settings and level results also pass an int
 * code, the level one with raw bytes.
 */
package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeDevice;

public interface DeviceActionView extends BaseView {

    void onDeviceAdded(WiSeDevice device);

    void onDeviceRemoved(WiSeDevice device);

    void onDeviceUpdated(WiSeDevice device);

    void onDeviceOnline(WiSeDevice device);

    void onDeviceAction(WiSeDevice device);

    void onActionResult(WiSeDevice device, int errorCode);

    void onDeviceStateChanged(WiSeDevice device, int errorCode);

    void onSettingsResult(WiSeDevice device, int error);

    void onDeviceError(WiSeDevice device);

    void onLevelReceived(WiSeDevice device, byte[] data, int error);

}
