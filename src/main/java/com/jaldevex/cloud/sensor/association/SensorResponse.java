package com.jaldevex.cloud.sensor.association;

import com.jaldevex.cloud.ApiResponse;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of sensor links: each item as stored, with its per-item status (1 = OK).
 */
public class SensorResponse extends ApiResponse {

    private ArrayList<SensorItem> items = new ArrayList<>();

    public void setItems(ArrayList<SensorItem> items) {
        this.items = items;
    }

    public ArrayList<SensorItem> getItems() {
        return items;
    }

    public SensorResponse(JSONObject json) {
        super(json);
    }

}
