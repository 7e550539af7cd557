/*
 * Fetches the server clock. send first checks connectivity, then builds an HttpRequest with the
 * session parameters and a listener, and hands it to executeRequest. The listener turns the
 * reply's Response envelope into either a TimeSyncResponse or a CloudError on the callback it was
 * given.
 */
package com.jaldevex.cloud.app.time;

import com.evrabex.network.http.HttpRequest;
import com.evrabex.network.http.HttpResponseListener;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET server-time/1 with the session headers; Data {serverTime} in epoch seconds. Success is
 * statusCode 20001; anything else reaches onError.
 */
public class TimeSyncClient extends BaseParser {

    /**
     * Compared with the reply's statusCode; optInt gives 0 when the key is absent, so a Status
     * without statusCode never counts as success.
     */
    private final int successCode = 20001;
    private final String baseUrl;

    public TimeSyncClient() {
        // Read once; it ends with '/'.
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /**
     * 406 without network; otherwise the result of executeRequest.
     */
    public ApiResult send(final TimeSyncRequest request, final ResponseCallback callback) {
        // Checked before any listener or request is built, so an offline call returns the 406
        // result at once and the callback is never invoked.
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.NETWORK_CONNECTED)
            return buildErrorResult(406, "The application was unable to connect to network.Please establish a network connection.");
        HttpResponseListener listener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                // optJSONObject gives null for a missing or non-object Response, and the null
                // checks below turn that into error 105 instead of an exception.
                JSONObject envelope = response.optJSONObject("Response");
                JSONObject status = envelope != null ? getStatus(envelope) : null;
                JSONObject data = envelope != null ? getData(envelope) : null;
                // A missing Status and a success code without Data both become error 105. A
                // failure code without Data passes this check and is reported by the next one; for
                // example, statusCode 40001 gives onError(40001, statusMessage).
                if (status == null || (status.optInt("statusCode") == successCode && data == null)) {
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                if (status.optInt("statusCode") != successCode) {
                    callback.onError(request, new CloudError(status.optInt("statusCode"), status.optString("statusMessage")));
                    return;
                }
                // Built from the whole reply, not the envelope; the parsed status and the time are
                // added to it afterwards.
                TimeSyncResponse timeResponse = new TimeSyncResponse(response);
                parseApiStatus(status, timeResponse);
                timeResponse.setServerTime(data.optString("serverTime"));
                // The local clock in milliseconds at the moment the reply is handled, while
                // serverTime is in seconds; scale one side before comparing the two.
                timeResponse.setResponseTime(System.currentTimeMillis());
                callback.onResponse(request, timeResponse);
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(request, new CloudError(errorCode, errorMessage));
            }
        };
        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(buildParams(request));
        urlRequest.setListener(listener);
        urlRequest.setUrl(baseUrl + "server-time/1");
        // Uses the request's own method unless it equals CloudConstants.DEFAULT_VALUE, in which
        // case 0 is passed.
        urlRequest.setMethod(request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : 0);
        return executeRequest(request, urlRequest);
    }
}
