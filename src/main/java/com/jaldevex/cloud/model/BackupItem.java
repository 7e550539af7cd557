/*
 * Adds backup fields to everything CloudModel holds, so a backup also carries CloudModel's id,
 * name, organizationId, status and message. Only the first five fields below have getters.
 */
package com.jaldevex.cloud.model;

/**
 * A device backup: id, name, device and organization, whether it is the active one; status and
 * message come from CloudModel.
 */
public class BackupItem extends CloudModel {

    /**
     * Separate from CloudModel's id, and orgId below is separate from CloudModel's organizationId,
     * so setting one leaves the other at 0.
     */
    private long backupId;
    private String backupName;
    private long deviceId;
    private int deviceType;
    private long orgId;
    /**
     * An int flag rather than a boolean. Together with tempId it has a setter only, so this class
     * never reads either back.
     */
    private int active;
    private long tempId;

    public long getBackupId() {
        return backupId;
    }

    public void setBackupId(long backupId) {
        this.backupId = backupId;
    }

    public String getBackupName() {
        return backupName;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }
}
