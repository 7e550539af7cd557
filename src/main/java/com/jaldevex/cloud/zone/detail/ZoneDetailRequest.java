/*
 * Request carrying a list of zone details. Its priority is 203 whenever the inherited request type
 * is not positive.
 */
package com.jaldevex.cloud.zone.detail;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.WiSeCloudZoneDetail;

import java.util.ArrayList;

public class ZoneDetailRequest extends WiseRequest {

    /**
     * Starts empty, and setDetails replaces the reference with the given list.
     */
    ArrayList<WiSeCloudZoneDetail> details = new ArrayList<WiSeCloudZoneDetail>();

    public void setDetails(ArrayList<WiSeCloudZoneDetail> details) {
        this.details = details;
    }

    @Override
    public int getPriority() {
        // The request type, not the inherited priority, decides when 203 applies.
        if (super.getRequestType() <= 0) {
            return 203;
        } else {
            return super.getPriority();
        }
    }

    public ArrayList<WiSeCloudZoneDetail> getDetails() {
        return this.details;
    }
}
