package com.jaldevex.cloud.heartbeat;

/**
 * Service handed out by WiSeCloudManager.createHeartbeatService; no caller uses a member of it yet.
 */
public interface HeartbeatService {
}
