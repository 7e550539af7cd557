/*
 * Request carrying a list of zones. Its priority is 200 whenever the inherited request type is not
 * positive.
 */
package com.jaldevex.cloud.zone.list;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.WiSeCloudZone;

import java.util.ArrayList;

public class ZoneListRequest extends WiseRequest {
    
    /**
     * Starts empty, and setZones replaces the reference with the given list.
     */
    ArrayList<WiSeCloudZone> zones = new ArrayList<WiSeCloudZone>();
    
    public void setZones(ArrayList<WiSeCloudZone> zones) {
        this.zones = zones;
    }
    
    @Override
	public int getPriority() {
		if(super.getRequestType() <= 0) {
			return 200;
		} else {
			return super.getPriority();
		}
	}
    
    public ArrayList<WiSeCloudZone> getZones() {
        return this.zones;
    }

}
