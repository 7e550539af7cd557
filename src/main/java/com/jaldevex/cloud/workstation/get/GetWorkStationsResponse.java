/*
 * Keeps the parsed reply of a workstation query: four counters and the matching workstations. The
 * JSON is handed to ApiResponse, and the counts and the list are set afterwards. Until then they
 * read 0 and an empty list.
 */
package com.jaldevex.cloud.workstation.get;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.workstation.WorkspaceDetail;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of WorkStationHandler.getWorkStations: wsCount, offCount, availableCount, useCount and the
 * workstations (wsDetails).
 */
public class GetWorkStationsResponse extends ApiResponse {
    /**
     * Read from wsCount. The off, available and in-use counters sit beside it as separate values.
     */
    private int workStationCount;
    private int offCount;
    private int availableCount;
    private int useCount;
    /**
     * Holds the wsDetails entries. Nothing ties its size to workStationCount, which is set on its
     * own.
     */
    private List<WorkspaceDetail> workStations = new ArrayList<>();

    public GetWorkStationsResponse(JSONObject json) {
        super(json);
    }

    public void setWorkStationCount(int workStationCount) {
        this.workStationCount = workStationCount;
    }

    public int getWorkStationCount() {
        return workStationCount;
    }

    public void setOffCount(int offCount) {
        this.offCount = offCount;
    }

    public int getOffCount() {
        return offCount;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setWorkStations(List<WorkspaceDetail> workStations) {
        this.workStations = workStations;
    }

    public List<WorkspaceDetail> getWorkStations() {
        return workStations;
    }
}
