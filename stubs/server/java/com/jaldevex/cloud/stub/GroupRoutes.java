/*
 * Stand-in for the app's cloud backend: the group (type 0) and scene (type 3) calls of the SDK's
 * GroupCommandServiceImpl and GroupServiceImpl (reached from CloudGroupManager and GroupControl).
 * The tree gives no paths or keys for these; these are this stand-in's. Groups and scenes are kept
 * as the JSON the app sends (GroupCommand / GroupItem fields), per root organization.
 *
 *   POST   group | scene        [group...] -> Data [{the group as stored + oldId (the groupId sent), status 1,
 *                                 message}]; a groupId of 0 or less gets a new one
 *   PUT    group/1 | scene/1    [group...] -> Data [{group + status}]: the fields sent replace the stored ones
 *                                 (20004 for an unknown groupId)
 *   PUT    group-state/1, group-mode/1, group-settings/1   the same, for state, mode and settings
 *   DELETE group/1 | scene/1    [group...] -> Data [{id,status}]
 *   GET    group/1?start=&limit=&type=  -> Data {groupCount,totalCount,groupDetails:[group + sequenceNumber]}
 *   GET    scene/1?start=&limit=        -> Data {sceneCount,totalCount,sceneDetails:[scene + sequenceNumber +
 *                                 devices:[{deviceId,repeatMode}] taken from the stored devices' group links
 *                                 whose nodeId is the scene's groupId]}
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Page;
import com.jaldevex.cloud.stub.CloudServer.Reply;
import com.jaldevex.cloud.stub.DeviceRoutes.Record;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class GroupRoutes {

    private final CloudStore store;
    private final DeviceRoutes devices;
    private final List<Record> groups = new ArrayList<>();
    private long nextGroupId = 1;

    GroupRoutes(CloudStore store, DeviceRoutes devices) {
        this.store = store;
        this.devices = devices;
    }

    void register(CloudServer server) {
        server.route("POST", "group", true, call -> create(call, 0));
        server.route("POST", "scene", true, call -> create(call, 3));
        server.route("PUT", "group/1", true, call -> update(call, 0));
        server.route("PUT", "scene/1", true, call -> update(call, 3));
        server.route("PUT", "group-state/1", true, call -> update(call, -1));
        server.route("PUT", "group-mode/1", true, call -> update(call, -1));
        server.route("PUT", "group-settings/1", true, call -> update(call, -1));
        server.route("DELETE", "group/1", true, call -> delete(call, 0));
        server.route("DELETE", "scene/1", true, call -> delete(call, 3));
        server.route("GET", "group/1", true, call -> pull(call, (int) call.queryLong("type", 0), "group"));
        server.route("GET", "scene/1", true, call -> pull(call, 3, "scene"));
    }

    /** The group or scene with this id in the organization, or null; type -1 takes either. */
    synchronized Record group(long rootOrgId, long groupId, int type) {
        for (Record record : groups)
            if (record.rootOrgId == rootOrgId && record.id == groupId
                    && (type < 0 || record.json.optInt("type") == type))
                return record;
        return null;
    }

    private void stamp(Record record) throws JSONException {
        record.sequence = store.nextSequence();
        record.json.put("sequenceNumber", record.sequence);
        record.json.put("timestamp", record.sequence);
    }

    private synchronized Reply create(Call call, int type) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long sentId = item.optLong("groupId");
            Record record = new Record();
            record.rootOrgId = rootOrgId;
            record.id = sentId > 0 && group(rootOrgId, sentId, -1) == null ? sentId : nextGroupId;
            nextGroupId = Math.max(nextGroupId, record.id) + 1;
            record.json = new JSONObject(item.toString()).put("groupId", record.id).put("type", type);
            stamp(record);
            groups.add(record);
            results.put(new JSONObject(record.json.toString())
                    .put("oldId", sentId).put("status", 1).put("message", type == 3 ? "Scene created" : "Group created"));
        }
        return Reply.ok(type == 3 ? "Scenes created" : "Groups created", results);
    }

    private synchronized Reply update(Call call, int type) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            Record record = group(rootOrgId, item.optLong("groupId"), type);
            if (record == null) {
                results.put(new JSONObject(item.toString()).put("status", Codes.NOT_FOUND)
                        .put("message", "No group " + item.optLong("groupId")));
                continue;
            }
            JSONArray names = item.names();
            for (int n = 0; names != null && n < names.length(); n++) {
                String name = names.getString(n);
                if (!name.equals("type"))
                    record.json.put(name, item.get(name));
            }
            record.json.put("groupId", record.id);
            stamp(record);
            results.put(new JSONObject(record.json.toString()).put("status", 1).put("message", "Saved"));
        }
        return Reply.ok("Groups saved", results);
    }

    private synchronized Reply delete(Call call, int type) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long id = item.optLong("groupId");
            Record record = group(rootOrgId, id, type);
            if (record != null)
                groups.remove(record);
            results.put(new JSONObject().put("id", id)
                    .put("status", record != null ? 1 : Codes.NOT_FOUND)
                    .put("message", record != null ? "Deleted" : "No group " + id));
        }
        return Reply.ok("Groups deleted", results);
    }

    private synchronized Reply pull(Call call, int type, String name) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        List<Record> ofType = new ArrayList<>();
        for (Record record : groups)
            if (record.rootOrgId == rootOrgId && record.json.optInt("type") == type)
                ofType.add(record);
        Page<Record> page = CloudServer.page(ofType, record -> record.sequence, call);
        JSONArray details = new JSONArray();
        for (Record record : page.items) {
            JSONObject json = new JSONObject(record.json.toString());
            if (type == 3)
                json.put("devices", membersOf(rootOrgId, record.id));
            details.put(json);
        }
        return Reply.ok(name.equals("scene") ? "Scenes" : "Groups", new JSONObject()
                .put(name + "Count", page.items.size())
                .put("totalCount", page.totalCount)
                .put(name + "Details", details));
    }

    /** The devices whose group links name this scene, with each link's repeat. */
    private JSONArray membersOf(long rootOrgId, long sceneId) throws JSONException {
        JSONArray members = new JSONArray();
        for (Record device : devices.devicesOf(rootOrgId)) {
            JSONArray links = device.json.optJSONArray("groups");
            for (int i = 0; links != null && i < links.length(); i++) {
                JSONObject link = links.optJSONObject(i);
                if (link != null && link.optLong("nodeId") == sceneId)
                    members.put(new JSONObject().put("deviceId", device.id).put("repeatMode", link.optInt("repeat")));
            }
        }
        return members;
    }
}
