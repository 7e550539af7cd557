package com.jaldevex.cloud.message;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.message.list.MessageListRequest;
import com.jaldevex.cloud.message.get.GetMessageRequest;
import com.jaldevex.cloud.message.get.MessageCallback;
import com.jaldevex.cloud.message.sync.MessageSyncRequest;
import com.jaldevex.cloud.message.send.MessageSendRequest;
import com.jaldevex.cloud.message.delete.MessageDeleteRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Message operations against the cloud server.
 */

public interface MessageService {

    /**
     * Gets a list of messages.
     *
     * @param request  - The collection of values that are specific to this request to be sent to server.
     * @param callback - Receives the response of this API.
     * @return The result of the call.
     */
    ApiResult getMessageList(MessageListRequest request, ResponseCallback callback);

    /**
     * Gets messages and reports them to a ResponseCallback.
     *
     * @param request  - The collection of values that are specific to this request to be sent to server.
     * @param callback - Receives the response of this API.
     * @return The result of the call.
     * @throws IllegalArgumentException - When the callback is null.
     * @throws NullPointerException     - When the request is null.
     */
    ApiResult getMessageEx(GetMessageRequest request, ResponseCallback callback) throws IllegalArgumentException, NullPointerException;

    /**
     * Gets messages and reports them to the specified MessageCallback.
     *
     * @param mRequest  - The collection of values that are specific to this request to be sent to server.
     * @param mCallback - listener
     * @return The result of the call.
     * @throws IllegalArgumentException - When the callback is null.
     * @throws NullPointerException     - When the request is null.
     */
    ApiResult getMessage(GetMessageRequest mRequest, MessageCallback mCallback) throws IllegalArgumentException,
            NullPointerException;


    /**
     * Syncs messages.
     *
     * @param request  - The collection of values that are specific to this request to be sent to server.
     * @param callback - Receives the response of this API.
     * @return The result of the call.
     */
    ApiResult syncMessages(MessageSyncRequest request, ResponseCallback callback);


    /**
     * Sends a message.
     *
     * @param request  - The collection of values that are specific to this request to be sent to server.
     * @param callback - Receives the response of this API.
     * @return The result of the call.
     */
    ApiResult sendMessage(MessageSendRequest request, ResponseCallback callback);


    /**
     * Deletes a list of messages.
     *
     * @param request  - The collection of values that are specific to this request to be sent to server.
     * @param callback - Receives the response of this API.
     * @return The result of the call.
     */
    ApiResult deleteMessages(MessageDeleteRequest request, ResponseCallback callback);
}
