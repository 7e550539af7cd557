/*
 * Stand-in for the app's cloud backend: the beacon calls of the SDK's BeaconServiceImpl (reached from
 * CloudBeaconManager). The tree gives no paths or keys for these; these are this stand-in's, used the same
 * way by BeaconServiceImpl. Beacons are kept as the JSON the app sends (WiseCloudBeacon's fields), per root
 * organization, in three sets: configured slots of devices, the beacon library (catalog) and the links of
 * listened beacons to devices. A beaconId of 0 or less is an offline id: the beacon gets a cloud id and the
 * reply carries the id sent as oldId.
 *
 *   POST   beacon-config   [WiseCloudBeacon...]  configured slots (one per deviceId and beaconIndex)
 *   POST   beacon-library  [WiseCloudBeacon...]  library beacons
 *   POST   beacon-link     [WiseCloudBeacon...]  links (one per beaconId and deviceId)
 *        -> Data [{the beacon as stored, oldId, status 1, message}]
 *   DELETE beacon-link/1   [WiseCloudBeacon...]  links removed; each goes to the "beacon-status" archive
 *        -> Data [{the beacon, status 1 | 20004, message}]
 *   DELETE beacon/1        [beaconId...]         library beacons removed (with their links); each goes to
 *           the "beacon" archive -> Data [{beaconId,status 1 | 20004,message}]
 *   GET    beacon/1, beacon-link/1, beacon-config/1 ?start=&limit=  library, links, configured slots
 *        -> Data {beaconCount,totalCount,beaconDetails}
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

import java.util.ArrayList;
import java.util.List;

public class BeaconRoutes {

    private final CloudStore store;
    private final ArchiveRoutes archives;
    private final Table configured;
    private final Table library;
    private final Table links;
    private long nextBeaconId = 1;

    BeaconRoutes(CloudStore store, ArchiveRoutes archives) {
        this.store = store;
        this.archives = archives;
        this.configured = new Table(store);
        this.library = new Table(store);
        this.links = new Table(store);
    }

    void register(CloudServer server) {
        server.route("POST", "beacon-config", true, call -> save(call, configured, "deviceId", "beaconIndex"));
        server.route("POST", "beacon-library", true, call -> save(call, library, "beaconId", null));
        server.route("POST", "beacon-link", true, call -> save(call, links, "beaconId", "deviceId"));
        server.route("DELETE", "beacon-link/1", true, this::removeLinks);
        server.route("DELETE", "beacon/1", true, this::removeBeacons);
        server.route("GET", "beacon/1", true, call -> pull(call, library));
        server.route("GET", "beacon-link/1", true, call -> pull(call, links));
        server.route("GET", "beacon-config/1", true, call -> pull(call, configured));
    }

    private Reply pull(Call call, Table table) throws JSONException {
        return Reply.ok("Beacons", table.page(DeviceRoutes.rootOf(store, call), call, "beacon", null));
    }

    /** Stores each beacon in place of the one with the same key (the id alone when key2 is null). */
    private synchronized Reply save(Call call, Table table, final String key1, final String key2) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long sentId = item.optLong("beaconId");
            Row row = table.find(rootOrgId, json -> json.optLong(key1) == item.optLong(key1)
                    && (key2 == null || json.optLong(key2) == item.optLong(key2)));
            if (row == null && sentId > 0 && table != links)
                row = table.find(rootOrgId, json -> json.optLong("beaconId") == sentId);
            long beaconId = row != null ? row.json.optLong("beaconId") : sentId > 0 ? sentId : nextBeaconId++;
            item.put("beaconId", beaconId);
            table.put(rootOrgId, row, item);
            results.put(new JSONObject(item.toString()).put("oldId", sentId).put("status", 1)
                    .put("message", row != null ? "Beacon updated" : "Beacon added"));
        }
        return Reply.ok("Beacons saved", results);
    }

    private synchronized Reply removeLinks(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            Row row = links.find(rootOrgId, json -> json.optLong("beaconId") == item.optLong("beaconId")
                    && (item.optLong("deviceId") == 0 || json.optLong("deviceId") == item.optLong("deviceId")));
            if (row != null) {
                links.remove(row);
                archives.record("beacon-status", rootOrgId, new JSONObject().put("beaconId", item.optLong("beaconId")).put("status", 0));
            }
            results.put(new JSONObject(item.toString()).put("status", row != null ? 1 : Codes.NOT_FOUND)
                    .put("message", row != null ? "Beacon link removed" : "No such beacon link"));
        }
        return Reply.ok("Beacon links removed", results);
    }

    private synchronized Reply removeBeacons(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray ids = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            final long beaconId = ids.optLong(i);
            Row row = library.find(rootOrgId, json -> json.optLong("beaconId") == beaconId);
            if (row != null) {
                library.remove(row);
                List<Row> gone = new ArrayList<>();
                for (Row link : links.rows)
                    if (link.rootOrgId == rootOrgId && link.json.optLong("beaconId") == beaconId)
                        gone.add(link);
                for (Row link : gone)
                    links.remove(link);
                archives.record("beacon", rootOrgId, new JSONObject().put("beaconId", beaconId).put("status", 0));
            }
            results.put(new JSONObject().put("beaconId", beaconId).put("status", row != null ? 1 : Codes.NOT_FOUND)
                    .put("message", row != null ? "Beacon deleted" : "No beacon " + beaconId));
        }
        return Reply.ok("Beacons deleted", results);
    }
}
