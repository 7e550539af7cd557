/*
 * Carries the workstations to delete, plus optional overrides of the end point and HTTP method for
 * the bulk delete call.
 */
package com.jaldevex.cloud.workstation.delete;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.workstation.WorkspaceDetail;
import java.util.ArrayList;
import java.util.List;

/**
 * Workstations to delete (POST bulk-workstation), sent as [{wsId, zoneId}]. An end point or method
 * set here replaces the default.
 */
public class DeleteWorkStationsRequest extends WiseRequest {
    /**
     * Each entry supplies the wsId and zoneId of one workstation. Starts empty rather than null.
     */
    private List<WorkspaceDetail> workStations = new ArrayList<>();
    /**
     * Null until set, which leaves the default end point in place.
     */
    private String endPoint;

    public void setWorkStations(List<WorkspaceDetail> workStations) {
        this.workStations = workStations;
    }

    public List<WorkspaceDetail> getWorkStations() {
        return workStations;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getEndPoint() {
        return endPoint;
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
