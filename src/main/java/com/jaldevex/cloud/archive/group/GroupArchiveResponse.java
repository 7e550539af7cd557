/*
 * Holds one page of the archived-group pull as GroupCommand records with a total count, both
 * written only through the setters.
 */
package com.jaldevex.cloud.archive.group;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.group.GroupCommand;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived-group pull: the records with a sequence number above the cursor.
 */
public class GroupArchiveResponse extends ApiResponse {

    /**
     * Initialized empty so callers can iterate the page without a null check, unless
     * setItems(null) is called.
     */
    private ArrayList<GroupCommand> items = new ArrayList<>();
    private int totalCount;

    public void setItems(ArrayList<GroupCommand> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<GroupCommand> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public GroupArchiveResponse(JSONObject json) {
        super(json);
    }

}
