/*
 * One otaData entry within an OtaProcessProgress: its otaId and the device and bridge progress
 * lists. OtaService leaves either list null, not empty, when the matching JSON array is absent or
 * has no elements.
 */
package com.jaldevex.cloud.ota;

import java.util.ArrayList;

public class OtaDataItem {

    int otaId;

    ArrayList<DeviceStatus> deviceProgress;
    ArrayList<DeviceStatus> bridgeProgress;


    public int getOtaId() {
        return otaId;
    }

    public void setOtaId(int otaId) {
        this.otaId = otaId;
    }

    public void setDeviceProgress(ArrayList<DeviceStatus> deviceProgress) {
        this.deviceProgress = deviceProgress;
    }

    public ArrayList<DeviceStatus> getDeviceProgress() {
        return deviceProgress;
    }

    public void setBridgeProgress(ArrayList<DeviceStatus> bridgeProgress) {
        this.bridgeProgress = bridgeProgress;
    }

    public ArrayList<DeviceStatus> getBridgeProgress() {
        return bridgeProgress;
    }
}
