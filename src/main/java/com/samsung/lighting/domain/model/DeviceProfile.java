package com.samsung.lighting.domain.model;

import java.util.ArrayList;

/**
 * What one device type offers, as read from the device-mapping file by DeviceMappingLoader: the
 * light elements it can drive and the sensors it carries. A profile is found by device type or
 * by device capability.
 */
public class DeviceProfile {

    private int deviceType;
    private int deviceCapability;
    private ArrayList<ProfileEntry> lights = new ArrayList<>();
    private ArrayList<ProfileEntry> sensors = new ArrayList<>();

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceCapability(int deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

    public void setLights(ArrayList<ProfileEntry> lights) {
        this.lights = lights;
    }

    public void setSensors(ArrayList<ProfileEntry> sensors) {
        this.sensors = sensors;
    }

    /**
     * The light elements, in file order.
     */
    public ArrayList<ProfileEntry> getLights() {
        return lights;
    }

    /**
     * The sensor elements, in file order.
     */
    public ArrayList<ProfileEntry> getSensors() {
        return sensors;
    }

    /**
     * One element of a device: its control type, the channel bits (mask) it needs, the control
     * element number sent to the device, and a display name.
     */
    public static class ProfileEntry {

        private int controlType;
        private int mask;
        private int controlElement;
        private String name;

        public void setControlType(int controlType) {
            this.controlType = controlType;
        }

        public void setMask(int mask) {
            this.mask = mask;
        }

        public void setControlElement(int controlElement) {
            this.controlElement = controlElement;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getControlType() {
            return controlType;
        }

        public int getMask() {
            return mask;
        }

        public int getControlElement() {
            return controlElement;
        }

        public String getName() {
            return name;
        }
    }
}
