/*
 * Provides the shared subscriber list read by ThermometerScanManager, plus a constructor for
 * individual entries that carry an arbitrary typed object.
 */
package com.evrabex.wiseconnect.scan.thermometer;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;

public class ThermometerScanSubscriber<T> extends ScanSubscriber<T> {
    static ThermometerScanSubscriber instance;
    final String TAG = "WiSe SDK : ThermometerScanSubscriber";

    private ThermometerScanSubscriber(Context context) {
        super(context);
    }

    public static ThermometerScanSubscriber getInstance(Context context) {

        // Each call replaces the static context with the argument, while the service intent is
        // built only once, from the first context given.
        ThermometerScanSubscriber.context = context;
        if (ThermometerScanSubscriber.serviceIntent == null) {
            ThermometerScanSubscriber.serviceIntent = new Intent(ThermometerScanSubscriber.context, WiSeBleScannerService.class);
        }
        if (instance == null) {
            instance = new ThermometerScanSubscriber(context);
        }
        return instance;
    }

    /**
     * Passes a null mesh device and 0 to the base constructor, with the given T value as the last
     * argument.
     */
    public ThermometerScanSubscriber(Context context2, long timeStamp, T wiSeMeshDevice) {
        super(context2, timeStamp, (WiSeMeshDevice) null, 0, wiSeMeshDevice);
    }


}
