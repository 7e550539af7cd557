/*
 * Keeps the user-workstation links that come back from the assign call. The JSON goes to
 * ApiResponse, and the list is filled afterwards through setAssignments.
 */
package com.jaldevex.cloud.workstation.assign;

import com.jaldevex.cloud.ApiResponse;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply of WorkStationHandler.assignWorkStation: the links as stored.
 */
public class AssignWorkStationResponse extends ApiResponse {
    /**
     * Starts empty, so reading before the set gives an empty list, not null.
     */
    private ArrayList<AssignedWorkStation> assignments = new ArrayList<>();

    public AssignWorkStationResponse(JSONObject json) {
        super(json);
    }

    public void setAssignments(ArrayList<AssignedWorkStation> assignments) {
        this.assignments = assignments;
    }

    public ArrayList<AssignedWorkStation> getAssignments() {
        return assignments;
    }
}
