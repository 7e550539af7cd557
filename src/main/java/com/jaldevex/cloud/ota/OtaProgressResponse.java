/*
 * Result of fetchOtaProgress: the base ApiResponse built from the raw JSON, plus OtaCounts, which
 * is set whenever the success reply has Data, and the OtaProcessProgress list, which stays null
 * unless otaProgressDataCount is positive and otaProgressData is present.
 */
package com.jaldevex.cloud.ota;

import com.jaldevex.cloud.ApiResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class OtaProgressResponse extends ApiResponse {

    ArrayList<OtaProcessProgress> otaProgressList;
    OtaCounts otaCounts;


    public OtaProgressResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void setOtaCounts(OtaCounts otaCounts) {
        this.otaCounts = otaCounts;
    }

    public void setOtaProgressList(ArrayList<OtaProcessProgress> otaProgressList) {
        this.otaProgressList = otaProgressList;
    }

    public ArrayList<OtaProcessProgress> getOtaProgressList() {
        return otaProgressList;
    }

    public OtaCounts getOtaCounts() {
        return otaCounts;
    }
}
