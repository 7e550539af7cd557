package com.jaldevex.cloud.advert;

/**
 * The AdService WiSeCloudManager.createAdService returns; no caller uses a member of it.
 */
public class AdServiceImpl implements AdService {
}
