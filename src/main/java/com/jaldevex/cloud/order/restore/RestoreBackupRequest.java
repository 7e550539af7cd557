/*
 * Request bean holding a single backup id, a long that stays 0 until setBackupId runs.
 */
package com.jaldevex.cloud.order.restore;

import com.jaldevex.cloud.WiseRequest;

/**
 * The backup whose files to fetch: restore-backup/1?backupId=.
 */
public class RestoreBackupRequest extends WiseRequest {
    private long backupId;

    public void setBackupId(long backupId) {
        this.backupId = backupId;
    }

    public long getBackupId() {
        return backupId;
    }
}
