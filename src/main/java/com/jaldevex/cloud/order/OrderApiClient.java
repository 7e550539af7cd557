/*
 * Sends group-scene order requests to the cloud server and turns the JSON replies into typed
 * responses passed to a ResponseCallback. Each of the three methods checks its arguments and the
 * connection status kept in local storage. It then builds a listener that parses the server's
 * "Response" object and fills a NetworkRequest with organization params, body, URL and method code
 * before handing it to executeRequest. The server URL is read once in the constructor and shared
 * by all calls. Parsed results reach the caller only through the listener; the returned ApiResult
 * is either a local one with code 406 or whatever executeRequest yields.
 */
package com.jaldevex.cloud.order;

import android.text.TextUtils;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.NetworkRequestHelper;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.model.OrderInfo;
import com.jaldevex.cloud.order.add.AddGroupSceneOrderRequest;
import com.jaldevex.cloud.order.add.AddGroupSceneOrderResponse;
import com.jaldevex.cloud.order.delete.DeleteOrderRequest;
import com.jaldevex.cloud.order.delete.DeleteOrderResponse;
import com.jaldevex.cloud.order.get.GetOrdersRequest;
import com.jaldevex.cloud.order.get.GetOrdersResponse;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.log.Logger;
import com.evrabex.network.http.NetworkRequest;
import com.evrabex.network.http.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <font color="black">
 * Title : OrderApiClient
 * <br>
 * Descripton : Implements the OrderAPI Methods.
 * </font>
 */

public class OrderApiClient extends BaseParser implements OrderApi {

    private static final String TAG = "com.jaldevex.cloud.d.c";
    /**
     * Read once at construction, so a later change to the manager's server URL is not seen by this
     * instance; request paths are appended to it with no separator added.
     */
    private String baseUrl;

    public OrderApiClient() {
        super();
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /**
     * Posts the request's orders as a JSON array and reports the server's per-order results as
     * OrderInfo entries on an AddGroupSceneOrderResponse.
     */
    @Override
    public ApiResult addGroupSceneOrders(final AddGroupSceneOrderRequest request, final ResponseCallback callback) {
        // The callback is checked before the request, so when both are null the
        // IllegalArgumentException is the one thrown.
        if (callback == null) {
            throw new IllegalArgumentException(TAG + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(TAG + " : WiSeCloudAddSubOrganizationRequest is null");
        }
        // The status is read once for the log and again for the check below, so the logged value
        // and the tested value come from separate calls.
        int state = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.info(TAG, "INTERNET CONNECTION " + state);
        final ApiResult apiResult = new ApiResult();
        // Any status other than CONNECTED ends the call here with code 406, and the callback is
        // not invoked.
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED) {
            apiResult.setCode(406);
            return apiResult;
        }

        ResponseListener listener = new ResponseListener() {

            // The network layer's errorCode and errorString are not passed on; the callback always
            // receives code 101.
            @Override
            public void onError(int errorCode, String errorString) {
                if (callback != null) {
                    callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onObjectResponse(JSONObject responseString) {

                if (responseString == null) {
                    if (callback != null) {
                        callback.onError(request, new CloudError(101, "Server response empty"));
                    }
                    return;
                }
                // The typed response is built from the whole reply, and parseApiStatus then fills
                // its status fields; the cast further down assumes parseApiStatus returns an
                // AddGroupSceneOrderResponse, such as the one it was given.
                AddGroupSceneOrderResponse groupSceneOrderResponse = new AddGroupSceneOrderResponse(responseString);
                ApiResponse response;
                JSONObject responseObject = responseString.optJSONObject("Response");
                // A null from getStatus makes the reply invalid and ends parsing with code 105,
                // before any status or data is read.
                if (getStatus(responseObject) == null) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }

                response = parseApiStatus(responseObject.optJSONObject("Status"), groupSceneOrderResponse);

                // This method expects the data as an array, whereas delete and get expect a data
                // object holding a named array.
                JSONArray orderObjects = getDataArray(responseObject);
                if (orderObjects == null) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                List<OrderInfo> orderInfoList = new ArrayList<>();

                // Missing keys become 0 or an empty string through the opt getters; note the
                // capitalised "Id" key beside the lower-case others.
                for (int i = 0; i < orderObjects.length(); i++) {
                    OrderInfo orderInfo = new OrderInfo();
                    JSONObject object = orderObjects.optJSONObject(i);
                    orderInfo.setId(object.optLong("Id"));
                    orderInfo.setOrderId(object.optLong("orderId"));
                    orderInfo.setGroupId(object.optLong("groupId"));
                    orderInfo.setSceneId(object.optLong("sceneId"));
                    orderInfo.setTempId(object.optLong("tempId"));
                    orderInfo.setOrgId(object.optLong("orgId"));
                    orderInfo.setStatus(object.optInt("status"));
                    orderInfo.setMessage(object.optString("message"));
                    orderInfoList.add(orderInfo);
                }
                ((AddGroupSceneOrderResponse) response).setOrderList(orderInfoList);

                // No null check is needed here because a null callback is rejected before the
                // listener is created.
                callback.onResponse(request, response);
            }

            // Array-shaped replies are ignored, so the callback is never called for them.
            @Override
            public void onArrayResponse(JSONArray responseString) {

            }


        };

        // Organization details travel as params while the orders travel in the body built below.
        HashMap<String, String> params = buildParamsForOrganization(request, request.getOrgId());
        JSONArray orderList = new JSONArray();
        try {

            List<OrderInfo> orderInfoList = request.getOrderList();
            // A null order list skips the loop and sends the body "[]".
            for (int i = 0; orderInfoList != null && i < orderInfoList.size(); i++) {
                OrderInfo orderInfo = orderInfoList.get(i);
                JSONObject orderObject = new JSONObject();
                orderObject.put("groupId", orderInfo.getGroupId());
                orderObject.put("sceneId", orderInfo.getSceneId());
                orderObject.put("orderId", orderInfo.getOrderId());
                orderObject.put("tempId", orderInfo.getTempId());
                orderObject.put("orgId", orderInfo.getOrgId());
                orderList.put(orderObject);
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with the orders added
            // before the failure.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setParams(params);
        networkRequest.setBody(orderList.toString());
        // An empty or null path falls back to "group-scene-order".
        String path = TextUtils.isEmpty(request.getPath()) ? "group-scene-order" : request.getPath();

        networkRequest.setListener(listener);
        networkRequest.setUrl(baseUrl + path);
        // Method code 1 is used unless the request sets a method other than UNSPECIFIED.
        networkRequest.setMethod(request.getMethod() == CloudConstants.UNSPECIFIED ? 1 : request.getMethod());

        return executeRequest(request, networkRequest);
    }

    /**
     * Sends the Id of each order to delete and reports per-order status and message from the
     * server's "orderDeleteDetails" list.
     */
    @Override
    public ApiResult deleteOrders(final DeleteOrderRequest request, final ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(TAG + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(TAG + " : WiSeCloudAddSubOrganizationRequest is null");
        }
        int state = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.info(TAG, "INTERNET CONNECTION " + state);
        final ApiResult apiResult = new ApiResult();
        // As with adding orders, any status other than CONNECTED returns 406 without calling the
        // callback.
        if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.CONNECTED) {
            apiResult.setCode(406);
            return apiResult;
        }

        ResponseListener listener = new ResponseListener() {

            @Override
            public void onError(int errorCode, String errorString) {
                if (callback != null) {
                    callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onObjectResponse(JSONObject responseString) {
                if (responseString == null) {
                    if (callback != null) {
                        callback.onError(request, new CloudError(101, "Server response empty"));
                    }
                    return;
                }
                DeleteOrderResponse deleteOrderResponse = new DeleteOrderResponse(responseString);
                ApiResponse response;
                JSONObject responseObject = responseString.optJSONObject("Response");
                if (getStatus(responseObject) == null) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                
                response = parseApiStatus(responseObject.optJSONObject("Status"), deleteOrderResponse);


                // Unlike adding, the data here must be an object, and it must hold an
                // "orderDeleteDetails" array; a missing one of either yields code 105.
                JSONObject dataObject = getData(responseObject);
                if (dataObject == null) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                
                JSONArray orderObjects = dataObject.optJSONArray("orderDeleteDetails");
                if (orderObjects == null) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                List<OrderInfo> orderList = new ArrayList<>();

                for (int i = 0; i < orderObjects.length(); i++) {
                    JSONObject orderObject = orderObjects.optJSONObject(i);
                    OrderInfo orderInfo = new OrderInfo();
                     // parseResponse fills the instance first, so the Id, status and message set
                     // next overwrite any values it gave those fields.
                     orderInfo = (OrderInfo) parseResponse(orderObject, orderInfo);
                    orderInfo.setId(orderObject.optLong("Id"));
                    orderInfo.setStatus(orderObject.optInt("status"));
                    orderInfo.setMessage(orderObject.optString("message"));
                    orderList.add(orderInfo);
                }

                ((DeleteOrderResponse) response).setOrderList(orderList);
                callback.onResponse(request, response);

            }
            @Override
            public void onArrayResponse(JSONArray responseObject) {

            }
        };

        HashMap<String, String> params = buildParamsForOrganization(request, request.getOrgId());
        JSONArray orderList = new JSONArray();
        try {

            List<OrderInfo> orderInfoList = request.getOrderList();
            for (int i = 0; orderInfoList != null && i < orderInfoList.size(); i++) {
                OrderInfo orderInfo = orderInfoList.get(i);
                JSONObject orderObject = new JSONObject();
                // Only the Id of each order is sent; other OrderInfo fields are left out of the
                // body.
                orderObject.put("Id", orderInfo.getId());
                orderList.put(orderObject);
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setParams(params);
        networkRequest.setBody(orderList.toString());
        // The default path differs from the add call, and the default method code is 2.
        String path = TextUtils.isEmpty(request.getPath()) ? "group-scene-order/1" : request.getPath();

        networkRequest.setListener(listener);
        networkRequest.setUrl(baseUrl + path);
        networkRequest.setMethod(request.getMethod() == CloudConstants.UNSPECIFIED ? 2 : request.getMethod());


        return executeRequest(request, networkRequest);
    }

    /**
     * Fetches a page of orders for an organization and reports both the server's order count and
     * the parsed order list on a GetOrdersResponse.
     */
    @Override
    public ApiResult getOrders(final GetOrdersRequest request, final ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(TAG + " : WiSeCloudResponseCallback is Null");
        }

        if (request == null) {
            throw new NullPointerException(TAG + " : WiSeCloudEditSubOrganizationRequest is null");
        }
        int state = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.info(TAG, "INTERNET CONNECTION " + state);
        final ApiResult apiResult = new ApiResult();
        // Only NOT_CONNECTED stops the call here, so other non-CONNECTED statuses go on to send
        // the request; the callback also gets a 406 error with a null request before 406 is
        // returned.
        if ((state == CloudConstants.NOT_CONNECTED)) {
            callback.onError(null, new CloudError(406,
                    "The application was unable to connect to network.Please establish a network connection."));

            apiResult.setCode(406);
            return apiResult;
        }


        ResponseListener listener = new ResponseListener() {

            @Override
            public void onError(int errorCode, String errorString) {
                if (callback != null) {
                    callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onObjectResponse(JSONObject responseString) {
                if (responseString == null) {
                    if (callback != null) {
                        callback.onError(request, new CloudError(101, "Server response empty"));
                    }
                    return;
                }
                GetOrdersResponse getOrdersResponse = new GetOrdersResponse(responseString);
                ApiResponse response;
                JSONObject responseObject = responseString.optJSONObject("Response");
                if (getStatus(responseObject) == null) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                
                response = parseApiStatus(responseObject.optJSONObject("Status"), getOrdersResponse);
                JSONObject dataObject = getData(responseObject);
                if (dataObject == null) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                // The count is the server's "orderCount" value, 0 when absent, and is not derived
                // from the length of "orderDetails".
                int count = dataObject.optInt("orderCount", 0);
                JSONArray orderObjects = dataObject.optJSONArray("orderDetails");
                if (orderObjects == null) {
                    if (callback == null) {
                        return;
                    }
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                    return;
                }
                List<OrderInfo> orderList = new ArrayList<>();

                for (int i = 0; i < orderObjects.length(); i++) {
                    JSONObject orderObject = orderObjects.optJSONObject(i);
                    OrderInfo orderInfo = new OrderInfo();
                    // parseResponse runs first, and the explicit fields below then overwrite what
                    // it set for the same keys.
                    orderInfo = (OrderInfo) parseResponse(orderObject, orderInfo);
                    orderInfo.setId(orderObject.optLong("Id"));
                    orderInfo.setGroupId(orderObject.optLong("groupId"));
                    orderInfo.setSceneId(orderObject.optLong("sceneId"));
                    orderInfo.setOrderId(orderObject.optLong("orderId"));
                    orderInfo.setOrgId(orderObject.optLong("orgId"));
                    // The timestamp is kept as the raw string from the reply, empty when absent.
                    orderInfo.setTimestamp(orderObject.optString("timestamp"));
                    orderList.add(orderInfo);

                }

                // The cast assumes parseApiStatus returned the GetOrdersResponse it was given.
                GetOrdersResponse ordersResult = (GetOrdersResponse) response;
                ordersResult.setOrderCount(count);
                ordersResult.setOrderList(orderList);
                callback.onResponse(request, response);


            }
            @Override
            public void onArrayResponse(JSONArray responseObject) {
               
            }
        };

        // Params use getOrgId while the query string below uses getOrganizationId.
        HashMap<String, String> params = buildParamsForOrganization(request, request.getOrgId());

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setParams(params);
        // Listener, URL and method are set on the returned request after the helper runs, so they
        // take precedence over any the helper applied.
        NetworkRequest configuredRequest = NetworkRequestHelper.applyRequestSettings(networkRequest, request);

        // For example start 0, limit 20 and organization 5 give "?start=0&limit=20&orgId=5"; it is
        // appended only to the default path, so a custom path gets no query.
        String extraParams = "?start=" + request.getStart() + "&limit=" + request.getLimit() + "&orgId=" + request.getOrganizationId();
        String path = TextUtils.isEmpty(request.getPath()) ? "group-scene-order/1" + extraParams : request.getPath();

        configuredRequest.setListener(listener);
        configuredRequest.setUrl(baseUrl + path);
        // Method code 0 is used unless the request sets a method other than UNSPECIFIED.
        configuredRequest.setMethod(request.getMethod() == CloudConstants.UNSPECIFIED ? 0 : request.getMethod());

        return executeRequest(request, configuredRequest);
    }
}
