package com.jaldevex.cloud.message.get;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudError;

/**
 * Result of MessageManager.getMessage: the message items (message/2) or the message details
 * (message/1) in the GetMessageResponse, or the error.
 */
public interface MessageCallback {

    void onMessagesReceived(WiseRequest request, GetMessageResponse response);

    void onMessageDetailsReceived(WiseRequest request, GetMessageResponse response);

    void onError(WiseRequest request, CloudError error);
}
