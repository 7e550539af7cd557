/*
 * Stand-in for the app's cloud backend: the device calls of the SDK's DeviceCloudServiceImpl and
 * DataStoreImpl (reached from CloudDeviceManager) and the firmware check of FirmwareServiceImpl
 * (reached from FirmwareVersionChecker / OtaUpdater). The tree gives no paths or keys for these;
 * these are this stand-in's, used the same way by those SDK classes. Devices are kept as the JSON
 * the app sends (CloudDevice's fields), per root organization, with what the cloud adds.
 *
 *   POST   device, device-registration, bulk-device   [CloudDevice...]
 *   PUT    device/1                                    [CloudDevice...]  (adds devices it does not know)
 *        -> Data [{the device as stored + oldId (the id sent), status 1, message}]. A device sent with a
 *           deviceId of 0 or less gets a new one; a new device gets a mesh id (deviceMeshId, the lowest free
 *           one of the organization) and a pairing key (pairingKey, 16 random bytes in Base64).
 *   DELETE device/1                                    [CloudDevice...] -> Data [{id,status}] (20004 unknown)
 *   PUT    device-group/1                              [CloudDevice...] -> Data [{device + status}]: only the
 *           group links ("groups") of known devices are replaced
 *   GET    device/1?start=&limit=   -> Data {deviceCount,totalCount,deviceDetails:[device + sequenceNumber]}
 *           (with what remote operations set on it: channel, intensity; see operate)
 *   POST   device-state                                [CloudDevice...] -> Data [{deviceId,status}]; each
 *           known device gets a firmware-update job for the organization's bridge (statusMessage says so)
 *   GET    firmware/1?deviceType=&productName=&modelName=&firmwareVersion=
 *        -> Data {updateFlag (1 when an image newer than firmwareVersion exists for the device type),
 *           fileName,sequence,downloadUrl (URL-encoded "<base>firmware-file/<fileName>")}
 *   GET    firmware-file/{fileName}  -> the image bytes
 *
 * The app never uploads firmware; a test or operator puts images in with addFirmware(...).
 * Pulls are by cursor: start is the largest sequenceNumber the app holds.
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Page;
import com.jaldevex.cloud.stub.CloudServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class DeviceRoutes {

    /** One record the app sent (device, group, scene), kept as its JSON plus the cloud's fields. */
    static class Record {
        long id;
        long rootOrgId;
        JSONObject json;
        long sequence;
    }

    /** A firmware image put in by addFirmware. */
    static class Firmware {
        int deviceType;
        String version;
        String fileName;
        byte[] bytes;
        long sequence;
    }

    /** A firmware-update job for a bridge, from device-state. */
    public static class BridgeJob {
        public long rootOrgId;
        public long deviceId;
        public String firmwareVersion;
    }

    private final CloudStore store;
    private final SecureRandom random = new SecureRandom();
    private final List<Record> devices = new ArrayList<>();
    private final List<Firmware> firmware = new ArrayList<>();
    private final List<BridgeJob> bridgeJobs = new ArrayList<>();
    private long nextDeviceId = 1;

    DeviceRoutes(CloudStore store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.route("POST", "device", true, this::saveDevices);
        server.route("POST", "device-registration", true, this::saveDevices);
        server.route("POST", "bulk-device", true, this::saveDevices);
        server.route("PUT", "device/1", true, this::saveDevices);
        server.route("DELETE", "device/1", true, this::deleteDevices);
        server.route("PUT", "device-group/1", true, this::saveGroupLinks);
        server.route("GET", "device/1", true, this::pullDevices);
        server.route("POST", "device-state", true, this::requestBridgeUpdate);
        server.route("GET", "firmware/1", true, this::checkFirmware);
        server.route("GET", "firmware-file/{name}", false, this::downloadFirmware);
    }

    /** Puts a firmware image for a device type; the newest version is the one offered. */
    public synchronized void addFirmware(int deviceType, String version, String fileName, byte[] bytes) {
        Firmware image = new Firmware();
        image.deviceType = deviceType;
        image.version = version;
        image.fileName = fileName;
        image.bytes = bytes;
        image.sequence = store.nextSequence();
        firmware.add(image);
    }

    public synchronized List<BridgeJob> bridgeJobs() {
        return new ArrayList<>(bridgeJobs);
    }

    static long rootOf(CloudStore store, Call call) {
        return store.user(call.session.userId).rootOrgId;
    }

    /** The device with this id in the organization, or null. */
    synchronized Record device(long rootOrgId, long deviceId) {
        for (Record record : devices)
            if (record.rootOrgId == rootOrgId && record.id == deviceId)
                return record;
        return null;
    }

    /**
     * What a remote operation sets on the device, by the app's own rules for a device's stored state
     * (DeviceOperationInteractor.applyDeviceState, updatePowerState): on (1, 501) and off (0, 500) its
     * channel, a level (14, 503, 16) its intensity and the channel on while above 0. The next pull
     * returns the device so changed.
     */
    synchronized void operate(Record record, JSONObject operation) throws JSONException {
        int code = operation.optInt("operation");
        if (code == 1 || code == 501 || code == 0 || code == 500) {
            record.json.put("channel", code % 500);
        } else if (code == 14 || code == 503 || code == 16) {
            record.json.put("intensity", operation.optInt("intensity"));
            record.json.put("channel", operation.optInt("intensity") > 0 ? 1 : 0);
        } else {
            return;
        }
        record.sequence = store.nextSequence();
        record.json.put("sequenceNumber", record.sequence);
    }

    synchronized List<Record> devicesOf(long rootOrgId) {
        List<Record> result = new ArrayList<>();
        for (Record record : devices)
            if (record.rootOrgId == rootOrgId)
                result.add(record);
        return result;
    }

    private int freeMeshId(long rootOrgId) {
        int meshId = 1;
        boolean taken = true;
        while (taken) {
            taken = false;
            for (Record record : devicesOf(rootOrgId))
                if (record.json.optInt("deviceMeshId") == meshId) {
                    taken = true;
                    meshId++;
                    break;
                }
        }
        return meshId;
    }

    private synchronized Reply saveDevices(Call call) throws JSONException {
        long rootOrgId = rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long sentId = item.optLong("deviceId");
            Record record = sentId > 0 ? device(rootOrgId, sentId) : null;
            if (record == null) {
                record = new Record();
                record.rootOrgId = rootOrgId;
                record.id = sentId > 0 ? sentId : nextDeviceId++;
                nextDeviceId = Math.max(nextDeviceId, record.id + 1);
                record.json = new JSONObject();
                record.json.put("deviceMeshId", freeMeshId(rootOrgId));
                byte[] key = new byte[16];
                random.nextBytes(key);
                record.json.put("pairingKey", Base64.getEncoder().encodeToString(key));
                devices.add(record);
            }
            JSONArray names = item.names();
            for (int n = 0; names != null && n < names.length(); n++) {
                String name = names.getString(n);
                if (!name.equals("deviceMeshId") && !name.equals("pairingKey"))
                    record.json.put(name, item.get(name));
            }
            record.json.put("deviceId", record.id);
            record.json.put("cloudId", record.id);
            record.sequence = store.nextSequence();
            record.json.put("sequenceNumber", record.sequence);
            results.put(new JSONObject(record.json.toString())
                    .put("oldId", sentId).put("status", 1).put("message", "Device saved"));
        }
        return Reply.ok("Devices saved", results);
    }

    private synchronized Reply deleteDevices(Call call) throws JSONException {
        long rootOrgId = rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long id = item.optLong("deviceId");
            Record record = device(rootOrgId, id);
            if (record != null)
                devices.remove(record);
            results.put(new JSONObject().put("id", id)
                    .put("status", record != null ? 1 : Codes.NOT_FOUND)
                    .put("message", record != null ? "Device deleted" : "No device " + id));
        }
        return Reply.ok("Devices deleted", results);
    }

    private synchronized Reply saveGroupLinks(Call call) throws JSONException {
        long rootOrgId = rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            Record record = device(rootOrgId, item.optLong("deviceId"));
            if (record == null) {
                results.put(new JSONObject(item.toString()).put("status", Codes.NOT_FOUND)
                        .put("message", "No device " + item.optLong("deviceId")));
                continue;
            }
            record.json.put("groups", item.optJSONArray("groups") != null ? item.getJSONArray("groups") : new JSONArray());
            record.sequence = store.nextSequence();
            record.json.put("sequenceNumber", record.sequence);
            results.put(new JSONObject(record.json.toString()).put("status", 1).put("message", "Group links saved"));
        }
        return Reply.ok("Group links saved", results);
    }

    private synchronized Reply pullDevices(Call call) throws JSONException {
        Page<Record> page = CloudServer.page(devicesOf(rootOf(store, call)), record -> record.sequence, call);
        JSONArray details = new JSONArray();
        for (Record record : page.items)
            details.put(record.json);
        return Reply.ok("Devices", new JSONObject()
                .put("deviceCount", page.items.size())
                .put("totalCount", page.totalCount)
                .put("deviceDetails", details));
    }

    private synchronized Reply requestBridgeUpdate(Call call) throws JSONException {
        long rootOrgId = rootOf(store, call);
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        int queued = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long id = item.optLong("deviceId");
            if (device(rootOrgId, id) == null) {
                results.put(new JSONObject().put("deviceId", id).put("status", Codes.NOT_FOUND));
                continue;
            }
            BridgeJob job = new BridgeJob();
            job.rootOrgId = rootOrgId;
            job.deviceId = id;
            job.firmwareVersion = item.optString("firmwareVersion");
            bridgeJobs.add(job);
            queued++;
            results.put(new JSONObject().put("deviceId", id).put("status", 1));
        }
        if (queued == 0)
            throw new CloudServer.Failure(Codes.NOT_FOUND, "No known device to update");
        return Reply.ok("Firmware update requested through the bridge for " + queued + " device(s)", results);
    }

    /** Dotted versions compared part by part as numbers ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("[^0-9]+");
        String[] y = (b == null ? "" : b).split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q)
                return p < q ? -1 : 1;
        }
        return 0;
    }

    private synchronized Reply checkFirmware(Call call) throws JSONException, UnsupportedEncodingException {
        int deviceType = (int) call.queryLong("deviceType", -1);
        String current = call.query("firmwareVersion", "");
        Firmware newest = null;
        for (Firmware image : firmware)
            if (image.deviceType == deviceType && (newest == null || compareVersions(image.version, newest.version) > 0))
                newest = image;
        JSONObject data = new JSONObject();
        if (newest != null && compareVersions(newest.version, current) > 0) {
            String url = "http://" + call.header("Host") + "/firmware-file/" + newest.fileName;
            data.put("updateFlag", 1)
                    .put("fileName", newest.fileName)
                    .put("sequence", newest.sequence)
                    .put("downloadUrl", URLEncoder.encode(url, "UTF-8"));
        } else {
            data.put("updateFlag", 0).put("fileName", "").put("sequence", 0).put("downloadUrl", "");
        }
        return Reply.ok("Firmware version", data);
    }

    private synchronized Reply downloadFirmware(Call call) {
        for (Firmware image : firmware)
            if (image.fileName.equals(call.pathParams.get("name")))
                return Reply.file(image.bytes, "application/octet-stream");
        throw new CloudServer.Failure(Codes.NOT_FOUND, "No firmware " + call.pathParams.get("name"));
    }
}
