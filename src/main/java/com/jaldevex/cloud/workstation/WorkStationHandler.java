/*
 * Sends the workstation cloud calls (add or create, assign, delete, list, limit update,
 * reservation lookup and reservation) and returns each server reply to the caller's
 * ResponseCallback. Each public method first checks its arguments and the stored connection
 * status. It then builds a CloudHttpRequest from BaseParser params, an optional body and a URL
 * joined onto the server URL read at construction, and passes it to executeRequest. A listener
 * made for each call reads the Response envelope, its Status and its Data, then calls either
 * onResponse with a typed response object or onError with a CloudError. Offline checks and
 * body-serialization failures report to the callback at once and return an ApiResult, and no
 * request is sent.
 */
package com.jaldevex.cloud.workstation;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.NetworkRequestHelper;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.log.Logger;
import com.jaldevex.cloud.workstation.add.AddWorkStationsRequest;
import com.jaldevex.cloud.workstation.add.AddWorkStationsResponse;
import com.jaldevex.cloud.workstation.assign.AssignWorkStationRequest;
import com.jaldevex.cloud.workstation.assign.AssignWorkStationResponse;
import com.jaldevex.cloud.workstation.assign.AssignedWorkStation;
import com.jaldevex.cloud.workstation.delete.DeleteWorkStationsRequest;
import com.jaldevex.cloud.workstation.delete.DeleteWorkStationsResponse;
import com.jaldevex.cloud.workstation.create.CreateWorkStationsRequest;
import com.jaldevex.cloud.workstation.get.GetWorkStationsRequest;
import com.jaldevex.cloud.workstation.get.GetWorkStationsResponse;
import com.jaldevex.cloud.workstation.limit.UpdateWorkStationLimitRequest;
import com.jaldevex.cloud.workstation.limit.UpdateWorkStationLimitResponse;
import com.jaldevex.cloud.workstation.limit.WorkStationLimit;
import com.jaldevex.cloud.workstation.reservation.GetReservedWorkStationRequest;
import com.jaldevex.cloud.workstation.reservation.GetReservedWorkStationResponse;
import com.jaldevex.cloud.workstation.reservation.ReserveWorkStationRequest;
import com.jaldevex.cloud.workstation.reservation.ReserveWorkStationResponse;
import com.evrabex.network.http.CloudHttpRequest;
import com.evrabex.network.http.CloudHttpResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method builds its own listener and request from local variables, so calls share no
 * per-call state; baseUrl is the only field the methods read.
 */
public class WorkStationHandler extends BaseParser implements WorkStationService {

    private CloudClient client;
    /**
     * Endpoint paths are joined to this value by plain string concatenation with no separator
     * added, so whatever getServerUrl returns is joined directly to paths such as workstation or
     * ws-reserve.
     */
    String baseUrl = "";

    /**
     * The server URL is read once, when the handler is built; if WiSeCloudManager later returns a
     * different URL, a handler that already exists keeps the old value.
     */
    public WorkStationHandler() {
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /**
     * Shared by addWorkStations and createWorkStations, so both send the same body to the same
     * endpoint and parse the reply the same way. It returns either an early ApiResult for offline
     * or serialization failure, or whatever executeRequest returns for the sent request.
     */
    private ApiResult postWorkStations(final AddWorkStationsRequest request, final ResponseCallback callback) {
        // The callback is checked before the request, so a call where both are null throws
        // IllegalArgumentException rather than NullPointerException.
        if (callback == null) {
            throw new IllegalArgumentException(this.tag + " : WiSeCloudResponseCallback is Null");
        }
        if (request == null) {
            throw new NullPointerException(this.tag + " : WiSeCloudOfficeRequest");
        }
        int Priority = request.getPriority();
        ApiResult apiResult = new ApiResult();
        if (Priority != 0)
            apiResult.setCode(Priority);

        // This check runs before any listener or body work. Any status other than
        // NETWORK_CONNECTED counts as offline: onError runs on the calling thread and the 406
        // result is returned without sending anything.
        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (connectionStatus != CloudConstants.NETWORK_CONNECTED) {
            apiResult.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        // Made fresh for each call and closed over request and callback, so each reply goes to the
        // callback that made the request, paired with the request that caused it.
        CloudHttpResponseListener wiSeCloudHttpResponseListener = new CloudHttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject result) {
                // The typed response gets the whole raw JSON before any checks, but status,
                // message and time are set on it only when the status is a success.
                AddWorkStationsResponse rsp = new AddWorkStationsResponse(result);
                // A reply with no Response object falls through to the final branch and is
                // reported as 106.
                if (result.optJSONObject("Response") != null) {
                    JSONObject envelope = result.optJSONObject("Response");
                    JSONObject status = envelope.optJSONObject("Status");
                    // Only statusCode 20001 counts as success; any other code present in Status
                    // goes to the error branch below with the server's own code.
                    if (status != null && status.optInt("statusCode") == 20001) {
                        rsp.setStatusCode(status.optInt("statusCode"));
                        rsp.setStatusMessage(status.optString("statusMessage"));
                        // The time comes from the device clock when the reply is parsed, not from
                        // anything the server sent.
                        rsp.setResponseTime(System.currentTimeMillis());
                        JSONArray dataJsonarr = envelope.optJSONArray("Data");
                        // Success also needs Data to be a JSON array with at least one element; a
                        // missing Data or an empty array such as [] is reported as 105 Invalid
                        // Response, even with status 20001.
                        if (dataJsonarr != null && dataJsonarr.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<WorkspaceDetail>>() {
                            }.getType();
                            List<WorkspaceDetail> myModelList = null;
                            // If the JSON does not fit WorkspaceDetail, the JsonSyntaxException is
                            // dropped and the list stays null. setWorkStations then gets null and
                            // onResponse is still called, so callers must handle a null list on a
                            // success.
                            try {
                                String str = dataJsonarr.toString();
                                System.out.println(str);
                                myModelList = gson.fromJson(str, listType);
                            } catch (JsonSyntaxException e) {

                            }
                            // The full parsed list is stored as it is; its length matches the
                            // number of Data elements when parsing succeeds.
                            rsp.setWorkStations(myModelList);

                            callback.onResponse(request, rsp);
                        } else if (callback != null) {
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else if (status != null) {

                        if (callback != null) {

                            int Status = envelope.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = envelope.optJSONObject("Status").optString("statusMessage");
                            callback.onError(request, new CloudError(Status, statusMessage));
                        }
                        Logger.e(tag, envelope.optJSONObject("Status").optString("statusMessage"));
                    } else {
                        if (callback != null) {
                            callback.onError(request, new CloudError(106, "Server response empty"));
                        }
                    }

                } else if (callback != null) {
                    callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(request, new CloudError(i, msg));
                }

            }

            // A reply whose top level is a JSON array lands here and calls neither callback
            // method.
            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }
        };
        // The body is serialized before params or the HTTP request are built, so a serialization
        // failure stops the call before anything is sent.
        String bodyParams = null;
        try {
            Gson gson = new Gson();
            // The TypeToken keeps the element type WorkspaceDetail at runtime, so Gson serializes
            // each element by that declared type.
            Type listType = new TypeToken<List<WorkspaceDetail>>() {
            }.getType();
            bodyParams = gson.toJson(request.getWorkStations(), listType);
        } catch (Exception e) {
            CloudError cloudError = new CloudError(-100, e.getLocalizedMessage());
            if (callback != null)
                callback.onError(request, cloudError);
            return cloudError.toApiResult();
        }

        // The subOrganizationId put comes after buildParams, so "0" replaces any value buildParams
        // stored under that key.
        HashMap<String, String> params = buildParams(request);
        params.put("subOrganizationId", "0");
        CloudHttpRequest cloudHttpRequestCopy = new CloudHttpRequest();

        cloudHttpRequestCopy.setParams(params);
        // applyRequestSettings runs after params are set and its return value replaces the local
        // request, so the body, listener, URL and method below are set on the returned object.
        cloudHttpRequestCopy = NetworkRequestHelper.applyRequestSettings(cloudHttpRequestCopy, request);

        cloudHttpRequestCopy.setBody(bodyParams);

        cloudHttpRequestCopy.setListener(wiSeCloudHttpResponseListener);
        cloudHttpRequestCopy.setUrl(baseUrl + "workstation");
        // A method set on the request wins; when it is METHOD_NOT_SET the fallback is 1.
        cloudHttpRequestCopy.setMethod(request.getRequestMethod() != CloudConstants.METHOD_NOT_SET ? request.getRequestMethod() : 1);
        // The returned ApiResult comes from executeRequest; the response itself arrives later
        // through the listener.
        return executeRequest(request, cloudHttpRequestCopy);
    }


    /**
     * Same endpoint, body and reply handling as createWorkStations, since both go through
     * postWorkStations.
     */
    @Override
    public ApiResult addWorkStations(AddWorkStationsRequest mAddWorkStationsRequest, ResponseCallback callback) {
        return postWorkStations(mAddWorkStationsRequest, callback);
    }

    /**
     * Follows the same steps as postWorkStations, but the body is the request's assignments
     * serialized as a list of AssignedWorkStation, the endpoint is user-ws-link, and the success
     * Data array is decoded back into AssignedWorkStation objects.
     */
    @Override
    public ApiResult assignWorkStation(AssignWorkStationRequest mAssignWorkStationRequest, ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(this.tag + " : WiSeCloudResponseCallback is Null");
        }
        if (mAssignWorkStationRequest == null) {
            throw new NullPointerException(this.tag + " : WiSeCloudAssignWorkStationRequest");
        }
        int Priority = mAssignWorkStationRequest.getPriority();
        ApiResult apiResult = new ApiResult();
        if (Priority != 0)
            apiResult.setCode(Priority);

        // As in the other calls, any status except NETWORK_CONNECTED ends the call here with 406,
        // reported both to the callback and in the returned result.
        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (connectionStatus != CloudConstants.NETWORK_CONNECTED) {
            apiResult.setCode(406);
            callback.onError(mAssignWorkStationRequest, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        CloudHttpResponseListener wiSeCloudHttpResponseListener = new CloudHttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject result) {
                // The typed response wraps the raw JSON at once; the assignments and status fields
                // are added only on the 20001 path.
                AssignWorkStationResponse rsp = new AssignWorkStationResponse(result);
                if (result.optJSONObject("Response") != null) {
                    JSONObject envelope = result.optJSONObject("Response");
                    JSONObject status = envelope.optJSONObject("Status");
                    if (status != null && status.optInt("statusCode") == 20001) {
                        rsp.setStatusCode(status.optInt("statusCode"));
                        rsp.setStatusMessage(status.optString("statusMessage"));
                        rsp.setResponseTime(System.currentTimeMillis());
                        JSONArray dataJsonarr = envelope.optJSONArray("Data");
                        // An empty or missing Data array is an error here too, so a success with
                        // no assignment entries reaches the caller as 105, not as an empty list.
                        if (dataJsonarr != null && dataJsonarr.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<AssignedWorkStation>>() {
                            }.getType();
                            // The result of fromJson goes into an ArrayList variable, so the list
                            // Gson builds for this List type is used as an ArrayList from here on.
                            ArrayList<AssignedWorkStation> myModelList = null;
                            try {
                                String str = dataJsonarr.toString();
                                System.out.println(str);
                                // A JsonSyntaxException is dropped, which leaves the list null;
                                // setAssignments(null) and onResponse still follow.
                                myModelList = gson.fromJson(str, listType);
                            } catch (JsonSyntaxException e) {

                            }
                            rsp.setAssignments(myModelList);

                            callback.onResponse(mAssignWorkStationRequest, rsp);
                        } else if (callback != null) {
                            callback.onError(mAssignWorkStationRequest, new CloudError(105, "Invalid Response"));
                        }
                    } else if (status != null) {

                        if (callback != null) {

                            // Status is read again from the envelope here; it is the same object
                            // tested above, so the code and message match what failed the 20001
                            // check.
                            int Status = envelope.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = envelope.optJSONObject("Status").optString("statusMessage");
                            callback.onError(mAssignWorkStationRequest, new CloudError(Status, statusMessage));
                        }
                        Logger.e(tag, envelope.optJSONObject("Status").optString("statusMessage"));
                    } else {
                        if (callback != null) {
                            callback.onError(mAssignWorkStationRequest, new CloudError(106, "Server response empty"));
                        }
                    }

                } else if (callback != null) {
                    callback.onError(mAssignWorkStationRequest, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(mAssignWorkStationRequest, new CloudError(i, msg));
                }

            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }
        };
        String bodyParams = null;
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<AssignedWorkStation>>() {
            }.getType();
            // The assignments are serialized as a JSON array whose elements use
            // AssignedWorkStation's declared fields; any exception stops the call with -100.
            bodyParams = gson.toJson(mAssignWorkStationRequest.getAssignments(), listType);
        } catch (Exception e) {
            CloudError cloudError = new CloudError(-100, e.getLocalizedMessage());
            if (callback != null)
                callback.onError(mAssignWorkStationRequest, cloudError);
            return cloudError.toApiResult();
        }
        HashMap<String, String> params = buildParams(mAssignWorkStationRequest);
        // As in the other calls, subOrganizationId is forced to "0" after buildParams.
        params.put("subOrganizationId", "0");
        CloudHttpRequest cloudHttpRequestCopy = new CloudHttpRequest();
        cloudHttpRequestCopy.setParams(params);
        cloudHttpRequestCopy = NetworkRequestHelper.applyRequestSettings(cloudHttpRequestCopy, mAssignWorkStationRequest);
        cloudHttpRequestCopy.setBody(bodyParams);
        cloudHttpRequestCopy.setListener(wiSeCloudHttpResponseListener);
        // The assign endpoint is fixed; unlike delete and the get calls, this method takes no
        // endpoint override from the request.
        cloudHttpRequestCopy.setUrl(baseUrl + "user-ws-link");
        // The method falls back to 1 when the request leaves it as METHOD_NOT_SET.
        cloudHttpRequestCopy.setMethod(mAssignWorkStationRequest.getRequestMethod() != CloudConstants.METHOD_NOT_SET ? mAssignWorkStationRequest.getRequestMethod() : 1);
        return executeRequest(mAssignWorkStationRequest, cloudHttpRequestCopy);
    }

    /**
     * Unlike the other calls, this one uses BaseParser helpers (getStatus, parseApiStatus,
     * getDataArray, parseResponse) instead of Gson. Its body is built by hand as a JSONArray, and
     * its endpoint can be overridden by the request.
     */
    @Override
    public ApiResult deleteWorkStations(final DeleteWorkStationsRequest mDeleteWorkStationRequest, final ResponseCallback
            callback) {
        /**
         * Validate inputs
         */
        if (callback == null) {
            // The callback is validated first, so a null callback throws before the request is
            // looked at.
            throw new IllegalArgumentException(this.tag + " : WiSeCloudResponseCallback is Null");
        }
        if (mDeleteWorkStationRequest == null) {
            throw new NullPointerException(this.tag + " : WiSeCloudDeleteSubOrganizationRequest is null");
        }
        /*
         * check Whether the Internet connection is OK
         */
        int connection = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        // The raw connection status is logged so the decision below can be traced.
        Logger.info(tag, "INTERNET CONNECTION " + connection);
        ApiResult apiResult = new ApiResult();
        // Only NETWORK_DISCONNECTED stops this call; any other status value goes on to send. The
        // offline error reaches the callback with a null request, not the delete request.
        if (connection == CloudConstants.NETWORK_DISCONNECTED) {
            callback.onError(null, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            apiResult.setCode(406);
            return apiResult;
        }

        /*
         * Creating response listener for getting the response from cloud
         */
        CloudHttpResponseListener wiSeCloudHttpResponseListener = new CloudHttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject result) {
                // A null reply is reported as 101 here, where the other calls use 106 for an empty
                // reply.
                if (result != null) {

                    DeleteWorkStationsResponse
                            mDeleteWorkStationResponse = new DeleteWorkStationsResponse(result);

                    // The Response object is handed to getStatus as it is, even when optJSONObject
                    // returned null for a missing key.
                    JSONObject response = result.optJSONObject("Response");
                    JSONObject statusObject = getStatus(response);

                    // Any Status accepted by getStatus leads on; statusCode is not compared with
                    // 20001 here, so the status handling is whatever parseApiStatus applies.
                    if (statusObject != null) {
                        // parseApiStatus fills the status fields on the response and returns the
                        // response object, which is cast back to DeleteWorkStationsResponse and
                        // replaces the local reference.
                        mDeleteWorkStationResponse = (DeleteWorkStationsResponse) parseApiStatus(
                                response.optJSONObject("Status"),
                                mDeleteWorkStationResponse);
                        JSONArray jsonarry = getDataArray(response);
                        // A Data array that getDataArray does not return is reported as 105. An
                        // empty array passes, so an empty Data gives onResponse with an empty
                        // list, unlike the calls that reject empty Data.
                        if (jsonarry != null) {
                            ArrayList<WorkspaceDetail>
                                    deleteOrganizationList = new ArrayList<WorkspaceDetail>();

                            // Each Data element becomes one WorkspaceDetail, first filled by
                            // parseResponse and then given four fields read directly from the
                            // JSON. For example {"wsId":12,"zoneId":3,"status":1,"message":"done"}
                            // gives workstation 12 in zone 3 with status 1.
                            for (int i = 0; i < jsonarry.length(); i++) {
                                //get the data json Obj
                                JSONObject dataObj = jsonarry.optJSONObject(i);
                                //create workstation object

                                WorkspaceDetail
                                        deleteOrganization = new WorkspaceDetail();
                                //create response
                                deleteOrganization = (WorkspaceDetail)
                                        parseResponse(dataObj, deleteOrganization);
                                // The explicit setters run after parseResponse, so these four
                                // values replace anything parseResponse set for the same fields.
                                // Missing keys give 0 for the numbers and an empty string for
                                // message, as org.json opt methods return.
                                deleteOrganization.setWorkStationId(dataObj.optLong("wsId"));
                                deleteOrganization.setZoneId(dataObj.optLong("zoneId"));
                                deleteOrganization.setStatus(dataObj.optInt("status"));
                                deleteOrganization.setMessage(dataObj.optString("message"));
                                //add workstation object to array list
                                deleteOrganizationList.add(deleteOrganization);

                            }
                            // The list holds one entry per Data element in the same order, so
                            // callers can match results to the workstations they sent.
                            mDeleteWorkStationResponse.setWorkStations(deleteOrganizationList);
                            callback.onResponse(mDeleteWorkStationRequest, mDeleteWorkStationResponse);

                        } else if (callback != null) {
                            callback.onError(mDeleteWorkStationRequest,
                                    new CloudError(105, "Invalid Response"));
                        }

                    } else if (callback != null) {
                        // A Response whose Status getStatus does not return gets 105 here, not the
                        // 106 the other calls use for a missing Status.
                        callback.onError(mDeleteWorkStationRequest, new CloudError(105, "Invalid Response"));
                    }
                } else if (callback != null) {

                    callback.onError(mDeleteWorkStationRequest, new CloudError(101,
                            "Server response empty"));

                }

            }

            @Override
            public void onArrayResponse(JSONArray result) {
            }

            // Errors at the HTTP layer lose their code and message: every transport failure
            // reaches the caller as 101 Server response empty.
            @Override
            public void onError(int Status, String msg) {
                if (callback != null) {
                    callback.onError(mDeleteWorkStationRequest,
                            new CloudError(101,
                                    "Server response empty"));
                }

            }
        };

        // Params come from the organization-specific builder, keyed by the request's organization
        // id.
        HashMap<String, String> param = buildParamsForOrganization(mDeleteWorkStationRequest, mDeleteWorkStationRequest.getOrganizationId());
        // The id is also put as a decimal string under organizationId; put replaces any entry
        // buildParamsForOrganization made under that key.
        param.put("organizationId", "" + mDeleteWorkStationRequest.getOrganizationId());


        // The body carries only wsId and zoneId for each workstation, in the request's order. For
        // two workstations it looks like [{"wsId":12,"zoneId":3},{"wsId":13,"zoneId":3}]; other
        // WorkspaceDetail fields are not sent.
        JSONArray array = new JSONArray();
        try {
            for (WorkspaceDetail mWorkStationRequest : mDeleteWorkStationRequest.getWorkStations()) {
                JSONObject org = new JSONObject();
                org.put("wsId", mWorkStationRequest.getWorkStationId());
                org.put("zoneId", mWorkStationRequest.getZoneId());
                array.put(org);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);

        }

        /*
         * Final Request Creation
         */
        CloudHttpRequest cloudHttpRequest = new CloudHttpRequest();


        // Only params, body, listener, URL and method are set on this request before it is
        // executed.
        cloudHttpRequest.setParams(param);

        cloudHttpRequest.setBody(array.toString());

        /*
         * End Point
         */
        String endpoint = "";
        // A non-empty endpoint on the request replaces bulk-workstation; TextUtils.isEmpty treats
        // null and an empty string both as not set.
        if (!TextUtils.isEmpty(mDeleteWorkStationRequest.getEndPoint())) {
            endpoint = mDeleteWorkStationRequest.getEndPoint();
        } else {
            endpoint = "bulk-workstation";
        }
        cloudHttpRequest.setListener(wiSeCloudHttpResponseListener);
        cloudHttpRequest.setUrl(baseUrl + endpoint);
        // The method falls back to 1 when the request leaves it as METHOD_NOT_SET.
        cloudHttpRequest.setMethod(mDeleteWorkStationRequest.getRequestMethod() != CloudConstants.METHOD_NOT_SET ? mDeleteWorkStationRequest.getRequestMethod() : 1);
        return executeRequest(mDeleteWorkStationRequest, cloudHttpRequest);
    }

    /**
     * Handled exactly like addWorkStations: postWorkStations takes this request as an
     * AddWorkStationsRequest and sends its workstations to the workstation endpoint.
     */
    @Override
    public ApiResult createWorkStations(CreateWorkStationsRequest mCreateWorkStationsRequest, ResponseCallback callback) {
        return postWorkStations(mCreateWorkStationsRequest, callback);
    }

    /**
     * Lists workstations and their counts. Filters go in the query string of a workstation/1 URL
     * and there is no body. On success the reply's Data object gives four counts and, when wsCount
     * is positive, a wsDetails array decoded with Gson.
     */
    @Override
    public ApiResult getWorkStations(GetWorkStationsRequest mGetWorkStationsRequest, ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(this.tag + " : WiSeCloudResponseCallback is Null");
        }
        if (mGetWorkStationsRequest == null) {
            throw new NullPointerException(this.tag + " : WiSeCloudGetOfficeRequest");
        }
        int Priority = mGetWorkStationsRequest.getPriority();
        ApiResult apiResult = new ApiResult();
        if (Priority != 0)
            apiResult.setCode(Priority);

        // Offline is any status other than NETWORK_CONNECTED; the 406 goes to the callback and the
        // returned result, and no listener or URL is built.
        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (connectionStatus != CloudConstants.NETWORK_CONNECTED) {
            apiResult.setCode(406);
            callback.onError(mGetWorkStationsRequest, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        CloudHttpResponseListener wiSeCloudHttpResponseListener = new CloudHttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject result) {
                // The typed response wraps the raw JSON; counts and the list are added only on the
                // success path.
                GetWorkStationsResponse rsp = new GetWorkStationsResponse(result);
                if (result.optJSONObject("Response") != null) {
                    JSONObject response = result.optJSONObject("Response");
                    JSONObject status = response.optJSONObject("Status");
                    if (status != null && status.optInt("statusCode") == 20001) {
                        rsp.setStatusCode(status.optInt("statusCode"));
                        rsp.setStatusMessage(status.optString("statusMessage"));
                        rsp.setResponseTime(System.currentTimeMillis());
                        // Here Data is read as an object, not an array as in add, assign, limit
                        // update and reserve.
                        JSONObject data = response.optJSONObject("Data");
                        // Data must hold more than four keys to count as valid. For example, an
                        // object with only wsCount, offCount, availableCount and useCount has
                        // length 4 and gives 105 Invalid Response; adding wsDetails makes it 5 and
                        // it passes.
                        if (data != null && 4 < data.length()) {

                            // wsCount controls whether wsDetails is read at all; a missing wsCount
                            // reads as 0, so the list is skipped.
                            int ws_list_size = data.optInt("wsCount");

                            // All four counts are set before the list check, and any count missing
                            // from Data is stored as 0.
                            rsp.setWorkStationCount(ws_list_size);
                            rsp.setOffCount(data.optInt("offCount"));
                            rsp.setAvailableCount(data.optInt("availableCount"));
                            rsp.setUseCount(data.optInt("useCount"));

                            // When wsCount is 0 or less, setWorkStations is not called and
                            // onResponse still runs, so the response keeps whatever list it had
                            // from construction.
                            if (ws_list_size > 0) {
                                // wsDetails is used only when wsCount is positive; the list length
                                // comes from the array itself, not from wsCount.
                                JSONArray workStationArray = data.optJSONArray("wsDetails");

                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<WorkspaceDetail>>() {
                                }.getType();
                                List<WorkspaceDetail> myModelList = null;
                                try {

                                    String str = workStationArray.toString();
                                    System.out.println(str);
                                    myModelList = gson.fromJson(str, listType);
                                } catch (JsonSyntaxException e) {
                                    // A JsonSyntaxException is printed, and the list stays null;
                                    // it is still set on the response and onResponse follows.
                                    ThrowableExtension.printStackTrace(e);

                                }
                                rsp.setWorkStations(myModelList);
                            }

                            // Success is reported once the counts are set, whether or not a list
                            // was decoded.
                            callback.onResponse(mGetWorkStationsRequest, rsp);
                        } else if (callback != null) {
                            callback.onError(mGetWorkStationsRequest, new CloudError(105, "Invalid Response"));
                        }
                    } else if (status != null) {

                        if (callback != null) {
                            // For a non-success code, the server's statusCode and statusMessage go
                            // to the caller unchanged and the message is then logged.
                            int Status = response.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = response.optJSONObject("Status").optString("statusMessage");
                            callback.onError(mGetWorkStationsRequest, new CloudError(Status, statusMessage));
                        }
                        Logger.e(tag, response.optJSONObject("Status").optString("statusMessage"));
                    } else {
                        if (callback != null) {
                            callback.onError(mGetWorkStationsRequest, new CloudError(106, "Server response empty"));
                        }
                    }

                } else if (callback != null) {
                    callback.onError(mGetWorkStationsRequest, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(mGetWorkStationsRequest, new CloudError(i, msg));
                }

            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }
        };

        // Params are sent as the request's params, while the filters below go in the URL, so the
        // two travel separately.
        HashMap<String, String> params = buildParams(mGetWorkStationsRequest);
        params.put("subOrganizationId", "0");
        CloudHttpRequest cloudHttpRequestCopy = new CloudHttpRequest();
        cloudHttpRequestCopy.setParams(params);
        cloudHttpRequestCopy = NetworkRequestHelper.applyRequestSettings(cloudHttpRequestCopy, mGetWorkStationsRequest);

        // The query string is built by concatenation, using the string form of each getter. For
        // example, region 3, office 7, floor 2, zone 5, workstation 0, user 9, start 0 and limit
        // 20 give
        // workstation/1?regionId=3&officeId=7&floorId=2&zoneId=5&wsId=0&userId=9&avaliable=...&start=0&limit=20&userId=9.
        String url = "workstation/" + "1" + "?" + "regionId" + "=" + mGetWorkStationsRequest.getRegionId();
        url = url + "&" + "officeId" + "=" + mGetWorkStationsRequest.getOfficeId();
        url = url + "&" + "floorId" + "=" + mGetWorkStationsRequest.getFloorId();
        url = url + "&" + "zoneId" + "=" + mGetWorkStationsRequest.getZoneId();
        url = url + "&" + "wsId" + "=" + mGetWorkStationsRequest.getWorkStationId();
        url = url + "&" + "userId" + "=" + mGetWorkStationsRequest.getUserId();
        // The query key is spelled avaliable; renaming it changes the parameter name the server
        // receives.
        url = url + "&" + "avaliable" + "=" + mGetWorkStationsRequest.getAvailable();
        url = url + "&" + "start" + "=" + mGetWorkStationsRequest.getStart();
        url = url + "&" + "limit" + "=" + mGetWorkStationsRequest.getLimit();
        url = url + "&" + "userId" + "=" + mGetWorkStationsRequest.getUserId();
        // A non-empty endpoint replaces the whole relative URL, query included, so none of the
        // filters above are sent; baseUrl is still put in front of it.
        if (!TextUtils.isEmpty(mGetWorkStationsRequest.getEndPoint())) {
            url = mGetWorkStationsRequest.getEndPoint();
        }

        cloudHttpRequestCopy.setListener(wiSeCloudHttpResponseListener);
        cloudHttpRequestCopy.setUrl(baseUrl + url);

        // The fallback method here is 0, not the 1 used by the calls that send a body.
        cloudHttpRequestCopy.setMethod(mGetWorkStationsRequest.getRequestMethod() != CloudConstants.METHOD_NOT_SET ? mGetWorkStationsRequest.getRequestMethod() : 0);
        return executeRequest(mGetWorkStationsRequest, cloudHttpRequestCopy);
    }

    /**
     * Sends a workstation list to workstation-limit and decodes the success Data array as
     * WorkStationLimit objects. The request side uses WorkspaceDetail and the reply side
     * WorkStationLimit, so the two Gson types differ.
     */
    @Override
    public ApiResult updateWorkStationLimit(UpdateWorkStationLimitRequest mUpdateWorkStationLimitRequest, ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(this.tag + " : WiSeCloudResponseCallback is Null");
        }
        if (mUpdateWorkStationLimitRequest == null) {
            throw new NullPointerException(this.tag + " : WiSeCloudUpdateWorkStationLimitRequest");
        }
        int Priority = mUpdateWorkStationLimitRequest.getPriority();
        ApiResult apiResult = new ApiResult();
        if (Priority != 0)
            apiResult.setCode(Priority);

        // Any status other than NETWORK_CONNECTED ends the call with 406 before the body is
        // serialized.
        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (connectionStatus != CloudConstants.NETWORK_CONNECTED) {
            apiResult.setCode(406);
            callback.onError(mUpdateWorkStationLimitRequest, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        CloudHttpResponseListener wiSeCloudHttpResponseListener = new CloudHttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject result) {
                UpdateWorkStationLimitResponse rsp = new UpdateWorkStationLimitResponse(result);
                if (result.optJSONObject("Response") != null) {
                    JSONObject envelope = result.optJSONObject("Response");
                    JSONObject status = envelope.optJSONObject("Status");
                    if (status != null && status.optInt("statusCode") == 20001) {
                        rsp.setStatusCode(status.optInt("statusCode"));
                        rsp.setStatusMessage(status.optString("statusMessage"));
                        rsp.setResponseTime(System.currentTimeMillis());
                        // Data must be a non-empty array; a missing Data or [] gives 105 even when
                        // the status is 20001.
                        JSONArray dataJsonarr = envelope.optJSONArray("Data");
                        if (dataJsonarr != null && dataJsonarr.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<WorkStationLimit>>() {
                            }.getType();
                            List<WorkStationLimit> myModelList = null;
                            try {
                                String str = dataJsonarr.toString();
                                System.out.println(str);
                                myModelList = gson.fromJson(str, listType);
                            } catch (JsonSyntaxException e) {
                                // A JsonSyntaxException is printed and the limits list stays null;
                                // setLimits(null) and onResponse still follow.
                                ThrowableExtension.printStackTrace(e);

                            }
                            // The decoded limits go on the response in the order the server sent
                            // them.
                            rsp.setLimits(myModelList);
                            callback.onResponse(mUpdateWorkStationLimitRequest, rsp);
                        } else if (callback != null) {
                            callback.onError(mUpdateWorkStationLimitRequest, new CloudError(105, "Invalid Response"));
                        }
                    } else if (status != null) {

                        if (callback != null) {
                            int Status = envelope.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = envelope.optJSONObject("Status").optString("statusMessage");
                            callback.onError(mUpdateWorkStationLimitRequest, new CloudError(Status, statusMessage));
                        }
                        Logger.e(tag, envelope.optJSONObject("Status").optString("statusMessage"));
                    } else {
                        if (callback != null) {
                            callback.onError(mUpdateWorkStationLimitRequest, new CloudError(106, "Server response empty"));
                        }
                    }

                } else if (callback != null) {
                    callback.onError(mUpdateWorkStationLimitRequest, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(mUpdateWorkStationLimitRequest, new CloudError(i, msg));
                }

            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }
        };
        String bodyParams = null;
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<WorkspaceDetail>>() {
            }.getType();
            // The body is the request's workstations serialized as a list of WorkspaceDetail; any
            // exception ends the call with -100, both to the callback and as the returned result.
            bodyParams = gson.toJson(mUpdateWorkStationLimitRequest.getWorkStations(), listType);
        } catch (Exception e) {
            CloudError cloudError = new CloudError(-100, e.getLocalizedMessage());
            if (callback != null)
                callback.onError(mUpdateWorkStationLimitRequest, cloudError);
            return cloudError.toApiResult();
        }

        HashMap<String, String> params = buildParams(mUpdateWorkStationLimitRequest);
        // subOrganizationId is forced to "0" after buildParams, as in the other Gson-based calls.
        params.put("subOrganizationId", "0");
        CloudHttpRequest cloudHttpRequestCopy = new CloudHttpRequest();
        cloudHttpRequestCopy.setParams(params);
        cloudHttpRequestCopy = NetworkRequestHelper.applyRequestSettings(cloudHttpRequestCopy, mUpdateWorkStationLimitRequest);

        cloudHttpRequestCopy.setBody(bodyParams);

        cloudHttpRequestCopy.setListener(wiSeCloudHttpResponseListener);
        // The endpoint is fixed; the request's endpoint setting is not read in this method.
        cloudHttpRequestCopy.setUrl(baseUrl + "workstation-limit");
        // The method falls back to 1 when the request leaves it as METHOD_NOT_SET.
        cloudHttpRequestCopy.setMethod(mUpdateWorkStationLimitRequest.getRequestMethod() != CloudConstants.METHOD_NOT_SET ? mUpdateWorkStationLimitRequest.getRequestMethod() : 1);

        return executeRequest(mUpdateWorkStationLimitRequest, cloudHttpRequestCopy);

    }

    /**
     * Looks up reservations for one workstation and user through a ws-reserve/1 query with no
     * body. The success Data object gives reservationCount and, when it is positive, a
     * reservationDetails array decoded as ReservedWorkStation.
     */
    @Override
    public ApiResult getReservedWorkStation(GetReservedWorkStationRequest mGetReservedWorkStationRequest, ResponseCallback
            callback) {

        if (callback == null) {
            throw new IllegalArgumentException(this.tag + " : WiSeCloudResponseCallback is Null");
        }
        if (mGetReservedWorkStationRequest == null) {
            throw new NullPointerException(this.tag + " : WiSeCloudGetReservedWorkStationRequest");
        }
        int Priority = mGetReservedWorkStationRequest.getPriority();
        ApiResult apiResult = new ApiResult();
        if (Priority != 0)
            apiResult.setCode(Priority);

        // Offline means any status other than NETWORK_CONNECTED, reported as 406 on the callback
        // and in the returned result.
        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (connectionStatus != CloudConstants.NETWORK_CONNECTED) {
            apiResult.setCode(406);
            callback.onError(mGetReservedWorkStationRequest, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        CloudHttpResponseListener wiSeCloudHttpResponseListener = new CloudHttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject result) {
                GetReservedWorkStationResponse rsp = new GetReservedWorkStationResponse(result);
                if (result.optJSONObject("Response") != null) {
                    JSONObject envelope = result.optJSONObject("Response");
                    JSONObject status = envelope.optJSONObject("Status");
                    if (status != null && status.optInt("statusCode") == 20001) {
                        rsp.setStatusCode(status.optInt("statusCode"));
                        rsp.setStatusMessage(status.optString("statusMessage"));
                        rsp.setResponseTime(System.currentTimeMillis());
                        // Here Data is an object, and any non-null Data is accepted with no
                        // key-count rule, unlike getWorkStations, which needs more than four keys.
                        JSONObject data = envelope.optJSONObject("Data");
                        if (data != null) {

                            // A missing reservationCount reads as 0, which skips the details array
                            // but still reports success.
                            int ws_list_size = data.optInt("reservationCount");
                            rsp.setReservationCount(ws_list_size);
                            // reservationDetails is read only for a positive count; the decoded
                            // list length comes from the array, not from the count.
                            if (ws_list_size > 0) {
                                JSONArray workStationArray = data.optJSONArray("reservationDetails");
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<ReservedWorkStation>>() {
                                }.getType();
                                List<ReservedWorkStation> myModelList = null;
                                try {
                                    String str = workStationArray.toString();
                                    System.out.println(str);
                                    myModelList = gson.fromJson(str, listType);
                                } catch (JsonSyntaxException e) {
                                    // A JsonSyntaxException is printed and the reservations list
                                    // stays null on the response.
                                    ThrowableExtension.printStackTrace(e);

                                }
                                // The decoded reservations are stored in server order.
                                rsp.setReservations(myModelList);
                            }

                            // onResponse runs for every non-null Data on the 20001 path, including
                            // a count of 0 with no reservations set.
                            callback.onResponse(mGetReservedWorkStationRequest, rsp);
                        } else if (callback != null) {
                            callback.onError(mGetReservedWorkStationRequest, new CloudError(105, "Invalid Response"));
                        }
                    } else if (status != null) {

                        if (callback != null) {
                            // For a non-success status the server's own code and message are
                            // passed to the caller and the message is logged.
                            int Status = envelope.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = envelope.optJSONObject("Status").optString("statusMessage");
                            callback.onError(mGetReservedWorkStationRequest, new CloudError(Status, statusMessage));
                        }
                        Logger.e(tag, envelope.optJSONObject("Status").optString("statusMessage"));
                    } else {
                        if (callback != null) {
                            callback.onError(mGetReservedWorkStationRequest, new CloudError(106, "Server response empty"));
                        }
                    }

                } else if (callback != null) {
                    callback.onError(mGetReservedWorkStationRequest, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(mGetReservedWorkStationRequest, new CloudError(i, msg));
                }

            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }
        };

        HashMap<String, String> params = buildParams(mGetReservedWorkStationRequest);
        params.put("subOrganizationId", "0");
        CloudHttpRequest cloudHttpRequestCopy = new CloudHttpRequest();
        cloudHttpRequestCopy.setParams(params);
        cloudHttpRequestCopy = NetworkRequestHelper.applyRequestSettings(cloudHttpRequestCopy, mGetReservedWorkStationRequest);

        // The default path carries the ids in the query. For example, workstation 12 and user 5
        // give ws-reserve/1?wsId=12&userId=5.
        String getreservedWorkstation = "ws-reserve/1?" + "wsId" +
                "=" + mGetReservedWorkStationRequest.getWorkStationId() + "&" + "userId" + "=" +
                mGetReservedWorkStationRequest.getUserId();

        String endpoint = "";
        // A non-empty request endpoint replaces the whole relative path and query; a null or empty
        // one keeps the default built above.
        if (!TextUtils.isEmpty(mGetReservedWorkStationRequest.getEndPoint())) {
            endpoint = mGetReservedWorkStationRequest.getEndPoint();
        } else {
            endpoint = getreservedWorkstation;
        }

        cloudHttpRequestCopy.setListener(wiSeCloudHttpResponseListener);
        cloudHttpRequestCopy.setUrl(baseUrl + endpoint);
        // The fallback method here is 0, matching getWorkStations.
        cloudHttpRequestCopy.setMethod(mGetReservedWorkStationRequest.getRequestMethod() != CloudConstants.METHOD_NOT_SET ? mGetReservedWorkStationRequest.getRequestMethod() : 0);
        return executeRequest(mGetReservedWorkStationRequest, cloudHttpRequestCopy);

    }

    /**
     * Creates reservations by sending the request's reservations to ws-reserve. The success Data
     * array is decoded back into ReservedWorkStation objects on the response.
     */
    @Override
    public ApiResult reserveWorkStation(ReserveWorkStationRequest mReserveWorkStationRequest, ResponseCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException(this.tag + " : WiSeCloudResponseCallback is Null");
        }
        if (mReserveWorkStationRequest == null) {
            throw new NullPointerException(this.tag + " : WiSeCloudReserveWorkStationRequest");
        }
        int Priority = mReserveWorkStationRequest.getPriority();
        ApiResult apiResult = new ApiResult();
        if (Priority != 0)
            apiResult.setCode(Priority);

        // Any status other than NETWORK_CONNECTED ends the call with 406 before the body is built
        // or anything is sent.
        int connectionStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (connectionStatus != CloudConstants.NETWORK_CONNECTED) {
            apiResult.setCode(406);
            callback.onError(mReserveWorkStationRequest, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return apiResult;
        }
        CloudHttpResponseListener wiSeCloudHttpResponseListener = new CloudHttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject result) {
                ReserveWorkStationResponse rsp = new ReserveWorkStationResponse(result);
                if (result.optJSONObject("Response") != null) {
                    JSONObject envelope = result.optJSONObject("Response");
                    JSONObject status = envelope.optJSONObject("Status");
                    if (status != null && status.optInt("statusCode") == 20001) {
                        rsp.setStatusCode(status.optInt("statusCode"));
                        rsp.setStatusMessage(status.optString("statusMessage"));
                        rsp.setResponseTime(System.currentTimeMillis());
                        // Data must be a non-empty array here, while getReservedWorkStation reads
                        // Data as an object; both fill the response through setReservations.
                        JSONArray dataJsonarr = envelope.optJSONArray("Data");
                        if (dataJsonarr != null && dataJsonarr.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<ReservedWorkStation>>() {
                            }.getType();
                            List<ReservedWorkStation> myModelList = null;
                            try {
                                String str = dataJsonarr.toString();
                                System.out.println(str);
                                // A JsonSyntaxException is dropped without printing, leaving the
                                // reservations null on a response that is still passed to
                                // onResponse.
                                myModelList = gson.fromJson(str, listType);
                            } catch (JsonSyntaxException e) {

                            }
                            rsp.setReservations(myModelList);

                            callback.onResponse(mReserveWorkStationRequest, rsp);
                        } else if (callback != null) {
                            callback.onError(mReserveWorkStationRequest, new CloudError(105, "Invalid Response"));
                        }
                    } else if (status != null) {

                        if (callback != null) {

                            // The failing Status is read again from the envelope, and its code and
                            // message go to the caller unchanged.
                            int Status = envelope.optJSONObject("Status").optInt("statusCode");
                            String statusMessage = envelope.optJSONObject("Status").optString("statusMessage");
                            callback.onError(mReserveWorkStationRequest, new CloudError(Status, statusMessage));
                        }
                        Logger.e(tag, envelope.optJSONObject("Status").optString("statusMessage"));
                    } else {
                        if (callback != null) {
                            callback.onError(mReserveWorkStationRequest, new CloudError(106, "Server response empty"));
                        }
                    }

                } else if (callback != null) {
                    callback.onError(mReserveWorkStationRequest, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(mReserveWorkStationRequest, new CloudError(i, msg));
                }

            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }
        };
        String bodyParams = null;
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ReservedWorkStation>>() {
            }.getType();
            // The reservations are serialized as a list of ReservedWorkStation, the same type used
            // to decode the reply; any exception ends the call with -100.
            bodyParams = gson.toJson(mReserveWorkStationRequest.getReservations(), listType);
        } catch (Exception e) {
            CloudError cloudError = new CloudError(-100, e.getLocalizedMessage());
            if (callback != null)
                callback.onError(mReserveWorkStationRequest, cloudError);
            return cloudError.toApiResult();
        }

        HashMap<String, String> params = buildParams(mReserveWorkStationRequest);
        // subOrganizationId is forced to "0" after buildParams.
        params.put("subOrganizationId", "0");
        CloudHttpRequest cloudHttpRequestCopy = new CloudHttpRequest();
        cloudHttpRequestCopy.setParams(params);
        cloudHttpRequestCopy = NetworkRequestHelper.applyRequestSettings(cloudHttpRequestCopy, mReserveWorkStationRequest);

        cloudHttpRequestCopy.setBody(bodyParams);

        cloudHttpRequestCopy.setListener(wiSeCloudHttpResponseListener);
        // The path is ws-reserve with no /1 and no query, so this call and getReservedWorkStation
        // share a base path but differ in path, body and default method.
        cloudHttpRequestCopy.setUrl(baseUrl + "ws-reserve");
        // The method falls back to 1 when the request leaves it as METHOD_NOT_SET.
        cloudHttpRequestCopy.setMethod(mReserveWorkStationRequest.getRequestMethod() != CloudConstants.METHOD_NOT_SET ? mReserveWorkStationRequest.getRequestMethod() : 1);
        return executeRequest(mReserveWorkStationRequest, cloudHttpRequestCopy);
    }
}
