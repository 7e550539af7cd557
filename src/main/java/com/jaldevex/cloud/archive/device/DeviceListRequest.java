package com.jaldevex.cloud.archive.device;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * The archived-device pull as SyncManager tells it apart; DeviceArchiveRequest, which
 * CloudDeviceManager sends, extends it so the pull releases id 120.
 */
public class DeviceListRequest extends ArchiveRequest {
}
