/*
 * Wraps the reply JSON through ApiResponse and holds two result lists, one for each endpoint
 * version. The list that a reply does not fill stays empty.
 */
package com.jaldevex.cloud.message.get;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.message.MessageDetailRequest;
import com.jaldevex.cloud.message.MessageItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply of MessageManager.getMessage: the message items of message/2, or the message details of
 * message/1.
 */
public class GetMessageResponse extends ApiResponse {
    /**
     * Both lists start empty, so a caller can iterate over either one without a null check, unless
     * a setter was given null.
     */
    private ArrayList<MessageItem> messageItems = new ArrayList<>();
    private ArrayList<MessageDetailRequest> messageDetails = new ArrayList<>();

    public GetMessageResponse(JSONObject json) {
        super(json);
    }

    /**
     * Each setter keeps the caller's list by reference, so later edits to that list show through
     * the matching getter.
     */
    public void setMessageItems(ArrayList<MessageItem> messageItems) {
        this.messageItems = messageItems;
    }

    public ArrayList<MessageItem> getMessageItems() {
        return messageItems;
    }

    public void setMessageDetails(ArrayList<MessageDetailRequest> messageDetails) {
        this.messageDetails = messageDetails;
    }

    public ArrayList<MessageDetailRequest> getMessageDetails() {
        return messageDetails;
    }
}
