package com.jaldevex.cloud.cache;

/**
 * Service handed out by WiSeCloudManager.createCacheService; no caller uses a member of it yet.
 */
public interface CacheService {
}
