package com.jaldevex.cloud.group.delete;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.DeletedIdItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of deleted groups: the removed ids with their per-item status.
 */
public class GroupDeleteResponse extends ApiResponse {

    private ArrayList<DeletedIdItem> items = new ArrayList<>();

    public GroupDeleteResponse(JSONObject json) {
        super(json);
    }

    /**
     * The items of the reply, each with its per-item status.
     */
    public ArrayList<DeletedIdItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<DeletedIdItem> items) {
        this.items = items;
    }
}
