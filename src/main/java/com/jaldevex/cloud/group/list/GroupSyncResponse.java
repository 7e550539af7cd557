package com.jaldevex.cloud.group.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.group.GroupCommand;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the group pull.
 */
public class GroupSyncResponse extends ApiResponse {

    private ArrayList<GroupCommand> items = new ArrayList<>();
    private int totalCount;

    public GroupSyncResponse(JSONObject json) {
        super(json);
    }

    public ArrayList<GroupCommand> getItems() {
        return items;
    }

    public void setItems(ArrayList<GroupCommand> items) {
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
