/*
 * Sends schedule requests to the cloud server and turns the JSON replies into typed responses
 * handed to a ResponseCallback. Every public method runs the same steps. It rejects a null
 * callback or request, then checks the stored connection status and fails early with 406 when
 * offline. It builds a ResponseListener that parses the reply, fills in params, body, URL and
 * method, and passes the NetworkRequest to the inherited executeRequest. Results reach the caller
 * through the callback, and the returned ApiResult is executeRequest's except on the offline and
 * body-serialization paths. The server URL is read once, at construction, into baseUrl.
 */
package com.jaldevex.cloud.schedule;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.NetworkRequestHelper;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.archive.schedule.ArchiveRequest;
import com.jaldevex.cloud.archive.schedule.ArchiveResponse;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.schedule.add.AddScheduleRequest;
import com.jaldevex.cloud.schedule.add.AddScheduleResponse;
import com.jaldevex.cloud.schedule.decommission.UserNfcLinkRequest;
import com.jaldevex.cloud.schedule.decommission.UserNfcLinkResponse;
import com.jaldevex.cloud.schedule.bulk.DeleteSubOrganizationRequest;
import com.jaldevex.cloud.schedule.bulk.DeleteSubOrganizationResponse;
import com.jaldevex.cloud.schedule.list.ScheduleListRequest;
import com.jaldevex.cloud.schedule.list.ScheduleListResponse;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.log.Logger;
import com.evrabex.network.http.NetworkRequest;
import com.evrabex.network.http.ResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleManagerImpl extends BaseParser implements ScheduleManager {


    /**
     * Prefix for the exception messages and the Logger tag used by this class.
     */
    private String tag = "WiseCloudScheduleManager";

    private CloudClient requestHelper;
    /**
     * Fixed at construction, and every endpoint is appended to it as it stands. A server URL
     * changed later in WiSeCloudManager is not seen by an existing instance.
     */
    private String baseUrl;

    /**
     * Needs WiSeCloudManager's singleton to hold a server URL before construction. A null there
     * makes every URL start with "null", because string concatenation writes it that way.
     */
    public ScheduleManagerImpl() {
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /**
     * Fetches one page of archived schedules filtered by the request's office, floor, zone, wsId
     * and category values. It delivers a parsed ArchiveResponse or a CloudError through the
     * callback.
     */
    @Override
    public ApiResult getScheduleArchive(final ArchiveRequest request, final ResponseCallback callback) {

        // Both checks throw on the caller's thread before any network work. A null callback gives
        // IllegalArgumentException and a null request gives NullPointerException.
        if (callback == null) throw new IllegalArgumentException(tag + " : WiSeCloudResponseCallback is Null");
        if (request == null) throw new NullPointerException(tag + " : WiSeCloudGetOfficeRequest");

        // A request code of 0 counts as unset and leaves the ApiResult's code alone.
        final int requestCode = request.getRequestCode();
        ApiResult apiResult = new ApiResult();
        if (requestCode != 0)
            apiResult.setCode(requestCode);
        // Any status other than NETWORK_CONNECTED counts as offline. onError gets 406 at once, no
        // request is built, and the returned ApiResult carries 406.
        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();

        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {

            apiResult.setCode(406);
            callback.onError(request, new CloudError(406,
                    "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        // Runs when the network layer delivers an object reply, and the branches below decide
        // whether onResponse or onError fires.
        ResponseListener cloudOrganisationListener = new ResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {
                // Built from the raw reply before any checks, but handed to the callback only on
                // the success path.
                ArchiveResponse archiveResponse = new ArchiveResponse(response);

                // A reply with no top-level Response object ends in error 106 "Server response
                // empty".
                if (response.optJSONObject("Response") != null) {

                    JSONObject mResponseObject = response.optJSONObject("Response");
                    JSONObject mStatusObject = mResponseObject.optJSONObject("Status");

                    // 20001 is the only status code treated as success. A Status with any other
                    // code goes to onError with the server's own code and message and is logged.
                    // No Status at all gives 106.
                    if (mStatusObject != null && mStatusObject.optInt("statusCode") == 20001) {

                        archiveResponse.setStatusCode(mStatusObject.optInt("statusCode"));
                        archiveResponse.setStatusMessage(mStatusObject.optString("statusMessage"));
                        // The timestamp is the local clock at parse time, not a value from the
                        // server.
                        archiveResponse.setTimestamp(System.currentTimeMillis());

                        JSONObject mData = mResponseObject.optJSONObject("Data");
                        // Data must hold at least two keys. For example, a Data of
                        // {"schedulerArchiveCount":0} has length 1 and yields 105 "Invalid
                        // Response" even though Status was 20001. A missing Data gives the same
                        // result.
                        if (mData != null && 1 < mData.length()) {

                            // optInt yields 0 when the key is absent or not numeric, which takes
                            // the path that sets no list.
                            int schedulerCount = mData.optInt("schedulerArchiveCount");
                            archiveResponse.setSchedulerArchiveCount(schedulerCount);
                            // With a count of 0 the schedule list is left unset, but onResponse
                            // still fires.
                            if (schedulerCount > 0) {

                                JSONArray organizationArray = mData.optJSONArray("schedulerArchiveDetails");
                                Gson mGson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic type
                                // List<CloudSchedule>, so Gson builds CloudSchedule objects rather
                                // than generic maps.
                                Type type = new TypeToken<List<CloudSchedule>>() {
                                }.getType();
                                List<CloudSchedule> organizations = null;
                                try {

                                    // The org.json array is turned back into text so Gson can map
                                    // it, and the same text is also printed to standard output.
                                    String json = organizationArray.toString();
                                    System.out.println(json);
                                    organizations = mGson.fromJson(json, type);

                                } catch (JsonSyntaxException e) {

                                    // Only JsonSyntaxException is caught. organizations stays
                                    // null, setSchedules receives null, and onResponse below still
                                    // fires.
                                    ThrowableExtension.printStackTrace(e);
                                }
                                archiveResponse.setSchedules(organizations);

                            }

                            // Fires for every count, so callers must allow a null schedule list
                            // when the count is 0 or parsing failed.
                            callback.onResponse(request, archiveResponse);

                        } else {

                            if (callback == null) return;
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }

                    } else if (mStatusObject != null) {

                        if (callback != null) {

                            // Reads the same Status object as mStatusObject, whose code is known
                            // not to be 20001 in this branch.
                            int statusCode = mResponseObject.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = mResponseObject.optJSONObject("Status").optString("statusMessage");
                            callback.onError(request, new CloudError(statusCode, statusMessage));
                        }
                        Logger.e(tag, mResponseObject.optJSONObject("Status").optString("statusMessage"));

                    } else {

                        if (callback == null) return;
                        callback.onError(request, new CloudError(106, "Server response empty"));
                    }
                } else {

                    if (callback == null) return;
                    callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }


            // A reply whose top level is a JSON array is ignored, so neither callback method
            // fires.
            @Override
            public void onArrayResponse(JSONArray response) {

            }

            // Transport-level failures keep the network layer's own code and message.
            @Override
            public void onError(int statusCode, String statusMessage) {

                if (callback != null)
                    callback.onError(request, new CloudError(statusCode, statusMessage));
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        // put overwrites any subOrganizationId that buildParams added, so this call always sends
        // "0".
        paramMap.put("subOrganizationId", 0 + "");
        NetworkRequest methodRequest = new NetworkRequest();
        methodRequest.setParams(paramMap);
        // The return value replaces methodRequest. The listener, URL and method below are set on
        // whatever object the helper returns.
        methodRequest = NetworkRequestHelper.applyRequestSettings(methodRequest, request);

        // Values are joined by plain string concatenation. With start 0, limit 20, officeId 3,
        // floorId 4, zoneId 5, wsId 6 and category 1, the path becomes
        // scheduler-archive/1?start=0&limit=20&officeId=3&floorId=4&zoneId=5&wsId=6&category=1.
        String url =
                "scheduler-archive/1?start=" + request.getStart() + "&limit=" + request.getLimit() + "&officeId=" + request.getOfficeId() + "&floorId=" + request.getFloorId()
                        + "&zoneId=" + request.getZoneId() + "&wsId=" + request.getWsId()
                        + "&category=" + request.getCategory();

        // Check if custom endPoint is used.
        String endPoint = url;
        // A non-empty custom endpoint replaces the whole path and query, so start, limit and the
        // filters are not sent unless it includes them. Both null and "" keep the built URL.
        if (!TextUtils.isEmpty(request.getCustomEndPoint())) {
            endPoint = request.getCustomEndPoint();
        }

        methodRequest.setListener(cloudOrganisationListener);
        // No separator is inserted, so the slash between server and path must come from baseUrl or
        // from the endpoint.
        methodRequest.setUrl(baseUrl + endPoint);
        // An UNDEFINED method falls back to code 0 for this read call. addSchedule, decommission
        // and addBulkSchedules fall back to 1.
        methodRequest.setMethod(request.getRequestMethod() != CloudConstants.UNDEFINED ?
                request.getRequestMethod() : 0);

        // The ApiResult comes from the inherited executeRequest. The local apiResult is returned
        // only on the offline path.
        return executeRequest(request, methodRequest);
    }

    /**
     * Sends the request's schedules as a JSON array body to the scheduler endpoint. It reports the
     * schedules found in the reply's Data array.
     */
    @Override
    public ApiResult addSchedule(final AddScheduleRequest request, final ResponseCallback callback) {
        if (callback == null) throw new IllegalArgumentException(tag + " : WiSeCloudResponseCallback is Null");
        if (request == null) throw new NullPointerException(tag + " : WiSeCloudAddCloudScheduleRequest");

        final int requestCode = request.getRequestCode();
        ApiResult apiResult = new ApiResult();
        if (requestCode != 0)
            apiResult.setCode(requestCode);
        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();

        // Same offline rule as getScheduleArchive: 406 through onError and in the returned
        // ApiResult, with nothing sent.
        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {

            apiResult.setCode(406);
            callback.onError(request, new CloudError(406,
                    "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        ResponseListener cloudOrganisationListener = new ResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {

                AddScheduleResponse addScheduleResponse = new AddScheduleResponse(response);

                if (response.optJSONObject("Response") != null) {

                    JSONObject mResponseObject = response.optJSONObject("Response");
                    JSONObject mStatusObject = mResponseObject.optJSONObject("Status");

                    if (mStatusObject != null && mStatusObject.optInt("statusCode") == 20001) {

                        addScheduleResponse.setStatusCode(mStatusObject.optInt("statusCode"));
                        addScheduleResponse.setStatusMessage(mStatusObject.optString("statusMessage"));
                        addScheduleResponse.setTimestamp(System.currentTimeMillis());

                        // Here Data is read as an array rather than the object the list calls use.
                        // optJSONArray returns null when Data is an object, which leads to 105.
                        JSONArray organizationArray = mResponseObject.optJSONArray("Data");

                        // An empty Data array is rejected like a missing one. A successful status
                        // with no schedules therefore still ends in 105 "Invalid Response".
                        if (organizationArray != null && organizationArray.length() > 0) {
                            Gson mGson = new Gson();
                            Type type = new TypeToken<List<CloudSchedule>>() {
                            }.getType();
                            List<CloudSchedule> organizations = null;

                            // Bad JSON in the reply is only logged. The response then carries null
                            // schedules and onResponse still fires.
                            try {

                                String json = organizationArray.toString();
                                System.out.println(json);
                                organizations = mGson.fromJson(json, type);
                            } catch (JsonSyntaxException e) {

                                ThrowableExtension.printStackTrace(e);
                            }

                            addScheduleResponse.setSchedules(organizations);
                            callback.onResponse(request, addScheduleResponse);

                        } else {

                            if (callback == null) return;
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }

                    } else if (mStatusObject != null) {

                        // A status other than 20001 passes the server's code and message to
                        // onError and logs the message, as in the read calls.
                        if (callback != null) {

                            int statusCode = mResponseObject.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = mResponseObject.optJSONObject("Status").optString("statusMessage");
                            callback.onError(request, new CloudError(statusCode, statusMessage));
                        }
                        Logger.e(tag, mResponseObject.optJSONObject("Status").optString("statusMessage"));

                    } else {

                        if (callback == null) return;
                        callback.onError(request, new CloudError(106, "Server response empty"));
                    }
                } else {

                    if (callback == null) return;
                    callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int statusCode, String statusMessage) {

                if (callback != null)
                    callback.onError(request, new CloudError(statusCode, statusMessage));
            }
        };
        // The body is serialized before any request object is built, so a failure here sends
        // nothing.
        String paramsData = null;

        try {


            Gson mGson = new Gson();
            Type type = new TypeToken<List<CloudSchedule>>() {
            }.getType();

            // Gson writes the list with the declared List<CloudSchedule> type, so each element is
            // serialized as a CloudSchedule.
            paramsData = mGson.toJson(request.getSchedules(), type);

        } catch (Exception e) {

            // Any exception from serialization becomes code -100 with the exception's message. The
            // same error goes to onError and, through toApiResult, back to the caller.
            CloudError error = new CloudError(-100, e.getLocalizedMessage());

            if (callback != null)
                callback.onError(request, error);
            return error.toApiResult();
        }
        HashMap<String, String> paramMap = buildParams(request);
        // Forced to "0" here as well, overriding whatever buildParams put under that key.
        paramMap.put("subOrganizationId", 0 + "");
        NetworkRequest methodRequest = new NetworkRequest();
        methodRequest.setParams(paramMap);
        methodRequest = NetworkRequestHelper.applyRequestSettings(methodRequest, request);
        // Set after applyRequestSettings, so this body replaces any body the helper may have set.
        methodRequest.setBody(paramsData);

        // Fixed endpoint: unlike the read calls, this call never consults a custom endpoint on the
        // request.
        String endPoint = "scheduler";

        methodRequest.setListener(cloudOrganisationListener);
        methodRequest.setUrl(baseUrl + endPoint);
        // Falls back to method code 1 when UNDEFINED, where the read calls fall back to 0.
        methodRequest.setMethod(request.getRequestMethod() != CloudConstants.UNDEFINED ?
                request.getRequestMethod() : 1);

        return executeRequest(request, methodRequest);
    }

    /**
     * Posts the request's requestId to the decommision endpoint. It copies the reply's Data object
     * field by field onto a UserNfcLinkResponse.
     */
    @Override
    public ApiResult decommission(final UserNfcLinkRequest request, final ResponseCallback callback) {
        if (callback == null) throw new IllegalArgumentException(tag + " : WiSeCloudResponseCallback is Null");
        if (request == null) throw new NullPointerException(tag + " : WiSeCloudUserNfcLinkRequest");

        final int requestCode = request.getRequestCode();
        ApiResult apiResult = new ApiResult();
        if (requestCode != 0)
            apiResult.setCode(requestCode);
        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();

        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {

            apiResult.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        ResponseListener cloudOrganisationListener = new ResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {

                UserNfcLinkResponse userNfcLinkResponse = new UserNfcLinkResponse(response);

                if (response.optJSONObject("Response") != null) {

                    JSONObject mResponseObject = response.optJSONObject("Response");
                    JSONObject mStatusObject = mResponseObject.optJSONObject("Status");

                    // Unlike the other calls, any status other than 20001, or a missing Status,
                    // ends in 105 "Invalid Response". The server's code and message are not passed
                    // on and nothing is logged.
                    if (mStatusObject != null && mStatusObject.optInt("statusCode") == 20001) {

                        userNfcLinkResponse.setStatusCode(mStatusObject.optInt("statusCode"));
                        userNfcLinkResponse.setStatusMessage(mStatusObject.optString("statusMessage"));
                        userNfcLinkResponse.setTimestamp(System.currentTimeMillis());

                        JSONObject mData = mResponseObject.optJSONObject("Data");

                        // Any Data object is accepted, even an empty one. Absent fields come out
                        // as 0 for the int fields and "" for the string fields through optInt and
                        // optString.
                        if (mData != null) {

                            userNfcLinkResponse.setId(mData.optInt("id"));

                            userNfcLinkResponse.setCategory(mData.optInt("category"));

                            userNfcLinkResponse.setRequestId(mData.optString("requestId"));

                            userNfcLinkResponse.setStatus(mData.optInt("status"));

                            userNfcLinkResponse.setMessage(mData.optString("message"));

                            callback.onResponse(request, userNfcLinkResponse);

                        } else {

                            if (callback == null) return;
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }

                    } else {

                        if (callback == null) return;
                        callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {

                    if (callback == null) return;
                    callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int statusCode, String statusMessage) {

                if (callback != null) {

                    callback.onError(request, new CloudError(statusCode, statusMessage));
                }
            }
        };
        // The body is a JSON object with the single key requestId.
        JSONObject paramsData = new JSONObject();

        try {

            paramsData.put("requestId", request.getRequestId());

        } catch (JSONException e) {

            // A JSONException is only printed, and the request is still sent with whatever
            // paramsData holds.
            ThrowableExtension.printStackTrace(e);
        }
        HashMap<String, String> paramMap = buildParams(request);
        paramMap.put("subOrganizationId", 0 + "");
        NetworkRequest methodRequest = new NetworkRequest();
        methodRequest.setParams(paramMap);
        methodRequest = NetworkRequestHelper.applyRequestSettings(methodRequest, request);
        // Set after applyRequestSettings, as in addSchedule, so this body wins.
        methodRequest.setBody(paramsData.toString());

        // Fixed path. Any custom endpoint on the request is ignored.
        String endPoint = "decommision";

        methodRequest.setListener(cloudOrganisationListener);
        methodRequest.setUrl(baseUrl + endPoint);
        methodRequest.setMethod(request.getRequestMethod() != CloudConstants.UNDEFINED ?
                request.getRequestMethod() : 1);


        return executeRequest(request, methodRequest);
    }

    /**
     * Sends a list of schedules in one call to bulk-scheduler, scoped by organizationId. It
     * returns the schedule list parsed from the reply.
     */
    @Override
    public ApiResult addBulkSchedules(final DeleteSubOrganizationRequest request, final ResponseCallback callback) {
        if (callback == null)
            throw new IllegalArgumentException(tag + " : WiSeCloudResponseCallback is Null");
        if (request == null)
            throw new NullPointerException(tag + " : WiSeCloudDeleteSubOrganizationRequest is null");

        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.log(tag, "INTERNET CONNECTION " + internetStatus);
        ApiResult apiResults = new ApiResult();
        // Only NETWORK_DISCONNECTED stops the call here, so any other non-connected status still
        // goes on to send. The offline onError passes null as the request, and no request code is
        // copied onto the ApiResult.
        if (internetStatus == CloudConstants.NETWORK_DISCONNECTED) {

            callback.onError(null, new CloudError(406,
                    "The application was unable to connect to network.Please establish a network connection."));
            apiResults.setCode(406);
            return apiResults;
        }

        ResponseListener cloudHubListener = new ResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {

                // A null reply gives 101 here, while the other calls use 106 for an empty reply.
                if (response != null) {

                    DeleteSubOrganizationResponse deleteSubOrganizationResponse = new DeleteSubOrganizationResponse(response);

                    JSONObject mResponse = response.optJSONObject("Response");

                    // Success depends on getStatus returning a Status, not on its code being
                    // 20001. That Status is then handed to parseApiStatus, whose return value,
                    // cast back, replaces the response object.
                    if (getStatus(mResponse) != null) {

                        deleteSubOrganizationResponse = (DeleteSubOrganizationResponse) parseApiStatus(
                                mResponse.optJSONObject("Status"), deleteSubOrganizationResponse);
                        // When getDataArray returns null the result is 105. Any non-null array,
                        // even an empty one, leads to onResponse.
                        JSONArray dataArray = getDataArray(mResponse);

                        if (dataArray != null) {

                            Gson mGson = new Gson();
                            Type type = new TypeToken<List<CloudSchedule>>() {
                            }.getType();
                            List<CloudSchedule> organizations = null;

                            // Bad JSON in Data is only logged. The response carries null schedules
                            // and onResponse still fires.
                            try {

                                String json = dataArray.toString();
                                System.out.println(json);
                                organizations = mGson.fromJson(json, type);

                            } catch (JsonSyntaxException e) {

                                ThrowableExtension.printStackTrace(e);
                            }

                            deleteSubOrganizationResponse.setSchedules(organizations);

                            callback.onResponse(request, deleteSubOrganizationResponse);

                        } else {

                            if (callback == null) return;
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else {

                        if (callback == null) return;
                        callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {

                    if (callback == null) return;
                    callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int statusCode, String statusMessage) {

                // Every transport failure is reported as 101 "Server response empty", and the
                // network layer's own code and message are dropped.
                if (callback != null) callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };
        // organizationId is passed to buildParamsForOrganization and also written into the map
        // directly, so the key is present whatever that helper adds.
        HashMap<String, String> paramMap = buildParamsForOrganization(request, request.getOrganizationId());
        paramMap.put("organizationId", request.getOrganizationId() + "");
        // Serialized the same way as in addSchedule. A failure returns a -100 ApiResult and sends
        // nothing.
        String json = null;

        try {

            Gson mGson = new Gson();
            Type type = new TypeToken<List<CloudSchedule>>() {
            }.getType();

            json = mGson.toJson(request.getSchedules(), type);

        } catch (Exception e) {

            CloudError error = new CloudError(-100, e.getLocalizedMessage());

            if (callback != null)
                callback.onError(request, error);
            return error.toApiResult();
        }

        // applyRequestSettings is not called here. The request carries the params, body, listener,
        // URL and method set in this method and no settings from that helper.
        NetworkRequest methodRequest = new NetworkRequest();
        methodRequest.setParams(paramMap);
        methodRequest.setBody(json);
        // Unlike addSchedule, a non-empty custom endpoint replaces bulk-scheduler.
        String endPoint = "bulk-scheduler";
        // Check if custom endPoint is used.
        if (!TextUtils.isEmpty(request.getCustomEndPoint()))
            endPoint = request.getCustomEndPoint();

        methodRequest.setListener(cloudHubListener);
        methodRequest.setUrl(baseUrl + endPoint);
        // Falls back to method code 1 when UNDEFINED.
        methodRequest.setMethod(request.getRequestMethod() != CloudConstants.UNDEFINED ? request.getRequestMethod() : 1);

        return executeRequest(request, methodRequest);
    }

    /**
     * Lists current schedules with the same paging and filters as getScheduleArchive. It reads
     * schedulerCount and schedulerDetails from Data instead of the archive keys.
     */
    @Override
    public ApiResult getSchedules(final ScheduleListRequest request, final ResponseCallback callback) {

        if (callback == null) throw new IllegalArgumentException(tag + " : WiSeCloudResponseCallback is Null");
        if (request == null) throw new NullPointerException(tag + " : WiSeCloudGetOfficeRequest");

        final int requestCode = request.getRequestCode();
        ApiResult apiResult = new ApiResult();
        if (requestCode != 0)
            apiResult.setCode(requestCode);
        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();

        // Same offline rule as the other calls: 406 goes to onError and into the returned
        // ApiResult.
        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {

            apiResult.setCode(406);
            callback.onError(request, new CloudError(406,
                    "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        ResponseListener cloudOrganisationListener = new ResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {
                ScheduleListResponse scheduleListResponse = new ScheduleListResponse(response);

                if (response.optJSONObject("Response") != null) {

                    JSONObject mResponseObject = response.optJSONObject("Response");
                    JSONObject mStatusObject = mResponseObject.optJSONObject("Status");

                    // 20001 marks success. Other codes reach onError with the server's values, and
                    // a missing Status gives 106.
                    if (mStatusObject != null && mStatusObject.optInt("statusCode") == 20001) {

                        scheduleListResponse.setStatusCode(mStatusObject.optInt("statusCode"));
                        scheduleListResponse.setStatusMessage(mStatusObject.optString("statusMessage"));
                        scheduleListResponse.setTimestamp(System.currentTimeMillis());

                        JSONObject mData = mResponseObject.optJSONObject("Data");
                        // At least two keys are needed in Data. For example,
                        // {"schedulerCount":2,"schedulerDetails":[...]} passes, while
                        // {"schedulerCount":0} alone yields 105.
                        if (mData != null && 1 < mData.length()) {

                            int schedulerCount = mData.optInt("schedulerCount");
                            scheduleListResponse.setSchedulerCount(schedulerCount);
                            // With a count of 0, or an absent count read as 0, the schedule list
                            // stays unset but onResponse still fires.
                            if (schedulerCount > 0) {

                                JSONArray organizationArray = mData.optJSONArray("schedulerDetails");
                                Gson mGson = new Gson();
                                Type type = new TypeToken<List<CloudSchedule>>() {
                                }.getType();
                                List<CloudSchedule> organizations = null;
                                // A malformed array is only logged. setSchedules receives null and
                                // onResponse still fires.
                                try {

                                    String json = organizationArray.toString();
                                    System.out.println(json);
                                    organizations = mGson.fromJson(json, type);

                                } catch (JsonSyntaxException e) {

                                    ThrowableExtension.printStackTrace(e);
                                }
                                scheduleListResponse.setSchedules(organizations);

                            }

                            // Reached for every count, so the schedule list handed over can be
                            // null.
                            callback.onResponse(request, scheduleListResponse);

                        } else {

                            if (callback == null) return;
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }

                    } else if (mStatusObject != null) {

                        if (callback != null) {

                            int statusCode = mResponseObject.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = mResponseObject.optJSONObject("Status").optString("statusMessage");
                            callback.onError(request, new CloudError(statusCode, statusMessage));
                        }
                        Logger.e(tag, mResponseObject.optJSONObject("Status").optString("statusMessage"));

                    } else {

                        if (callback == null) return;
                        callback.onError(request, new CloudError(106, "Server response empty"));
                    }
                } else {

                    if (callback == null) return;
                    callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }


            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int statusCode, String statusMessage) {

                if (callback != null)
                    callback.onError(request, new CloudError(statusCode, statusMessage));
            }
        };

        HashMap<String, String> paramMap = buildParams(request);
        // subOrganizationId is always sent as "0", replacing any value buildParams set.
        paramMap.put("subOrganizationId", 0 + "");
        NetworkRequest methodRequest = new NetworkRequest();
        methodRequest.setParams(paramMap);
        methodRequest = NetworkRequestHelper.applyRequestSettings(methodRequest, request);

        // Same query layout as the archive call but under the scheduler/1 path. For example,
        // start=20&limit=20 is followed by officeId, floorId, zoneId, wsId and category in that
        // order.
        String url =
                "scheduler/1?start=" + request.getStart() + "&limit=" + request.getLimit() + "&officeId=" + request.getOfficeId() + "&floorId=" + request.getFloorId()
                        + "&zoneId=" + request.getZoneId() + "&wsId=" + request.getWsId()
                        + "&category=" + request.getCategory();

        // Check if custom endPoint is used.
        String endPoint = url;
        // A non-empty custom endpoint replaces path and query together.
        if (!TextUtils.isEmpty(request.getCustomEndPoint())) {
            endPoint = request.getCustomEndPoint();
        }

        methodRequest.setListener(cloudOrganisationListener);
        methodRequest.setUrl(baseUrl + endPoint);
        // Falls back to method code 0, as the archive call does.
        methodRequest.setMethod(request.getRequestMethod() != CloudConstants.UNDEFINED ?
                request.getRequestMethod() : 0);

        // Returns the result of the inherited executeRequest, and the callback receives the parsed
        // outcome.
        return executeRequest(request, methodRequest);
    }
}
