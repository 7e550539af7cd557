/*
 * Stand-in for the app's cloud backend: the archive pulls of the SDK's ArchiveServiceImpl (reached from
 * ScheduleControl, SensorControl, CloudBeaconManager, GroupControl, CloudDeviceManager, CloudGroupManager,
 * CloudOrganizationManager and UserAccount). The tree gives no paths or keys for these; these are this
 * stand-in's, used the same way by ArchiveServiceImpl.
 *
 *   GET archive/{area}/1?start=&limit=  -> Data {archiveCount,totalCount,archiveDetails:[record + sequenceNumber]}
 *
 * An area's records are what the other routes put here when something is removed or changes state
 * (record(...)): ScheduleRoutes (scheduler), SensorRoutes (sensor-association), BeaconRoutes (beacon,
 * beacon-status). Areas nothing records into answer with an empty page. Pulls are by cursor: start is the
 * largest sequenceNumber the app holds.
 *
 * Table is the in-memory store the schedule, sensor and beacon routes keep their records in: the JSON
 * the app sent, per root organization, with the cloud's sequenceNumber.
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Page;
import com.jaldevex.cloud.stub.CloudServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ArchiveRoutes {

    /** One stored record: its root organization, its JSON and the sequence number of its last change. */
    static class Row {
        long rootOrgId;
        JSONObject json;
        long sequence;
    }

    /** Records of one kind. */
    static class Table {
        private final CloudStore store;
        final List<Row> rows = new ArrayList<>();

        Table(CloudStore store) {
            this.store = store;
        }

        synchronized Row find(long rootOrgId, Predicate<JSONObject> match) {
            for (Row row : rows)
                if (row.rootOrgId == rootOrgId && match.test(row.json))
                    return row;
            return null;
        }

        /** Stores json as a new record, or in place of the given one; stamps sequenceNumber. */
        synchronized Row put(long rootOrgId, Row row, JSONObject json) throws JSONException {
            if (row == null) {
                row = new Row();
                row.rootOrgId = rootOrgId;
                rows.add(row);
            }
            row.json = json;
            row.sequence = store.nextSequence();
            json.put("sequenceNumber", row.sequence);
            return row;
        }

        synchronized void remove(Row row) {
            rows.remove(row);
        }

        /** A pull page as Data {<name>Count,totalCount,<name>Details}; filter may be null. */
        synchronized JSONObject page(long rootOrgId, Call call, String name, Predicate<JSONObject> filter) throws JSONException {
            List<Row> mine = new ArrayList<>();
            for (Row row : rows)
                if (row.rootOrgId == rootOrgId && (filter == null || filter.test(row.json)))
                    mine.add(row);
            Page<Row> page = CloudServer.page(mine, row -> row.sequence, call);
            JSONArray details = new JSONArray();
            for (Row row : page.items)
                details.put(row.json);
            return new JSONObject().put(name + "Count", page.items.size())
                    .put("totalCount", page.totalCount).put(name + "Details", details);
        }
    }

    private final CloudStore store;
    private final java.util.Map<String, Table> areas = new java.util.HashMap<>();

    ArchiveRoutes(CloudStore store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.route("GET", "archive/{area}/1", true, this::pull);
    }

    private synchronized Table area(String area) {
        Table table = areas.get(area);
        if (table == null) {
            table = new Table(store);
            areas.put(area, table);
        }
        return table;
    }

    /** Puts an archived record (its id and status) into an area, for the app's next archive pull. */
    public void record(String area, long rootOrgId, JSONObject json) throws JSONException {
        area(area).put(rootOrgId, null, json);
    }

    private Reply pull(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        return Reply.ok("Archive", area(call.pathParams.get("area")).page(rootOrgId, call, "archive", null));
    }
}
