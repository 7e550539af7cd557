package com.jaldevex.cloud.device.add;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.device.CloudDevice;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of new devices: each device with the cloud id it got, its per-item status
 * and its group links.
 */
public class DeviceAddResponse extends ApiResponse {

    private ArrayList<CloudDevice> items = new ArrayList<>();

    public DeviceAddResponse(JSONObject json) {
        super(json);
    }

    /**
     * The items of the reply, each with its per-item status.
     */
    public ArrayList<CloudDevice> getItems() {
        return items;
    }

    public void setItems(ArrayList<CloudDevice> items) {
        this.items = items;
    }
}
