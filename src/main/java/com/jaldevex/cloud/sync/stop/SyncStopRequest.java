package com.jaldevex.cloud.sync.stop;

import com.jaldevex.cloud.WiseRequest;

/**
 * Marks the request that ends an offline sync run: OfflineSyncManager stops the chain when a reply
 * comes back for it. It carries nothing of its own.
 */
public class SyncStopRequest extends WiseRequest {
}
