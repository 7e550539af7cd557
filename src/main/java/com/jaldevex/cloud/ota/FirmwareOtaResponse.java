/*
 * Result of checkFirmwareOta: the base ApiResponse built from the raw JSON, plus the OtaStatusData
 * that OtaService sets only on a 20001 reply that has a Data object.
 */
package com.jaldevex.cloud.ota;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

public class FirmwareOtaResponse extends ApiResponse {

    OtaStatusData otaStatus;


    public FirmwareOtaResponse(JSONObject jsonObject) {
        super(jsonObject);
    }


    public void setOtaStatus(OtaStatusData otaStatus) {
        this.otaStatus = otaStatus;
    }


    public OtaStatusData getOtaStatus() {
        return otaStatus;
    }
}
