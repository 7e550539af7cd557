package com.jaldevex.cloud.telemetry;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.operation.request.RemoteOperationRequest;
import com.jaldevex.cloud.telemetry.sync.SyncRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Operations sent through the cloud: one remote operation relayed to the mesh, and the sync of
 * the operations queued on the phone.
 */
public interface TelemetryService {

    ApiResult sendRemoteOperation(RemoteOperationRequest request, ResponseCallback callback);

    ApiResult syncOperations(SyncRequest request, ResponseCallback callback);
}
