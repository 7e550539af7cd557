package com.jaldevex.cloud.schedule.add;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.schedule.ScheduleItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of schedules: each item as stored, with its per-item status (1 = OK).
 */
public class ScheduleAddResponse extends ApiResponse {

    private ArrayList<ScheduleItem> items = new ArrayList<>();

    public void setItems(ArrayList<ScheduleItem> items) {
        this.items = items;
    }

    public ArrayList<ScheduleItem> getItems() {
        return items;
    }

    public ScheduleAddResponse(JSONObject json) {
        super(json);
    }

}
