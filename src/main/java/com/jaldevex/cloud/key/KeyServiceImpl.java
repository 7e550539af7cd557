package com.jaldevex.cloud.key;

/**
 * The KeyService WiSeCloudManager.createKeyService returns; no caller uses a member of it.
 */
public class KeyServiceImpl implements KeyService {
}
