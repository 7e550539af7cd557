package com.jaldevex.cloud.telemetry.sync;

import com.jaldevex.cloud.CloudOperation;
import com.jaldevex.cloud.sync.stop.SyncStopRequest;
import java.util.ArrayList;

/**
 * The queued operations (CloudOperation rows) sent to the cloud, for the given root and
 * sub-organization. It is the last step of an offline sync run, so its reply ends the run.
 */
public class SyncRequest extends SyncStopRequest {

    private ArrayList<CloudOperation> operations;

    public void setOperations(ArrayList<CloudOperation> operations) {
        this.operations = operations;
    }

    public ArrayList<CloudOperation> getOperations() {
        return operations;
    }

    public void setRootOrg(long rootOrg) {
        setOrganizationId(rootOrg);
    }

    public void setSubOrg(long subOrg) {
        setSubOrganizationId(subOrg);
    }
}
