/*
 * Parameters for the firmware OTA call; OtaService.checkFirmwareOta puts processId and stopType
 * into the query string, and the inherited WiseRequest fields supply the headers, the
 * sub-organization check and the URL override.
 */
package com.jaldevex.cloud.ota;

import com.jaldevex.cloud.WiseRequest;

public class FirmwareOtaRequest extends WiseRequest {

    private int processId;
    private int otaType;
    private int stopType;


    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public void setOtaType(int otaType) {
        this.otaType = otaType;
    }

    public void setStopType(int stopType) {
        this.stopType = stopType;
    }


    public int getProcessId() {
        return processId;
    }

    public int getOtaType() {
        return otaType;
    }

    public int getStopType() {
        return stopType;
    }

}
