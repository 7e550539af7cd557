package com.samsung.lighting.storage.repository;

import com.jaldevex.cloud.CloudOperation;

import java.util.ArrayList;

public interface WiSeCloudSyncDao {
    /**
     * Same argument order as WiSeCloudQueueDao.dequeue: id, referenceId, type.
     */
    void deleteOperationsUpTo(final long id, final long referenceId, int type);
    ArrayList<CloudOperation> getAllOperations();
    void insertOperation(final long id, final int type, String name, int attrName, final int addr);
}
