package com.jaldevex.cloud.group.edit;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.group.GroupCommand;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of edited groups, with each group's per-item status.
 */
public class GroupEditResponse extends ApiResponse {

    private ArrayList<GroupCommand> items = new ArrayList<>();

    public GroupEditResponse(JSONObject json) {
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
