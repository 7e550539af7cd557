/*
 * Holds one page of the archived-organization pull as CloudModel records plus a total count; both
 * are set after construction through the setters.
 */
package com.jaldevex.cloud.archive.organization;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudModel;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived-organization pull: the records with a sequence number above the cursor.
 */
public class OrganizationArchiveResponse extends ApiResponse {

    private ArrayList<CloudModel> items = new ArrayList<>();
    private int totalCount;

    public void setItems(ArrayList<CloudModel> items) {
        this.items = items;
    }

    /**
     * Sets the count independently of items; nothing in this class keeps it equal to items.size().
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<CloudModel> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public OrganizationArchiveResponse(JSONObject json) {
        super(json);
    }

}
