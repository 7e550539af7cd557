/*
 * Response built from a JSON object that carries a list of zones, filled in through setZones.
 */
package com.jaldevex.cloud.zone.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudZone;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZoneListResponse extends ApiResponse {

    /**
     * Starts empty. The setter stores the given reference, so null makes getZones return null.
     */
    ArrayList<WiSeCloudZone> zones = new ArrayList<WiSeCloudZone>();
    
    public ZoneListResponse(final JSONObject _jsonObject) {
        super(_jsonObject);
    }
    
    public void setZones(ArrayList<WiSeCloudZone> zones) {
        this.zones = zones;
    }
    
    public ArrayList<WiSeCloudZone> getZones() {
        return this.zones;
    }
}
