package com.jaldevex.cloud.order.add;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.BackupItem;
import java.util.ArrayList;
import java.util.List;

/**
 * A device backup to store (POST device-backup), sent as {deviceId, backUpName, backupId (when set),
 * deviceType, orgId}; with several items the last one is sent.
 */
public class AddBackupRequest extends WiseRequest {
    private List<BackupItem> backupItems = new ArrayList<>();

    public void setBackupItems(List<BackupItem> backupItems) {
        this.backupItems = backupItems;
    }

    public List<BackupItem> getBackupItems() {
        return backupItems;
    }
}
