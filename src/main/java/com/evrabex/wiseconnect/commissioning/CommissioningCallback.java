/*
 * Callback contract for commissioning events: a found device, a received configuration with or
 * without an extra byte array, a timestamp, and two deprecated error hooks.
 */
package com.evrabex.wiseconnect.commissioning;

import com.evrabex.wiseconnect.model.AdvertiseError;

public interface CommissioningCallback {

    void onDeviceFound(WiSeScanResult scanResult);

    void onConfigReceived(AdvertiseError error);

    void onConfigReceivedWithKey(AdvertiseError error, byte[] data);

    @Deprecated
    void onErrorCode(int code);

    @Deprecated
    void onErrorData(int code, byte[] error);

    void onTimestamp(long timestamp);
}
