/*
 * Collects ZoneItem objects for a request and reports a fixed priority when no request type is
 * set. Otherwise it defers to WiseRequest.
 */
package com.jaldevex.cloud.feature.zone;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.ZoneItem;

import java.util.ArrayList;

public class ZoneItemList extends WiseRequest {


    ArrayList<ZoneItem> zoneItems = new ArrayList<>();

    /**
     * Appends to whichever list is current, so after setZoneItems it modifies the caller's own
     * list.
     */
    public void addZoneItem(ZoneItem zoneItem) {
        zoneItems.add(zoneItem);
    }

    public void setZoneItems(ArrayList<ZoneItem> zoneItems) {
        this.zoneItems = zoneItems;
    }

    // Falls back to the default priority when no request type has been set
    @Override
    public int getPriority()
    {
        // With a request type of 0 or below, getPriority reports 186 here, whatever the inherited
        // priority holds.
        if(super.getRequestType() <= 0)
            return 186;
        else
            return super.getPriority();
    }


    public ArrayList<ZoneItem> getZoneItems() {
        return zoneItems;
    }
}
