/*
 * One entry from the otaInfo or processInfo array of a firmware OTA reply. OtaService fills otaId
 * for otaInfo entries and processId for processInfo entries, so the other id stays 0.
 */
package com.jaldevex.cloud.ota;

public class OtaInfo {

    int otaId;
   int processId;
   String message;
   int status;


    public int getOtaId() {
        return otaId;
    }

    public void setOtaId(int otaId) {
        this.otaId = otaId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

}
