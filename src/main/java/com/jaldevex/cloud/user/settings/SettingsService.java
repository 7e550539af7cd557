/*
 * Reads and writes the user's preferences through one shared send path. fetchSettings and
 * updateSettings each build query params, a URL path and a default method code: 0 for the read,
 * and 1 for the write, which also carries a JSON array body. send returns an error result at once
 * when offline. Otherwise it sets up an HttpRequest whose listener unwraps the Response envelope,
 * checks the status code and turns settingsDetails or the Data array into SettingsItem lists
 * through toItem. The ApiResult handed back is what executeRequest gives for the call; the reply
 * itself reaches the callback through onResponse or onError.
 */
package com.jaldevex.cloud.user.settings;

import com.evrabex.network.http.HttpRequest;
import com.evrabex.network.http.HttpResponseListener;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.app.settings.SettingsItem;
import com.jaldevex.cloud.app.settings.fetch.SettingsListResponse;
import com.jaldevex.cloud.settings.preference.organization.OrganizationPreferenceResponse;
import com.jaldevex.cloud.user.settings.level.SettingsLevelRequest;
import com.jaldevex.cloud.user.settings.update.SettingsUpdateRequest;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's own preferences (such as the selected sub-organization) over HTTP:
 * GET user-settings/1?start=&amp;limit= reads Data {totalCount, settingsDetails[]};
 * POST user-settings sends [{type,category,organizationId,value}] and reads Data as one item per
 * setting with its status (1 = OK). Success is statusCode 20001.
 */
public class SettingsService extends BaseParser {

    /**
     * Compared with the envelope's statusCode. Any other value goes to onError with the server's
     * statusMessage, including 0, which optInt gives when the code is missing.
     */
    private final int successCode = 20001;
    /**
     * Set once in the constructor, so a server URL changed later in WiSeCloudManager does not
     * reach an instance that already exists.
     */
    private final String baseUrl;

    public SettingsService() {
        // Read once; it ends with '/'.
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    public ApiResult fetchSettings(final SettingsLevelRequest request, final ResponseCallback callback) {
        // BigDecimal.toPlainString writes the double cursor without exponent notation: 1.0E7
        // becomes 10000000 and 0.0 becomes 0, where Double.toString would give 1.0E7.
        String start = new BigDecimal(request.getTargetId()).toPlainString();
        HashMap<String, String> params = buildParams(request);
        params.put("start", start);
        params.put("limit", "" + request.getLimit());
        // The same start and limit go into params and into the query string; for example cursor 25
        // and limit 10 give user-settings/1?start=25&limit=10.
        String path = "user-settings/1?start=" + start + "&limit=" + request.getLimit();
        // 0 is only the default method; send replaces it with the request's own request type when
        // one was set.
        return send(request, params, path, 0, null, callback);
    }

    public ApiResult updateSettings(final SettingsUpdateRequest request, final ResponseCallback callback) {
        UserSetting setting = request.getSetting();
        JSONArray body = new JSONArray();
        try {
            // organizationId is taken from the request, not from the setting, and the value
            // JSONObject is nested as an object inside the one-element array.
            body.put(new JSONObject().put("type", setting.getType())
                    .put("category", setting.getCategory())
                    .put("organizationId", request.getOrganizationId())
                    .put("value", setting.getValue()));
        } catch (JSONException e) {
            // -100 marks a failure to build the body locally; nothing is sent and the callback is
            // not called.
            return buildErrorResult(-100, e.getLocalizedMessage());
        }
        return send(request, buildParams(request), "user-settings", 1, body.toString(), callback);
    }

    /**
     * Missing numeric fields become 0 through optLong and optInt, a missing message becomes "",
     * and a missing sequenceNumber or timestamp becomes "0".
     */
    private SettingsItem toItem(JSONObject item) {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.setId(item.optLong("settingId"));
        settingsItem.setType(item.optInt("type"));
        settingsItem.setCategory(item.optInt("category"));
        settingsItem.setStatus(item.optInt("status"));
        settingsItem.setMessage(item.optString("message"));
        settingsItem.setSequenceNumber(item.optString("sequenceNumber", "0"));
        settingsItem.setTimestamp(item.optString("timestamp", "0"));
        JSONObject value = item.optJSONObject("value");
        // value may arrive as a nested object or as text. Text is parsed, an absent value gives an
        // empty object through the "{}" default, and text that is not a JSON object (such as "5")
        // leaves the data null.
        if (value == null) {
            try {
                value = new JSONObject(item.optString("value", "{}"));
            } catch (JSONException e) {
                value = null;
            }
        }
        settingsItem.setData(value);
        return settingsItem;
    }

    /**
     * 406 without network. Reads an object Data as a page and an array Data as a write reply.
     */
    private ApiResult send(final WiseRequest request, HashMap<String, String> params, String path, int method, String body,
                           final ResponseCallback callback) {
        // Checked before any HttpRequest is built, so an offline call never creates a listener and
        // never reaches the callback.
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.NETWORK_CONNECTED)
            return buildErrorResult(406, "The application was unable to connect to network.Please establish a network connection.");
        HttpResponseListener listener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                JSONObject envelope = response.optJSONObject("Response");
                JSONObject status = envelope != null ? getStatus(envelope) : null;
                // A reply with no Response object, or whose status getStatus cannot read, is
                // reported as local error 105.
                if (status == null) {
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                if (status.optInt("statusCode") != successCode) {
                    callback.onError(request, new CloudError(status.optInt("statusCode"), status.optString("statusMessage")));
                    return;
                }
                ApiResponse apiResponse;
                JSONObject data = getData(envelope);
                JSONArray dataArray = getDataArray(envelope);
                // The object case is tested first, so it decides whenever getData yields an
                // object. Only when it yields none is the array case tried.
                if (data != null) {
                    SettingsListResponse listResponse = new SettingsListResponse(response);
                    ArrayList<SettingsItem> settings = new ArrayList<>();
                    JSONArray details = data.optJSONArray("settingsDetails");
                    // A missing settingsDetails gives an empty list, and entries that are not
                    // objects are skipped.
                    for (int i = 0; details != null && i < details.length(); i++) {
                        if (details.optJSONObject(i) != null)
                            settings.add(toItem(details.optJSONObject(i)));
                    }
                    listResponse.setSettings(settings);
                    // When totalCount is absent, the number of parsed items stands in; three items
                    // and no totalCount give 3.
                    listResponse.setTotalCount(data.optInt("totalCount", settings.size()));
                    apiResponse = listResponse;
                } else if (dataArray != null) {
                    OrganizationPreferenceResponse preferenceResponse = new OrganizationPreferenceResponse(response);
                    ArrayList<SettingsItem> items = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        if (dataArray.optJSONObject(i) != null)
                            items.add(toItem(dataArray.optJSONObject(i)));
                    }
                    preferenceResponse.setItems(items);
                    apiResponse = preferenceResponse;
                } else {
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                // Runs before the time stamp and the callback, so the response already carries its
                // status when onResponse receives it.
                parseApiStatus(status, apiResponse);
                apiResponse.setResponseTime(System.currentTimeMillis());
                callback.onResponse(request, apiResponse);
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Transport failures pass through unchanged, with the HTTP layer's own code and
                // message.
                callback.onError(request, new CloudError(errorCode, errorMessage));
            }
        };
        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        // Only updateSettings passes a body; fetchSettings passes null, so a read leaves the body
        // unset.
        if (body != null)
            urlRequest.setBody(body);
        urlRequest.setListener(listener);
        urlRequest.setUrl(baseUrl + path);
        // Any request type other than -1 (DEFAULT_VALUE) overrides the per-call default; a request
        // whose type is 1 would send a fetch as method 1.
        urlRequest.setMethod(request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : method);
        return executeRequest(request, urlRequest);
    }
}
