package com.jaldevex.cloud.heartbeat;

/**
 * The HeartbeatService WiSeCloudManager.createHeartbeatService returns; no caller uses a member of it.
 */
public class HeartbeatServiceImpl implements HeartbeatService {
}
