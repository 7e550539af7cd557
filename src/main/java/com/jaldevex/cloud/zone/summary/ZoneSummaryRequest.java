/*
 * Request carrying a list of zone summaries. Its priority is 201 whenever the inherited request
 * type is not positive.
 */
package com.jaldevex.cloud.zone.summary;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.WiSeCloudZoneSummary;

import java.util.ArrayList;

public class ZoneSummaryRequest extends WiseRequest {
    
    /**
     * Starts empty, and setSummaries replaces the reference with the given list.
     */
    ArrayList<WiSeCloudZoneSummary> summaries = new ArrayList<WiSeCloudZoneSummary>();
    
    public void setSummaries(ArrayList<WiSeCloudZoneSummary> summaries) {
        this.summaries = summaries;
    }
    
    @Override
	public int getPriority() {
		if(super.getRequestType() <= 0) {
			return 201;
		} else {
			return super.getPriority();
		}
	}
    
    public ArrayList<WiSeCloudZoneSummary> getSummaries() {
        return this.summaries;
    }

}
