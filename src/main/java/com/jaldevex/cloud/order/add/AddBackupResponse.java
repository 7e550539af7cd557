package com.jaldevex.cloud.order.add;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.BackupItem;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of BackupService.addBackup: the stored backup with its id and status (1 = OK).
 */
public class AddBackupResponse extends ApiResponse {
    private List<BackupItem> backups = new ArrayList<>();

    public AddBackupResponse(JSONObject json) {
        super(json);
    }

    public void setBackups(List<BackupItem> backups) {
        this.backups = backups;
    }

    public List<BackupItem> getBackups() {
        return backups;
    }
}
