package com.jaldevex.cloud.sensor.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.sensor.model.SensorItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the sensor-link pull: the records with a sequence number above the cursor.
 */
public class SensorResponse extends ApiResponse {

    private ArrayList<SensorItem> items = new ArrayList<>();
    private int totalCount;

    public void setItems(ArrayList<SensorItem> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<SensorItem> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public SensorResponse(JSONObject json) {
        super(json);
    }

}
