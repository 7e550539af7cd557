/*
 * Holds a reply's workstation list next to the status ApiResponse reads. The list starts empty
 * rather than null, and setWorkStations replaces it with the list given.
 */
package com.jaldevex.cloud.workstation.add;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.workstation.WorkspaceDetail;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of WorkStationHandler.addWorkStations/createWorkStations: the workstations as stored.
 */
public class AddWorkStationsResponse extends ApiResponse {
    private List<WorkspaceDetail> workStations = new ArrayList<>();

    public AddWorkStationsResponse(JSONObject json) {
        super(json);
    }

    public void setWorkStations(List<WorkspaceDetail> workStations) {
        this.workStations = workStations;
    }

    public List<WorkspaceDetail> getWorkStations() {
        return workStations;
    }
}
