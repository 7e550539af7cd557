/*
 * Response built from a JSON object that carries a list of zone summaries, filled in through
 * setSummaries.
 */
package com.jaldevex.cloud.zone.summary;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudZoneSummary;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZoneSummaryResponse extends ApiResponse {

    /**
     * Starts empty. The setter stores the given reference, so null makes getSummaries return null.
     */
    ArrayList<WiSeCloudZoneSummary> summaries = new ArrayList<WiSeCloudZoneSummary>();
    
    public ZoneSummaryResponse(final JSONObject _jsonObject) {
        super(_jsonObject);
    }
    
    public void setSummaries(ArrayList<WiSeCloudZoneSummary> summaries) {
        this.summaries = summaries;
    }
    
    public ArrayList<WiSeCloudZoneSummary> getSummaries() {
        return this.summaries;
    }
}
