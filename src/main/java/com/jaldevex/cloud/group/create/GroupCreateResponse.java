package com.jaldevex.cloud.group.create;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.group.GroupCommand;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of new groups: each group with the cloud id it got and its per-item status.
 */
public class GroupCreateResponse extends ApiResponse {

    private ArrayList<GroupCommand> items = new ArrayList<>();

    public GroupCreateResponse(JSONObject json) {
        super(json);
    }

    /**
     * The items of the reply, each with its per-item status.
     */
    public ArrayList<GroupCommand> getItems() {
        return items;
    }

    public void setItems(ArrayList<GroupCommand> items) {
        this.items = items;
    }
}
