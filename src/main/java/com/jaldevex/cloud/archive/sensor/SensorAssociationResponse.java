/*
 * Holds one page of the archived-sensor-link pull as this package's SensorAssociationItem, the
 * subclass that adds the sequence-number cursor, plus a total count.
 */
package com.jaldevex.cloud.archive.sensor;

import com.jaldevex.cloud.ApiResponse;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived-sensor-link pull: the records with a sequence number above the cursor.
 */
public class SensorAssociationResponse extends ApiResponse {

    /**
     * Starts empty, so a response whose setItems was never called reads as an empty page.
     */
    private ArrayList<SensorAssociationItem> items = new ArrayList<>();
    private int totalCount;

    public void setItems(ArrayList<SensorAssociationItem> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<SensorAssociationItem> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public SensorAssociationResponse(JSONObject json) {
        super(json);
    }

}
