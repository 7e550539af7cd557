package com.jaldevex.cloud.order;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.order.add.AddBackupRequest;
import com.jaldevex.cloud.order.delete.DeleteBackupRequest;
import com.jaldevex.cloud.order.fetch.GetBackupsRequest;
import com.jaldevex.cloud.order.restore.RestoreBackupRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Backup operations against the cloud server. Each call returns an ApiResult when it returns,
 * while the parsed outcome or error is delivered through the ResponseCallback.
 */
public interface BackupApi {

    /**
     * This method will add the data backup for the particular user for the category or device id provided.
     * @return This returns APiResult is the status of the operation. For error code interpretation refer {@link ApiResult}
     */
    ApiResult addBackup(AddBackupRequest param, ResponseCallback responseCallback);

    /**
     * The API will return the list of backups with their details.
     * @return This returns APiResult is the status of the operation. For error code interpretation refer {@link ApiResult}
     */
    ApiResult getBackups(GetBackupsRequest param, ResponseCallback responseCallback);

    /**
     * This method will return the data of the particular backup which has to be restored
     * @return This returns APiResult is the status of the operation. For error code interpretation refer {@link ApiResult}
     */
    ApiResult restoreBackup(RestoreBackupRequest param, ResponseCallback responseCallback);

    /**
     * This method will delete the backups given in the request
     * @return This returns APiResult is the status of the operation. For error code interpretation refer {@link ApiResult}
     */
    ApiResult deleteBackup(DeleteBackupRequest param, ResponseCallback responseCallback);

}
