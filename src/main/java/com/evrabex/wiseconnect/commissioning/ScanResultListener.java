/*
 * Receives, per scan result, either a configuration outcome with its AdvertiseError or the list of
 * WiseMetadata nodes.
 */
package com.evrabex.wiseconnect.commissioning;

import com.evrabex.wiseconnect.WiseMetadata;
import com.evrabex.wiseconnect.model.AdvertiseError;

import java.util.List;

public interface ScanResultListener {

    void onConfigResult(WiSeScanResult scanResult, AdvertiseError error);

    void onNodesResult(WiSeScanResult scanResult, List<WiseMetadata> nodes);
}
