package com.jaldevex.cloud.device.delete;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.DeletedIdItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of deleted devices: the removed ids with their per-item status.
 */
public class DeviceDeleteResponse extends ApiResponse {

    private ArrayList<DeletedIdItem> items = new ArrayList<>();

    public DeviceDeleteResponse(JSONObject json) {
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
