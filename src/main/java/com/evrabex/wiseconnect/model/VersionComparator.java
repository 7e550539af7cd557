package com.evrabex.wiseconnect.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Dotted version comparison, and the phone's BLE capability level that the SDK switches on:
 * -1 = no BLE, 1 = BLE without advertising (operations go over GATT connections),
 * 2 = LE advertising available (commands are advertised). Every mode getter returns this level.
 */
public class VersionComparator {

    /** Compares dotted versions part by part: negative, 0 or positive. A null version is lowest. */
    public static int compare(String version, String other) {
        if (version == null || other == null) {
            return version == null ? (other == null ? 0 : -1) : 1;
        }
        String[] a = version.trim().split("\\.");
        String[] b = other.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? part(a[i]) : 0;
            int y = i < b.length ? part(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static int compareVersions(String version, String other) {
        return compare(version, other);
    }

    /** Versions read from devices are dotted hex ("1.a.3"); every part is read as hex. */
    private static int part(String s) {
        try {
            return Integer.parseInt(s.trim(), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A usable AES key: 16 bytes. */
    public static boolean isValid(byte[] key) {
        return key != null && key.length == 16;
    }

    public static int compare(Context context) {
        if (context == null) {
            return -1;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT < 21 || !adapter.isMultipleAdvertisementSupported()) {
            return 1;
        }
        return 2;
    }

    public static int getBleMode(Context context) {
        return compare(context);
    }

    public static int getSupportMode(Context context) {
        return compare(context);
    }

    public static int getOsVersionType(Context context) {
        return compare(context);
    }

    public static int getConnectableMode(Context context) {
        return compare(context);
    }

    public static int getOperationMode(Context context) {
        return compare(context);
    }

    public static int getPhoneLevel(Context context) {
        return compare(context);
    }

    public static int getVersionState(Context context) {
        return compare(context);
    }

    public static int checkCompatibility(Context context) {
        return compare(context);
    }

    /** The app's version name, or null when it cannot be read. */
    public static String loadAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
