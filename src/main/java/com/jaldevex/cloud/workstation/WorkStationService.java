/*
 * Declares eight workstation calls, each taking its own request type and a ResponseCallback. Every
 * method returns an ApiResult at once, telling whether the call went out, and delivers the
 * server's answer later through the callback.
 */
package com.jaldevex.cloud.workstation;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.workstation.add.AddWorkStationsRequest;
import com.jaldevex.cloud.workstation.assign.AssignWorkStationRequest;
import com.jaldevex.cloud.workstation.create.CreateWorkStationsRequest;
import com.jaldevex.cloud.workstation.delete.DeleteWorkStationsRequest;
import com.jaldevex.cloud.workstation.get.GetWorkStationsRequest;
import com.jaldevex.cloud.workstation.limit.UpdateWorkStationLimitRequest;
import com.jaldevex.cloud.workstation.reservation.GetReservedWorkStationRequest;
import com.jaldevex.cloud.workstation.reservation.ReserveWorkStationRequest;

/**
 * The workstation calls WorkStationHandler makes: add, create, delete and fetch workstations, link
 * users to them, store limits, and reserve them. Each result arrives through the callback.
 */
public interface WorkStationService {

    /**
     * The doc of AddWorkStationsResponse names it as the reply type for both this call and
     * createWorkStations.
     */
    ApiResult addWorkStations(AddWorkStationsRequest request, ResponseCallback callback);

    ApiResult assignWorkStation(AssignWorkStationRequest request, ResponseCallback callback);

    ApiResult deleteWorkStations(DeleteWorkStationsRequest request, ResponseCallback callback);

    ApiResult createWorkStations(CreateWorkStationsRequest request, ResponseCallback callback);

    ApiResult getWorkStations(GetWorkStationsRequest request, ResponseCallback callback);

    ApiResult updateWorkStationLimit(UpdateWorkStationLimitRequest request, ResponseCallback callback);

    /**
     * Reading reservations and making a reservation use separate request types, both from the
     * reservation package.
     */
    ApiResult getReservedWorkStation(GetReservedWorkStationRequest request, ResponseCallback callback);

    ApiResult reserveWorkStation(ReserveWorkStationRequest request, ResponseCallback callback);
}
