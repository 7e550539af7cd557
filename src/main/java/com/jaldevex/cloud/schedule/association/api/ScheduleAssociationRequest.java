/*
 * Carries the schedule links to push; the list starts empty, and setAssociations stores the
 * caller's list by reference, so later changes to that list show up in the request.
 */
package com.jaldevex.cloud.schedule.association.api;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import java.util.ArrayList;

/**
 * Push of schedule links (added or edited).
 */
public class ScheduleAssociationRequest extends WiseRequest {

    private ArrayList<ScheduleAssociationItem> associations = new ArrayList<>();

    public void setAssociations(ArrayList<ScheduleAssociationItem> associations) {
        this.associations = associations;
    }

    public ArrayList<ScheduleAssociationItem> getAssociations() {
        return associations;
    }

}
