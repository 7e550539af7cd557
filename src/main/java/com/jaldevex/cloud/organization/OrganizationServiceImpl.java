/*
 * Sends organization reads and writes to the cloud and turns each reply into a response object for
 * the caller's callback. Each public method builds its query params or its JSON array body, then
 * hands send a path, a default method code and an anonymous Reader that knows the shape of that
 * call's Data. send checks the network first, then builds the HttpRequest with a listener and
 * executes it. The listener unwraps the Response envelope, routes any status other than the
 * success code to onError, and only then lets the reader build the ApiResponse. Single
 * organizations are parsed in one shared place, toOrganization, which readItems also uses.
 */
package com.jaldevex.cloud.organization;

import com.evrabex.network.http.HttpRequest;
import com.evrabex.network.http.HttpResponseListener;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.CloudItem;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.model.OrganizationKey;
import com.jaldevex.cloud.organization.add.OrganizationAddResponse;
import com.jaldevex.cloud.organization.create.OrganizationCreateRequest;
import com.jaldevex.cloud.organization.delete.OrganizationDeleteResponse;
import com.jaldevex.cloud.organization.fetch.OrganizationListResponse;
import com.jaldevex.cloud.organization.query.OrganizationQueryRequest;
import com.jaldevex.cloud.organization.remove.OrganizationRemoveRequest;
import com.jaldevex.cloud.organization.update.OrganizationUpdateRequest;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Organizations over HTTP, in the envelope UserManager reads ({"Response":{"Status","Data"}},
 * success 20001):
 * GET organization/1?start=&amp;limit= reads Data {totalCount, organizationDetails[]};
 * POST organization, PUT organization/1 and DELETE organization/1 send an array of organizations
 * and read Data as one item per organization with its status (1 = OK).
 */
public class OrganizationServiceImpl extends BaseParser implements OrganizationService {

    private final int successCode = 20001;
    /**
     * Copied once in the constructor, so a server URL the manager takes on later is not seen by
     * this instance; each call appends its path directly, as in baseUrl + "organization/1".
     */
    private final String baseUrl;

    public OrganizationServiceImpl() {
        // Read once; it ends with '/'.
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /** The parts of a reply this service reads, once the status is 20001. */
    private interface Reader {
        /**
         * Gets the whole reply and its Response object; returning null makes send report error 105
         * instead of calling onResponse.
         */
        ApiResponse read(JSONObject response, JSONObject envelope);
    }

    @Override
    public ApiResult queryOrganization(OrganizationQueryRequest request, ResponseCallback callback) {
        HashMap<String, String> params = buildParams(request);
        // start goes into the map as the request gives it, while limit is turned into a string;
        // both are also repeated in the URL query, so start "0" and limit 20 give
        // organization/1?start=0&limit=20.
        params.put("start", request.getStart());
        params.put("limit", "" + request.getLimit());
        String path = "organization/1?start=" + request.getStart() + "&limit=" + request.getLimit();
        return send(request, params, path, 0, null, new Reader() {
            @Override
            public ApiResponse read(JSONObject response, JSONObject envelope) {
                OrganizationListResponse listResponse = new OrganizationListResponse(response);
                JSONObject data = getData(envelope);
                // A missing Data object is the one case where this reader returns null, which send
                // turns into error 105.
                if (data == null)
                    return null;
                ArrayList<CloudModel> organizations = new ArrayList<>();
                JSONArray details = data.optJSONArray("organizationDetails");
                // A missing organizationDetails array is not an error: the loop guard fails at
                // once and the reply carries an empty list.
                for (int i = 0; details != null && i < details.length(); i++) {
                    JSONObject item = details.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if (item != null)
                        organizations.add(toOrganization(item));
                }
                listResponse.setOrganizations(organizations);
                // Falls back to the number of organizations parsed; for example, three entries and
                // no totalCount give 3.
                listResponse.setTotalCount(data.optInt("totalCount", organizations.size()));
                return listResponse;
            }
        }, callback);
    }

    @Override
    public ApiResult createOrganizations(OrganizationCreateRequest request, ResponseCallback callback) {
        JSONArray body = new JSONArray();
        try {
            // The local id goes out as tempId; if the reply echoes tempId, toOrganization puts it
            // into oldId, so each returned item can be matched with the local id it was sent
            // under.
            for (CloudModel organization : request.getOrganizations())
                body.put(new JSONObject().put("tempId", organization.getId())
                        .put("organizationName", organization.getName())
                        .put("type", organization.getType())
                        .put("updatedAt", organization.getUpdatedAt()));
        } catch (JSONException e) {
            // A JSON error returns a -100 result at once; nothing is sent and the callback is
            // never called.
            return buildErrorResult(-100, e.getLocalizedMessage());
        }
        return send(request, buildParams(request), "organization", 1, body.toString(), new Reader() {
            @Override
            public ApiResponse read(JSONObject response, JSONObject envelope) {
                OrganizationAddResponse addResponse = new OrganizationAddResponse(response);
                // Unlike the query reader, this one never returns null, so a success reply whose
                // Data is not an array still reaches onResponse, with an empty list.
                addResponse.setOrganizations(readItems(envelope));
                return addResponse;
            }
        }, callback);
    }

    @Override
    public ApiResult updateOrganizations(OrganizationUpdateRequest request, ResponseCallback callback) {
        JSONArray body = new JSONArray();
        try {
            // Updates are keyed by the cloud id, not the local id used when creating.
            for (CloudModel organization : request.getOrganizations())
                body.put(new JSONObject().put("organizationId", organization.getCloudId())
                        .put("organizationName", organization.getName())
                        .put("type", organization.getType())
                        .put("updatedAt", organization.getUpdatedAt()));
        } catch (JSONException e) {
            return buildErrorResult(-100, e.getLocalizedMessage());
        }
        return send(request, buildParams(request), "organization/1", 2, body.toString(), new Reader() {
            @Override
            public ApiResponse read(JSONObject response, JSONObject envelope) {
                // Fully qualified because the imported OrganizationListResponse from the fetch
                // package has the same simple name.
                com.jaldevex.cloud.organization.list.OrganizationListResponse listResponse =
                        new com.jaldevex.cloud.organization.list.OrganizationListResponse(response);
                listResponse.setOrganizations(readItems(envelope));
                return listResponse;
            }
        }, callback);
    }

    @Override
    public ApiResult removeOrganizations(OrganizationRemoveRequest request, ResponseCallback callback) {
        JSONArray body = new JSONArray();
        try {
            for (OrganizationKey key : request.getOrganizations())
                body.put(new JSONObject().put("organizationId", key.getOrganizationId()));
        } catch (JSONException e) {
            return buildErrorResult(-100, e.getLocalizedMessage());
        }
        return send(request, buildParams(request), "organization/1", 4, body.toString(), new Reader() {
            @Override
            public ApiResponse read(JSONObject response, JSONObject envelope) {
                OrganizationDeleteResponse deleteResponse = new OrganizationDeleteResponse(response);
                // Delete replies are read into CloudItem with only an id and a status; a missing
                // status reads as 0 through optInt.
                ArrayList<CloudItem> items = new ArrayList<>();
                JSONArray data = getDataArray(envelope);
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item == null)
                        continue;
                    CloudItem cloudItem = new CloudItem();
                    cloudItem.setId(item.optLong("organizationId"));
                    cloudItem.setStatus(item.optInt("status"));
                    items.add(cloudItem);
                }
                deleteResponse.setItems(items);
                return deleteResponse;
            }
        }, callback);
    }

    /**
     * organizationId is the cloud id; a push reply also names the local id it replaced (tempId).
     */
    private CloudModel toOrganization(JSONObject item) {
        // Where a setter below targets a field parseResponse already filled, the setter's value
        // replaces it; missing keys read as 0 or an empty string.
        CloudModel organization = parseResponse(item, new CloudModel());
        organization.setId(item.optLong("organizationId"));
        organization.setCloudId(item.optLong("organizationId"));
        // tempId wins when present: {organizationId: 57, tempId: -3} gives oldId -3, and without
        // tempId oldId is 57.
        organization.setOldId(item.optLong("tempId", item.optLong("organizationId")));
        organization.setOrganizationId(item.optLong("organizationId"));
        organization.setName(item.optString("organizationName"));
        organization.setOrganizationName(item.optString("organizationName"));
        organization.setParentId(item.optLong("parentId"));
        organization.setNetworkId(item.optLong("networkId"));
        // WiSeOrganization keeps the network id as its updatedAt.
        organization.setUpdatedAt(item.optLong("networkId"));
        organization.setType(item.optInt("type"));
        organization.setPermissionId(item.optInt("permissionId"));
        // A missing sequenceNumber becomes the string "0".
        organization.setSequenceNumber(item.optString("sequenceNumber", "0"));
        return organization;
    }

    private ArrayList<CloudModel> readItems(JSONObject envelope) {
        ArrayList<CloudModel> items = new ArrayList<>();
        // A missing Data array gives an empty list rather than null, and entries that are not
        // objects are skipped.
        JSONArray data = getDataArray(envelope);
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null)
                items.add(toOrganization(item));
        }
        return items;
    }

    /**
     * 406 without network. A reply that is not 20001 reaches onError with the server's code; one
     * the reader cannot use with 105.
     */
    private ApiResult send(final WiseRequest request, HashMap<String, String> params, String path, int method, String body,
                           final Reader reader, final ResponseCallback callback) {
        // Checked before anything is built, so with no network the 406 result returns at once and
        // the callback never runs.
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.NETWORK_CONNECTED)
            return buildErrorResult(406, "The application was unable to connect to network.Please establish a network connection.");
        HttpResponseListener listener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                JSONObject envelope = response.optJSONObject("Response");
                // A missing Response object, or getStatus finding no status in it, both end in
                // error 105.
                JSONObject status = envelope != null ? getStatus(envelope) : null;
                if (status == null) {
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                // A status without a statusCode reads as 0 and so fails this check, reaching
                // onError with code 0 and an empty message.
                if (status.optInt("statusCode") != successCode) {
                    callback.onError(request, new CloudError(status.optInt("statusCode"), status.optString("statusMessage")));
                    return;
                }
                ApiResponse apiResponse = reader.read(response, envelope);
                if (apiResponse == null) {
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                // Runs after the reader, passing the envelope status and the built response to
                // parseApiStatus, so it applies to whatever object the reader returned.
                parseApiStatus(status, apiResponse);
                apiResponse.setResponseTime(System.currentTimeMillis());
                callback.onResponse(request, apiResponse);
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Transport failures pass their code and message straight through, unlike the 105
                // this listener uses for unreadable replies.
                callback.onError(request, new CloudError(errorCode, errorMessage));
            }
        };
        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        // Only the write calls pass a body; the query passes null and so sends none.
        if (body != null)
            urlRequest.setBody(body);
        urlRequest.setListener(listener);
        urlRequest.setUrl(baseUrl + path);
        // The request's own request type wins unless it equals CloudConstants.DEFAULT_VALUE; in
        // that case the method code passed by the caller is used.
        urlRequest.setMethod(request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : method);
        return executeRequest(request, urlRequest);
    }
}
