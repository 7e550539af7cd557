/*
 * Wraps a server reply as an ApiResponse and carries the zone rules parsed from it. The list
 * starts empty and is swapped out by the setter.
 */
package com.jaldevex.cloud.feature.zone;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudZoneRule;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZoneRuleResponse extends ApiResponse {


    ArrayList<WiSeCloudZoneRule> zoneRules = new ArrayList<>();

    public ZoneRuleResponse(JSONObject jsonResponse) {
        super(jsonResponse);
    }


    /**
     * Replaces the list reference outright, so later changes to the passed list show through the
     * getter.
     */
    public void setZoneRules(ArrayList<WiSeCloudZoneRule> zoneRules) {
        this.zoneRules = zoneRules;
    }



    public ArrayList<WiSeCloudZoneRule> getZoneRules() {
        return zoneRules;
    }
}
