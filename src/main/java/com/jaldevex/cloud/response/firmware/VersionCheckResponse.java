package com.jaldevex.cloud.response.firmware;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Reply to a firmware version check: updateFlag 1 when a newer image exists, its file name,
 * sequence, and the URL-encoded address to download it from.
 */
public class VersionCheckResponse extends ApiResponse {

    private String downloadUrl;
    private String fileName;
    private int sequence;
    private int updateFlag;

    public VersionCheckResponse(JSONObject json) {
        super(json);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }
}
