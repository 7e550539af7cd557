/*
 * Response built from a JSON object that carries a list of zone details, filled in through
 * setDetails.
 */
package com.jaldevex.cloud.zone.detail;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudZoneDetail;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZoneDetailResponse extends ApiResponse {

    /**
     * Starts empty. The setter stores the given reference, so null makes getDetails return null.
     */
    ArrayList<WiSeCloudZoneDetail> details = new ArrayList<WiSeCloudZoneDetail>();

    public ZoneDetailResponse(final JSONObject _jsonObject) {
        super(_jsonObject);
    }

    public void setDetails(ArrayList<WiSeCloudZoneDetail> details) {
        this.details = details;
    }

    public ArrayList<WiSeCloudZoneDetail> getDetails() {
        return this.details;
    }
}
