package com.jaldevex.cloud.zone.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.group.GroupItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the scene pull; each scene lists its devices.
 */
public class GroupItemResponse extends ApiResponse {

    private ArrayList<GroupItem> items = new ArrayList<>();
    private int totalCount;

    public GroupItemResponse(JSONObject json) {
        super(json);
    }

    public ArrayList<GroupItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GroupItem> items) {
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
