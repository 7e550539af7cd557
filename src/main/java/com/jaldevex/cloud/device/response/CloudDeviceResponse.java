package com.jaldevex.cloud.device.response;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.device.CloudDevice;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a device update or registration: each device as the cloud stored it, with its
 * pairing key and mesh id, per-item status, and the group links.
 */
public class CloudDeviceResponse extends ApiResponse {

    private ArrayList<CloudDevice> items = new ArrayList<>();

    public CloudDeviceResponse(JSONObject json) {
        super(json);
    }

    public ArrayList<CloudDevice> getDevices() {
        return items;
    }

    public void setItems(ArrayList<CloudDevice> items) {
        this.items = items;
    }
}
