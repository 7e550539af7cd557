package com.jaldevex.cloud.cache;

/**
 * The CacheService WiSeCloudManager.createCacheService returns; no caller uses a member of it.
 */
public class CacheServiceImpl implements CacheService {
}
