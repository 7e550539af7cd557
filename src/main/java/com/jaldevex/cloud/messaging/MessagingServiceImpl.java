package com.jaldevex.cloud.messaging;

/**
 * The MessagingService WiSeCloudManager.createMessageService returns; no caller uses a member of it.
 */
public class MessagingServiceImpl implements MessagingService {
}
