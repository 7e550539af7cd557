package com.jaldevex.cloud.key;

/**
 * Service handed out by WiSeCloudManager.createKeyService; no caller uses a member of it yet.
 */
public interface KeyService {
}
