package com.jaldevex.cloud.archive.device;

/**
 * The archived-device pull as SyncManager tells it apart.
 */
public class DeviceListRequest extends DeviceArchiveRequest {
}
