package com.jaldevex.cloud.operation.request;

import com.jaldevex.cloud.WiseRequest;

/**
 * One operation on a device (type 1) or group (0) or scene (3) with cloud id id, to be relayed
 * by the cloud to the mesh: the operation code and its levels (intensity, rgb, secondary level,
 * sensor value).
 */
public class RemoteOperationRequest extends WiseRequest {

    private int operation;
    private int intensity;
    private int rgb;
    private int secondaryLevel;
    private long id;
    private int sensorValue;

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setRgb(int rgb) {
        this.rgb = rgb;
    }

    public int getRgb() {
        return rgb;
    }

    public void setSecondaryLevel(int secondaryLevel) {
        this.secondaryLevel = secondaryLevel;
    }

    public int getSecondaryLevel() {
        return secondaryLevel;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setSensorValue(int sensorValue) {
        this.sensorValue = sensorValue;
    }

    public int getSensorValue() {
        return sensorValue;
    }

    /**
     * The root organization, sent as the organizationId header.
     */
    public void setRootOrganizationId(long rootOrganizationId) {
        setOrganizationId(rootOrganizationId);
    }
}
