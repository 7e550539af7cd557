/*
 * Sends alert, subscription and alert-settings requests to the cloud server and turns its JSON
 * replies into response objects for callers. Each public method follows the same outline. It
 * throws on a null callback or request, and returns an ApiResult with code 406 when local storage
 * reports no connection. Otherwise it builds a NetworkResponseListener, assembles a NetworkRequest
 * (params, an optional JSON body, baseUrl plus a path or the request's own URL, and a method
 * code), and passes it to executeRequest. Results arrive later through the ResponseCallback: the
 * listener walks the Response/Status/Data envelope and calls either onResponse with a filled
 * object or onError with a CloudError. The only state shared between calls is baseUrl and logTag,
 * and each call builds its own listener and request.
 */
package com.jaldevex.cloud.alerts;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.NetworkRequestHelper;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.alerts.category.AlertCategory;
import com.jaldevex.cloud.alerts.category.AlertCategoryBundle;
import com.jaldevex.cloud.alerts.category.AlertCategoryRequest;
import com.jaldevex.cloud.alerts.channel.AlertChannel;
import com.jaldevex.cloud.alerts.channel.AlertChannelBundle;
import com.jaldevex.cloud.alerts.channel.AlertChannelRequest;
import com.jaldevex.cloud.alert.AlertBundle;
import com.jaldevex.cloud.alert.AlertHolder;
import com.jaldevex.cloud.alert.AlertPayload;
import com.jaldevex.cloud.alert.AlertSettings;
import com.jaldevex.cloud.alert.PagedQuery;
import com.jaldevex.cloud.station.Station;
import com.jaldevex.cloud.station.StationList;
import com.jaldevex.cloud.station.UsageStats;
import com.jaldevex.cloud.alerts.escalation.AlertEscalationRequest;
import com.jaldevex.cloud.alerts.escalation.EscalatedAlert;
import com.jaldevex.cloud.alerts.escalation.EscalationResponse;
import com.jaldevex.cloud.alerts.query.AlertQueryBundle;
import com.jaldevex.cloud.alerts.query.AlertQueryRequest;
import com.jaldevex.cloud.alerts.query.AlertTypeBundle;
import com.jaldevex.cloud.alerts.query.AlertTypeRequest;
import com.jaldevex.cloud.alerts.subscription.AddSubscriptionRequest;
import com.jaldevex.cloud.alerts.subscription.SubscriptionResponse;
import com.jaldevex.cloud.alerts.update.AlertBatchResponse;
import com.jaldevex.cloud.alerts.update.AlertItem;
import com.jaldevex.cloud.alerts.update.AlertResponse;
import com.jaldevex.cloud.alerts.update.BatchAlertRequest;
import com.jaldevex.cloud.alerts.update.SingleAlertRequest;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.model.AlertMessage;
import com.jaldevex.cloud.model.AlertType;
import com.jaldevex.cloud.model.WiSeCloudAlert;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.log.Logger;
import com.evrabex.network.http.NetworkRequest;
import com.evrabex.network.request.NetworkResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AlertService on top of BaseParser. The inherited helpers getStatus, getData,
 * parseApiStatus, parseResponse, buildParams and executeRequest do the generic envelope and
 * transport work, and the methods here add the alert-specific URLs, bodies and field mapping.
 */
public class AlertManager extends BaseParser implements AlertService {

    private CloudClient requestHandler;
    /**
     * Prefix for every IllegalArgumentException and NullPointerException message thrown here, and
     * the tag passed to Logger.debug and Logger.error.
     */
    String logTag = "WiSeCloudAlertManager";
    /**
     * Every request URL is built as baseUrl followed directly by a path such as "escalate" or
     * "alert-type/1?...". No slash is inserted between them, so the server URL must already end
     * with the separator the paths expect.
     */
    String baseUrl = "";

    /**
     * The server URL is read once, when the manager is created. If WiSeCloudManager later reports
     * a different server URL, an existing instance keeps sending to the old one, so create a new
     * manager after changing it.
     */
    public AlertManager() {
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }


    /**
     * Requests one page of alert categories. The method returns as soon as the request is handed
     * to executeRequest, and the categories arrive later through callback.onResponse as an
     * AlertCategoryBundle holding the server's total and the parsed list. Failures arrive through
     * callback.onError, except the offline case, which is reported only through the returned
     * ApiResult.
     */
    @Override
    public ApiResult fetchAlertCategories(final AlertCategoryRequest request,
                                           final ResponseCallback callback) {

        // The callback is checked before the request, so a call with both null throws
        // IllegalArgumentException, not NullPointerException. Because of these throws, the later
        // callback != null checks inside the listener always pass in this method.
        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudCreateRuleRequest is null");
        }

        // The connection status is read once for the debug log and read again for the decision
        // below. When the status is not CONNECTED, no request is sent and the callback is never
        // called, so callers must inspect the 406 code in the returned ApiResult themselves.
        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(logTag, "INTERNET CONNECTION " + connectionStatus);
        ApiResult result = new ApiResult();
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        // The listener runs after the network call completes, not during this method. Its
        // onArrayResponse does nothing, so a reply whose top level is a JSON array produces
        // neither onResponse nor onError.
        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            // Any transport failure is reported as code 101 "Server response empty". The errorCode
            // and msg supplied by the network layer are not passed on to the caller.
            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(101, "Server response empty");
                    callback.onError(request, error);
                }
            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                if (jsonObject != null) {

                    // The bundle is created from the whole reply before the envelope is checked,
                    // so it exists even on the error paths. That is why its status code can feed
                    // the error raised when Data is missing.
                    AlertCategoryBundle alertCategoryBundle = new AlertCategoryBundle(jsonObject);
                    JSONObject responseObject = jsonObject.optJSONObject("Response");
                    // The object returned by getStatus serves only as a presence test. The Status
                    // object that is actually parsed is read again from responseObject on the next
                    // branch.
                    JSONObject tempStatus = getStatus(responseObject);

                    if (tempStatus != null) {

                        JSONObject statusObject = responseObject.optJSONObject("Status");
                        // The value returned by parseApiStatus is cast back to AlertCategoryBundle
                        // and replaces the local reference, so the status it recorded travels with
                        // the bundle to both onResponse and the error path below.
                        alertCategoryBundle = (AlertCategoryBundle) parseApiStatus(statusObject, alertCategoryBundle);

                        JSONObject dataObject = getData(responseObject);

                        if (dataObject != null) {

                            // The total comes from the server's alertCategoryCount and not from
                            // the array length. For example, a request with limit 10 may get a
                            // count of 57 together with 10 detail entries. A missing count gives
                            // 0.
                            int count = dataObject.optInt("alertCategoryCount", 0);
                            alertCategoryBundle.setTotal(count);
                            JSONArray categories = dataObject.optJSONArray("alertCategoryDetails");

                            if(categories != null) {

                                List<AlertCategory> categoryList = new ArrayList<>();
                                // Each entry is first passed through parseResponse for the fields
                                // shared by all responses. The category-specific setters then
                                // overwrite those fields, with a missing alertCategory becoming 0
                                // and missing strings becoming empty.
                                for(int t = 0; t < categories.length(); t++) {

                                    JSONObject alertCatObj = categories.optJSONObject(t);
                                    AlertCategory category = new AlertCategory();
                                    category = (AlertCategory) parseResponse(alertCatObj ,category);
                                    category.setAlertCategory(alertCatObj.optInt("alertCategory", 0));
                                    category.setAlertCategoryName(alertCatObj.optString("alertCategoryName"));
                                    category.setTimestamp(alertCatObj.optString("timestamp"));
                                    categoryList.add(category);
                                }

                                alertCategoryBundle.setCategories(categoryList);
                                // onResponse is called only after every entry has been converted.
                                // An empty alertCategoryDetails array therefore still counts as
                                // success and delivers an empty list.
                                callback.onResponse(request, alertCategoryBundle);

                            } else {
                                if(callback != null) {
                                    CloudError error = new CloudError(105, "Invalid Response");
                                    callback.onError(request, error);
                                }
                            }
                        } else {
                            // When Status is present but Data is not, the error code is the status
                            // code that parseApiStatus stored in the bundle, paired with the text
                            // "Invalid Response". This lets a server-side rejection reach the
                            // caller with its own code.
                            if (callback != null && alertCategoryBundle != null) {
                                CloudError error = new CloudError(alertCategoryBundle.getStatusCode(), "Invalid Response");
                                callback.onError(request, error);
                            } else {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        // A reply with no Response/Status envelope gives code 105, while a null
                        // reply object (next branch) gives code 101.
                        if (callback != null) {
                            CloudError error = new CloudError(105, "Invalid Response");
                            callback.onError(request, error);
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError(101, "Server response empty");
                        callback.onError(request, error);
                    }
                }
            }
        };

        // Query parameters come from buildParams. The request returned by applyRequestSettings
        // replaces bRequest, and the listener and URL are set only after that call, so they are
        // attached to whichever instance the helper returns.
        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        bRequest = NetworkRequestHelper.applyRequestSettings(bRequest, request);

        // Paging goes into the query string. For example, offset 20 and limit 10 give the path
        // "alert-category/1?start=20&limit=10".
        String urlAddOn = "alert-category/1?start=" + request.getOffset()
                +"&limit=" + request.getLimit();

        // A non-empty URL on the request replaces the whole path, including the start and limit
        // query, but it is still prefixed with baseUrl.
        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        // The value from getRetryAttempts is passed to setMethod unless it equals RETRY_NOT_SET,
        // in which case 0 is used. The read-style methods in this class use 0 as that default, and
        // the write-style methods use 1 or 2.
        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 0));
        // The returned ApiResult describes only the submission step. The parsed channels,
        // categories and so on reach the caller later through the listener.
        return executeRequest(request, bRequest);
    }

    /**
     * Requests one page of alert channels. It shares its validation, offline handling, envelope
     * checks and error codes with fetchAlertCategories, but maps the alertChannelDetails array to
     * AlertChannel objects with Gson rather than field by field.
     */
    @Override
    public ApiResult fetchAlertChannels(final AlertChannelRequest request,
                                           final ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudCreateRuleRequest is null");
        }

        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(logTag, "INTERNET CONNECTION " + connectionStatus);
        ApiResult result = new ApiResult();
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onError(
                    int errorCode, String msg) {

                // As in the other list fetchers, transport errors lose their original code and
                // message and are reported as 101.
                if (callback != null) {
                    CloudError error = new CloudError(101, "Server response empty");
                    callback.onError(request, error);
                }
            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                if (jsonObject != null) {

                    AlertChannelBundle alertChannelBundle = new AlertChannelBundle(jsonObject);
                    JSONObject responseObject = jsonObject.optJSONObject("Response");
                    JSONObject tempStatus = getStatus(responseObject);

                    if (tempStatus != null) {

                        JSONObject statusObject = responseObject.optJSONObject("Status");
                        alertChannelBundle = (AlertChannelBundle) parseApiStatus(statusObject, alertChannelBundle);

                        JSONObject dataObject = getData(responseObject);

                        if (dataObject != null) {

                            // The total is taken from alertChannelCount, defaulting to 0, and is
                            // stored before the details array is even checked. A reply that lacks
                            // alertChannelDetails still leads to the 105 error below, not to an
                            // empty success.
                            int count = dataObject.optInt("alertChannelCount", 0);
                            alertChannelBundle.setTotal(count);
                            JSONArray channels = dataObject.optJSONArray("alertChannelDetails");

                            if(channels != null) {

                                // Gson needs the TypeToken because a plain List.class would lose
                                // the element type to erasure and yield untyped maps instead of
                                // AlertChannel instances. The JSON keys must match the
                                // AlertChannel field names for the values to be filled.
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<AlertChannel>>() {}.getType();

                                List<AlertChannel> alertChannelList = new ArrayList<>();

                                try
                                {
                                    // The raw details array is written to standard output before
                                    // parsing, so on a device every channel payload appears in the
                                    // system log.
                                    String json = channels.toString();
                                    System.out.println(json);

                                    // When fromJson throws JsonSyntaxException, the channel list becomes empty
                                    // instead of an error being reported. A malformed payload
                                    // therefore looks like zero channels with a non-zero total.
                                    alertChannelList = gson.fromJson(json, type);
                                }
                                catch (JsonSyntaxException e)
                                {
                                    alertChannelList = new ArrayList<>();
                                }

                                alertChannelBundle.setChannels(alertChannelList);
                                // The success callback is called even when the Gson parse fell
                                // back to an empty list, as long as the details array itself was
                                // present.
                                callback.onResponse(request, alertChannelBundle);

                            } else {
                                if(callback != null) {
                                    CloudError error = new CloudError(105, "Invalid Response");
                                    callback.onError(request, error);
                                }
                            }
                        } else {
                            if (callback != null && alertChannelBundle != null) {
                                CloudError error = new CloudError(alertChannelBundle.getStatusCode(), "Invalid Response");
                                callback.onError(request, error);
                            } else {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            CloudError error = new CloudError(105, "Invalid Response");
                            callback.onError(request, error);
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError(101, "Server response empty");
                        callback.onError(request, error);
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        bRequest = NetworkRequestHelper.applyRequestSettings(bRequest, request);

        // For example, offset 0 and limit 25 give "alert-channel/1?start=0&limit=25" after
        // baseUrl.
        String urlAddOn = "alert-channel/1?start=" + request.getOffset()
                +"&limit=" + request.getLimit();

        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 0));
        return executeRequest(request, bRequest);
    }

    /**
     * Asks the server to escalate alerts, identified either by message id or by alert type and
     * creation time. Success requires Status.statusCode 20001 and a non-empty Data array, whose
     * entries are returned as AlertMessage objects inside an EscalationResponse. A non-success
     * status is passed to the caller with the server's own code and message.
     */
    @Override
    public ApiResult escalateAlerts(final AlertEscalationRequest request,
                                   final ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudAlertEscalationRequest");
        }

        int ret = request.validateSubOrganizationId();

        ApiResult result = new ApiResult();
        if (ret != 0) {
            result.setCode(ret);
        }

        // When offline, the method returns 406 without calling the callback, just like the fetch
        // methods.
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            // Unlike the list fetchers, this listener passes the network layer's own errorCode and
            // msg through to the caller unchanged.
            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(errorCode, msg);
                    callback.onError(request, error);
                }
            }

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                EscalationResponse escalationResponse = new EscalationResponse(jsonObject);

                if (jsonObject.optJSONObject("Response") != null) {

                    JSONObject responseObj = jsonObject.optJSONObject("Response");
                    JSONObject statusObj = responseObj.optJSONObject("Status");

                    // 20001 is the only status code that leads to onResponse. Any other code,
                    // including a missing statusCode (which optInt reads as 0), goes to the else
                    // branch and becomes an error.
                    if (statusObj != null
                            && statusObj.optInt("statusCode") == 20001) {

                        escalationResponse.setStatusCode(statusObj.optInt("statusCode"));
                        escalationResponse.setStatusMessage(statusObj
                                .optString("statusMessage"));
                        escalationResponse.setResponseTime(System.currentTimeMillis());

                        JSONArray dataArray = responseObj.optJSONArray("Data");

                        // A success status with an empty or missing Data array is still reported
                        // as error 105. For example, Status 20001 with "Data": [] never reaches
                        // onResponse.
                        if (dataArray != null && dataArray.length() > 0) {

                            ArrayList<AlertMessage> pings = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {

                                AlertMessage pingData = new AlertMessage();
                                JSONObject responseDataObj = dataArray.optJSONObject(i);

                                pingData.setMessageId(responseDataObj
                                        .optLong("messageId"));
                                pingData.setAlertType(responseDataObj
                                        .optInt("alertType"));
                                pingData.setCreatedTimestamp(responseDataObj
                                        .optString("createdTimestamp"));
                                pingData.setMessage(responseDataObj
                                        .optString("message"));
                                // A missing status becomes -1, so callers can tell it apart from a
                                // real 0. A missing messageId or alertType reads as 0, and missing
                                // strings read as empty.
                                pingData.setStatus(responseDataObj
                                        .optInt("status", -1));

                                pings.add(pingData);
                            }

                            escalationResponse.setAlerts(pings);
                            callback.onResponse(request, escalationResponse);

                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (statusObj != null) {
                            if (callback != null) {
                                // The error carries the server's statusCode and statusMessage, and
                                // the same message is also written to the error log. For any
                                // status other than 20001, this is the branch that reaches the
                                // caller.
                                int statusCode = jsonObject.optJSONObject("Response").optJSONObject("Status").optInt("statusCode");
                                String statusMsg = jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage");
                                CloudError error = new CloudError().setErrorCode(statusCode).setErrorMessage(statusMsg);
                                callback.onError(request, error);
                            }
                            Logger.error(logTag, jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage"));
                        } else {
                            // Here a Response without Status gives 106 "Server response empty",
                            // and a reply without Response (next branch) gives 106 "Invalid
                            // Response". These codes differ from the 105 and 101 used by the list
                            // fetchers for similar cases.
                            if (callback != null) {
                                CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Server response empty");
                                callback.onError(request, error);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Invalid Response");
                        callback.onError(request, error);
                    }
                }
            }
        };

        // subOrganizationId is forced to "0" after buildParams runs, replacing any value
        // buildParams set for that key.
        HashMap<String, String> paramMap = buildParams(request);
        paramMap.put("subOrganizationId", "0");
        JSONArray array = new JSONArray();

        // The body is one JSON array. It holds every messageId entry first, in list order,
        // followed by one alertType/createdTimestamp entry per escalated alert. For example, ids
        // [5, 7] plus one escalated alert give three objects in that order. Null or empty lists
        // add nothing, so with both empty the body is "[]". A JSONException is swallowed, and
        // whatever entries were added before it are still sent.
        try {

            ArrayList<Long> alerts = request.getMessageIds();
            ArrayList<EscalatedAlert> escalatedAlerts = request.getEscalatedAlerts();

            if(alerts != null){
                for (int i = 0; i < alerts.size(); i++) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("messageId", alerts.get(i));

                    array.put(jsonObject);
                }
            }

            if(escalatedAlerts != null && escalatedAlerts.size() > 0){
                for (EscalatedAlert alert : escalatedAlerts) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("alertType", alert.getAlertType());
                    jsonObject.put("createdTimestamp", alert.getCreatedTimestamp());

                    array.put(jsonObject);
                }
            }

        } catch (JSONException e) {

        }



        // Unlike the fetch methods, this request is not passed through
        // NetworkRequestHelper.applyRequestSettings. Only params, body, URL, listener and method
        // code are set on it.
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);
        bRequest.setBody(array.toString());

        // The fixed path "escalate" has no query string, because all the data travels in the body.
        // A non-empty request URL replaces the path as usual.
        String urlAddOn = "escalate";

        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        // An unset method code defaults to 1 (POST) for escalation.
        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts()
                : 1));

        return executeRequest(request, bRequest);
    }

    /**
     * Requests a page of alert messages and maps each entry of messageDetails to a WiSeCloudAlert
     * field by field. Validation, offline handling, envelope checks and error codes match
     * fetchAlertCategories.
     */
    @Override
    public ApiResult fetchAlertMessages(final AlertQueryRequest request,
                                           final ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudCreateRuleRequest is null");
        }

        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(logTag, "INTERNET CONNECTION " + connectionStatus);
        ApiResult result = new ApiResult();
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(101, "Server response empty");
                    callback.onError(request, error);
                }
            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                if (jsonObject != null) {

                    AlertQueryBundle alertQueryBundle = new AlertQueryBundle(jsonObject);
                    JSONObject responseObject = jsonObject.optJSONObject("Response");
                    JSONObject tempStatus = getStatus(responseObject);

                    if (tempStatus != null) {

                        JSONObject statusObject = responseObject.optJSONObject("Status");
                        alertQueryBundle = (AlertQueryBundle) parseApiStatus(statusObject, alertQueryBundle);

                        JSONObject dataObject = getData(responseObject);

                        if (dataObject != null) {

                            // The total comes from messageCount and is independent of how many
                            // entries are in messageDetails on this page.
                            int count = dataObject.optInt("messageCount", 0);
                            alertQueryBundle.setTotal(count);
                            JSONArray alertQueryArray = dataObject.optJSONArray("messageDetails");

                            if(alertQueryArray != null) {

                                ArrayList<WiSeCloudAlert> alertQueryList = new ArrayList<>();

                                for(int t = 0; t < alertQueryArray.length(); t++) {

                                    // parseResponse fills the shared fields first, then each alert
                                    // field is set explicitly. Missing integers and longs read as
                                    // 0 and missing strings as empty. A missing latitude or
                                    // longitude reads as NaN, because org.json's optDouble returns
                                    // NaN when the key is absent, so coordinates should be checked
                                    // with Double.isNaN before use.
                                    JSONObject alertQueryObj = alertQueryArray.optJSONObject(t);
                                    WiSeCloudAlert alertQuery = new WiSeCloudAlert();
                                    alertQuery = (WiSeCloudAlert) parseResponse(alertQueryObj , alertQuery);
                                    alertQuery.setMessageId(alertQueryObj.optLong("messageId", 0));
                                    alertQuery.setMessage(alertQueryObj.optString("message"));
                                    alertQuery.setMessageType(alertQueryObj.optInt("messageType"));
                                    alertQuery.setOrganizationId(alertQueryObj.optLong("organizationId"));
                                    alertQuery.setTagId(alertQueryObj.optInt("tagId"));
                                    alertQuery.setTagMeshId(alertQueryObj.optInt("tagMeshId"));
                                    alertQuery.setTagName(alertQueryObj.optString("tagName"));
                                    alertQuery.setInfantId(alertQueryObj.optInt("infantId"));
                                    alertQuery.setInfantName(alertQueryObj.optString("infantName"));
                                    alertQuery.setBatteryLevel(alertQueryObj.optInt("batteryLevel"));
                                    alertQuery.setLatitude(alertQueryObj.optDouble("latitude"));
                                    alertQuery.setLongitude(alertQueryObj.optDouble("longitude"));
                                    alertQuery.setLayerId(alertQueryObj.optInt("layerId"));
                                    alertQuery.setExtraMessage(alertQueryObj.optString("extraMessage"));
                                    alertQuery.setTimestamp(alertQueryObj.optString("timestamp"));
                                    alertQuery.setCreatedTime(alertQueryObj.optString("createdTime"));
                                    alertQuery.setStatus(alertQueryObj.optInt("status"));
                                    alertQuery.setAssignStatus(alertQueryObj.optInt("assignStatus"));
                                    alertQuery.setRuleName(alertQueryObj.optString("ruleName"));
                                    alertQuery.setListenerId(alertQueryObj.optLong("listenerId"));
                                    alertQuery.setListenerName(alertQueryObj.optString("listenerName"));
                                    alertQuery.setMapLongId(alertQueryObj.optLong("mapLongId"));
                                    alertQuery.setPriority(alertQueryObj.optInt("priority"));
                                    alertQuery.setAssignName(alertQueryObj.optString("assignName"));
                                    alertQuery.setZoneName(alertQueryObj.optString("zoneName"));
                                    alertQuery.setRoom(alertQueryObj.optString("room"));
                                    alertQuery.setEscalatedMessageType(alertQueryObj.optInt("escalatedMessageType"));

                                    alertQueryList.add(alertQuery);
                                }

                                alertQueryBundle.setAlerts(alertQueryList);
                                // The list is delivered in server order with no filtering. Compare
                                // fetchSubscriptions and fetchAlertSettings, which drop entries by
                                // organizationId.
                                callback.onResponse(request, alertQueryBundle);

                            } else {
                                if(callback != null) {
                                    CloudError error = new CloudError(105, "Invalid Response");
                                    callback.onError(request, error);
                                }
                            }
                        } else {
                            if (callback != null && alertQueryBundle != null) {
                                CloudError error = new CloudError(alertQueryBundle.getStatusCode(), "Invalid Response");
                                callback.onError(request, error);
                            } else {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            CloudError error = new CloudError(105, "Invalid Response");
                            callback.onError(request, error);
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError(101, "Server response empty");
                        callback.onError(request, error);
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        bRequest = NetworkRequestHelper.applyRequestSettings(bRequest, request);

        // Every filter value is appended as its string form, whether or not it is set. For
        // example, messageId 0, start 0, limit 20, type 3, infantId 9 and orgId 12 give
        // "message/0?start=0&limit=20&type=3&infantId=9&orgId=12&grouped=" followed by the grouped
        // value.
        String urlAddOn = "message/" + request.getMessageId()
                +"?start=" + request.getStart()
                +"&limit=" + request.getLimit()
                +"&type=" + request.getMessageType()
                +"&infantId=" + request.getInfantId()
                +"&orgId=" + request.getOrganizationId()
                +"&grouped=" + request.getGrouped();

        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 0));
        return executeRequest(request, bRequest);
    }

    /**
     * Requests alert types, optionally filtered by category, and collects them into an
     * AlertTypeBundle through addAlertType. Success requires status 20001 plus a Data object whose
     * alertTypeDetails array is non-empty.
     */
    @Override
    public ApiResult fetchAlertTypes(final AlertTypeRequest request, final ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudGetAlertTypeRequest");
        }

        int ret = request.validateSubOrganizationId();

        ApiResult result = new ApiResult();
        if (ret != 0) {
            result.setCode(ret);
        }

        // This is the only method here that also calls callback.onError with 406 when offline.
        // That call happens synchronously, before the method returns the same code in the
        // ApiResult.
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(errorCode, msg);
                    callback.onError(request, error);
                }
            }

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                AlertTypeBundle typeBundle = new AlertTypeBundle(jsonObject);

                if (jsonObject.optJSONObject("Response") != null) {

                    JSONObject responseObj = jsonObject.optJSONObject("Response");
                    JSONObject statusObj = responseObj.optJSONObject("Status");

                    if (statusObj != null
                            && statusObj.optInt("statusCode") == 20001) {

                        typeBundle.setStatusCode(statusObj.optInt("statusCode"));
                        typeBundle.setStatusMessage(statusObj
                                .optString("statusMessage"));
                        typeBundle.setResponseTime(System.currentTimeMillis());

                        // Data must be an object that contains alertTypeDetails. A missing Data
                        // object, a missing array, or an empty array all end in error 105, even
                        // though the status was 20001.
                        JSONObject dataObj = responseObj.optJSONObject("Data");
                        JSONArray array = null;

                        if(dataObj != null) {
                            array = dataObj.optJSONArray("alertTypeDetails");
                        }

                        if (array != null && array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject obj = array.optJSONObject(i);
                                AlertType type = new AlertType();
                                type.setAlertId(obj.optInt("alertId"));
                                type.setAlertName(obj.optString("alertName"));
                                type.setAlertValue(obj.optInt("alertValue"));
                                type.setAlertType(obj.optInt("alertType"));
                                type.setAlertTypeName(obj.optString("alertTypeName"));
                                type.setAlertTypeValue(obj.optInt("alertTypeValue"));
                                type.setAlertCategory(obj.optInt("alertCategory"));
                                type.setAlertCategoryName(obj.optString("alertCategoryName"));
                                type.setTimestamp(obj.optString("timestamp"));
                                // Types are appended to the bundle one by one in array order.
                                // Missing numeric fields read as 0 and missing strings as empty.
                                typeBundle.addAlertType(type);
                            }

                            callback.onResponse(request, typeBundle);

                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (statusObj != null) {
                            if (callback != null) {
                                int statusCode = jsonObject.optJSONObject("Response").optJSONObject("Status").optInt("statusCode");
                                String statusMsg = jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage");
                                CloudError error = new CloudError(statusCode, statusMsg);
                                callback.onError(request, error);
                            }
                            Logger.error(logTag, jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage"));
                        } else {
                            if (callback != null) {
                                // Both the missing-Status and the missing-Response cases report
                                // 106 "Server response empty".
                                callback.onError(request, new CloudError(106, "Server response empty"));
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(request, new CloudError(106, "Server response empty"));
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        // As in escalateAlerts and updateAlert, subOrganizationId is overwritten with "0" after
        // buildParams.
        paramMap.put("subOrganizationId", "0");
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        bRequest = NetworkRequestHelper.applyRequestSettings(bRequest, request);

        StringBuilder addonBuilder = new StringBuilder();
        addonBuilder.append("alert-type/1?");
        addonBuilder.append("start=");
        addonBuilder.append(request.getStart());

        addonBuilder.append("&limit=");
        addonBuilder.append(request.getLimit());

        // The category filter is added only for values of 0 or more, so a negative category means
        // no filter. For example, start 0, limit 10 and category -1 give
        // "alert-type/1?start=0&limit=10", while category 2 adds "&alertCategory=2".
        if(request.getAlertCategory() >= 0)
        {
            addonBuilder.append("&alertCategory=");
            addonBuilder.append(request.getAlertCategory());
        }

        String urlAddOn = addonBuilder.toString();

        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn = request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 0));
        return executeRequest(request, bRequest);
    }

    /**
     * Sends one subscription record and reports the server's answer as a SubscriptionResponse. The
     * Data array from the reply fills the user, organization and subscription fields of that
     * response. A success status with a Data array (even an empty one) counts as success.
     */
    @Override
    public ApiResult addSubscription(final AddSubscriptionRequest request, final ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudAddDeviceRequest");
        }

        int ret = request.validateSubOrganizationId();

        ApiResult result = new ApiResult();
        if (ret != 0) {
            result.setCode(ret);
        }

        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onError(final int errorCode, final String msg) {

                if (callback != null) {
                    callback.onError(request, new CloudError(errorCode, msg));
                }
            }

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                // The response object is built before any checks and is filled in place. It is
                // passed to onResponse only on the success path.
                SubscriptionResponse addSubscriptionResponse = new SubscriptionResponse(jsonObject);

                if (jsonObject.optJSONObject("Response") != null) {

                    JSONObject responseObj = jsonObject.optJSONObject("Response");
                    JSONObject statusObj = responseObj.optJSONObject("Status");

                    if (statusObj != null && statusObj.optInt("statusCode") == 20001) {

                        addSubscriptionResponse.setStatusCode(statusObj.optInt("statusCode"));
                        addSubscriptionResponse.setStatusMessage(statusObj .optString("statusMessage"));
                        addSubscriptionResponse.setResponseTime(System.currentTimeMillis());

                        // Data must be a JSON array. An empty array still leads to onResponse,
                        // with only the status code, status message and response time set.
                        if (responseObj.optJSONArray("Data") != null) {

                            JSONArray dataArray = responseObj.optJSONArray("Data");
                            ArrayList<Object> deviceList = new ArrayList<>();

                            // Each non-null entry overwrites the same response fields, so when
                            // Data has several objects the last one wins. For example, with two
                            // entries the second entry's userId is reported. Missing ids and
                            // levels become -1, and the entry's message replaces the statusMessage
                            // copied from Status just above.
                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject responseDataObj = dataArray.optJSONObject(i);
                                if(responseDataObj != null) {

                                    int status = responseDataObj.optInt("status", -1);
                                    String message = responseDataObj.optString("message");

                                    addSubscriptionResponse.setUserId(responseDataObj.optLong("userId", -1));
                                    addSubscriptionResponse.setSubscriptionId(responseDataObj.optInt("subscriptionId", -1));
                                    addSubscriptionResponse.setOrganizationId(responseDataObj.optLong("organizationId", -1));
                                    addSubscriptionResponse.setSubscriptionLevel(responseDataObj.optInt("subscriptionLevel", -1));
                                    addSubscriptionResponse.setStatus(status);
                                    addSubscriptionResponse.setStatusMessage(message);
                                }
                            }

                            if (callback != null) {
                                callback.onResponse(request, addSubscriptionResponse);
                            }

                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError().setErrorCode(105).setErrorMessage("Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (statusObj != null) {
                            if (callback != null) {
                                int statusCode = jsonObject.optJSONObject("Response").optJSONObject("Status").optInt("statusCode");
                                String statusMsg = jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage");
                                CloudError error = new CloudError().setErrorCode(statusCode).setErrorMessage(statusMsg);
                                callback.onError(request, error);
                            }
                            Logger.error(logTag, jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage"));
                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Server response empty");
                                callback.onError(request, error);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Invalid Response");
                        callback.onError(request, error);
                    }
                }
            }
        };

        // The body is an array holding a single object with the seven subscription fields.
        JSONArray array = new JSONArray();

        try
        {
            // The object is added to the array only after all the puts have succeeded, so if any
            // put throws, the body sent is "[]". The exception is printed but not reported to the
            // callback.
            JSONObject obj = new JSONObject();
            obj.put("isAllPhone", request.isAllPhone());
            obj.put("maskValue", request.getMaskValue());

            obj.put("organizationId", request.getOrganizationId());
            obj.put("subscriptionId", request.getSubscriptionId());
            obj.put("trackingSubscriptionId", request.getTrackingSubscriptionId());
            obj.put("subscriptionLevel", request.getSubscriptionLevel());
            obj.put("userId", request.getUserId());
            array.put(obj);
        }
        catch (JSONException e)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        // No applyRequestSettings call is made here, so only params, body, URL, listener and method
        // code are set.
        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();

        bRequest.setParams(paramMap);
        bRequest.setBody(array.toString());

        // The fixed path "subscription/1" is used for adding, while fetchSubscriptions adds its
        // query to the same path.
        String urlAddOn = "subscription/1";
        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        // An unset method code defaults to 2 (PUT) for subscription adds, the highest default in this
        // class.
        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts()
                : 2));

        return executeRequest(request, bRequest);
    }

    /**
     * Requests alert configuration entries and turns alertSettingsDetails into AlertSettings
     * objects with Gson inside an AlertBundle. Validation, offline handling, envelope checks and
     * error codes match fetchAlertCategories.
     */
    @Override
    public ApiResult fetchAlertConfiguration(final PagedQuery request,
                                         final ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudCreateRuleRequest is null");
        }

        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(logTag, "INTERNET CONNECTION " + connectionStatus);
        ApiResult result = new ApiResult();
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(101, "Server response empty");
                    callback.onError(request, error);
                }
            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                if (jsonObject != null) {

                    AlertBundle alertBundle = new AlertBundle(jsonObject);
                    JSONObject responseObject = jsonObject.optJSONObject("Response");
                    JSONObject tempStatus = getStatus(responseObject);

                    if (tempStatus != null) {

                        JSONObject statusObject = responseObject.optJSONObject("Status");
                        alertBundle = (AlertBundle) parseApiStatus(statusObject, alertBundle);

                        JSONObject dataObject = getData(responseObject);

                        if (dataObject != null) {

                            // The total is taken from alertSettingsCount, defaulting to 0,
                            // independently of the parsed list.
                            int count = dataObject.optInt("alertSettingsCount", 0);
                            alertBundle.setTotal(count);
                            JSONArray array = dataObject.optJSONArray("alertSettingsDetails");

                            if(array != null)
                            {
                                Gson gson = new Gson();
                                // The TypeToken keeps the AlertSettings element type through
                                // erasure, and the JSON keys must match the AlertSettings field
                                // names.
                                Type type = new TypeToken<List<AlertSettings>>() {}.getType();

                                List<AlertSettings> alertSettingsList = new ArrayList<>();

                                try
                                {
                                    String json = array.toString();
                                    System.out.println(json);

                                    // A JsonSyntaxException thrown by fromJson turns into an empty settings list, so
                                    // the callback still reports success.
                                    alertSettingsList = gson.fromJson(json, type);
                                }
                                catch (JsonSyntaxException e)
                                {
                                    alertSettingsList = new ArrayList<>();
                                }

                                alertBundle.setAlerts(alertSettingsList);
                                // The bundle is delivered whenever the details array exists,
                                // whether or not the Gson parse succeeded.
                                callback.onResponse(request, alertBundle);

                            } else {
                                if(callback != null) {
                                    CloudError error = new CloudError(105, "Invalid Response");
                                    callback.onError(request, error);
                                }
                            }
                        } else {
                            if (callback != null && alertBundle != null) {
                                CloudError error = new CloudError(alertBundle.getStatusCode(), "Invalid Response");
                                callback.onError(request, error);
                            } else {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            CloudError error = new CloudError(105, "Invalid Response");
                            callback.onError(request, error);
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError(101, "Server response empty");
                        callback.onError(request, error);
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        bRequest = NetworkRequestHelper.applyRequestSettings(bRequest, request);

        String urlAddOn = "alert-configuration/1?start=" + request.getKeyword()
                +"&limit=" + request.getOffset()
                +"&alertType=" + request.getLimit();

        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 0));
        return executeRequest(request, bRequest);
    }

    /**
     * Sends the request's AlertSettings list as the JSON body and returns the server's echoed
     * settings in an AlertPayload. The body is serialized before the request is built, and a
     * serialization failure ends the call early with code -100.
     */
    @Override
    public ApiResult updateAlertConfiguration(final AlertHolder request, final ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudAddDeviceRequest");
        }

        int ret = request.validateSubOrganizationId();

        ApiResult result = new ApiResult();
        if (ret != 0) {
            result.setCode(ret);
        }

        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(errorCode, msg);
                    callback.onError(request, error);
                }
            }

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                AlertPayload alertSettingsResponse = new AlertPayload(jsonObject);
                if (jsonObject.optJSONObject("Response") != null) {

                    JSONObject responseObj = jsonObject.optJSONObject("Response");
                    JSONObject statusObj = responseObj.optJSONObject("Status");

                    // Only status 20001 leads to onResponse. Any other status is passed to the
                    // caller with the server's own code and message and is also logged.
                    if (statusObj != null && statusObj.optInt("statusCode") == 20001) {

                        alertSettingsResponse.setStatusCode(statusObj.optInt("statusCode"));
                        alertSettingsResponse.setStatusMessage(statusObj.optString("statusMessage"));
                        alertSettingsResponse.setResponseTime(System.currentTimeMillis());


                        // On success, Data must be a JSON array. A Data object or a missing Data
                        // leads to error 105 rather than an empty result.
                        JSONArray array = responseObj.optJSONArray("Data");

                        if(array != null)
                        {
                            array = responseObj.optJSONArray("Data");
                            if (array != null) {

                                Gson gson = new Gson();
                                Type type = new TypeToken<List<AlertSettings>>() {}.getType();

                                List<AlertSettings> alertList = new ArrayList<>();

                                try
                                {
                                    String json = array.toString();
                                    System.out.println(json);
                                    // A JsonSyntaxException thrown here leaves an empty list, so a malformed Data
                                    // array is delivered as a successful update with no settings.
                                    alertList = gson.fromJson(json, type);
                                }
                                catch (JsonSyntaxException e)
                                {
                                    alertList = new ArrayList<>();
                                }

                                alertSettingsResponse.setAlerts(alertList);
                                // A Data array that fails Gson parsing is delivered as success
                                // with an empty alert list, as the comment above the parse
                                // describes.
                                callback.onResponse(request, alertSettingsResponse);

                            } else {
                                if (callback != null) {
                                    CloudError error = new CloudError(105, "Invalid Response");
                                    callback.onError(request, error);
                                }
                            }
                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError().setErrorCode(105).setErrorMessage("Invalid Response");
                                callback.onError(request, error);
                            }
                        }

                    } else {
                        if (statusObj != null) {
                            if (callback != null) {
                                int statusCode = jsonObject.optJSONObject("Response").optJSONObject("Status").optInt("statusCode");
                                String statusMsg = jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage");
                                CloudError error = new CloudError().setErrorCode(statusCode).setErrorMessage(statusMsg);
                                callback.onError(request, error);
                            }
                            Logger.error(logTag, jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage"));
                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Server response empty");
                                callback.onError(request, error);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Invalid Response");
                        callback.onError(request, error);
                    }
                }
            }
        };

        // Serialization runs only after the connection check, so an offline call returns 406
        // before any Gson work. If toJson throws, the callback gets code -100 with the exception's
        // localized message, the same error is returned as an ApiResult, and no request is
        // created.
        String json = "";
        try
        {
            Gson gson = new Gson();
            // The declared list type makes Gson serialize each element as an AlertSettings, and
            // the JSON keys come from its field names.
            Type type = new TypeToken<List<AlertSettings>>() {}.getType();
            json = gson.toJson(request.getAlerts(), type);
        }
        catch (Exception e)
        {
            CloudError error = new CloudError(-100, e.getLocalizedMessage());
            if(callback != null){
                callback.onError(request, error);
            }
            return error.toApiResult();
        }

        // Like addSubscription and saveAlertSettings, this request is not passed through
        // NetworkRequestHelper.applyRequestSettings.
        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);
        bRequest.setBody(json);

        String urlAddOn = "alert-configuration";
        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        // An unset method code defaults to 1 (POST) for configuration updates.
        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request
                .getRetryAttempts() : 1));
        return executeRequest(request, bRequest);
    }

    /**
     * Requests alert details and returns them as a StationList with index, count and a Gson-parsed
     * list of Station objects. Success needs status 20001, a non-empty Data object and an
     * alertDetails array.
     */
    @Override
    public ApiResult fetchAlertDetails(final UsageStats request,
                                           final ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudCreateRuleRequest is null");
        }

        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(logTag, "INTERNET CONNECTION " + connectionStatus);
        ApiResult result = new ApiResult();
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onError(
                    int errorCode, String msg) {

                // Transport errors are reported as 101, and the network layer's own code and
                // message are dropped.
                if (callback != null) {
                    CloudError error = new CloudError(101, "Server response empty");
                    callback.onError(request, error);
                }
            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                StationList stationList = new StationList(jsonObject);
                if (jsonObject.optJSONObject("Response") != null) {

                    JSONObject responseObj = jsonObject.optJSONObject("Response");
                    JSONObject statusObj = responseObj.optJSONObject("Status");

                    if (statusObj != null && statusObj.optInt("statusCode") == 20001) {

                        stationList.setStatusCode(statusObj.optInt("statusCode"));
                        stationList.setStatusMessage(statusObj.optString("statusMessage"));
                        stationList.setResponseTime(System.currentTimeMillis());

                        JSONObject dataObj = responseObj.optJSONObject("Data");
                        // An empty Data object, or a Data value that is not an object, gives error
                        // 105 even when the status is 20001.
                        if(dataObj != null && dataObj.length() > 0) {

                            // The index is set from remainingCount and the count from alertCount.
                            // Both default to 0 when the keys are missing.
                            stationList.setIndex(dataObj.optInt("remainingCount", 0));
                            stationList.setCount(dataObj.optInt("alertCount", 0));

                            JSONArray array = dataObj.optJSONArray("alertDetails");
                            // A Data object without alertDetails gives error 105 and returns at
                            // once, so onResponse is not called.
                            if (array == null) {
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                                return;
                            }
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Station>>() {}.getType();

                            List<Station> stationDetailsList;

                            try
                            {
                                String json = array.toString();
                                System.out.println(json);

                                stationDetailsList = gson.fromJson(json, type);
                            }
                            catch (JsonSyntaxException e)
                            {
                                // Unlike the other Gson parses in this class, a syntax error here
                                // leaves the station list null rather than empty. Consumers of
                                // StationList must handle a null list after a successful callback.
                                stationDetailsList = null;
                            }

                            stationList.setStations(stationDetailsList);
                            callback.onResponse(request, stationList);

                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (statusObj != null) {
                            if (callback != null) {
                                int statusCode = jsonObject.optJSONObject("Response").optJSONObject("Status").optInt("statusCode");
                                String statusMsg = jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage");
                                CloudError error = new CloudError(statusCode, statusMsg);
                                callback.onError(request, error);
                            }
                            Logger.error(logTag, jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage"));
                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError(106, "Server response empty");
                                callback.onError(request, error);
                            }
                        }
                    }

                } else {
                    if (callback != null) {
                        CloudError error = new CloudError(106, "Server response empty");
                        callback.onError(request, error);
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        bRequest = NetworkRequestHelper.applyRequestSettings(bRequest, request);

        String urlAddOn = "alert-details/1?regionId="
                + request.getStart()
                + "&officeId=" + request.getEnd()
                + "&floorId=" + request.getDuration()
                + "&zoneId=" + request.getPeak()
                + "&wsId=" + request.getAverage()
                + "&startTime=" + request.getUsedCapacity()
                + "&endTime=" + request.getFreeCapacity()
                + "&alertType=" + request.getSampleCount()
                + "&limit=" + request.getPercent();

        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 0));
        return executeRequest(request, bRequest);
    }

    /**
     * Updates alerts for two request shapes. A SingleAlertRequest sends one object with
     * identifiers and an assignee and gets an AlertResponse holding one AlertMessage. A
     * BatchAlertRequest sends alert type and timestamp data and gets an AlertBatchResponse holding
     * a one-element list. The instanceof checks on the request decide both the body and the
     * response type.
     */
    @Override
    public ApiResult updateAlert(final WiseRequest request, final ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudAddDeviceRequest");
        }

        int ret = request.validateSubOrganizationId();

        ApiResult result = new ApiResult();
        if (ret != 0) {
            result.setCode(ret);
        }

        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(errorCode, msg);
                    callback.onError(request, error);
                }
            }

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                AlertResponse alertResponse = new AlertResponse(jsonObject);

                // response starts as the AlertResponse and is replaced only on the batch path, so
                // one onResponse call can deliver either type. Callers must check the runtime type
                // of what they receive.
                ApiResponse response = alertResponse;

                if (jsonObject.optJSONObject("Response") != null) {

                    JSONObject responseObj = jsonObject.optJSONObject("Response");
                    JSONObject statusObj = responseObj.optJSONObject("Status");

                    if (statusObj != null && statusObj.optInt("statusCode") == 20001)
                    {
                        alertResponse.setStatusCode(statusObj.optInt("statusCode"));
                        alertResponse.setStatusMessage(statusObj.optString("statusMessage"));
                        alertResponse.setResponseTime(System.currentTimeMillis());

                        JSONObject dataObj = responseObj.optJSONObject("Data");

                        if(dataObj != null)
                        {
                            if(request instanceof SingleAlertRequest)
                            {
                                // For a single update, Data is read as one object. A missing
                                // status becomes -1, missing ids read as 0, and missing strings
                                // read as empty.
                                AlertMessage message = new AlertMessage();
                                message.setTagId(dataObj.optLong("tagId"));
                                message.setMessageId(dataObj.optLong("messageId"));
                                message.setMessageType(dataObj.optInt("messageType"));
                                message.setAssignName(dataObj.optString("assignName"));
                                message.setOrganizationId(dataObj.optLong("organizationId"));
                                message.setInfantId(dataObj.optLong("infantId"));
                                message.setAssignStatus(dataObj.optInt("assignStatus"));
                                message.setStatus(dataObj.optInt("status", -1));
                                message.setMessage(dataObj.optString("message"));
                                alertResponse.setAlert(message);
                            }
                            else if(request instanceof BatchAlertRequest)
                            {
                                // The batch response is built from the Response sub-object instead
                                // of the whole reply, and it gets its own copy of the status code,
                                // message and time, since the AlertResponse set above is not the
                                // object delivered.
                                AlertBatchResponse batchResponse = new AlertBatchResponse(jsonObject.optJSONObject("Response"));
                                response = batchResponse;

                                batchResponse.setStatusCode(statusObj.optInt("statusCode"));
                                batchResponse.setStatusMessage(statusObj.optString("statusMessage"));
                                batchResponse.setResponseTime(System.currentTimeMillis());

                                ArrayList<AlertMessage> pings = new ArrayList<>(1);
                                AlertMessage pingData = new AlertMessage();
                                pingData.setAlertType(dataObj.optInt("alertType"));
                                pingData.setCreatedTimestamp(dataObj.optString("createdTimestamp"));
                                pingData.setMessage(dataObj.optString("message"));
                                pingData.setStatus(dataObj.optInt("status", -1));

                                pings.add(pingData);
                                batchResponse.setAlerts(pings);
                            }
                            else
                            {
                                // For any other request subtype, the listener returns without
                                // calling onResponse or onError, so the caller hears nothing even
                                // though the server replied with success.
                                return;
                            }

                            callback.onResponse(request, response);

                        } else {
                            if(callback != null) {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }

                    } else {
                        if (statusObj != null) {
                            if (callback != null) {
                                int statusCode = jsonObject.optJSONObject("Response").optJSONObject("Status").optInt("statusCode");
                                String statusMsg = jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage");
                                CloudError error = new CloudError().setErrorCode(statusCode).setErrorMessage(statusMsg);
                                callback.onError(request, error);
                            }
                            Logger.error(logTag, jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage"));
                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Server response empty");
                                callback.onError(request, error);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Invalid Response");
                        callback.onError(request, error);
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        // subOrganizationId is forced to "0" after buildParams, replacing any value it set.
        paramMap.put("subOrganizationId", "0");
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        // Only SingleAlertRequest and BatchAlertRequest get a body. Any other WiseRequest is sent
        // with params alone. A JSONException while building the body is swallowed, and the request
        // then goes out without the body.
        if(request instanceof SingleAlertRequest) {

            SingleAlertRequest singleAlertRequest = (SingleAlertRequest) request;
            JSONObject object = null;

            try
            {
                object = new JSONObject();
                object.put("organizationId", singleAlertRequest.getAlertOrganizationId());
                object.put("tagId", singleAlertRequest.getTagId());
                object.put("messageType", singleAlertRequest.getMessageType());
                object.put("messageId", singleAlertRequest.getMessageId());
                object.put("infantId", singleAlertRequest.getInfantId());
                object.put("assignName", singleAlertRequest.getAssignName());

                bRequest.setBody(object.toString());

            } catch (JSONException e) {}
        }

        if(request instanceof BatchAlertRequest) {

            BatchAlertRequest batchAlertRequest = (BatchAlertRequest) request;

            try
            {
                JSONObject jsonObject;

                List<AlertItem> alertItemList = batchAlertRequest.getAlerts();
                if(alertItemList != null && alertItemList.size() > 0)
                {
                    for(AlertItem item : alertItemList)
                    {
                        jsonObject = new JSONObject();
                        jsonObject.put("alertType", item.getAlertType());
                        jsonObject.put("createdTimestamp", item.getCreatedTimestamp());
                        bRequest.setBody(jsonObject.toString());
                    }
                }

            } catch (JSONException e) {}
        }

        // The fixed path "alert" has no query string. A non-empty request URL replaces it as
        // usual.
        String urlAddOn = "alert";
        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        // An unset method code defaults to 1 (POST) for alert updates.
        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts()
                : 1));
        return executeRequest(request, bRequest);
    }

    /**
     * Requests a page of subscriptions, keeping only entries whose organizationId is greater than
     * 1. It returns them as WiSeCloudAlert objects in an AlertQueryBundle, together with the
     * server's count and the userTypeSubscriptionId.
     */
    @Override
    public ApiResult fetchSubscriptions(final AlertQueryRequest request,
                                           final ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudCreateRuleRequest is null");
        }

        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(logTag, "INTERNET CONNECTION " + connectionStatus);
        ApiResult result = new ApiResult();
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(101, "Server response empty");
                    callback.onError(request, error);
                }
            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                if (jsonObject != null) {

                    AlertQueryBundle alertQueryBundle = new AlertQueryBundle(jsonObject);
                    JSONObject responseObject = jsonObject.optJSONObject("Response");
                    JSONObject tempStatus = getStatus(responseObject);

                    if (tempStatus != null) {

                        JSONObject statusObject = responseObject.optJSONObject("Status");
                        alertQueryBundle = (AlertQueryBundle) parseApiStatus(statusObject, alertQueryBundle);

                        JSONObject dataObject = getData(responseObject);

                        if (dataObject != null) {

                            // The total is the server's subscriptionCount. It can exceed the
                            // delivered list both because of paging and because of the
                            // organizationId filter below.
                            int count = dataObject.optInt("subscriptionCount", 0);
                            alertQueryBundle.setTotal(count);

                            // userTypeSubscriptionId is read once from Data, not per entry, and
                            // defaults to 0 when absent.
                            int userTypeSubscriptionId = dataObject.optInt("userTypeSubscriptionId", 0);
                            alertQueryBundle.setUserTypeSubscriptionId(userTypeSubscriptionId);

                            JSONArray subscriptionArray = dataObject.optJSONArray("subscriptionDetails");

                            if(subscriptionArray != null) {

                                ArrayList<WiSeCloudAlert> subscriptionList = new ArrayList<>();

                                for(int t = 0; t < subscriptionArray.length(); t++) {

                                    JSONObject subscriptionObj = subscriptionArray.optJSONObject(t);
                                    WiSeCloudAlert subscription = new WiSeCloudAlert();
                                    subscription = (WiSeCloudAlert) parseResponse(subscriptionObj , subscription);

                                    // Only three subscription fields are set explicitly after
                                    // parseResponse. Missing ids default to 0, which also makes
                                    // the entry fail the filter below.
                                    subscription.setOrganizationId(subscriptionObj.optLong("organizationId", 0));
                                    subscription.setThisPhoneSubscriptionId(subscriptionObj.optInt("thisPhoneSubscriptionId", 0));
                                    subscription.setOverridenSubscriptionId(subscriptionObj.optInt("overridenSubscriptionId", 0));

                                    // Entries with organizationId 0 or 1 are dropped. For example,
                                    // entries with organizationId 1, 2 and 15 leave a list of two
                                    // items.
                                    if(subscription.getOrganizationId() > 1) {
                                        subscriptionList.add(subscription);
                                    }
                                }

                                alertQueryBundle.setAlerts(subscriptionList);
                                if (callback != null) {
                                    callback.onResponse(request, alertQueryBundle);
                                }

                            } else {
                                if(callback != null) {
                                    CloudError error = new CloudError(105, "Invalid Response");
                                    callback.onError(request, error);
                                }
                            }
                        } else {
                            if (callback != null && alertQueryBundle != null) {
                                CloudError error = new CloudError(alertQueryBundle.getStatusCode(), "Invalid Response");
                                callback.onError(request, error);
                            } else {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            CloudError error = new CloudError(105, "Invalid Response");
                            callback.onError(request, error);
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError(101, "Server response empty");
                        callback.onError(request, error);
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        bRequest = NetworkRequestHelper.applyRequestSettings(bRequest, request);

        // Every filter is appended as its string form. For example, userId 4, start 0, limit 10,
        // orgId 12 and level 2 give
        // "subscription/1?userId=4&start=0&limit=10&orgId=12&subscriptionLevel=2".
        String urlAddOn = "subscription/1?userId=" + request.getUserId()
                +"&start=" + request.getStart()
                +"&limit=" + request.getLimit()
                +"&orgId=" + request.getOrganizationId()
                +"&subscriptionLevel=" + request.getSubscriptionLevel();

        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 0));
        return executeRequest(request, bRequest);
    }

    /**
     * Requests a page of alert settings (snooze count, snooze time and alert type per
     * organization) as WiSeCloudAlert objects. Like fetchSubscriptions, it keeps only entries
     * whose organizationId is greater than 1.
     */
    @Override
    public ApiResult fetchAlertSettings(final AlertQueryRequest request,
                                           final ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudCreateRuleRequest is null");
        }

        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(logTag, "INTERNET CONNECTION " + connectionStatus);
        ApiResult result = new ApiResult();
        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onError(
                    int errorCode, String msg) {

                if (callback != null) {
                    CloudError error = new CloudError(101, "Server response empty");
                    callback.onError(request, error);
                }
            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                if (jsonObject != null) {

                    AlertQueryBundle alertQueryBundle = new AlertQueryBundle(jsonObject);
                    JSONObject responseObject = jsonObject.optJSONObject("Response");
                    JSONObject tempStatus = getStatus(responseObject);

                    if (tempStatus != null) {

                        JSONObject statusObject = responseObject.optJSONObject("Status");
                        alertQueryBundle = (AlertQueryBundle) parseApiStatus(statusObject, alertQueryBundle);

                        JSONObject dataObject = getData(responseObject);

                        if (dataObject != null) {

                            // The total comes from alertSettingsCount and is stored before the
                            // details array is checked.
                            int count = dataObject.optInt("alertSettingsCount", 0);
                            alertQueryBundle.setTotal(count);

                            JSONArray settingsArray = dataObject.optJSONArray("alertSettingsDetails");
                            if(settingsArray != null) {

                                ArrayList<WiSeCloudAlert> settingsList = new ArrayList<>();

                                for(int t = 0; t < settingsArray.length(); t++) {

                                    JSONObject settingsObj = settingsArray.optJSONObject(t);
                                    WiSeCloudAlert settings = new WiSeCloudAlert();
                                    settings = (WiSeCloudAlert) parseResponse(settingsObj , settings);

                                    // Missing numeric fields default to 0. An entry without
                                    // organizationId is therefore dropped by the filter below.
                                    settings.setOrganizationId(settingsObj.optLong("organizationId", 0));
                                    settings.setAlertType(settingsObj.optInt("alertType", 0));
                                    settings.setSnoozeCount(settingsObj.optInt("snoozeCount", 0));
                                    settings.setSnoozeTime(settingsObj.optInt("snoozeTime", 0));

                                    // Only organizationId values above 1 are kept. For example,
                                    // entries with organizationId 1 and 8 leave only the second.
                                    if(settings.getOrganizationId() > 1) {
                                        settingsList.add(settings);
                                    }
                                }

                                alertQueryBundle.setAlerts(settingsList);

                            } else if (callback == null) {
                                return;
                            }

                            callback.onResponse(request, alertQueryBundle);
                        } else {
                            if (callback != null && alertQueryBundle != null) {
                                CloudError error = new CloudError(alertQueryBundle.getStatusCode(), "Invalid Response");
                                callback.onError(request, error);
                            } else {
                                CloudError error = new CloudError(105, "Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            CloudError error = new CloudError(105, "Invalid Response");
                            callback.onError(request, error);
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError(101, "Server response empty");
                        callback.onError(request, error);
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);

        bRequest = NetworkRequestHelper.applyRequestSettings(bRequest, request);

        // The query starts with "?&". For example, start 0 and limit 50 give
        // "alert-settings/1?&start=0&limit=50".
        String urlAddOn = "alert-settings/1"
                +"?&start=" + request.getStart()
                +"&limit=" + request.getLimit();

        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 0));
        return executeRequest(request, bRequest);
    }

    /**
     * Saves snooze settings for each alert in the request as a JSON array and reports the outcome
     * through a SubscriptionResponse, whose status field is taken from the reply's Data entries.
     */
    @Override
    public ApiResult saveAlertSettings(final AlertQueryRequest request,
                                           final ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(logTag + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(logTag + " : WiSeCloudAddDeviceRequest");
        }

        int ret = request.validateSubOrganizationId();

        ApiResult result = new ApiResult();
        if (ret != 0) {
            result.setCode(ret);
        }

        if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED){
            result.setCode(406);
            return result;
        }

        NetworkResponseListener responseListener = new NetworkResponseListener() {

            @Override
            public void onError(final int errorCode, final String msg) {

                if (callback != null) {
                    callback.onError(request, new CloudError(errorCode, msg));
                }
            }

            @Override
            public void onArrayResponse(
                    JSONArray jsonarray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

                // Only the status field is taken from Data. Each non-null entry overwrites it, so
                // the last entry's status (or -1 when it is missing) is what the caller sees.
                SubscriptionResponse addSubscriptionResponse = new SubscriptionResponse(jsonObject);

                if (jsonObject.optJSONObject("Response") != null) {

                    JSONObject responseObj = jsonObject.optJSONObject("Response");
                    JSONObject statusObj = responseObj.optJSONObject("Status");

                    if (statusObj != null && statusObj.optInt("statusCode") == 20001) {

                        addSubscriptionResponse.setStatusCode(statusObj.optInt("statusCode"));
                        addSubscriptionResponse.setStatusMessage(statusObj .optString("statusMessage"));
                        addSubscriptionResponse.setResponseTime(System.currentTimeMillis());

                        // Data must be a JSON array. An empty array still counts as success, with
                        // the status field left unset by this loop.
                        if (responseObj.optJSONArray("Data") != null) {

                            JSONArray dataArray = responseObj.optJSONArray("Data");

                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject responseDataObj = dataArray.optJSONObject(i);
                                if(responseDataObj != null) {
                                    int status = responseDataObj.optInt("status", -1);
                                    addSubscriptionResponse.setStatus(status);
                                }
                            }

                            if (callback != null) {
                                callback.onResponse(request, addSubscriptionResponse);
                            }

                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError().setErrorCode(105).setErrorMessage("Invalid Response");
                                callback.onError(request, error);
                            }
                        }
                    } else {
                        if (statusObj != null) {
                            if (callback != null) {
                                int statusCode = jsonObject.optJSONObject("Response").optJSONObject("Status").optInt("statusCode");
                                String statusMsg = jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage");
                                CloudError error = new CloudError().setErrorCode(statusCode).setErrorMessage(statusMsg);
                                callback.onError(request, error);
                            }
                            Logger.error(logTag, jsonObject.optJSONObject("Response").optJSONObject("Status").optString("statusMessage"));
                        } else {
                            if (callback != null) {
                                CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Server response empty");
                                callback.onError(request, error);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        CloudError error = new CloudError().setErrorCode(106).setErrorMessage("Invalid Response");
                        callback.onError(request, error);
                    }
                }
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        JSONArray array = new JSONArray();
        try
        {
            // getAlerts must not return null. The enhanced for loop would throw
            // NullPointerException, which the JSONException handler below does not catch, so it
            // would leave the method before any request is sent.
            List<WiSeCloudAlert> categories = request.getAlerts();
            for(WiSeCloudAlert cloudAlert : categories)
            {
                // Each alert becomes one object with organizationId, snoozeTime, alertType and
                // snoozeCount, in list order. For example, two alerts give a two-element array.
                JSONObject obj = new JSONObject();
                obj.put("organizationId", cloudAlert.getOrganizationId());
                obj.put("snoozeTime", cloudAlert.getSnoozeTime());
                obj.put("alertType", cloudAlert.getAlertType());
                obj.put("snoozeCount", cloudAlert.getSnoozeCount());
                array.put(obj);
            }
        }
        catch (JSONException e)
        {
            // After a JSONException the stack trace is printed, and the request still sends the
            // objects completed before the failure, without reporting an error to the callback.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        NetworkRequest bRequest = new NetworkRequest();
        bRequest.setParams(paramMap);
        bRequest.setBody(array.toString());

        // The fixed path "alert-settings" has no version segment or query, unlike the
        // "alert-settings/1" path used by fetchAlertSettings.
        String urlAddOn = "alert-settings";
        if(!TextUtils.isEmpty(request.getUrl())){
            urlAddOn =  request.getUrl();
        }

        bRequest.setListener(responseListener);
        bRequest.setUrl(baseUrl + urlAddOn);

        // An unset method code defaults to 1 (POST) when saving settings.
        bRequest.setMethod((request.getRetryAttempts() != CloudConstants.RETRY_NOT_SET ? request.getRetryAttempts() : 1));
        return executeRequest(request, bRequest);
    }
}
