/*
 * Response holding a list of detail entries alongside whatever ApiResponse builds from the JSON
 * object.
 */
package com.jaldevex.cloud.api.details;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailResponse extends ApiResponse {

    /**
     * Starts as an empty list, but setEntries can replace it with null.
     */
    ArrayList<CloudRecord> entries = new ArrayList<>();


    public DetailResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void setEntries(ArrayList<CloudRecord> entries) {
        this.entries = entries;
    }

    public ArrayList<CloudRecord> getEntries() {
        return entries;
    }


}
