/*
 * Carries the reservations to store, plus an optional HTTP method override for the reserve call.
 */
package com.jaldevex.cloud.workstation.reservation;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.workstation.ReservedWorkStation;
import java.util.ArrayList;
import java.util.List;

/**
 * Reservations to store (POST ws-reserve), sent as the Gson list. A method set here replaces the
 * default.
 */
public class ReserveWorkStationRequest extends WiseRequest {
    /**
     * Starts empty. The setter keeps the caller's list itself rather than a copy, so later changes
     * to that list show up here.
     */
    private List<ReservedWorkStation> reservations = new ArrayList<>();

    public void setReservations(List<ReservedWorkStation> reservations) {
        this.reservations = reservations;
    }

    public List<ReservedWorkStation> getReservations() {
        return reservations;
    }

    /**
     * Holds CloudConstants.METHOD_NOT_SET until a caller picks a method.
     */
    private int requestMethod = CloudConstants.METHOD_NOT_SET;

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRequestMethod() {
        return requestMethod;
    }
}
