/*
 * Response exposing an item list that starts empty and can be swapped through setItems, on top of
 * ApiResponse's handling of the JSON.
 */
package com.jaldevex.cloud.api.items;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemResponse extends ApiResponse {


    ArrayList<CloudRecord> items = new ArrayList<>();


    public ItemResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Stores the given reference, so a null argument makes getItems return null.
     */
    public void setItems(ArrayList<CloudRecord> items) {
        this.items = items;
    }


    public ArrayList<CloudRecord> getItems() {
        return items;
    }


}
