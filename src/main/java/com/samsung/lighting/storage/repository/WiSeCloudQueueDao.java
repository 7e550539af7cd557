/*
 * Queue contract for CloudOperation records, read back as an ArrayList; dequeue is keyed on id,
 * referenceId and type.
 */
package com.samsung.lighting.storage.repository;

import com.jaldevex.cloud.CloudOperation;

import java.util.ArrayList;

public interface WiSeCloudQueueDao {
    public ArrayList<CloudOperation> getQueuedOperations();
    public void enqueue(long referenceId, int id, String ref, int state);
    void dequeue(final long id, final long referenceId, int type);
}
