/*
 * Response bean that passes the raw JSON to ApiResponse and keeps the per-backup results in a list
 * that starts empty; setBackups swaps in the given list itself, not a copy of it.
 */
package com.jaldevex.cloud.order.delete;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.BackupItem;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of BackupService.deleteBackup: the id and status (1 = OK) of each backup
 * (backupDeleteDetails).
 */
public class DeleteBackupResponse extends ApiResponse {
    private List<BackupItem> backups = new ArrayList<>();

    public DeleteBackupResponse(JSONObject json) {
        super(json);
    }

    public void setBackups(List<BackupItem> backups) {
        this.backups = backups;
    }

    public List<BackupItem> getBackups() {
        return backups;
    }
}
