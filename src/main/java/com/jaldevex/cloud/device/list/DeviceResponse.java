package com.jaldevex.cloud.device.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.device.CloudDevice;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the device pull.
 */
public class DeviceResponse extends ApiResponse {

    private ArrayList<CloudDevice> items = new ArrayList<>();
    private int totalCount;

    public DeviceResponse(JSONObject json) {
        super(json);
    }

    public ArrayList<CloudDevice> getItems() {
        return items;
    }

    public void setItems(ArrayList<CloudDevice> items) {
        this.items = items;
    }

    /**
     * The records left after the cursor, this page included; more than the page size means
     * another pull is due.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
