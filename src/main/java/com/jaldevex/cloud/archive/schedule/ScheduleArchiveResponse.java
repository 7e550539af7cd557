/*
 * Holds one page of the archived-schedule pull as ScheduleItem records with a total count; the
 * constructor leaves both at their defaults, an empty list and 0.
 */
package com.jaldevex.cloud.archive.schedule;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.schedule.ScheduleItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived-schedule pull: the records with a sequence number above the cursor.
 */
public class ScheduleArchiveResponse extends ApiResponse {

    private ArrayList<ScheduleItem> items = new ArrayList<>();
    private int totalCount;

    /**
     * Replaces the whole list reference rather than appending, so each call discards the page held
     * before.
     */
    public void setItems(ArrayList<ScheduleItem> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<ScheduleItem> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ScheduleArchiveResponse(JSONObject json) {
        super(json);
    }

}
