package com.jaldevex.cloud.device.common;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.device.CloudDevice;
import java.util.ArrayList;

/**
 * Devices to push (add, update, delete, register): one device (setDevice) or a list
 * (setDevices), with the root and sub-organization they belong to.
 */
public class DeviceRequest extends WiseRequest {

    private ArrayList<CloudDevice> devices = new ArrayList<>();

    /**
     * Replaces the list with this one device.
     */
    public void setDevice(CloudDevice device) {
        devices = new ArrayList<>();
        devices.add(device);
    }

    public void setDevices(ArrayList<CloudDevice> devices) {
        this.devices = devices;
    }

    public ArrayList<CloudDevice> getDevices() {
        return devices;
    }

    /**
     * The root organization, sent as the organizationId header.
     */
    public void setRootOrganizationId(long rootOrganizationId) {
        setOrganizationId(rootOrganizationId);
    }
}
