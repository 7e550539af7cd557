package com.jaldevex.cloud.telemetry.sync;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.CloudOperation;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reply to a telemetry sync: the status code, and the operations the cloud took (deviceId,
 * groupDevice, timeStamp, status each). The app drops its queued entries up to each one.
 */
public class SyncResponse extends ApiResponse {

    private ArrayList<CloudOperation> operations = new ArrayList<>();

    public SyncResponse(JSONObject json) {
        super(json);
    }

    public int getStatus() {
        return getStatusCode();
    }

    public ArrayList<CloudOperation> getOperations() {
        return operations;
    }

    public void setOperations(ArrayList<CloudOperation> operations) {
        this.operations = operations;
    }
}
