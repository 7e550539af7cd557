package com.jaldevex.cloud.archive.location;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.group.GroupItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived-scene pull: the records with a sequence number above the cursor.
 */
public class GroupListResponse extends ApiResponse {

    private ArrayList<GroupItem> items = new ArrayList<>();
    private int totalCount;

    public void setItems(ArrayList<GroupItem> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<GroupItem> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public GroupListResponse(JSONObject json) {
        super(json);
    }

}
