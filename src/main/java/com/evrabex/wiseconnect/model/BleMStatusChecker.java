/*
 * Answers Bluetooth questions from two sources: checkStatus reads the package feature and the
 * system BluetoothManager, while isBluetoothEnabled asks the default adapter whether it is on. The
 * context-taking checks combine or reuse checkStatus, and the remaining alias names delegate to
 * isBluetoothEnabled.
 */
package com.evrabex.wiseconnect.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Bluetooth checks. checkStatus gives 0 when the phone has BLE, 111 otherwise; whether Bluetooth
 * is switched on is asked separately (isBluetoothEnabled and its other names).
 */
public class BleMStatusChecker {

    public static int checkStatus(Context context) {
        // Without a context neither the feature nor the manager can be queried, so it is reported
        // as 111.
        if (context == null) {
            return 111;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return 111;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A phone may declare the feature and still expose no manager or adapter; both must be
        // present for 0.
        return manager != null && manager.getAdapter() != null ? 0 : 111;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothEnabled(Context context) {
        // checkStatus runs first and short-circuits, so a null context or a phone without BLE
        // gives false without the adapter being asked.
        return checkStatus(context) == 0 && isBluetoothEnabled();
    }

    public static boolean isAdapterEnabled() {
        return isBluetoothEnabled();
    }

    public static boolean isBleEnabled() {
        return isBluetoothEnabled();
    }

    public static boolean isBluetoothOn() {
        return isBluetoothEnabled();
    }

    public static boolean isReady() {
        return isBluetoothEnabled();
    }

    public static boolean isBleReady(Context context) {
        return isBluetoothEnabled(context);
    }

    public static boolean isBleSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothAvailable(Context context) {
        return checkStatus(context) == 0;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
