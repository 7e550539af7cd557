package com.jaldevex.cloud.message.send;

import com.jaldevex.cloud.WiseRequest;

/**
 * Request of MessageService.sendMessage; MessageManager does not send it (it returns null), so it
 * carries nothing of its own.
 */
public class MessageSendRequest extends WiseRequest {
}
