/*
 * Summary counts from the OTA progress reply. OtaService sets activeCount from the Data object's
 * active value whenever Data is present; the device, bridge, gateway and sensor counts are set
 * only when counts.device exists, and otherwise they stay 0.
 */
package com.jaldevex.cloud.ota;

public class OtaCounts {
    int deviceCount;
    int bridgeCount;
    int gatewayCount;
    int sensorCount;
    int activeCount;

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public int getBridgeCount() {
        return bridgeCount;
    }

    public void setBridgeCount(int bridgeCount) {
        this.bridgeCount = bridgeCount;
    }

    public int getGatewayCount() {
        return gatewayCount;
    }

    public void setGatewayCount(int gatewayCount) {
        this.gatewayCount = gatewayCount;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public void setSensorCount(int sensorCount) {
        this.sensorCount = sensorCount;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }
}
