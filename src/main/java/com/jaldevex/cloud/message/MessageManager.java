/*
 * Sends message requests to the cloud server and turns the JSON replies into callback events.
 * getMessage, getMessageEx and deleteMessages each build a NetworkRequest from the caller's
 * request, meaning params, a path appended to baseUrl and a method code. Each attaches an
 * anonymous ResponseListener, passes both to executeRequest and returns its ApiResult. A reply
 * counts as success only when Response.Status.statusCode is 20001; another status, a missing
 * Status or a missing Response becomes a CloudError. getMessage goes through fetchMessages, which
 * parses the message/2 layout into MessageItem objects or the message/1 layout into
 * MessageDetailRequest objects. getMessageEx fills a MessageListResult with MessageDetail entries.
 */
package com.jaldevex.cloud.message;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.NetworkRequestHelper;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.message.list.MessageListRequest;
import com.jaldevex.cloud.message.list.MessageListResult;
import com.jaldevex.cloud.message.get.GetMessageRequest;
import com.jaldevex.cloud.message.get.GetMessageResponse;
import com.jaldevex.cloud.message.get.MessageCallback;
import com.jaldevex.cloud.message.get.MessageDetail;
import com.jaldevex.cloud.message.sync.MessageSyncRequest;
import com.jaldevex.cloud.message.send.MessageSendRequest;
import com.jaldevex.cloud.message.delete.MessageDeleteRequest;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.log.Logger;
import com.evrabex.network.http.NetworkRequest;
import com.evrabex.network.http.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the message API calls to the server.
 */

public class MessageManager extends BaseParser implements MessageService {

    // Versions of the message API path ("message/1" and "message/2")
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    final String tag = "WiSeCloudMessageManager";
    /**
     * Server root read once from the WiSeCloudManager singleton at construction; the fetch and
     * delete paths, a caller-supplied URL included, are all appended to it.
     */
    String baseUrl;
    CloudClient configStore;

    public MessageManager() {
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /**
     * Builds and runs a message fetch whose reply is parsed by type: TYPE_ONE goes to
     * parseMessageDetails and any other value to parseMessages. Each callback use is guarded, so a
     * null mCallback only silences the results.
     */
    private ApiResult fetchMessages(final GetMessageRequest request, final int messageType, final MessageCallback mCallback) {
        ApiResult mResult = new ApiResult();
        ResponseListener mProcessListener = new ResponseListener() {
            @Override
            public void onArrayResponse(JSONArray responseArray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonResponse) {
                // The GetMessageResponse is built from this object even when it is null, but it is
                // handed on only in the success branch.
                JSONObject dataJsonObject = jsonResponse.optJSONObject("Response");
                GetMessageResponse mResponse = new GetMessageResponse(dataJsonObject);
                if (dataJsonObject != null) {
                    JSONObject mStatusObject = dataJsonObject.optJSONObject("Status");

                    // Only status code 20001 counts as success; a Status carrying, say, 500 skips
                    // parsing and goes to the error branch below with that code and message.
                    if (mStatusObject != null && mStatusObject.optInt("statusCode") == 20001) {
                        mResponse.setStatusCode(mStatusObject.optInt("statusCode"));
                        mResponse.setStatusMessage(mStatusObject.optString("statusMessage"));
                        // The response time is the local clock when the reply is handled, not a
                        // value sent by the server.
                        mResponse.setResponseTime(System.currentTimeMillis());

                        if (messageType == TYPE_ONE) {
                            parseMessageDetails(request, mResponse, dataJsonObject, mCallback);
                        } else {
                            parseMessages(request, mResponse, dataJsonObject, mCallback);

                        }
                    } else if (mStatusObject != null) {
                        // A non-success Status is forwarded with the server's own code and
                        // message, and it is logged even when no callback is set.
                        if (mCallback != null)
                            mCallback.onError(request, new CloudError().setErrorCode(dataJsonObject.optJSONObject("Status")
                                    .optInt("statusCode")).setErrorMessage(dataJsonObject.optJSONObject("Status")
                                    .optString("statusMessage")));

                        Logger.e(tag, dataJsonObject.optJSONObject("Status")
                                .optString("statusMessage"));
                    } else if (mCallback != null) {
                        // A Response that has no Status object is reported with code 101.
                        mCallback.onError(request, new CloudError().setErrorCode(101).setErrorMessage("Server response empty"));
                    }
                } else if (mCallback != null) {
                    // A reply with no Response object at all is reported with code 105.
                    mCallback.onError(request, new CloudError().setErrorCode(105)
                            .setErrorMessage("Invalid Response"));
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage) {
                // Transport-level failures pass the listener's code and message straight through
                // as a CloudError.
                if (mCallback != null) {
                    mCallback.onError(request, new CloudError(responseCode, responseMessage));
                }

            }
        };

        // The message/2 query is built first and replaced below when the type is TYPE_ONE; both
        // forms carry start, limit and orgId.
        String url = "message/2?start=" + request.getPageSize() + "&limit=" + request.getRegionCode() +
                "&orgId=" + request.getSequence();

        if (messageType == TYPE_ONE) {
            url = "message/1?start=" + request.getDeviceName() + "&limit=" + request.getRegionCode() +
                    "&orgId=" + request.getSequence();
        }


        NetworkRequest mRequest = new NetworkRequest();
        // Params are set before the shared settings are applied, and the helper's return value
        // replaces mRequest, so the later setters act on the object it returns.
        mRequest.setParams(buildParams(request));
        mRequest = NetworkRequestHelper.applyRequestSettings(mRequest, request);

        // A non-empty URL on the request replaces the built path along with its query string, but
        // it is still appended to baseUrl.
        if (!TextUtils.isEmpty(request.getUrl())) {
            url = request.getUrl();
        }
        mRequest.setListener(mProcessListener);
        mRequest.setUrl(baseUrl + url);

        // UNSET_VALUE means no method code was given, and this call then uses 0 (GET).
        if (request.getRetryAttempts() != CloudConstants.UNSET_VALUE) {
            mRequest.setMethod(request.getRetryAttempts());
        } else {
            mRequest.setMethod(0);
        }

        // The parsed messages never travel in this ApiResult; they reach the caller only through
        // the listener and the callback.
        return executeRequest(request, mRequest);

    }

    /**
     * Parses the message/2 layout, in which each messageDetails element has a messageId and a
     * nested message object carrying the rest. The callback gets whatever was collected, an empty
     * list included when Data is missing.
     */
    private void parseMessages(WiseRequest req, GetMessageResponse mResponse, JSONObject rootDataObj,
                               MessageCallback mCallback) {

        ArrayList<MessageItem> messageBoxArrayList = new ArrayList<>();

        try {

            JSONObject dataJsonObject = null;

            dataJsonObject = rootDataObj.optJSONObject("Data");

            if (dataJsonObject != null) {

                JSONArray messageArray = dataJsonObject.optJSONArray("messageDetails");
                // The loop runs up to messageCount, not the array length: with messageCount 3 and
                // two array entries, the third optJSONObject returns null, the next call throws,
                // and the catch keeps the two entries already parsed.
                int count = dataJsonObject.optInt("messageCount", 0);

                for (int i = 0; messageArray != null && i < count; i++) {
                    JSONObject messageJsonObject = messageArray.optJSONObject(i);

                    MessageItem messageDetails = new MessageItem();
                    messageDetails.setMessageId(messageJsonObject.optInt("messageId"));

                    JSONObject messageObj = messageJsonObject.optJSONObject("message");

                    // A missing nested message object makes this line throw, which ends the loop
                    // through the catch and drops that element.
                    messageDetails.setType(messageObj.optInt("type"));
                    messageDetails.setMessage(messageObj.optString("message"));
                    messageDetails.setGroupDevice(messageObj.optInt("grpDvc"));
                    messageDetails.setGroupDeviceId(messageObj.optLong("grpDvcId"));
                    messageDetails.setOperationId(messageObj.optInt("opid"));
                    messageDetails.setUuid(messageObj.optString("uuid"));
                    messageDetails.setStatus(messageObj.optInt("status"));
                    messageDetails.setDeviceType(messageObj.optInt("deviceType"));
                    messageDetails.setRgb(messageObj.optString("rgb"));
                    messageDetails.setTimestamp(messageObj.optString("timestamp", "0.00"));
                    // optLong gives 0 for a missing key, which overwrites the item's UNSET_VALUE
                    // default.
                    messageDetails.setOperatePhoneId(messageObj.optLong("operatePhoneId"));
                    messageDetails.setTime(messageObj.optString("time"));
                    messageDetails.setIntensity(messageObj.optInt("intensity"));
                    messageDetails.setWarmCool(messageObj.optInt("warmCool"));
                    messageDetails.setApplicationData(messageObj.optString("applicationData"));
                    messageDetails.setDeviceId(messageObj.optLong("deviceId"));

                    messageBoxArrayList.add(messageDetails);
                }
            }


        } catch (Exception e) {
            // a malformed entry ends parsing; the entries read so far are kept
        }

        // Set after the try block, so the callback still gets the partial list when parsing stops
        // early.
        mResponse.setMessageItems(messageBoxArrayList);

        if (mCallback != null) {
            mCallback.onMessagesReceived(req, mResponse);
        }

    }

    /**
     * Parses the message/1 layout, in which each messageDetails element is flat and its keys map
     * directly onto MessageDetailRequest setters. The loop is bounded by messageCount, and the
     * list is set and passed to the callback even when Data is missing and the list is empty.
     */
    private void parseMessageDetails(GetMessageRequest request, GetMessageResponse mResponse,
                                     JSONObject rootDataObj, MessageCallback mCallback) {

        ArrayList<MessageDetailRequest> messageBoxArrayList = new ArrayList<>();

        if (rootDataObj.optJSONObject("Data") != null) {
            JSONObject dataJsonObject = rootDataObj.optJSONObject("Data");
            JSONArray messageArray = dataJsonObject.optJSONArray("messageDetails");
            int count = dataJsonObject.optInt("messageCount", 0);

            for (int i = 0; messageArray != null && i < count; i++) {
                JSONObject messageDetail = messageArray.optJSONObject(i);
                MessageDetailRequest messageDetails = new MessageDetailRequest();
                messageDetails.setMessageId(messageDetail.optInt("messageId"));
                messageDetails.setOperationId(messageDetail.optInt("operationId"));
                messageDetails.setGroupDevice(messageDetail.optInt("grpDvc"));
                messageDetails.setGroupDeviceMeshId(messageDetail.optInt("grpDvcMeshId"));
                messageDetails.setGroupDeviceId(messageDetail.optLong("grpDvcId"));
                messageDetails.setUuid(messageDetail.optString("uuid"));
                messageDetails.setTimestamp(messageDetail.optString("timestamp", "0.00"));
                messageDetails.setSequenceNumber(messageDetail.optInt("sequenceNumber"));
                messageDetails.setOperateLogId(messageDetail.optLong("operateLogId"));
                messageDetails.setBridgeData(messageDetail.optString("bridgeData"));
                messageDetails.setEncKey(messageDetail.optString("encKey"));
                messageDetails.setEncData(messageDetail.optString("encData"));
                // organizationId goes in through the overridden setSequence, which writes the
                // entry's organizationId field.
                messageDetails.setSequence(messageDetail.optLong("organizationId"));
                messageDetails.setTime(messageDetail.optString("time"));

                messageBoxArrayList.add(messageDetails);
            }
        }
        mResponse.setMessageDetails(messageBoxArrayList);

        if (mCallback != null) {
            mCallback.onMessageDetailsReceived(request, mResponse);
        }

    }


    @Override
    public ApiResult getMessageList(MessageListRequest request, ResponseCallback callback) {
        return null;
    }

    /**
     * Fetches a message list and reports it to a ResponseCallback rather than a MessageCallback.
     * The callback is checked first, so a call with both arguments null throws
     * IllegalArgumentException. A non-zero sub-organization validation code is returned at once
     * and no request is sent.
     */
    @Override
    public ApiResult getMessageEx(final GetMessageRequest request, final ResponseCallback callback) throws IllegalArgumentException, NullPointerException {

        if (callback == null)
            throw new IllegalArgumentException("WiSeCloudMessageManager : WiSeCloudResponseCallback is Null");
        else if (request == null)
            throw new NullPointerException("WiSeCloudMessageManager : getMessageEx");

        int validate = request.validateSubOrganizationId();
        ApiResult response = new ApiResult();

        // The validation code doubles as the result code, so a 0 here means the request went on to
        // be sent.
        response.setCode(validate);
        if (validate != 0) {
            return response;
        }

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(int errorCode, String message) {
                callback.onError(request, new CloudError(errorCode, message));
            }

            @Override
            public void onArrayResponse(JSONArray responseArray) {

            }

            @Override
            public void onObjectResponse(JSONObject resultObject) {

                JSONObject dataObject = resultObject.optJSONObject("Response");
                // Created before the status is known and handed to the callback only on success.
                ApiResponse apiResponse = new MessageListResult(dataObject);

                if (dataObject != null) {
                    JSONObject status = dataObject.optJSONObject("Status");
                    if (status != null && status.optInt("statusCode") == 20001) {
                        apiResponse.setStatusCode(status.optInt("statusCode"));
                        apiResponse.setStatusMessage(status.optString("statusMessage"));
                        apiResponse.setResponseTime(System.currentTimeMillis());
                    } else {
                        Logger.e("WiSeCloudMessageManager", "JSON OBJECT 'DATA' IS NULL");
                        // This branch covers a missing Status and any code other than 20001; a
                        // missing Status becomes code 101 with a fixed message, and otherwise the
                        // server's code and message are used.
                        int errorCode = status != null ? status.optInt("statusCode") : 101;
                        String message = status != null ? status.optString("statusMessage") : "Server response empty";
                        callback.onError(request, new CloudError(errorCode, message));
                        // Returning here skips the Data parsing below, so onError is the only
                        // callback for this reply.
                        return;
                    }

                    JSONObject data = dataObject.optJSONObject("Data");
                    if (data == null) {
                        callback.onError(request, new CloudError(105, "Invalid Response"));
                    } else {


                        // Stored as the server reports it; nothing compares it with the entries
                        // parsed below, whose number follows the array length.
                        int total = data.optInt("messageCount");
                        MessageListResult messageListResult = (MessageListResult) apiResponse;
                        messageListResult.setMessageCount(total);

                        JSONArray reportArray = data.optJSONArray("messageDetails");

                        // An empty or missing messageDetails array is reported as error 105, so a
                        // successful reply with no messages never reaches onResponse.
                        if (reportArray != null && reportArray.length() > 0) {
                            for (int i = 0; i < reportArray.length(); i++) {
                                JSONObject jsonObject = reportArray.optJSONObject(i);
                                MessageDetail receivedMessageDetail = new MessageDetail();

                                receivedMessageDetail.setMessageId(jsonObject.optLong("messageId"));
                                receivedMessageDetail.setMessage(jsonObject.optString("message"));
                                receivedMessageDetail.setMessageType(jsonObject.optInt("messageType"));
                                receivedMessageDetail.setOrganizationId(jsonObject.optLong("organizationId"));
                                receivedMessageDetail.setTagId(jsonObject.optLong("tagId"));
                                receivedMessageDetail.setTagMeshId(jsonObject.optInt("tagMeshId"));
                                receivedMessageDetail.setTagName(jsonObject.optString("tagName"));
                                receivedMessageDetail.setInfantId(jsonObject.optLong("infantId"));
                                receivedMessageDetail.setInfantName(jsonObject.optString("infantName"));
                                receivedMessageDetail.setBatteryLevel(jsonObject.optInt("batteryLevel"));
                                // optDouble gives NaN when latitude or longitude is missing.
                                receivedMessageDetail.setLatitude(jsonObject.optDouble("latitude"));
                                receivedMessageDetail.setLongitude(jsonObject.optDouble("longitude"));
                                receivedMessageDetail.setLayerId(jsonObject.optInt("layerId"));
                                receivedMessageDetail.setExtraMessage(jsonObject.optString("extraMessage"));
                                receivedMessageDetail.setTimestamp(jsonObject.optString("timestamp"));
                                receivedMessageDetail.setCreatedTime(jsonObject.optString("createdTime"));
                                receivedMessageDetail.setStatus(jsonObject.optInt("status"));
                                receivedMessageDetail.setAssignStatus(jsonObject.optInt("assignStatus"));
                                receivedMessageDetail.setRuleName(jsonObject.optString("ruleName"));
                                receivedMessageDetail.setListenerId(jsonObject.optInt("listenerId"));
                                receivedMessageDetail.setListenerName(jsonObject.optString("listenerName"));
                                receivedMessageDetail.setMapLongId(jsonObject.optLong("mapLongId"));
                                receivedMessageDetail.setPriority(jsonObject.optInt("priority"));
                                receivedMessageDetail.setAssignName(jsonObject.optString("assignName"));
                                messageListResult.addMessage(receivedMessageDetail);

                            }
                            // Called once, after every entry has been added, with the same object
                            // that was cast above.
                            callback.onResponse(request, apiResponse);
                        } else {
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    }
                } else {
                    callback.onError(request, new CloudError(105, "Invalid Response"));
                }
            }
        };


        // The first placeholder completes the message/ path segment and the other six fill the
        // query in order; String.valueOf and %s both render a null value as the text null.
        String path = String.format("message/%s?start=%s&limit=%s&type=%s&infantId=%s&orgId=%s&grouped=%s",
                String.valueOf(request.getSearchText()), request.getFilterType(), String.valueOf(request.getRegionCode()),
                String.valueOf(request.getPageIndex()), String.valueOf(request.getGroupId()),
                String.valueOf(request.getSequence()), String.valueOf(request.getFromTime()));

        NetworkRequest builder = new NetworkRequest();
        // The order matches fetchMessages: params first, then the shared settings, then a caller
        // URL that replaces the whole path.
        builder.setParams(buildParams(request));
        builder = NetworkRequestHelper.applyRequestSettings(builder, request);

        if (!TextUtils.isEmpty(request.getUrl())) {
            path = request.getUrl();
        }


        builder.setListener(listener);
        builder.setUrl(this.baseUrl + path);
        // When no method code is given, this call uses 0 (GET).
        if (request.getRetryAttempts() != CloudConstants.UNSET_VALUE) {
            builder.setMethod(request.getRetryAttempts());
        } else {
            builder.setMethod(0);
        }

        return executeRequest(request, builder);

    }


    /**
     * Checks run in this order: callback, request, connection state, sub-organization. A 406
     * result means the connection status is not REQUIRED_STATE, and 501 means
     * validateSubOrganizationId returned non-zero. In both cases no request is sent and the
     * callback is not called; requests that pass use the message/2 layout.
     */
    @Override
    public ApiResult getMessage(GetMessageRequest mRequest, MessageCallback mCallback) throws IllegalArgumentException,
            NullPointerException {
        ApiResult mApiResult = new ApiResult();
        if (mCallback == null) {
            throw new IllegalArgumentException("WiSeCloudMessageManager: WiSeCloudGetMessageCallback should not be null.");
        } else if (mRequest == null) {
            throw new NullPointerException("WiSeCloudMessageManager: WiSeCloudGetMessageRequest should not be null.");
        } else if (WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.REQUIRED_STATE) {
            // the cloud manager is not in the required state
            mApiResult.setCode(406);
            return mApiResult;
        }   else if (mRequest!= null && mRequest.validateSubOrganizationId() == 0) {
            return fetchMessagesVersion2(mRequest, mCallback);
        } else {
            // the sub-organization check failed
            mApiResult.setCode(501);
            return mApiResult;
        }
    }

    @Override
    public ApiResult syncMessages(MessageSyncRequest request, ResponseCallback callback) {
        return null;
    }

    @Override
    public ApiResult sendMessage(MessageSendRequest request, ResponseCallback callback) {
        return null;
    }


    /**
     * Deletes messages by id through message/2, or through message/1 when the request's version is
     * TYPE_ONE. Unlike the fetch calls it accepts a null callback and sends the ids in a JSON body
     * rather than in the query.
     */
    @Override
    public ApiResult deleteMessages(final MessageDeleteRequest request, final ResponseCallback callback) {

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(int responseCode, String responseMessage) {
                if (callback != null) {
                    callback.onError(request, new CloudError(responseCode, responseMessage));
                }
            }

            @Override
            public void onArrayResponse(JSONArray responseArray) {

            }

            @Override
            public void onObjectResponse(JSONObject responseObject) {
                JSONObject dataObject = responseObject.optJSONObject("Response");
                // A missing Response is folded into a null Status, so both cases reach the 105
                // branch.
                JSONObject status = dataObject != null ? dataObject.optJSONObject("Status") : null;

                if (callback != null) {
                    // Status code 20001 is passed on as success with a null response; any other
                    // reply is reported as an error.
                    if (status != null && status.optInt("statusCode") == 20001) {
                        callback.onResponse(request, null);
                    } else if (status != null) {
                        callback.onError(request, new CloudError(status.optInt("statusCode"), status.optString("statusMessage")));
                    } else {
                        callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                }
            }
        };
        JSONObject params = new JSONObject();
        String messageIdsConcat = "";

        // comma-separated list of the message ids
        for (Integer id : request.getMessageIds()) {
            if (TextUtils.isEmpty(messageIdsConcat)) {
                messageIdsConcat = "" + id;
            } else {
                messageIdsConcat += ("," + id);
            }
        }

        try {
            // If put throws, the stack trace is printed and the request still goes out with the
            // body as built.
            params.put("msgIdArray", messageIdsConcat);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        String api = "message/2";

        if (request.getVersion() == MessageManager.TYPE_ONE) {
            api = "message/1";
        }


        NetworkRequest builder = new NetworkRequest();
        builder.setParams(buildParams(request));
        builder.setBody(params.toString());

        String path = api;
        // As in the fetch calls, a caller URL replaces the chosen message/1 or message/2 path.
        if (!TextUtils.isEmpty(request.getUrl())) {
            path = request.getUrl();
        }

        builder.setListener(listener);
        builder.setUrl(this.baseUrl + path);
        if (request.getRetryAttempts() != CloudConstants.UNSET_VALUE) {
            builder.setMethod(request.getRetryAttempts());
        } else {
            // When no method code is given, a delete uses 2 (PUT), whereas the fetch calls
            // use 0 (GET).
            builder.setMethod(2);
        }

        return executeRequest(request, builder);
    }

    /**
     * getMessage reaches fetchMessages only through this wrapper, which fixes the type to
     * TYPE_TWO.
     */
    private ApiResult fetchMessagesVersion2(GetMessageRequest request, MessageCallback callback) {
        return fetchMessages(request, TYPE_TWO, callback);
    }

    private ApiResult fetchMessagesVersion1(GetMessageRequest mRequest, MessageCallback mCallback) {
        return fetchMessages(mRequest, TYPE_ONE, mCallback);
    }
}
