package com.evrabex.wiseconnect.devices;

/**
 * What WiseConnect.getDevices hands out; implemented by DeviceOperationHandler.
 */
public interface DeviceApi extends DeviceManager {
}
