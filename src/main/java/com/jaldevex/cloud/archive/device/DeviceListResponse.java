/*
 * Holds one page of the archived-device pull as CloudDevice records plus a total count; the
 * constructor sets neither, so both come from the setters.
 */
package com.jaldevex.cloud.archive.device;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.device.CloudDevice;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived-device pull: the records with a sequence number above the cursor.
 */
public class DeviceListResponse extends ApiResponse {

    private ArrayList<CloudDevice> items = new ArrayList<>();
    /**
     * Stays 0 until setTotalCount runs, so a zero here cannot tell an empty archive from a count
     * that was never set.
     */
    private int totalCount;

    public void setItems(ArrayList<CloudDevice> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<CloudDevice> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public DeviceListResponse(JSONObject json) {
        super(json);
    }

}
