/*
 * Wraps the JSON of the limit update reply and keeps the stored limits, which are set after
 * construction.
 */
package com.jaldevex.cloud.workstation.limit;

import com.jaldevex.cloud.ApiResponse;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of WorkStationHandler.updateWorkStationLimit: the limits as stored.
 */
public class UpdateWorkStationLimitResponse extends ApiResponse {
    /**
     * Starts empty, so reading before the set gives an empty list.
     */
    private List<WorkStationLimit> limits = new ArrayList<>();

    public UpdateWorkStationLimitResponse(JSONObject json) {
        super(json);
    }

    public void setLimits(List<WorkStationLimit> limits) {
        this.limits = limits;
    }

    public List<WorkStationLimit> getLimits() {
        return limits;
    }
}
