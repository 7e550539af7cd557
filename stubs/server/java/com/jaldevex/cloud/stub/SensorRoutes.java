/*
 * Stand-in for the app's cloud backend: the sensor-link calls of the SDK's SensorServiceImpl (reached from
 * SensorControl). The tree gives no paths or keys for these; these are this stand-in's, used the same way
 * by SensorServiceImpl. Links are kept as the JSON the app sends (SensorAssociationItem's fields), per root
 * organization; a link is keyed by sourceId, sensorId, groupId and eventType.
 *
 *   GET  sensor-association/1?start=&limit=  -> Data {sensorCount,totalCount,sensorDetails:[link + deviceId
 *        (the sensor device, = sourceId), targetId (= sensorId), sensorAssociationId, sequenceNumber]}
 *   POST sensor-association    [SensorAssociationItem...]  links added or replaced
 *        -> Data [{the link as stored, status 1, message}]
 *   PUT  sensor-association/1  [SensorAssociationItem...]  links removed; each goes to the
 *        "sensor-association" archive -> Data [{the link, status 1 | 20004 when unknown, message}]
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.ArchiveRoutes.Row;
import com.jaldevex.cloud.stub.ArchiveRoutes.Table;
import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorRoutes {

    private final CloudStore store;
    private final ArchiveRoutes archives;
    private final Table links;
    private long nextLinkId = 1;

    SensorRoutes(CloudStore store, ArchiveRoutes archives) {
        this.store = store;
        this.archives = archives;
        this.links = new Table(store);
    }

    void register(CloudServer server) {
        server.route("GET", "sensor-association/1", true,
                call -> Reply.ok("Sensor links", links.page(DeviceRoutes.rootOf(store, call), call, "sensor", null)));
        server.route("POST", "sensor-association", true, call -> save(call, true));
        server.route("PUT", "sensor-association/1", true, call -> save(call, false));
    }

    private synchronized Reply save(Call call, boolean add) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            Row row = links.find(rootOrgId, json -> json.optLong("sourceId") == item.optLong("sourceId")
                    && json.optLong("sensorId") == item.optLong("sensorId")
                    && json.optLong("groupId") == item.optLong("groupId")
                    && json.optInt("eventType") == item.optInt("eventType"));
            if (add) {
                item.put("sensorAssociationId", row != null ? row.json.optLong("sensorAssociationId") : nextLinkId++)
                        .put("deviceId", item.optLong("sourceId")).put("targetId", item.optLong("sensorId"));
                links.put(rootOrgId, row, item);
                results.put(new JSONObject(item.toString()).put("status", 1)
                        .put("message", row != null ? "Sensor link updated" : "Sensor link added"));
            } else if (row != null) {
                links.remove(row);
                archives.record("sensor-association", rootOrgId, new JSONObject(row.json.toString()).put("status", 0));
                results.put(new JSONObject(row.json.toString()).put("status", 1).put("message", "Sensor link removed"));
            } else {
                results.put(new JSONObject(item.toString()).put("status", Codes.NOT_FOUND).put("message", "No such sensor link"));
            }
        }
        return Reply.ok(add ? "Sensor links saved" : "Sensor links removed", results);
    }
}
