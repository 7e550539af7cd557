package com.evrabex.wiseconnect.callbacks;

import android.bluetooth.BluetoothGatt;

/** Events of the store-and-push OTA service, handed to the OTA handler that started it. */
public interface StorePushListener {

    void onStatusReceived(byte[] statusResponse);

    void onDeviceDisconnected();

    void onGattClosed(BluetoothGatt gatt);

    void onGattConnected(BluetoothGatt gatt);
}
