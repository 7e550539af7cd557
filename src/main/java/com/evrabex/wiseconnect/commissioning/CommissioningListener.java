package com.evrabex.wiseconnect.commissioning;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Events of one connect, pair, bridge-setup or test run (WiSeScanResult, WiSeSecuredPairingService).
 * Every method has an empty default, so a listener overrides only the events it needs. The SDK
 * reports through the event names in the second block; each of those hands the event on to the
 * listener names the app implements (onConnected, onPaired, onCommissioned, onPairingFailed ...).
 */
public interface CommissioningListener {

    default void onStarted(WiSeScanResult scanResult) {
    }

    /** The device was found and the link is up (bridge setup). */
    default void onScanned(WiSeScanResult scanResult) {
    }

    /** The link is up and the device's name and model were read. */
    default void onConnected(WiSeScanResult scanResult) {
    }

    default void onConnectionFailed(WiSeScanResult scanResult, AdvertiseError error) {
    }

    default void onProgress(WiSeScanResult scanResult, int state) {
    }

    default void onPairingProgress(WiSeScanResult scanResult, int percentage) {
    }

    default void onPairingStatus(WiSeScanResult scanResult, int value, byte[] data) {
    }

    default void onData(WiSeScanResult scanResult, int pipeId, byte[] data) {
    }

    default void onWarning(WiSeScanResult scanResult, AdvertiseError warning) {
    }

    /** Pairing finished; device is the new mesh device. */
    default void onPaired(WiSeScanResult scanResult, WiSeMeshDevice device) {
    }

    /** Bridge setup finished; device is the configured bridge. */
    default void onCommissioned(WiSeScanResult scanResult, WiSeMeshDevice device) {
    }

    default void onDeviceCommissioned(WiSeScanResult scanResult, WiSeMeshDevice device) {
    }

    default void onDeviceReady(WiSeScanResult scanResult, WiSeMeshDevice device) {
    }

    default void onPairingFailed(WiSeScanResult scanResult, AdvertiseError error) {
    }

    default void onFailed(WiSeScanResult scanResult, AdvertiseError error) {
    }

    default void onRetryFailed(WiSeScanResult scanResult, AdvertiseError error) {
    }

    default void onTestSuccess(WiSeScanResult scanResult) {
    }

    default void onTestFailed(WiSeScanResult scanResult, AdvertiseError error) {
    }

    // Events as the SDK reports them.

    default void onPaired(WiSeScanResult scanResult) {
        onConnected(scanResult);
        onScanned(scanResult);
    }

    default void onDevicePaired(WiSeScanResult scanResult, WiSeMeshDevice device) {
        onPaired(scanResult, device);
        onCommissioned(scanResult, device);
    }

    /** A plain (vendor) device needs no GATT pairing; it is handed over at once. */
    default void onCommissioningStarted(WiSeScanResult scanResult, WiSeMeshDevice device) {
        onPaired(scanResult, device);
    }

    default void onChildDevice(WiSeScanResult scanResult, WiSeMeshDevice device) {
        onDeviceReady(scanResult, device);
    }

    default void onSettings(WiSeScanResult scanResult, int version, WiSeDeviceConfigurationSettings settings) {
    }

    default void onError(WiSeScanResult scanResult, AdvertiseError error) {
        onPairingFailed(scanResult, error);
        onFailed(scanResult, error);
    }

    default void onCommissioningError(WiSeScanResult scanResult, AdvertiseError error) {
        onError(scanResult, error);
    }

    default void onComplete(WiSeScanResult scanResult) {
        onTestSuccess(scanResult);
    }

    default void onTestError(WiSeScanResult scanResult, AdvertiseError error) {
        onTestFailed(scanResult, error);
    }
}
