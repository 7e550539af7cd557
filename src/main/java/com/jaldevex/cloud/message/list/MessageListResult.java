/*
 * Wraps the reply JSON through ApiResponse and collects the messages one at a time via addMessage,
 * alongside a count that is set separately.
 */
package com.jaldevex.cloud.message.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.message.get.MessageDetail;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply of MessageManager.getMessageEx: messageCount and the messages read.
 */
public class MessageListResult extends ApiResponse {
    /**
     * Set independently of the list, so it need not equal getMessages().size(); a count of 40 with
     * 20 messages added is allowed.
     */
    private int messageCount;
    private ArrayList<MessageDetail> messages = new ArrayList<>();

    public MessageListResult(JSONObject json) {
        super(json);
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    /**
     * Appends to the end with no duplicate check, so adding the same detail twice stores it twice.
     */
    public void addMessage(MessageDetail item) {
        messages.add(item);
    }

    /**
     * Returns the live list, not a copy, so edits made by a caller change this result.
     */
    public ArrayList<MessageDetail> getMessages() {
        return messages;
    }
}
