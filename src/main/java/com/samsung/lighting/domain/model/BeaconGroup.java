package com.samsung.lighting.domain.model;

import java.util.ArrayList;

/**
 * A library beacon (id and name) with the detections of it, by the phone or through mesh devices.
 */
public class BeaconGroup {
    private long id;
    private String name;
    private ArrayList<WiseBeaconDetection> detections;
    private boolean expanded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<WiseBeaconDetection> getDetections() {
        return detections;
    }

    public void setDetections(ArrayList<WiseBeaconDetection> detections) {
        this.detections = detections;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
