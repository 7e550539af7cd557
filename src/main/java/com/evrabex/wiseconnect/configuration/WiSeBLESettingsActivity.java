package com.evrabex.wiseconnect.configuration;

import com.evrabex.wiseconnect.ble.WiSeSecuredPairingService;

/**
 * BLE settings of the SDK. clearSettings forgets the state a pairing left behind: the name,
 * model and firmware version read from the last device and the uuid it was reached under.
 */
public class WiSeBLESettingsActivity {

    public static void clearSettings() {
        WiSeSecuredPairingService.productName = null;
        WiSeSecuredPairingService.modelName = null;
        WiSeSecuredPairingService.firmwareVersion = null;
        WiSeSecuredPairingService.lastUuid = null;
    }
}
