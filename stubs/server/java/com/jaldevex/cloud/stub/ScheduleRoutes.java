/*
 * Stand-in for the app's cloud backend: the schedule calls of the SDK's ScheduleServiceImpl (reached from
 * ScheduleControl). The tree gives no paths or keys for these; these are this stand-in's, used the same
 * way by ScheduleServiceImpl. Schedules and links are kept as the JSON the app sends (ScheduleItem's and
 * ScheduleAssociationItem's fields), per root organization.
 *
 *   GET    scheduler/1?start=&limit=&type=   -> Data {schedulerCount,totalCount,schedulerDetails}; type 0 = all
 *   POST   bulk-scheduler, scheduler         [ScheduleItem...]  added or edited
 *   PUT    scheduler/1                       [ScheduleItem...]  edited
 *        -> Data [{the schedule as stored, status 1, message}]. A schedule is the one with the same
 *           scheduleId, else the one whose scheduleId the app sends as updatedTime (its id for the
 *           schedule: negative until the cloud gave one); a new one gets a scheduleId.
 *   DELETE scheduler/1   [{updatedTime,onTime}]  -> Data [{scheduleId,onTime,status,message}]; the schedules with
 *           that onTime go, and each is put in the "scheduler" archive with status 0 (20004 when none matched)
 *   GET    scheduler-association/1?start=&limit=&offset=  -> Data {associationCount,totalCount,associationDetails}
 *   POST   scheduler-association, PUT scheduler-association/1  [ScheduleAssociationItem...]
 *        -> Data [{the link as stored, status 1, message}]; a link is keyed by scheduleId, groupId, deviceId
 *           and startTime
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

public class ScheduleRoutes {

    private final CloudStore store;
    private final ArchiveRoutes archives;
    private final Table schedules;
    private final Table links;
    private long nextScheduleId = 1;

    ScheduleRoutes(CloudStore store, ArchiveRoutes archives) {
        this.store = store;
        this.archives = archives;
        this.schedules = new Table(store);
        this.links = new Table(store);
    }

    void register(CloudServer server) {
        server.route("GET", "scheduler/1", true, this::pullSchedules);
        server.route("POST", "bulk-scheduler", true, this::saveSchedules);
        server.route("POST", "scheduler", true, this::saveSchedules);
        server.route("PUT", "scheduler/1", true, this::saveSchedules);
        server.route("DELETE", "scheduler/1", true, this::deleteSchedules);
        server.route("GET", "scheduler-association/1", true, this::pullLinks);
        server.route("POST", "scheduler-association", true, this::saveLinks);
        server.route("PUT", "scheduler-association/1", true, this::saveLinks);
    }

    private Reply pullSchedules(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        final long type = call.queryLong("type", 0);
        return Reply.ok("Schedules", schedules.page(rootOrgId, call, "scheduler",
                json -> type <= 0 || json.optLong("type") == type));
    }

    private synchronized Reply saveSchedules(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            final long scheduleId = item.optLong("scheduleId") > 0 ? item.optLong("scheduleId") : item.optLong("updatedTime");
            Row row = scheduleId <= 0 ? null : schedules.find(rootOrgId, json -> json.optLong("scheduleId") == scheduleId);
            item.put("scheduleId", row != null ? row.json.optLong("scheduleId") : nextScheduleId++);
            schedules.put(rootOrgId, row, item);
            results.put(new JSONObject(item.toString()).put("status", 1)
                    .put("message", row != null ? "Schedule updated" : "Schedule added"));
        }
        return Reply.ok("Schedules saved", results);
    }

    private synchronized Reply deleteSchedules(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long onTime = item.optLong("onTime");
            List<Row> gone = new ArrayList<>();
            for (Row row : schedules.rows)
                if (row.rootOrgId == rootOrgId && row.json.optLong("onTime") == onTime)
                    gone.add(row);
            for (Row row : gone) {
                schedules.remove(row);
                long scheduleId = row.json.optLong("scheduleId");
                archives.record("scheduler", rootOrgId, new JSONObject().put("scheduleId", scheduleId).put("status", 0));
                results.put(new JSONObject().put("scheduleId", scheduleId).put("onTime", onTime)
                        .put("status", 1).put("message", "Schedule deleted"));
            }
            if (gone.isEmpty())
                results.put(new JSONObject().put("onTime", onTime).put("status", Codes.NOT_FOUND)
                        .put("message", "No schedule with onTime " + onTime));
        }
        return Reply.ok("Schedules deleted", results);
    }

    private Reply pullLinks(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONObject page = links.page(rootOrgId, call, "association", null);
        // offset skips records at the head of the page
        int offset = (int) call.queryLong("offset", 0);
        JSONArray details = page.getJSONArray("associationDetails");
        JSONArray kept = new JSONArray();
        for (int i = Math.max(offset, 0); i < details.length(); i++)
            kept.put(details.get(i));
        return Reply.ok("Schedule links", page.put("associationDetails", kept).put("associationCount", kept.length()));
    }

    private synchronized Reply saveLinks(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            Row row = links.find(rootOrgId, json -> json.optLong("scheduleId") == item.optLong("scheduleId")
                    && json.optLong("groupId") == item.optLong("groupId")
                    && json.optLong("deviceId") == item.optLong("deviceId")
                    && json.optLong("startTime") == item.optLong("startTime"));
            links.put(rootOrgId, row, item);
            results.put(new JSONObject(item.toString()).put("status", 1)
                    .put("message", row != null ? "Schedule link updated" : "Schedule link added"));
        }
        return Reply.ok("Schedule links saved", results);
    }
}
