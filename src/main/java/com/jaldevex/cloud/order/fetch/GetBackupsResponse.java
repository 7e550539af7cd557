/*
 * Response bean for a page of backups: the raw JSON goes to ApiResponse, and backupCount is set
 * separately from the backups list, so nothing here keeps it equal to backups.size(); the list
 * starts empty rather than null.
 */
package com.jaldevex.cloud.order.fetch;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.BackupItem;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of BackupService.getBackups: backupCount and the backups.
 */
public class GetBackupsResponse extends ApiResponse {
    private int backupCount;
    private List<BackupItem> backups = new ArrayList<>();

    public GetBackupsResponse(JSONObject json) {
        super(json);
    }

    public void setBackupCount(int backupCount) {
        this.backupCount = backupCount;
    }

    public int getBackupCount() {
        return backupCount;
    }

    public void setBackups(List<BackupItem> backups) {
        this.backups = backups;
    }

    public List<BackupItem> getBackups() {
        return backups;
    }
}
