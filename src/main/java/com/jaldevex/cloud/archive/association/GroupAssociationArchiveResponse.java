package com.jaldevex.cloud.archive.association;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.device.group.CloudDeviceGroup;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived device-group link pull: the records with a sequence number above the cursor.
 */
public class GroupAssociationArchiveResponse extends ApiResponse {

    private ArrayList<CloudDeviceGroup> items = new ArrayList<>();
    private int totalCount;

    public void setItems(ArrayList<CloudDeviceGroup> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<CloudDeviceGroup> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public GroupAssociationArchiveResponse(JSONObject json) {
        super(json);
    }

}
