package com.evrabex.wiseconnect.model;

import android.bluetooth.BluetoothGatt;

/** The GATT connection the connected (non-advertising) operations reuse; null when none is open. */
public class ConnectionHolder {

    static BluetoothGatt connection;

    public static BluetoothGatt getConnection() {
        return connection;
    }
}
