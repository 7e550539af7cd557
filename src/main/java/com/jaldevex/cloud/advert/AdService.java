package com.jaldevex.cloud.advert;

/**
 * Service handed out by WiSeCloudManager.createAdService; no caller uses a member of it yet.
 */
public interface AdService {
}
