package com.jaldevex.cloud.schedule.association.api;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of schedule links: each item as stored, with its per-item status (1 = OK).
 */
public class ScheduleAssociationResponse extends ApiResponse {

    private ArrayList<ScheduleAssociationItem> items = new ArrayList<>();

    public void setItems(ArrayList<ScheduleAssociationItem> items) {
        this.items = items;
    }

    public ArrayList<ScheduleAssociationItem> getItems() {
        return items;
    }

    public ScheduleAssociationResponse(JSONObject json) {
        super(json);
    }

}
