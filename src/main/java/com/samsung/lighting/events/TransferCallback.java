/*
 * Transfer listener whose every call names the int sync type: progress per operation id, a
 * CloudError, a finish or a cancel.
 */
package com.samsung.lighting.events;

import com.jaldevex.cloud.utils.CloudError;

public interface TransferCallback {

    void onTransferProgress(int syncType, int operationId, int progress);

    void onTransferError(int syncType, CloudError error);

    void onTransferFinished(int syncType);

    void onTransferCancelled(int syncType);
}
