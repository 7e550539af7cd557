package com.jaldevex.cloud.message.delete;

import com.jaldevex.cloud.WiseRequest;
import java.util.ArrayList;

/**
 * Messages to delete: their ids go, comma-joined, as msgIdArray to message/2, or to message/1 when
 * version is MessageManager.TYPE_ONE.
 */
public class MessageDeleteRequest extends WiseRequest {
    private ArrayList<Integer> messageIds = new ArrayList<>();
    private int version;

    public void setMessageIds(ArrayList<Integer> messageIds) {
        this.messageIds = messageIds;
    }

    public ArrayList<Integer> getMessageIds() {
        return messageIds;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
