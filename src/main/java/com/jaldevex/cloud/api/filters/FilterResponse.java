/*
 * Response carrying a list of filter records and an int level, both filled through setters after
 * ApiResponse receives the JSON object.
 */
package com.jaldevex.cloud.api.filters;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class FilterResponse extends ApiResponse {


    /**
     * Empty by default, so getFilters is non-null unless setFilters is passed null.
     */
    ArrayList<CloudRecord> filters = new ArrayList<>();
    /**
     * Defaults to 0 until setLevel runs.
     */
    int level;

    public FilterResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void setFilters(ArrayList<CloudRecord> filters) {
        this.filters = filters;
    }

    public void setLevel(int level) {
        this.level = level;
    }



    public ArrayList<CloudRecord> getFilters() {
        return filters;
    }

    public int getLevel() {
        return level;
    }

}
