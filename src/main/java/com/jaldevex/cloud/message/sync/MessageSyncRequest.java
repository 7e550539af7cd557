package com.jaldevex.cloud.message.sync;

import com.jaldevex.cloud.WiseRequest;

/**
 * Request of MessageService.syncMessages; MessageManager does not send it (it returns null), so it
 * carries nothing of its own.
 */
public class MessageSyncRequest extends WiseRequest {
}
