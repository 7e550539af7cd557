package com.jaldevex.cloud.order.restore;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.RestoreItem;
import org.json.JSONObject;

/**
 * Reply of BackupService.restoreBackup: the backup's file names and decoded file path.
 */
public class RestoreBackupResponse extends ApiResponse {
    private RestoreItem restoreItem;

    public RestoreBackupResponse(JSONObject json) {
        super(json);
    }

    public void setRestoreItem(RestoreItem restoreItem) {
        this.restoreItem = restoreItem;
    }

    public RestoreItem getRestoreItem() {
        return restoreItem;
    }
}
