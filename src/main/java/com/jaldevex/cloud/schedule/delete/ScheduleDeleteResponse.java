package com.jaldevex.cloud.schedule.delete;

import com.jaldevex.cloud.ApiResponse;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of deleted schedules: each item as stored, with its per-item status (1 = OK).
 */
public class ScheduleDeleteResponse extends ApiResponse {

    private ArrayList<ScheduleDeleteItem> items = new ArrayList<>();

    public void setItems(ArrayList<ScheduleDeleteItem> items) {
        this.items = items;
    }

    public ArrayList<ScheduleDeleteItem> getItems() {
        return items;
    }

    public ScheduleDeleteResponse(JSONObject json) {
        super(json);
    }

}
