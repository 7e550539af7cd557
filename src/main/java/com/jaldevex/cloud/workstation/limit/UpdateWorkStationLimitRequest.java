package com.jaldevex.cloud.workstation.limit;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.workstation.WorkspaceDetail;
import java.util.ArrayList;
import java.util.List;

/**
 * Workstation limits to store (POST workstation-limit), sent as the Gson list of WorkspaceDetail.
 * A method set here replaces the default.
 */
public class UpdateWorkStationLimitRequest extends WiseRequest {
    private List<WorkspaceDetail> workStations = new ArrayList<>();

    public void setWorkStations(List<WorkspaceDetail> workStations) {
        this.workStations = workStations;
    }

    public List<WorkspaceDetail> getWorkStations() {
        return workStations;
    }

    private int requestMethod = CloudConstants.METHOD_NOT_SET;

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRequestMethod() {
        return requestMethod;
    }
}
