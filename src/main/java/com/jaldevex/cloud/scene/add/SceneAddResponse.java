package com.jaldevex.cloud.scene.add;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.group.GroupItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of new scenes: each scene with the cloud id it got and its per-item status.
 */
public class SceneAddResponse extends ApiResponse {

    private ArrayList<GroupItem> items = new ArrayList<>();

    public SceneAddResponse(JSONObject json) {
        super(json);
    }

    /**
     * The items of the reply, each with its per-item status.
     */
    public ArrayList<GroupItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GroupItem> items) {
        this.items = items;
    }
}
