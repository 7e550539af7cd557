package com.evrabex.wiseconnect.ble;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.callbacks.OtaUpdateCallback;

import java.io.File;

/**
 * Base of the OTA entry points: holds the context and runs a BLE firmware update through
 * OtaUpdateHandler, with the device's pairing key as the OTA device key.
 */
public abstract class BleHelper {

    protected Context context;

    public BleHelper(Context context) {
        this.context = context;
    }

    protected int startBleUpdate(File file, WiSeMeshDevice meshDevice, OtaUpdateCallback callback) {
        OtaUpdateHandler handler = new OtaUpdateHandler(context);
        return handler.startUpdate(file, meshDevice, callback, meshDevice.getPairingKey());
    }
}
