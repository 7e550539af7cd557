package com.jaldevex.cloud.messaging;

/**
 * Service handed out by WiSeCloudManager.createMessageService; no caller uses a member of it yet.
 */
public interface MessagingService {
}
