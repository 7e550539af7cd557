/*
 * Declares the beacon calls as overloads of sendRequest, one per request type, plus
 * sendDeleteRequest; each call takes a ResponseCallback and returns an ApiResult.
 */
package com.jaldevex.cloud.beacon;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.beacon.add.AddBeaconRequest;
import com.jaldevex.cloud.beacon.add.AddBeaconsRequest;
import com.jaldevex.cloud.beacon.batch.BeaconBatchRequest;
import com.jaldevex.cloud.beacon.ids.BeaconIdsRequest;
import com.jaldevex.cloud.beacon.power.BeaconPowerRequest;
import com.jaldevex.cloud.beacon.remove.multiple.RemoveBeaconsRequest;
import com.jaldevex.cloud.beacon.remove.single.RemoveBeaconRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The beacon pulls and pushes CloudBeaconManager makes; the request's class picks the call.
 */
public interface BeaconService {

    /**
     * Java picks the overload from the argument's compile-time type, so a request held in a
     * variable of a supertype selects that supertype's overload, not its own.
     */
    ApiResult sendRequest(AddBeaconRequest request, ResponseCallback callback);

    ApiResult sendRequest(RemoveBeaconRequest request, ResponseCallback callback);

    ApiResult sendRequest(BeaconPowerRequest request, ResponseCallback callback);

    ApiResult sendRequest(AddBeaconsRequest request, ResponseCallback callback);

    ApiResult sendRequest(RemoveBeaconsRequest request, ResponseCallback callback);

    ApiResult sendRequest(BeaconBatchRequest request, ResponseCallback callback);

    /**
     * Takes the same BeaconBatchRequest as the sendRequest overload above; only the method name
     * separates the delete call from that one.
     */
    ApiResult sendDeleteRequest(BeaconBatchRequest request, ResponseCallback callback);

    ApiResult sendRequest(BeaconIdsRequest request, ResponseCallback callback);
}
