/*
 * Stand-in for the app's cloud backend: the calls of the SDK managers no screen reaches (AlertManager,
 * MessageManager, WorkStationHandler, OrderApiClient, BackupService, OtaService, SettingsManager) and the
 * tag call of ItemService (CloudDeviceManager.createDeviceTag). Paths, methods and keys are the ones those
 * classes write and read. Records are kept as the JSON the app sends, per root organization; reads page
 * them by offset (start, limit), as these managers send an offset, not a sync cursor.
 *
 *   Alerts
 *   POST alert {organizationId,tagId,messageType,messageId,infantId,assignName} | {alertType,createdTimestamp}
 *        stores the alert as a message (messageId given when 0) -> Data {the alert, assignStatus, status 1}
 *   POST escalate [{messageId} | {alertType,createdTimestamp}] -> Data [{messageId,alertType,createdTimestamp,status,message}]
 *   GET  message/{id}?start=&limit=   stored messages (id 0 = all; 1 = flat details; 2 = {messageId,message:{..}})
 *        -> Data {messageCount,totalCount,messageDetails}
 *   PUT  message/{1|2} {msgIdArray:"id,id"}  removes those messages -> Data [{messageId,status}]
 *   GET  alert-details/1               -> Data {alertCount,remainingCount,alertDetails} (the messages)
 *   POST alert-configuration [..]  GET alert-configuration/1  -> Data {alertSettingsCount,alertSettingsDetails}
 *   POST alert-settings [{organizationId,alertType,snoozeTime,snoozeCount}] -> Data [{..,status 1}]
 *   GET  alert-settings/1               -> Data {alertSettingsCount,alertSettingsDetails}
 *   PUT  subscription/1 [{subscriptionId,userId,organizationId,subscriptionLevel,..}] -> Data [{..,status 1}]
 *   GET  subscription/1                 -> Data {subscriptionId,isBridge,subscriptionCount,userTypeSubscriptionId,
 *        subscriptionDetails} (the subscriptions stored; subscriptionId is the user's latest)
 *   PUT  bridge/1 {action}              -> Data {subscriptionId,isBridge}
 *   GET  alert-category/1, alert-channel/1, alert-type/1  the catalogue put in with addCatalogue (nothing in
 *        the app writes it) -> Data {alertCategoryCount,alertCategoryDetails} | {alertChannel..} | {alertType..}
 *   Workstations
 *   POST workstation, workstation-limit [WorkspaceDetail {wsId,zoneId,..}] -> Data [{..,status 1}] (wsId given when 0)
 *   POST bulk-workstation [{wsId,zoneId}]  removes them -> Data [{wsId,zoneId,status,message}]
 *   GET  workstation/1?zoneId=&wsId=&start=&limit=  -> Data {wsCount,offCount,availableCount,useCount,totalCount,wsDetails}
 *   POST ws-reserve [..]  GET ws-reserve/1?wsId=&userId=  -> Data {reservationCount,reservationDetails}
 *   Group/scene orders
 *   POST group-scene-order [{groupId,sceneId,orderId,tempId,orgId}] -> Data [{Id,..,status 1}]
 *   PUT  group-scene-order/1 [{Id}]  removes them -> Data {orderDeleteDetails:[{Id,status,message}]}
 *   GET  group-scene-order/1?start=&limit=&orgId=  -> Data {orderCount,orderDetails}
 *   Backups
 *   POST device-backup {deviceId,backUpName,backupId?,deviceType,orgId} -> Data {backupId,..,active 1,status 1}
 *   GET  device-backup/1?deviceType=  -> Data {backupCount,backupDetails}
 *   GET  restore-backup/1?backupId=   -> Data {fileName,filePath (URL-encoded),..} of that backup, else 20004
 *   PUT  device-backup/1 [{backupId}]  removes them -> Data {backupDeleteDetails:[{backupId,orgId,status,message}]}
 *   OTA
 *   POST firmware-ota/1?processId=&stopType=  starts (stopType 0) or stops an OTA process
 *        -> Data {status 1,message,otaInfo:[{otaId,status,message}],processInfo:[{processId,status,message}]}
 *   GET  ota-progress/1  -> Data {active,counts,otaProgressDataCount,otaProgressData:[{processId,..,otaData}]}
 *   Schedules (ScheduleManagerImpl; its scheduler/1 and scheduler calls are ScheduleRoutes')
 *   POST decommision {requestId}  records the request -> Data {id,category,requestId,status 1,message}
 *   Tags
 *   POST tag [{name}] -> Data [{tagId,tagName,tagType,tagStatus 1,tagVersion,tagPairingKey (16 random bytes, Base64)}]
 *   GET  tag/1?start=&limit= -> Data [the tags]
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

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ManagerRoutes {

    private final CloudStore store;
    private final Map<String, Table> tables = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    ManagerRoutes(CloudStore store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.route("POST", "alert", true, this::saveAlert);
        server.route("POST", "escalate", true, this::escalate);
        server.route("GET", "message/{id}", true, this::messages);
        server.route("PUT", "message/{version}", true, this::deleteMessages);
        server.route("GET", "alert-details/1", true, this::alertDetails);
        server.route("POST", "alert-configuration", true, call -> saveAll(call, "alert-configuration", null));
        server.route("GET", "alert-configuration/1", true, call -> read(call, "alert-configuration", "alertSettings", null));
        server.route("POST", "alert-settings", true, call -> saveAll(call, "alert-settings", "alertType"));
        server.route("GET", "alert-settings/1", true, call -> read(call, "alert-settings", "alertSettings", null));
        server.route("PUT", "subscription/1", true, call -> saveAll(call, "subscription", "userId"));
        server.route("GET", "subscription/1", true, this::subscriptions);
        server.route("PUT", "bridge/1", true, this::bridge);
        server.route("GET", "alert-category/1", true, call -> read(call, "alert-category", "alertCategory", null));
        server.route("GET", "alert-channel/1", true, call -> read(call, "alert-channel", "alertChannel", null));
        server.route("GET", "alert-type/1", true, call -> read(call, "alert-type", "alertType",
                json -> call.queryLong("alertCategory", -1) < 0 || json.optLong("alertCategory") == call.queryLong("alertCategory", -1)));

        server.route("POST", "workstation", true, call -> saveWithId(call, "workstation", "wsId"));
        server.route("POST", "workstation-limit", true, call -> saveAll(call, "workstation-limit", "wsId"));
        server.route("POST", "bulk-workstation", true, this::deleteWorkStations);
        server.route("GET", "workstation/1", true, this::workStations);
        server.route("POST", "ws-reserve", true, call -> saveAll(call, "ws-reserve", null));
        server.route("GET", "ws-reserve/1", true, call -> read(call, "ws-reserve", "reservation",
                json -> matches(json, "wsId", call.queryLong("wsId", 0)) && matches(json, "userId", call.queryLong("userId", 0))));

        server.route("POST", "group-scene-order", true, call -> saveWithId(call, "group-scene-order", "Id"));
        server.route("PUT", "group-scene-order/1", true, this::deleteOrders);
        server.route("GET", "group-scene-order/1", true, call -> read(call, "group-scene-order", "order", null));

        server.route("POST", "device-backup", true, this::saveBackup);
        server.route("GET", "device-backup/1", true, call -> read(call, "device-backup", "backup",
                json -> json.optInt("deviceType") == call.queryLong("deviceType", json.optInt("deviceType"))));
        server.route("GET", "restore-backup/1", true, this::restoreBackup);
        server.route("PUT", "device-backup/1", true, this::deleteBackups);

        server.route("POST", "firmware-ota/1", true, this::firmwareOta);
        server.route("GET", "ota-progress/1", true, this::otaProgress);

        server.route("POST", "decommision", true, this::decommission);

        server.route("POST", "tag", true, this::createTags);
        server.route("GET", "tag/1", true, this::tags);
    }

    /**
     * Puts an entry of the alert catalogue ("alert-category", "alert-channel" or "alert-type") for the
     * organization; the app only reads these.
     */
    public void addCatalogue(String kind, long rootOrgId, JSONObject json) throws JSONException {
        table(kind).put(rootOrgId, null, json);
    }

    private synchronized Table table(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(store);
            tables.put(name, table);
        }
        return table;
    }

    private synchronized long nextId() {
        return nextId++;
    }

    private static boolean matches(JSONObject json, String key, long wanted) {
        return wanted <= 0 || json.optLong(key) == wanted;
    }

    /** The organization's rows of a table passing filter, in the order stored. */
    private List<Row> rows(String name, long rootOrgId, Predicate<JSONObject> filter) {
        Table table = table(name);
        List<Row> mine = new ArrayList<>();
        synchronized (table) {
            for (Row row : table.rows)
                if (row.rootOrgId == rootOrgId && (filter == null || filter.test(row.json)))
                    mine.add(row);
        }
        return mine;
    }

    /** One page by offset: Data {<name>Count (this page),totalCount,<name>Details}. */
    private JSONObject page(List<Row> rows, Call call, String name) throws JSONException {
        long start = Math.max(0, call.queryLong("start", 0));
        long limit = call.queryLong("limit", 100);
        if (limit <= 0)
            limit = 100;
        JSONArray details = new JSONArray();
        for (long i = start; i < rows.size() && details.length() < limit; i++)
            details.put(rows.get((int) i).json);
        return new JSONObject().put(name + "Count", details.length()).put("totalCount", rows.size())
                .put(name + "Details", details);
    }

    private Reply read(Call call, String table, String name, Predicate<JSONObject> filter) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        return Reply.ok("Details", page(rows(table, rootOrgId, filter), call, name));
    }

    /** Stores each item, in place of the one with the same key when key is given. */
    private Reply saveAll(Call call, String name, String key) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        Table table = table(name);
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            Row row = key == null ? null : table.find(rootOrgId, json -> json.opt(key) != null
                    && String.valueOf(json.opt(key)).equals(String.valueOf(item.opt(key))));
            table.put(rootOrgId, row, item);
            results.put(new JSONObject(item.toString()).put("status", 1).put("message", row != null ? "Updated" : "Saved"));
        }
        return Reply.ok("Saved", results);
    }

    /** Stores each item under its id key; an id of 0 or less gets a new one, the one sent going back as tempId. */
    private Reply saveWithId(Call call, String name, String idKey) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        Table table = table(name);
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            final long sentId = item.optLong(idKey);
            Row row = sentId > 0 ? table.find(rootOrgId, json -> json.optLong(idKey) == sentId) : null;
            item.put(idKey, sentId > 0 ? sentId : nextId());
            table.put(rootOrgId, row, item);
            JSONObject result = new JSONObject(item.toString()).put("status", 1)
                    .put("message", row != null ? "Updated" : "Saved");
            if (!result.has("tempId"))
                result.put("tempId", sentId);
            results.put(result);
        }
        return Reply.ok("Saved", results);
    }

    /** Removes the rows whose id key is among the items'; one result per item. */
    private JSONArray remove(Call call, String name, String idKey) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        Table table = table(name);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            final long id = item.optLong(idKey);
            Row row = table.find(rootOrgId, json -> json.optLong(idKey) == id);
            if (row != null)
                table.remove(row);
            results.put(new JSONObject(item.toString()).put("status", row != null ? 1 : Codes.NOT_FOUND)
                    .put("message", row != null ? "Deleted" : "No such record " + id));
        }
        return results;
    }

    private Reply saveAlert(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONObject alert = call.object();
        if (alert.optLong("messageId") <= 0)
            alert.put("messageId", nextId());
        if (!alert.has("organizationId"))
            alert.put("organizationId", rootOrgId);
        alert.put("assignStatus", alert.optString("assignName").isEmpty() ? 0 : 1);
        table("message").put(rootOrgId, null, alert);
        return Reply.ok("Alert saved", new JSONObject(alert.toString()).put("status", 1).put("message", "Alert saved"));
    }

    private Reply escalate(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            Row row = item.has("messageId")
                    ? table("message").find(rootOrgId, json -> json.optLong("messageId") == item.optLong("messageId"))
                    : table("message").find(rootOrgId, json -> json.optInt("alertType") == item.optInt("alertType")
                    && json.optString("createdTimestamp").equals(item.optString("createdTimestamp")));
            if (row != null) {
                row.json.put("escalatedMessageType", row.json.optInt("messageType"));
                table("message").put(rootOrgId, row, row.json);
            }
            JSONObject result = new JSONObject(item.toString()).put("status", row != null ? 1 : Codes.NOT_FOUND)
                    .put("message", row != null ? "Escalated" : "No such alert");
            if (row != null)
                result.put("messageId", row.json.optLong("messageId")).put("alertType", row.json.optInt("alertType"))
                        .put("createdTimestamp", row.json.optString("createdTimestamp"));
            results.put(result);
        }
        return Reply.ok("Escalated", results);
    }

    private Reply messages(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        String id = call.pathParams.get("id");
        final long messageId = CloudServer.parseLong(id, 0);
        List<Row> rows = rows("message", rootOrgId, messageId > 2
                ? json -> json.optLong("messageId") == messageId
                : json -> call.queryLong("type", 0) <= 0 || json.optInt("messageType") == call.queryLong("type", 0));
        JSONObject data = page(rows, call, "message");
        if ("2".equals(id)) {
            JSONArray wrapped = new JSONArray();
            JSONArray details = data.getJSONArray("messageDetails");
            for (int i = 0; i < details.length(); i++)
                wrapped.put(new JSONObject().put("messageId", details.getJSONObject(i).optLong("messageId"))
                        .put("message", details.getJSONObject(i)));
            data.put("messageDetails", wrapped);
        }
        return Reply.ok("Messages", data);
    }

    private Reply deleteMessages(Call call) throws JSONException {
        JSONArray ids = new JSONArray();
        for (String id : call.object().optString("msgIdArray").split(","))
            if (!id.trim().isEmpty())
                ids.put(new JSONObject().put("messageId", CloudServer.parseLong(id, 0)));
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray results = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            final long id = ids.getJSONObject(i).getLong("messageId");
            Row row = table("message").find(rootOrgId, json -> json.optLong("messageId") == id);
            if (row != null)
                table("message").remove(row);
            results.put(new JSONObject().put("messageId", id).put("status", row != null ? 1 : Codes.NOT_FOUND));
        }
        return Reply.ok("Messages deleted", results);
    }

    private Reply alertDetails(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        List<Row> rows = rows("message", rootOrgId,
                json -> call.queryLong("alertType", 0) <= 0 || json.optInt("alertType") == call.queryLong("alertType", 0));
        JSONObject data = page(rows, call, "alert");
        data.put("remainingCount", Math.max(0, rows.size() - data.getInt("alertCount")));
        return Reply.ok("Alert details", data);
    }

    /** The user's subscriptions; subscriptionId and isBridge are those of the latest one. */
    private Reply subscriptions(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        final long userId = call.queryLong("userId", call.session.userId);
        List<Row> rows = rows("subscription", rootOrgId, json -> json.optLong("userId", userId) == userId);
        JSONObject data = page(rows, call, "subscription");
        JSONObject latest = rows.isEmpty() ? new JSONObject() : rows.get(rows.size() - 1).json;
        Row bridge = table("bridge").find(rootOrgId, json -> true);
        data.put("subscriptionId", latest.optInt("subscriptionId"))
                .put("userTypeSubscriptionId", latest.optInt("trackingSubscriptionId"))
                .put("isBridge", bridge != null ? bridge.json.optInt("isBridge") : 0);
        return Reply.ok("Subscriptions", data);
    }

    private Reply bridge(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        int isBridge = (int) CloudServer.parseLong(call.object().optString("action"), 0);
        Row row = table("bridge").find(rootOrgId, json -> true);
        table("bridge").put(rootOrgId, row, new JSONObject().put("isBridge", isBridge));
        List<Row> subscriptions = rows("subscription", rootOrgId, json -> json.optLong("userId", call.session.userId) == call.session.userId);
        int subscriptionId = subscriptions.isEmpty() ? 0 : subscriptions.get(subscriptions.size() - 1).json.optInt("subscriptionId");
        return Reply.ok("Bridge updated", new JSONArray().put(new JSONObject().put("subscriptionId", subscriptionId)
                .put("isBridge", isBridge).put("status", 1)));
    }

    private Reply deleteWorkStations(Call call) throws JSONException {
        return Reply.ok("Workstations deleted", remove(call, "workstation", "wsId"));
    }

    private Reply workStations(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        List<Row> rows = rows("workstation", rootOrgId, json -> matches(json, "zoneId", call.queryLong("zoneId", 0))
                && matches(json, "wsId", call.queryLong("wsId", 0)));
        int off = 0;
        int available = 0;
        for (Row row : rows) {
            if (row.json.has("active") && row.json.optInt("active") == 0)
                off++;
            else if (table("ws-reserve").find(rootOrgId, json -> json.optLong("wsId") == row.json.optLong("wsId")) == null)
                available++;
        }
        JSONObject data = page(rows, call, "ws");
        data.put("offCount", off).put("availableCount", available).put("useCount", rows.size() - off - available);
        return Reply.ok("Workstations", data);
    }

    private Reply deleteOrders(Call call) throws JSONException {
        return Reply.ok("Orders deleted", new JSONObject().put("orderDeleteDetails", remove(call, "group-scene-order", "Id")));
    }

    private Reply saveBackup(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        final JSONObject backup = call.object();
        final long sentId = backup.optLong("backupId");
        Row row = sentId > 0 ? table("device-backup").find(rootOrgId, json -> json.optLong("backupId") == sentId) : null;
        backup.put("backupId", sentId > 0 ? sentId : nextId()).put("active", 1);
        table("device-backup").put(rootOrgId, row, backup);
        return Reply.ok("Backup saved", new JSONObject(backup.toString()).put("tempId", sentId).put("status", 1)
                .put("message", row != null ? "Backup updated" : "Backup saved"));
    }

    private Reply restoreBackup(Call call) throws Exception {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        final long backupId = call.queryLong("backupId", 0);
        Row row = table("device-backup").find(rootOrgId, json -> json.optLong("backupId") == backupId);
        if (row == null)
            throw new CloudServer.Failure(Codes.NOT_FOUND, "No backup " + backupId);
        String name = row.json.optString("backUpName");
        String folder = "backup-" + backupId;
        JSONObject data = new JSONObject().put("fileName", name).put("insideFolderName", folder)
                .put("deviceTextName", "devices.txt").put("groupTextName", "groups.txt")
                .put("sceneTextName", "scenes.txt").put("sensorTextName", "sensors.txt")
                .put("filePath", URLEncoder.encode("backups/" + folder + "/" + name, "UTF-8"))
                .put("status", 1).put("message", "Backup found");
        return Reply.ok("Backup", data);
    }

    private Reply deleteBackups(Call call) throws JSONException {
        return Reply.ok("Backups deleted", new JSONObject().put("backupDeleteDetails", remove(call, "device-backup", "backupId")));
    }

    /** stopType 0 starts (or keeps) the process; any other value stops it. */
    private Reply firmwareOta(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        final long processId = call.queryLong("processId", 0);
        long stopType = call.queryLong("stopType", 0);
        Row row = processId > 0 ? table("ota").find(rootOrgId, json -> json.optLong("processId") == processId) : null;
        JSONObject process = row != null ? row.json : new JSONObject()
                .put("processId", processId > 0 ? processId : nextId()).put("otaId", nextId());
        process.put("active", stopType == 0 ? 1 : 0);
        table("ota").put(rootOrgId, row, process);
        String message = stopType == 0 ? "OTA running" : "OTA stopped";
        JSONObject data = new JSONObject().put("status", 1).put("message", message)
                .put("otaInfo", new JSONArray().put(new JSONObject().put("otaId", process.optLong("otaId"))
                        .put("status", 1).put("message", message)))
                .put("processInfo", new JSONArray().put(new JSONObject().put("processId", process.optLong("processId"))
                        .put("status", 1).put("message", message)));
        return Reply.ok("OTA", data);
    }

    private Reply otaProgress(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        List<Row> rows = rows("ota", rootOrgId, json -> matches(json, "processId", call.queryLong("processId", 0)));
        int active = 0;
        JSONArray progress = new JSONArray();
        for (Row row : rows) {
            active += row.json.optInt("active");
            progress.put(new JSONObject().put("processId", row.json.optLong("processId"))
                    .put("percentage", 0.0).put("timestamp", String.valueOf(row.sequence))
                    .put("otaData", new JSONArray().put(new JSONObject().put("otaId", row.json.optLong("otaId"))
                            .put("deviceProgress", new JSONArray()).put("bridgeProgress", new JSONArray()))));
        }
        JSONObject data = new JSONObject().put("active", active).put("counts", new JSONObject())
                .put("otaProgressDataCount", progress.length()).put("otaProgressData", progress);
        return Reply.ok("OTA progress", data);
    }

    private Reply decommission(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONObject request = call.object();
        final String requestId = request.optString("requestId");
        Row row = table("decommission").find(rootOrgId, json -> json.optString("requestId").equals(requestId));
        if (row == null)
            row = table("decommission").put(rootOrgId, null, request.put("id", nextId()).put("category", request.optInt("category")));
        return Reply.ok("Decommission recorded", new JSONObject().put("id", row.json.optLong("id"))
                .put("category", row.json.optInt("category")).put("requestId", requestId).put("status", 1)
                .put("message", "Decommission recorded"));
    }

    private Reply createTags(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        JSONArray items = call.array();
        JSONArray tags = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            byte[] key = new byte[16];
            random.nextBytes(key);
            JSONObject tag = new JSONObject().put("tagId", nextId()).put("tagName", item.optString("name"))
                    .put("tagType", 1).put("tagStatus", 1).put("tagVersion", 1)
                    .put("tagPairingKey", Base64.getEncoder().encodeToString(key));
            table("tag").put(rootOrgId, null, tag);
            tags.put(tag);
        }
        return Reply.ok("Tags created", tags);
    }

    private Reply tags(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        return Reply.ok("Tags", page(rows("tag", rootOrgId, null), call, "tag").getJSONArray("tagDetails"));
    }
}
