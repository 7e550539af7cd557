package com.jaldevex.cloud.workstation.assign;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;
import java.util.ArrayList;
import java.util.List;

/**
 * User-workstation links to store (POST user-ws-link), sent as the Gson list. A method set here
 * replaces the default.
 */
public class AssignWorkStationRequest extends WiseRequest {
    private List<AssignedWorkStation> assignments = new ArrayList<>();

    public void setAssignments(List<AssignedWorkStation> assignments) {
        this.assignments = assignments;
    }

    public List<AssignedWorkStation> getAssignments() {
        return assignments;
    }

    private int requestMethod = CloudConstants.METHOD_NOT_SET;

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRequestMethod() {
        return requestMethod;
    }
}
