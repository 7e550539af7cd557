/*
 * Turns each beacon request into one cloud call and each reply into its typed response. Every
 * public method passes a path, a code, a body and its callback to the inherited send, together
 * with an anonymous Reader that builds the response from the reply. The three page pulls go
 * through pull, which puts the cursor and page size into the query and hands the parsed page to a
 * Pull. The pushes read their per-beacon results through entries, and the delete by id reads its
 * items with the inherited items helper. No field of this class holds state; each call brings its
 * own Reader.
 */
package com.jaldevex.cloud.beacon;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.StatusInfo;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.beacon.add.AddBeaconRequest;
import com.jaldevex.cloud.beacon.add.AddBeaconsRequest;
import com.jaldevex.cloud.beacon.batch.BeaconBatchRequest;
import com.jaldevex.cloud.beacon.catalog.BeaconResponse;
import com.jaldevex.cloud.beacon.cloud.BeaconCloudResponse;
import com.jaldevex.cloud.beacon.config.BeaconConfigResponse;
import com.jaldevex.cloud.beacon.ids.BeaconIdsRequest;
import com.jaldevex.cloud.beacon.library.BeaconLibraryResponse;
import com.jaldevex.cloud.beacon.link.BeaconLinkResponse;
import com.jaldevex.cloud.beacon.link.list.BeaconRemoveResponse;
import com.jaldevex.cloud.beacon.power.BeaconPowerRequest;
import com.jaldevex.cloud.beacon.remove.multiple.RemoveBeaconsRequest;
import com.jaldevex.cloud.beacon.remove.single.RemoveBeaconRequest;
import com.jaldevex.cloud.beacon.request.BeaconBatch;
import com.jaldevex.cloud.beacon.update.BeaconUpdateResponse;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Beacons. Pushes are JSON arrays of WiseCloudBeacon (field names are the keys); the reply lists each
 * beacon as stored (beaconId is the cloud id; oldId the id sent) with its status and message.
 *   GET    beacon/1?start=&limit=          catalog pull           -> catalog.BeaconResponse {beaconCount,totalCount,beaconDetails}
 *   GET    beacon-link/1?start=&limit=     link pull              -> BeaconRemoveResponse (same keys)
 *   GET    beacon-config/1?start=&limit=   configured-slot pull   -> BeaconUpdateResponse (same keys)
 *   POST   beacon-config                   configured slots       -> BeaconConfigResponse
 *   POST   beacon-library                  library beacons        -> BeaconLibraryResponse
 *   POST   beacon-link                     listened-beacon links  -> BeaconLibraryResponse
 *   DELETE beacon-link/1                   links removed          -> BeaconCloudResponse
 *   DELETE beacon/1     [ids]              library beacons gone   -> BeaconLinkResponse [{beaconId,status,message}]
 */
public class BeaconServiceImpl extends ServiceParser implements BeaconService {

    /**
     * Passes getBeaconId as the start cursor and getGroupId as the limit. With beaconId 120.0 and
     * groupId 50, the call goes to beacon/1?start=120.0&limit=50.
     */
    @Override
    public ApiResult sendRequest(AddBeaconRequest request, ResponseCallback callback) {
        return pull(request, "beacon/1", request.getBeaconId(), request.getGroupId(), callback, new Pull() {
            @Override
            public ApiResponse make(JSONObject reply, ArrayList<WiseCloudBeacon> items, int totalCount) {
                BeaconResponse response = new BeaconResponse(reply);
                // Replaces the empty list the response starts with by the list that items
                // returned, kept as is and not copied.
                response.setItems(items);
                response.setTotalCount(totalCount);
                return response;
            }
        });
    }

    /**
     * Same shape as the catalog pull, with getBeaconId as the cursor and getGroupId as the limit,
     * on the beacon-link path.
     */
    @Override
    public ApiResult sendRequest(RemoveBeaconRequest request, ResponseCallback callback) {
        return pull(request, "beacon-link/1", request.getBeaconId(), request.getGroupId(), callback, new Pull() {
            @Override
            public ApiResponse make(JSONObject reply, ArrayList<WiseCloudBeacon> items, int totalCount) {
                BeaconRemoveResponse response = new BeaconRemoveResponse(reply);
                response.setItems(items);
                response.setTotalCount(totalCount);
                return response;
            }
        });
    }

    /**
     * The cursor comes from getPower and the page size from getBeaconId. Swapping the two
     * arguments would send the page size as start.
     */
    @Override
    public ApiResult sendRequest(BeaconPowerRequest request, ResponseCallback callback) {
        return pull(request, "beacon-config/1", request.getPower(), request.getBeaconId(), callback, new Pull() {
            @Override
            public ApiResponse make(JSONObject reply, ArrayList<WiseCloudBeacon> items, int totalCount) {
                BeaconUpdateResponse response = new BeaconUpdateResponse(reply);
                response.setItems(items);
                response.setTotalCount(totalCount);
                return response;
            }
        });
    }

    /**
     * The beacon list itself is the body, with code 1 and a path that has no /1 and no query. The
     * Reader turns each reply item into a BeaconBatch.Entry.
     */
    @Override
    public ApiResult sendRequest(AddBeaconsRequest request, ResponseCallback callback) {
        return send(request, "beacon-config", 1, request.getBeacons(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                BeaconConfigResponse response = new BeaconConfigResponse(reply);
                response.setEntries(entries(data));
                return response;
            }
        });
    }

    /**
     * Same push shape as beacon-config, on the beacon-library path.
     */
    @Override
    public ApiResult sendRequest(RemoveBeaconsRequest request, ResponseCallback callback) {
        return send(request, "beacon-library", 1, request.getBeacons(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                BeaconLibraryResponse response = new BeaconLibraryResponse(reply);
                response.setEntries(entries(data));
                return response;
            }
        });
    }

    /**
     * Read into BeaconLibraryResponse like the beacon-library push, so a caller cannot tell the
     * two replies apart by type.
     */
    @Override
    public ApiResult sendRequest(BeaconBatchRequest request, ResponseCallback callback) {
        return send(request, "beacon-link", 1, request.getBeacons(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                BeaconLibraryResponse response = new BeaconLibraryResponse(reply);
                response.setEntries(entries(data));
                return response;
            }
        });
    }

    /**
     * Takes the same request type as the link push above but uses path beacon-link/1 and code 4.
     * Its reply class, BeaconCloudResponse, extends BeaconLibraryResponse.
     */
    @Override
    public ApiResult sendDeleteRequest(BeaconBatchRequest request, ResponseCallback callback) {
        return send(request, "beacon-link/1", 4, request.getBeacons(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                BeaconCloudResponse response = new BeaconCloudResponse(reply);
                response.setEntries(entries(data));
                return response;
            }
        });
    }

    /**
     * The body is a list of Integer ids, not beacons. The reply is parsed by items into
     * BeaconLinkItem objects, so no StatusInfo is built here.
     */
    @Override
    public ApiResult sendRequest(BeaconIdsRequest request, ResponseCallback callback) {
        return send(request, "beacon/1", 4, request.getBeaconIds(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                BeaconLinkResponse response = new BeaconLinkResponse(reply);
                response.setItems(items(data, BeaconLinkItem.class));
                return response;
            }
        });
    }

    /** Builds a pull's response from its page. */
    private interface Pull {
        /**
         * Receives the reply, the beacons parsed from the page and the page's totalCount. Each
         * pull supplies an implementation that only wraps these in its own response class.
         */
        ApiResponse make(JSONObject reply, ArrayList<WiseCloudBeacon> items, int totalCount);
    }

    /**
     * Code 0 and a null body make this a query-only call. toPlainString keeps start a plain
     * number: 1.0E7 becomes 10000000 instead of Double.toString's 1.0E7, while 42.0 stays 42.0.
     */
    private ApiResult pull(WiseRequest request, String path, double cursor, int limit, ResponseCallback callback, final Pull pull) {
        return send(request, path + "?start=" + BigDecimal.valueOf(cursor).toPlainString() + "&limit=" + limit, 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                // When data is not a JSONObject (for example null or an array), an empty page is
                // used. Then opt returns null for beaconDetails, which goes to items as null, and
                // optInt gives totalCount 0.
                JSONObject page = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
                return pull.make(reply, items(page.opt("beaconDetails"), WiseCloudBeacon.class), page.optInt("totalCount"));
            }
        });
    }

    /** Each item of a push reply: the beacon as stored, with its status and message. */
    private static ArrayList<BeaconBatch.Entry> entries(Object data) {
        // Always returns a list, which is empty when data is not a JSONArray.
        ArrayList<BeaconBatch.Entry> entries = new ArrayList<>();
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not an object. That element is
                // skipped so the rest are still read, and the result can be shorter than the
                // array.
                JSONObject item = array.optJSONObject(i);
                if (item == null)
                    continue;
                StatusInfo status = new StatusInfo();
                // Missing keys yield code 0 and an empty message rather than an exception.
                status.setCode(item.optInt("status"));
                status.setMessage(item.optString("message"));
                // Gson parses the same object again, so the beacon's own status field also takes
                // the status key. Keys with no matching field are dropped.
                entries.add(new BeaconBatch.Entry(gson.fromJson(item.toString(), WiseCloudBeacon.class), status));
            }
        }
        return entries;
    }
}
