package com.jaldevex.cloud.scene.edit;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.group.GroupItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of edited scenes, with each scene's per-item status.
 */
public class SceneEditResponse extends ApiResponse {

    private ArrayList<GroupItem> items = new ArrayList<>();

    public SceneEditResponse(JSONObject json) {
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
