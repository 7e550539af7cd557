/*
 * Stand-in for the app's cloud backend: the remote operations and the operation sync of the SDK's
 * TelemetryServiceImpl (reached from RemoteOperationsInteractor and DeviceEventLogger). The cloud
 * would relay a remote operation to the organization's bridge; this stand-in records it and keeps
 * the state a device operation sets on the device it holds (DeviceRoutes.operate).
 *
 *   POST remote-operation  {type (1 device, 0 group, 3 scene),id,operation,intensity,rgb,secondaryLevel,
 *                           sensorValue} -> Data {operationId,status 1}; 20004 when the organization has no
 *                           such device, group or scene
 *   POST operation-sync    {operations:[{deviceId,groupDevice,timeStamp,operationId,...}]}
 *                           -> Data {operations:[{deviceId,groupDevice,timeStamp,status 1}]}, one per operation taken
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Failure;
import com.jaldevex.cloud.stub.CloudServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OperationRoutes {

    /** One operation as received, with the organization it came for. */
    public static class Operation {
        public long rootOrgId;
        public long operationId;
        public JSONObject json;
    }

    private final CloudStore store;
    private final DeviceRoutes devices;
    private final GroupRoutes groups;
    private final List<Operation> operations = new ArrayList<>();

    OperationRoutes(CloudStore store, DeviceRoutes devices, GroupRoutes groups) {
        this.store = store;
        this.devices = devices;
        this.groups = groups;
    }

    void register(CloudServer server) {
        server.route("POST", "remote-operation", true, this::relay);
        server.route("POST", "operation-sync", true, this::sync);
    }

    private Operation record(long rootOrgId, JSONObject json) {
        Operation operation = new Operation();
        operation.rootOrgId = rootOrgId;
        operation.operationId = store.nextSequence();
        operation.json = json;
        synchronized (operations) {
            operations.add(operation);
        }
        return operation;
    }

    private Reply relay(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONObject body = call.object();
        if (!body.has("operation") || !body.has("id"))
            throw new Failure(Codes.BAD_REQUEST, "operation and id are required");
        long id = body.optLong("id");
        int type = body.optInt("type");
        boolean known = type == 1 ? devices.device(rootOrgId, id) != null : groups.group(rootOrgId, id, type) != null;
        if (!known)
            throw new Failure(Codes.NOT_FOUND, (type == 1 ? "No device " : "No group ") + id);
        Operation operation = record(rootOrgId, body);
        if (type == 1)
            devices.operate(devices.device(rootOrgId, id), body);
        return Reply.ok("Operation sent", new JSONObject().put("operationId", operation.operationId).put("status", 1));
    }

    private Reply sync(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray sent = call.object().optJSONArray("operations");
        JSONArray taken = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject item = sent.optJSONObject(i);
            if (item == null)
                continue;
            record(rootOrgId, item);
            taken.put(new JSONObject()
                    .put("deviceId", item.optLong("deviceId"))
                    .put("groupDevice", item.optInt("groupDevice"))
                    .put("timeStamp", item.optLong("timeStamp"))
                    .put("status", 1));
        }
        return Reply.ok("Operations synced", new JSONObject().put("operations", taken));
    }

    /** The operations received so far. */
    public List<Operation> operations() {
        synchronized (operations) {
            return new ArrayList<>(operations);
        }
    }
}
