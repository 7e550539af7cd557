/*
 * Holds one page of pulled schedule links plus the total count the server reports; items starts as
 * an empty list, so a reply with no records still gives callers a non-null list unless setItems is
 * passed null.
 */
package com.jaldevex.cloud.schedule.association.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the schedule-link pull: the records with a sequence number above the cursor.
 */
public class ScheduleAssociationResponse extends ApiResponse {

    private ArrayList<ScheduleAssociationItem> items = new ArrayList<>();
    /**
     * Stays 0 until setTotalCount is called.
     */
    private int totalCount;

    public void setItems(ArrayList<ScheduleAssociationItem> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<ScheduleAssociationItem> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ScheduleAssociationResponse(JSONObject json) {
        super(json);
    }

}
