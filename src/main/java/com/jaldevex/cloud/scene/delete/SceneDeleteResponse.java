package com.jaldevex.cloud.scene.delete;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.DeletedIdItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of deleted scenes: the removed ids with their per-item status.
 */
public class SceneDeleteResponse extends ApiResponse {

    private ArrayList<DeletedIdItem> items = new ArrayList<>();

    public SceneDeleteResponse(JSONObject json) {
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
