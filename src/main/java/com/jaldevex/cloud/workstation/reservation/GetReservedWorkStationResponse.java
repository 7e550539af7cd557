/*
 * Keeps the result of a reservation query: a count and the reservations. Both are set after the
 * JSON is handed to ApiResponse.
 */
package com.jaldevex.cloud.workstation.reservation;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.workstation.ReservedWorkStation;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of WorkStationHandler.getReservedWorkStation: reservationCount and the reservations.
 */
public class GetReservedWorkStationResponse extends ApiResponse {
    /**
     * A separate value taken from the reply, not derived from the list. It reads 0 until set.
     */
    private int reservationCount;
    /**
     * Starts empty rather than null.
     */
    private List<ReservedWorkStation> reservations = new ArrayList<>();

    public GetReservedWorkStationResponse(JSONObject json) {
        super(json);
    }

    public void setReservationCount(int reservationCount) {
        this.reservationCount = reservationCount;
    }

    public int getReservationCount() {
        return reservationCount;
    }

    public void setReservations(List<ReservedWorkStation> reservations) {
        this.reservations = reservations;
    }

    public List<ReservedWorkStation> getReservations() {
        return reservations;
    }
}
