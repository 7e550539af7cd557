/*
 * Response built from a JSON object that carries a list of zones and a separate count, filled in
 * through setters.
 */
package com.jaldevex.cloud.zone.name;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudZone;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZoneNameResponse extends ApiResponse {

    /**
     * Starts empty, and setZones stores the given reference rather than adding to this list.
     */
    ArrayList<WiSeCloudZone> zones = new ArrayList<WiSeCloudZone>();
    
    /**
     * Defaults to 0 and is set independently, so it need not match the size of zones.
     */
    int count;
    
    
    public ZoneNameResponse(final JSONObject _jsonObject) {
        super(_jsonObject);
    }
    
    public void setZones(ArrayList<WiSeCloudZone> zones) {
        this.zones = zones;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public ArrayList<WiSeCloudZone> getZones() {
        return this.zones;
    }
    
    public int getCount() {
        return this.count;
    }
}
