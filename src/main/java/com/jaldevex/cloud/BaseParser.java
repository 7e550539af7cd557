/*
 * Shared helpers for parsers that turn server JSON into response objects and queue outgoing calls.
 * Subclasses use the parse methods to copy status fields from a JSON object into an ApiResponse or
 * CloudModel. The build methods assemble token, phone and organization parameters from a
 * WiseRequest. executeRequest wraps a NetworkRequest in a command and hands it to the shared
 * CloudClient queue.
 */
package com.jaldevex.cloud;

import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.client.RequestCommand;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.utils.ApiResult;
import com.evrabex.network.http.NetworkCall;
import com.evrabex.network.http.NetworkRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class BaseParser {

    public final String tag = this.getClass().getSimpleName();

    /**
     * Missing keys fall back to the org.json defaults: statusCode 0, apiId 0 and an empty message.
     * A null json leaves the response untouched and returns it as it was.
     */
    protected ApiResponse parseApiStatus(JSONObject json, ApiResponse response) {
        if (json != null) {
            int code = json.optInt("statusCode", 0);
            String m = json.optString("statusMessage");
            response.setApiId(json.optLong("apiId"));
            response.setStatusCode(code);
            response.setStatusMessage(m);
        }
        return response;
    }

    protected CloudModel parseResponse(final JSONObject json, final CloudModel data) {
        if (json != null) {
            int code = json.optInt("status", 0);
            // Each key has its own default, so a body holding only "status" keeps the fallback
            // message and the "0.00000" timestamp.
            String m = json.optString("message", "No Status from Server");
            String t = json.optString("timestamp", "0.00000");
            data.setStatus(code);
            data.setMessage(m);
            data.setTimestamp(t);
        }
        return data;
    }


    protected ApiResult buildErrorResult(int errorCode, String errorMessage){
        ApiResult apiResult = new ApiResult();
        apiResult.setCode(errorCode);
        apiResult.setMessage(errorMessage);
        return apiResult;
    }

    /**
     * Timeouts under 10000 ms are not copied, so the NetworkRequest keeps its own value; e.g. a
     * connect timeout of 5000 is ignored while 30000 is applied. The returned ApiResult carries
     * the id from addRequest as its code, plus whether the command is still queued.
     */
    protected ApiResult executeRequest(WiseRequest request, NetworkRequest networkRequest) {
        if (request.getConnectTimeout() >= 10000)
            networkRequest.setConnectTimeout(request.getConnectTimeout());
        if (request.getReadTimeout() >= 10000)
            networkRequest.setReadTimeout(request.getReadTimeout());
        NetworkCall reqBuilder = new NetworkCall(networkRequest);

        CloudClient r = CloudClient.getInstance();
        RequestCommand cmd = new RequestCommand();
        cmd.setMode(0);
        cmd.setCall(reqBuilder);
        cmd.setRequestType(request.getRequestType());

        ApiResult apiResult = new ApiResult();
        int id = r.addRequest(cmd);
        apiResult.setCode(id);
        boolean status = r.isRequestQueued(cmd);
        apiResult.setQueued(status);
        return apiResult;
    }

    protected HashMap<String,String> buildParams(WiseRequest request){
        HashMap<String,String> params = new HashMap<>();
        params.put("token", request.getToken());
        params.put("phoneId", request.getPhoneId()+"");
        params.put("organizationId",request.getOrganizationId()+"");

        return  params;
    }

    protected HashMap<String,String> buildParamsForOrganization(WiseRequest request,long organizationId){
        HashMap<String,String> params = new HashMap<>();
        params.put("token",request.getToken());
        params.put("phoneId", request.getPhoneId()+"");
        params.put("organizationId",organizationId+"");
        return  params;
    }

    /**
     * optJSONObject returns null when "Data" is absent or not an object, so callers have to check
     * the result before using it.
     */
    protected JSONObject getData(JSONObject json){
      return  json.optJSONObject("Data");
    }

    protected HashMap<String, String> buildHeaderParams(WiseRequest request){
        HashMap<String,String> params = new HashMap<>();
        params.put("token",request.getToken());
        params.put("phoneId", request.getPhoneId()+"");
        params.put("organizationId",request.getOrganizationId()+"");

        return params;
    }

    protected JSONObject getStatus(JSONObject json){
        return  json.optJSONObject("Status");
    }
    protected JSONArray getDataArray(JSONObject json){
        return json.optJSONArray("Data");
    }
}
