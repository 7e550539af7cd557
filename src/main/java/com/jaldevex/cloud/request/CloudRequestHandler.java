package com.jaldevex.cloud.request;

import android.text.TextUtils;

import com.evrabex.network.http.HttpRequest;
import com.evrabex.network.http.HttpResponseListener;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.app.AppIdResponse;
import com.jaldevex.cloud.device.DeviceRegistrationRequest;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends the requests WiSeCloudManager.sendRequest takes, which have no manager of their own. The
 * one kind is the app registration made before login: POST "app-registration" with the device and
 * app details, answered with Data {appId}. The reply reaches the callback as an AppIdResponse;
 * a status other than 20001 and transport failures reach onError.
 */
public class CloudRequestHandler extends BaseParser {

    private final int successCode = 20001;
    private final String baseUrl;

    public CloudRequestHandler() {
        // Read once, like the other managers; it ends with '/'.
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /**
     * 601 for a request kind this handler does not know, 406 without network; otherwise the result
     * of executeRequest (0 when queued).
     */
    public ApiResult send(final WiseRequest cloudRequest, final ResponseCallback callback) {
        ApiResult result = new ApiResult();
        if (!(cloudRequest instanceof DeviceRegistrationRequest)) {
            result.setCode(601);
            result.setMessage("Invalid request parameters, please check log for more details.");
            return result;
        }
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.NETWORK_CONNECTED) {
            result.setCode(406);
            return result;
        }
        final DeviceRegistrationRequest request = (DeviceRegistrationRequest) cloudRequest;
        HttpResponseListener listener = new HttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {
                JSONObject envelope = response.optJSONObject("Response");
                JSONObject status = envelope != null ? getStatus(envelope) : null;
                if (status == null) {
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                AppIdResponse appIdResponse = new AppIdResponse(response);
                parseApiStatus(status, appIdResponse);
                if (appIdResponse.getStatusCode() != successCode) {
                    callback.onError(request, new CloudError(appIdResponse.getStatusCode(), appIdResponse.getStatusMessage()));
                    return;
                }
                JSONObject data = getData(envelope);
                if (data != null)
                    appIdResponse.setAppId(data.optLong("appId"));
                appIdResponse.setResponseTime(System.currentTimeMillis());
                callback.onResponse(request, appIdResponse);
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(request, new CloudError(errorCode, errorMessage));
            }
        };

        JSONObject body = new JSONObject();
        try {
            body.put("osVersion", request.getOsVersion());
            body.put("model", request.getModel());
            body.put("appVersion", request.getAppVersion());
            body.put("mode", request.getMode());
            body.put("deviceId", request.getDeviceId());
            body.put("appKey", request.getAppKey());
            body.put("packageName", request.getPackageName());
            body.put("environment", request.getEnvironment());
            body.put("pushToken", request.getPushToken());
        } catch (JSONException e) {
            result.setCode(-100);
            result.setMessage(e.getLocalizedMessage());
            return result;
        }

        String path = "app-registration";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();
        HttpRequest urlRequest = new HttpRequest();
        // There is no session yet, so no token, phone or organization headers.
        urlRequest.setParams(new HashMap<String, String>());
        urlRequest.setBody(body.toString());
        urlRequest.setListener(listener);
        urlRequest.setUrl(baseUrl + path);
        urlRequest.setMethod(request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : 1);
        return executeRequest(request, urlRequest);
    }
}
