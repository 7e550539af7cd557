package com.samsung.lighting.domain.model;

/**
 * One row of a device's more-options list: the option id MenuOperationManagement acts on and its label.
 */
public class DeviceOption {
    private int id;
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
