/*
 * Request bean holding the backups to delete; the list starts empty and setBackupItems replaces it
 * by reference, so a null argument makes getBackupItems return null.
 */
package com.jaldevex.cloud.order.delete;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.BackupItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Backups to delete (PUT device-backup/1), sent as [{backupId}].
 */
public class DeleteBackupRequest extends WiseRequest {
    private List<BackupItem> backupItems = new ArrayList<>();

    public void setBackupItems(List<BackupItem> backupItems) {
        this.backupItems = backupItems;
    }

    public List<BackupItem> getBackupItems() {
        return backupItems;
    }
}
