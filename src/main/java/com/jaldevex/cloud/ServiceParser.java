package com.jaldevex.cloud;

import com.evrabex.network.http.NetworkRequest;
import com.evrabex.network.http.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sending half shared by the device, group, scene, icon, telemetry and firmware services: one
 * JSON call to baseUrl + path with the session headers (BaseParser.buildParams, plus
 * subOrganizationId when the request has one), queued through BaseParser.executeRequest. A reply
 * with statusCode 20001 is turned into the service's response by its Reader and reaches
 * onResponse; any other status, and transport errors, reach onError with that code and message.
 * Models travel as Gson JSON, their field names being the keys.
 */
public abstract class ServiceParser extends BaseParser {

    private static final int SUCCESS = 20001;
    /** JSONObject fields (CloudOperation's customData) are written as the JSON they hold. */
    protected static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JsonSerializer<JSONObject>() {
                @Override
                public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
                    return new JsonParser().parse(src.toString());
                }
            })
            .create();

    /** Builds the service's response from the whole reply and its Data (object, array or null). */
    protected interface Reader {
        ApiResponse read(JSONObject reply, Object data) throws JSONException;
    }

    protected final String baseUrl;

    protected ServiceParser() {
        // Read once, like the other managers; it ends with '/'.
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /**
     * The request's own check comes first (204 when it has no organization), then the network
     * (406 when offline). Otherwise the call is queued and the result carries the queue's code (0).
     * A requestType set on the request that is a method code (0-4) is used instead of method;
     * above that it is the queue type a request reports when none was set (AppConstants), not a method.
     */
    protected ApiResult send(final WiseRequest request, String path, int method, Object body,
                             final ResponseCallback callback, final Reader reader) {
        int error = request.validateSubOrganizationId();
        if (error != 0)
            return buildErrorResult(error, "Invalid request parameters, please check log for more details.");
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.NETWORK_CONNECTED)
            return buildErrorResult(406, "No network connection");

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                JSONObject envelope = response.optJSONObject("Response");
                JSONObject status = envelope != null ? getStatus(envelope) : null;
                if (status == null) {
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                int code = status.optInt("statusCode", 0);
                if (code != SUCCESS) {
                    callback.onError(request, new CloudError(code, status.optString("statusMessage")));
                    return;
                }
                ApiResponse apiResponse;
                try {
                    apiResponse = reader.read(response, envelope.opt("Data"));
                } catch (JSONException | RuntimeException e) {
                    callback.onError(request, new CloudError(105, "Invalid Response: " + e.getMessage()));
                    return;
                }
                parseApiStatus(status, apiResponse);
                apiResponse.setResponseTime(System.currentTimeMillis());
                callback.onResponse(request, apiResponse);
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(request, new CloudError(errorCode, errorMessage));
            }
        };

        HashMap<String, String> params = buildParams(request);
        if (request.getSubOrganizationId() != CloudConstants.INVALID)
            params.put("subOrganizationId", request.getSubOrganizationId() + "");
        NetworkRequest networkRequest = NetworkRequestHelper.applyRequestSettings(new NetworkRequest(), request);
        networkRequest.setParams(params);
        if (body != null)
            networkRequest.setBody(body instanceof String ? (String) body : gson.toJson(body));
        networkRequest.setListener(listener);
        networkRequest.setUrl(baseUrl + path);
        networkRequest.setMethod(request.getRequestType() >= 0 && request.getRequestType() <= 4 ? request.getRequestType() : method);
        return executeRequest(request, networkRequest);
    }

    /** The query of a cursor pull: "?start=<cursor>&limit=<limit>". */
    protected static String page(double cursor, int limit) {
        return "?start=" + java.math.BigDecimal.valueOf(cursor).stripTrailingZeros().toPlainString() + "&limit=" + limit;
    }

    /** A JSON array of models read back into a list; null or a non-array gives an empty list. */
    protected static <T> ArrayList<T> items(Object array, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        if (!(array instanceof JSONArray))
            return list;
        Type listType = TypeToken.getParameterized(ArrayList.class, type).getType();
        ArrayList<T> read = gson.fromJson(array.toString(), listType);
        return read == null ? list : read;
    }

    /** The deleted ids of a delete reply: [{"id":..,"status":..}]. */
    protected static ArrayList<DeletedIdItem> deletedIds(Object array) {
        ArrayList<DeletedIdItem> list = new ArrayList<>();
        if (array instanceof JSONArray) {
            JSONArray items = (JSONArray) array;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null)
                    list.add(new DeletedIdItem(item.optLong("id"), item.optInt("status")));
            }
        }
        return list;
    }
}
