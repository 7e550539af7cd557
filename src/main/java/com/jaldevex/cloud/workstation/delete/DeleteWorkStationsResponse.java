/*
 * Wraps the JSON of the bulk delete reply in ApiResponse and keeps the result for each
 * workstation, which is set after construction.
 */
package com.jaldevex.cloud.workstation.delete;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.workstation.WorkspaceDetail;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply of WorkStationHandler.deleteWorkStations: wsId, zoneId and status (1 = OK) of each
 * workstation.
 */
public class DeleteWorkStationsResponse extends ApiResponse {
    /**
     * Starts empty. Each entry carries its own status, so success is judged entry by entry, not by
     * the list size.
     */
    private ArrayList<WorkspaceDetail> workStations = new ArrayList<>();

    public DeleteWorkStationsResponse(JSONObject json) {
        super(json);
    }

    public void setWorkStations(ArrayList<WorkspaceDetail> workStations) {
        this.workStations = workStations;
    }

    public ArrayList<WorkspaceDetail> getWorkStations() {
        return workStations;
    }
}
