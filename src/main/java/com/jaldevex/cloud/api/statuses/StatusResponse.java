/*
 * Response carrying a list of status records, created empty and replaceable through setStatuses,
 * on top of what ApiResponse reads from the JSON.
 */
package com.jaldevex.cloud.api.statuses;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class StatusResponse extends ApiResponse {


    /**
     * Non-null by default; only setStatuses(null) makes getStatuses return null.
     */
    ArrayList<CloudRecord> statuses = new ArrayList<>();


    public StatusResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void setStatuses(ArrayList<CloudRecord> statuses) {
        this.statuses = statuses;
    }

    public ArrayList<CloudRecord> getStatuses() {
        return statuses;
    }

}
