package com.evrabex.wiseconnect.model;

import android.content.Context;
import android.location.LocationManager;

/** BLE scanning needs location switched on: true when the GPS or network provider is enabled. */
public class LocationChecker {

    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
