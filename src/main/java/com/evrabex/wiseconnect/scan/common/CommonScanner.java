package com.evrabex.wiseconnect.scan.common;

import com.evrabex.wiseconnect.scan.beacon.BeaconScanner;
import com.evrabex.wiseconnect.scan.mesh.MeshScanner;

/**
 * The SDK's beacon scans, under both listener styles the app uses.
 */
public interface CommonScanner extends MeshScanner, BeaconScanner {
}
