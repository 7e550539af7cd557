/*
 * Runs the four backup calls against the cloud server. Each one validates its arguments, checks
 * the stored connection state and builds an anonymous ResponseListener that turns the server's
 * JSON into a typed response. It then assembles a NetworkRequest from organization parameters, a
 * relative path and an optional body, and passes it to executeRequest. Each listener parses in the
 * same order: the top-level "Response" object, its "Status" through parseApiStatus, then the
 * getData payload mapped into BackupItem or RestoreItem objects. Parsed results and errors reach
 * the caller only through the ResponseCallback, and the ApiResult returned covers the offline case
 * or whatever executeRequest reports.
 */
package com.jaldevex.cloud.order;

import android.text.TextUtils;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.NetworkRequestHelper;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.model.BackupItem;
import com.jaldevex.cloud.model.RestoreItem;
import com.jaldevex.cloud.order.add.AddBackupRequest;
import com.jaldevex.cloud.order.add.AddBackupResponse;
import com.jaldevex.cloud.order.delete.DeleteBackupRequest;
import com.jaldevex.cloud.order.delete.DeleteBackupResponse;
import com.jaldevex.cloud.order.fetch.GetBackupsRequest;
import com.jaldevex.cloud.order.fetch.GetBackupsResponse;
import com.jaldevex.cloud.order.restore.RestoreBackupRequest;
import com.jaldevex.cloud.order.restore.RestoreBackupResponse;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.log.Logger;
import com.evrabex.network.http.NetworkRequest;
import com.evrabex.network.http.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status, data, parsing, parameter and execution helpers called unqualified below come from
 * BaseParser.
 */
public class BackupService extends BaseParser implements BackupApi {

    /**
     * Prefixes exception messages and log lines; the value is used as it stands.
     */
    private static final String logTag = "com.jaldevex.cloud.d.a";
    /**
     * Read once when the service is built, so a server URL changed later is not seen by this
     * instance. Request URLs are formed by plain concatenation, so the base must already end in
     * whatever separator the relative paths need.
     */
    private String baseUrl = WiSeCloudManager.getInstance().getServerUrl();

    @Override
    public ApiResult addBackup(final AddBackupRequest param,
                               final ResponseCallback responseCallback) {
        // The callback is checked before the request, so when both are null the caller gets
        // IllegalArgumentException rather than NullPointerException.
        if (responseCallback == null)
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");

        if (param == null)
            throw new NullPointerException(logTag + " : WiSeCloudAddSubOrganizationRequest is null");


        // Read here only for the log line; the check below queries the storage again instead of
        // reusing this value.
        int internetState = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.log(logTag,"INTERNET CONNECTION "+internetState);

        ApiResult apiResult = new ApiResult();
        // Any state other than NETWORK_CONNECTED aborts with code 406, and the callback is not
        // called. getBackups and restoreBackup, by contrast, also report 406 through onError.
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.NETWORK_CONNECTED) {
            apiResult.setCode(406);
            return apiResult;
        }

        // Maps outcomes to the callback in this way: a null body gives error 101, a missing status
        // or data payload gives 105, and only a full payload yields onResponse.
        ResponseListener l = new ResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {

                if (response != null) {
                    AddBackupResponse parser = new AddBackupResponse(response);
                    JSONObject responseJson = response.optJSONObject("Response");

                    // A reply without a status object is treated as malformed, even if it carries
                    // data.
                    if (getStatus(responseJson) != null) {
                        JSONObject status = responseJson.optJSONObject("Status");
                        // parseApiStatus copies the status into the parser, and the cast below
                        // depends on it returning that AddBackupResponse; any other type would
                        // throw ClassCastException inside the listener.
                        ApiResponse apiResponse = parseApiStatus(status, parser);
                        JSONObject data = getData(responseJson);
                        if (data != null) {
                            // The add reply describes one backup, so the list always holds exactly
                            // one item built field by field from the payload; fields missing from
                            // the payload default to 0 or an empty string.
                            List<BackupItem> backups = new ArrayList<>();
                            BackupItem item = new BackupItem();
                            item.setBackupId(data.optLong("backupId"));
                            item.setDeviceType(data.optInt("deviceType"));
                            item.setBackupName(data.optString("backUpName"));
                            item.setActive(data.optInt("active"));
                            item.setTempId(data.optLong("tempId"));
                            item.setOrgId(data.optLong("orgId"));
                            item.setStatus(data.optInt("status"));
                            item.setMessage(data.optString("message"));
                            backups.add(item);
                            ((AddBackupResponse) apiResponse).setBackups(backups);
                            // The only success path; after the early argument check the callback
                            // cannot be null here, so the null guards on the error branches never
                            // fail.
                            responseCallback.onResponse(param, apiResponse);
                        } else if (responseCallback != null) {
                            responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                        }
                    } else if (responseCallback != null) {
                        responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                    }
                } else if (responseCallback != null)
                    responseCallback.onError(param, new CloudError(101, "Server response empty"));
            }

            // Transport failures ignore errorCode and statusMessage and are all reported as 101
            // "Server response empty", so the caller cannot tell a timeout from an HTTP error.
            @Override
            public void onError(int errorCode, String statusMessage) {
                if (responseCallback != null)
                    responseCallback.onError(param, new CloudError(101, "Server response empty"));
            }

            // A reply that is a bare JSON array is dropped, and the callback is never called for
            // it.
            @Override
            public void onArrayResponse(JSONArray jsonArray) {
                // nothing to do here
            }
        };

        // Organization-scoped parameters, taken from the request and its organization id, become
        // the request params rather than part of the body.
        HashMap<String, String> headers = buildParamsForOrganization(param, param.getOrganizationId());

        // The body is one JSON object. For each item, backupId is written only when it is
        // positive, so a value of 0 or below leaves the key out.
        JSONObject postParam = new JSONObject();
        try {
            List<BackupItem> items = param.getBackupItems();
            // A null or empty item list sends the body "{}".
            for (int i = 0; items != null && i < items.size(); i++) {
                BackupItem item = items.get(i);
                postParam.put("deviceId",item.getDeviceId());
                postParam.put("backUpName", item.getBackupName());
                if(item.getBackupId() > 0)
                    postParam.put("backupId", item.getBackupId());
                postParam.put("deviceType", item.getDeviceType());
                postParam.put("orgId", item.getOrgId());
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with whatever keys were
            // put before the failure.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        String url = param.getUrl();
        NetworkRequest request = new NetworkRequest();
        request.setParams(headers);
        request.setBody(postParam.toString());
        // A null or empty custom path falls back to "device-backup".
        url = TextUtils.isEmpty(url) ? "device-backup" : url;
        request.setListener(l);
        request.setUrl(baseUrl + url);
        // The default method code is 1 (POST) for add, against 0 (GET) for fetch and restore and 2 (PUT) for delete.
        request.setMethod(param.getRetryAttempts() != CloudConstants.UNSET_RETRY_ATTEMPTS ? param.getRetryAttempts() : 1);

        // The returned ApiResult comes from executeRequest; the parsed reply arrives only through
        // listener l.
        return executeRequest(param, request);
    }

    @Override
    public ApiResult getBackups(final GetBackupsRequest param,
                               final ResponseCallback responseCallback) {
        // Same argument order as addBackup: a null callback is reported before a null request.
        if (responseCallback == null)
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");

        if (param == null)
            throw new NullPointerException(logTag + " : WiSeCloudEditSubOrganizationRequest is null");


        int internetState = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.log(logTag,"INTERNET CONNECTION "+internetState);

        ApiResult apiResult = new ApiResult();
        // Only NETWORK_DISCONNECTED counts as offline here, so any other state goes on to send the
        // request.
        if (internetState == CloudConstants.NETWORK_DISCONNECTED) {
            // The offline error is passed with a null request object, unlike listener errors,
            // which pass param.
            responseCallback.onError(null,
                    new CloudError(406, "The application was " +
                            "unable to connect to network.Please establish a network connection."));
            apiResult.setCode(406);
            return apiResult;
        }

        // Besides status and data, success here also needs a "backupDetails" array. A payload
        // without it gives 105, while an empty array gives onResponse with an empty list.
        ResponseListener l = new ResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {

                if (response != null) {
                    GetBackupsResponse parser = new GetBackupsResponse(response);
                    JSONObject responseJson = response.optJSONObject("Response");

                    if (getStatus(responseJson) != null) {
                        JSONObject status = responseJson.optJSONObject("Status");
                        ApiResponse apiResponse = parseApiStatus(status, parser);
                        JSONObject data = getData(responseJson);
                        if (data != null) {
                            // backupCount is copied from the server with a default of 0, not
                            // counted from the array, so it may differ from the list size, for
                            // example with paging.
                            int backupCount = data.optInt("backupCount",0);
                            JSONArray backupDetails = data.optJSONArray("backupDetails");
                            if(backupDetails != null){
                                List<BackupItem> backups = new ArrayList<>();
                                for(int i = 0;i<backupDetails.length();i++){
                                    JSONObject aBackup = backupDetails.optJSONObject(i);
                                    BackupItem item = new BackupItem();
                                    // parseResponse fills the item's generic fields first; the
                                    // explicit setters that follow then overwrite the named fields
                                    // with values from the same entry.
                                    BackupItem out = (BackupItem) parseResponse(aBackup,item);
                                    out.setBackupId(aBackup.optLong("backupId"));
                                    out.setBackupName(aBackup.optString("backUpName"));
                                    out.setActive(aBackup.optInt("active"));
                                    out.setDeviceType(aBackup.optInt("deviceType"));
                                    out.setOrgId(aBackup.optInt("orgId"));
                                    backups.add(out);
                                }
                                ((GetBackupsResponse) apiResponse).setBackupCount(backupCount);
                                ((GetBackupsResponse) apiResponse).setBackups(backups);
                                // The response carries both the server-reported count and the
                                // parsed list.
                                responseCallback.onResponse(param, apiResponse);
                            }else if (responseCallback != null) {
                                responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                            }
                        } else if (responseCallback != null) {
                            responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                        }
                    } else if (responseCallback != null) {
                        responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                    }
                } else if (responseCallback != null)
                    responseCallback.onError(param, new CloudError(101, "Server response empty"));
            }

            @Override
            public void onError(int errorCode, String statusMessage) {
                if (responseCallback != null)
                    responseCallback.onError(param, new CloudError(101, "Server response empty"));
            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {
                // nothing to do here
            }
        };

        // Parameters are set before applyRequestSettings, so the helper sees them on the request
        // it is given.
        HashMap<String, String> headers = buildParamsForOrganization(param, param.getOrganizationId());

        String url = param.getUrl();
        NetworkRequest request = new NetworkRequest();
        request.setParams(headers);
        // The helper's return value replaces the local request, and every later setter acts on
        // that returned object.
        request = NetworkRequestHelper.applyRequestSettings(request, param);
        // For example, deviceType 3, start 0 and limit 10 give
        // "device-backup/1?deviceType=3&start=0&limit=10&orgId=" followed by the getSequence()
        // value. A custom path replaces the whole string, query included.
        url = TextUtils.isEmpty(url) ? "device-backup/1?deviceType="+param.getDeviceType()
                +"&start="+param.getStart()+"&limit="+param.getLimit()+"&orgId="+param.getSequence() : url;
        request.setListener(l);
        request.setUrl(baseUrl + url);
        request.setMethod(param.getRetryAttempts() != CloudConstants.UNSET_RETRY_ATTEMPTS ? param.getRetryAttempts() : 0);

        // Any ApiResult code other than the offline 406 comes from executeRequest.
        return executeRequest(param, request);
    }

    @Override
    public ApiResult restoreBackup(final RestoreBackupRequest param,
                               final ResponseCallback responseCallback) {
        // Argument checks match getBackups; both throw before any network state is read.
        if (responseCallback == null)
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");

        if (param == null)
            throw new NullPointerException(logTag + " : WiSeCloudEditSubOrganizationRequest is null");


        int internetState = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.log(logTag,"INTERNET CONNECTION "+internetState);

        ApiResult apiResult = new ApiResult();
        // As in getBackups, only the explicit disconnected state short-circuits, reporting 406
        // both through onError with a null request and in the ApiResult.
        if (internetState == CloudConstants.NETWORK_DISCONNECTED) {
            responseCallback.onError(null,
                    new CloudError(406, "The application was " +
                            "unable to connect to network.Please establish a network connection."));
            apiResult.setCode(406);
            return apiResult;
        }

        ResponseListener l = new ResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {

                if (response != null) {
                    // The restore reply is a single object, so success needs only status and data,
                    // with no array.
                    RestoreBackupResponse parser = new RestoreBackupResponse(response);
                    JSONObject responseJson = response.optJSONObject("Response");

                    if (getStatus(responseJson) != null) {
                        JSONObject status = responseJson.optJSONObject("Status");
                        ApiResponse apiResponse = parseApiStatus(status, parser);
                        JSONObject data = getData(responseJson);
                        if (data != null) {
                            RestoreItem restoreItem = new RestoreItem();
                            // Generic fields are parsed first, then the six name fields are set
                            // explicitly from the same payload.
                            RestoreItem item = (RestoreItem) parseResponse(data,restoreItem);
                            item.setFileName(data.optString("fileName"));
                            item.setInsideFolderName(data.optString("insideFolderName"));
                            item.setSceneTextName(data.optString("sceneTextName"));
                            item.setGroupTextName(data.optString("groupTextName"));
                            item.setDeviceTextName(data.optString("deviceTextName"));
                            item.setSensorTextName(data.optString("sensorTextName"));
                            // filePath arrives URL-encoded; for example "backup%20one%2Fa.txt"
                            // decodes to "backup one/a.txt". A missing key yields "", which
                            // decodes to "".
                            String encodedFilePath = data.optString("filePath");
                            // Starts as null so that a failed decode stores null rather than the
                            // encoded text.
                            String filePath = null;
                            try {
                                filePath = URLDecoder.decode(encodedFilePath,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                // On a decoding failure, only the stack trace is printed and
                                // filePath stays null.
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                            item.setFilePath(filePath);
                            ((RestoreBackupResponse) apiResponse).setRestoreItem(item);
                            // The restore item, including its decoded path, reaches the caller
                            // only through onResponse.
                            responseCallback.onResponse(param, apiResponse);
                        } else if (responseCallback != null) {
                            responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                        }
                    } else if (responseCallback != null) {
                        responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                    }
                } else if (responseCallback != null)
                    responseCallback.onError(param, new CloudError(101, "Server response empty"));
            }

            @Override
            public void onError(int errorCode, String statusMessage) {
                if (responseCallback != null)
                    responseCallback.onError(param, new CloudError(101, "Server response empty"));
            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {
                // nothing to do here
            }
        };

        HashMap<String, String> headers = buildParamsForOrganization(param, param.getOrganizationId());

        String url = param.getUrl();
        NetworkRequest request = new NetworkRequest();
        request.setParams(headers);
        request = NetworkRequestHelper.applyRequestSettings(request, param);
        // For example, backupId 42 gives "restore-backup/1?backupId=42"; the request has no body.
        url = TextUtils.isEmpty(url) ? "restore-backup/1?backupId="+param.getBackupId() : url;
        request.setListener(l);
        request.setUrl(baseUrl + url);
        request.setMethod(param.getRetryAttempts() != CloudConstants.UNSET_RETRY_ATTEMPTS ? param.getRetryAttempts() : 0);

        return executeRequest(param, request);
    }

    @Override
    public ApiResult deleteBackup(final DeleteBackupRequest param,
                             final ResponseCallback responseCallback) {
        // A null callback throws before the request is examined, as in the other three calls.
        if (responseCallback == null)
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");

        if (param == null)
            throw new NullPointerException(logTag + " : WiSeCloudAddSubOrganizationRequest is null");


        int internetState = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.log(logTag,"INTERNET CONNECTION "+internetState);

        ApiResult apiResult = new ApiResult();
        // As in addBackup, any state other than connected returns 406 without calling the
        // callback.
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.NETWORK_CONNECTED) {
            apiResult.setCode(406);
            return apiResult;
        }

        ResponseListener l = new ResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {

                // Success needs a "backupDeleteDetails" array, with one entry per backup carrying
                // its id, organization, status and message.
                if (response != null) {
                    DeleteBackupResponse parser = new DeleteBackupResponse(response);
                    JSONObject responseJson = response.optJSONObject("Response");

                    if (getStatus(responseJson) != null) {
                        JSONObject status = responseJson.optJSONObject("Status");
                        ApiResponse apiResponse = parseApiStatus(status, parser);
                        JSONObject data = getData(responseJson);
                        if (data != null) {
                            // A payload without this array gives 105; an empty array still gives
                            // onResponse with an empty list.
                            JSONArray backups = data.optJSONArray("backupDeleteDetails");
                            if(backups != null){
                                List<BackupItem> delItems = new ArrayList<>();
                                for(int i=0;i<backups.length();i++){
                                    JSONObject item = backups.optJSONObject(i);
                                    BackupItem aBackup = new BackupItem();
                                    // parseResponse fills generic fields first; backupId, orgId,
                                    // status and message are then overwritten from the same entry.
                                    aBackup = (BackupItem) parseResponse(item,aBackup);
                                    aBackup.setBackupId(item.optLong("backupId"));
                                    aBackup.setOrgId(item.optLong("orgId"));
                                    aBackup.setStatus(item.optInt("status"));
                                    aBackup.setMessage(item.optString("message"));
                                    delItems.add(aBackup);
                                }
                                ((DeleteBackupResponse) apiResponse).setBackups(delItems);
                                // A per-backup outcome is read from each entry's status and
                                // message, so a partly successful delete still arrives through
                                // onResponse.
                                responseCallback.onResponse(param, apiResponse);
                            } else if (responseCallback != null) {
                                responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                            }
                        } else if (responseCallback != null) {
                            responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                        }
                    } else if (responseCallback != null) {
                        responseCallback.onError(param, new CloudError(105, "Invalid Response"));
                    }
                } else if (responseCallback != null)
                    responseCallback.onError(param, new CloudError(101, "Server response empty"));
            }

            @Override
            public void onError(int errorCode, String statusMessage) {
                if (responseCallback != null)
                    responseCallback.onError(param, new CloudError(101, "Server response empty"));
            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {
                // nothing to do here
            }
        };

        HashMap<String, String> headers = buildParamsForOrganization(param, param.getOrganizationId());

        // The body is a JSON array holding only ids; for example, items with backupId 5 and 7 give
        // [{"backupId":5},{"backupId":7}].
        JSONArray postParam = new JSONArray();
        try {
            List<BackupItem> items = param.getBackupItems();
            // A null or empty list sends "[]".
            for (int i = 0; items != null && i < items.size(); i++) {
                BackupItem item = items.get(i);
                JSONObject jo = new JSONObject();
                jo.put("backupId",item.getBackupId());
                postParam.put(jo);
            }
        } catch (JSONException e) {
            // On a JSONException, the entries already added are still sent.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        String url = param.getUrl();
        NetworkRequest request = new NetworkRequest();
        request.setParams(headers);
        request.setBody(postParam.toString());
        // A null or empty custom path falls back to "device-backup/1"; the ids travel in the body,
        // not the path.
        url = TextUtils.isEmpty(url) ? "device-backup/1" : url;
        request.setListener(l);
        request.setUrl(baseUrl + url);
        request.setMethod(param.getRetryAttempts() != CloudConstants.UNSET_RETRY_ATTEMPTS ? param.getRetryAttempts() : 2);

        // The ApiResult reflects only submission by executeRequest; deletion results come through
        // the callback.
        return executeRequest(param, request);
    }
}
