/*
 * Storage contract for CloudOperation records: insert takes device id, operation, query, targets
 * and subId; deleteOperationsUpTo takes a limit, device id and target type.
 */
package com.samsung.lighting.storage.repository;

import com.jaldevex.cloud.CloudOperation;

import java.util.ArrayList;

public interface WiSeCloudSyncDao {
    void deleteOperationsUpTo(final long limit, final long deviceId, int targetType);
    ArrayList<CloudOperation> getAllOperations();
    void insertOperation(final long deviceId, final int operation, String query, int targets, final int subId);
}
