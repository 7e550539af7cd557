/*
 * Adds download and content-name fields to CloudModel through setters only, so nothing in this
 * class reads them back; the inherited CloudModel fields keep their getters.
 */
package com.jaldevex.cloud.model;

/**
 * Where a backup can be downloaded from, and the names of what it holds.
 */
public class RestoreItem extends CloudModel {

    /**
     * fileName and filePath are stored separately as given; nothing here joins them into one
     * location.
     */
    private String fileName;
    private String filePath;
    /**
     * This and the four text-name fields after it are plain strings that stay null until set.
     */
    private String insideFolderName;
    private String deviceTextName;
    private String groupTextName;
    private String sceneTextName;
    private String sensorTextName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setInsideFolderName(String insideFolderName) {
        this.insideFolderName = insideFolderName;
    }

    public void setDeviceTextName(String deviceTextName) {
        this.deviceTextName = deviceTextName;
    }

    public void setGroupTextName(String groupTextName) {
        this.groupTextName = groupTextName;
    }

    public void setSceneTextName(String sceneTextName) {
        this.sceneTextName = sceneTextName;
    }

    public void setSensorTextName(String sensorTextName) {
        this.sensorTextName = sensorTextName;
    }
}
