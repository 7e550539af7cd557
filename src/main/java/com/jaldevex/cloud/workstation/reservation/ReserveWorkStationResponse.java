/*
 * Wraps the JSON of the reserve reply and keeps the reservations as stored. They are set after
 * construction.
 */
package com.jaldevex.cloud.workstation.reservation;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.workstation.ReservedWorkStation;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of WorkStationHandler.reserveWorkStation: the reservations as stored.
 */
public class ReserveWorkStationResponse extends ApiResponse {
    /**
     * Starts empty. The setter keeps the given list itself, not a copy.
     */
    private List<ReservedWorkStation> reservations = new ArrayList<>();

    public ReserveWorkStationResponse(JSONObject json) {
        super(json);
    }

    public void setReservations(List<ReservedWorkStation> reservations) {
        this.reservations = reservations;
    }

    public List<ReservedWorkStation> getReservations() {
        return reservations;
    }
}
