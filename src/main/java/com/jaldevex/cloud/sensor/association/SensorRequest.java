/*
 * Carries the sensor links to push; the list starts empty, and setAssociations stores the caller's
 * list by reference, so SensorServiceImpl sends whatever that list holds when the call is made.
 */
package com.jaldevex.cloud.sensor.association;

import com.jaldevex.cloud.WiseRequest;
import java.util.ArrayList;

/**
 * Push of sensor links (added or removed).
 */
public class SensorRequest extends WiseRequest {

    private ArrayList<SensorAssociationItem> associations = new ArrayList<>();

    public void setAssociations(ArrayList<SensorAssociationItem> associations) {
        this.associations = associations;
    }

    public ArrayList<SensorAssociationItem> getAssociations() {
        return associations;
    }

}
