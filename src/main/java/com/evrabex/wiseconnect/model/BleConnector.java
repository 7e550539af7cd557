/*
 * Opens a GATT connection without auto-connect and forces the LE transport where the platform
 * allows it.
 */
package com.evrabex.wiseconnect.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

/** Opens a GATT connection to a device over LE. */
public class BleConnector {

    public static BluetoothGatt connect(Context context, BluetoothDevice device, BluetoothGattCallback callback) {
        // API 23 added the transport argument; below it the system picks the transport itself.
        if (Build.VERSION.SDK_INT >= 23) {
            return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        }
        return device.connectGatt(context, false, callback);
    }
}
