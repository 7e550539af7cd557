/*
 * Data part of a successful firmware OTA reply: the overall status and message plus the otaInfo
 * and processInfo entries. Each list is null when its JSON array is missing, but an empty array
 * gives an empty list, because OtaService builds the list before looping.
 */
package com.jaldevex.cloud.ota;

import java.util.ArrayList;

public class OtaStatusData {

    int status;
    String message;

    ArrayList<OtaInfo> otaInfoList;
    ArrayList<OtaInfo> processInfoList;


    public ArrayList<OtaInfo> getOtaInfoList() {
        return otaInfoList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOtaInfoList(ArrayList<OtaInfo> otaInfoList) {
        this.otaInfoList = otaInfoList;
    }


    public ArrayList<OtaInfo> getProcessInfoList() {
        return processInfoList;
    }

    public void setProcessInfoList(ArrayList<OtaInfo> processInfoList) {
        this.processInfoList = processInfoList;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
