package com.jaldevex.cloud.message.list;

import com.jaldevex.cloud.WiseRequest;

/**
 * Request of MessageService.getMessageList; MessageManager does not send it (it returns null), so
 * it carries nothing of its own.
 */
public class MessageListRequest extends WiseRequest {
}
