/*
 * Holds one page of the archived-schedule-link pull as ScheduleAssociationItem records and a total
 * count; after construction the list is empty and the count 0 until the setters run.
 */
package com.jaldevex.cloud.archive.schedule;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived-schedule-link pull: the records with a sequence number above the cursor.
 */
public class ScheduleAssociationArchiveResponse extends ApiResponse {

    private ArrayList<ScheduleAssociationItem> items = new ArrayList<>();
    private int totalCount;

    public void setItems(ArrayList<ScheduleAssociationItem> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this response's page.
     */
    public ArrayList<ScheduleAssociationItem> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ScheduleAssociationArchiveResponse(JSONObject json) {
        super(json);
    }

}
