/*
 * Implements the two OTA calls against the cloud server: checkFirmwareOta requests firmware OTA
 * for one process and stop type, and fetchOtaProgress pages through OTA progress with location and
 * type filters. Each method checks its arguments, then builds an HttpRequest from BaseParser
 * header params, a URL on the base read at construction, and a listener, and hands it to
 * executeRequest. The listener unpacks Response.Status.statusCode and Response.Data; only code
 * 20001 counts as success and produces onResponse, while every other outcome goes to onError with
 * a CloudError. Two private helpers turn the nested progress arrays into DeviceStatus lists.
 */
package com.jaldevex.cloud.ota;

import android.text.TextUtils;

import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.log.Logger;
import com.evrabex.network.http.HttpRequest;
import com.evrabex.network.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtaService extends BaseParser implements OtaApi {

    /**
     * Read once in the constructor from the WiSeCloudManager singleton, so a server URL changed
     * later does not reach an existing instance; each request URL is baseUrl plus the path, with
     * no separator inserted.
     */
    String baseUrl;

    public OtaService() {
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }


    /**
     * Parse OTA device status list
     *
     * @param otaDeviceProgressArray OTA device progress JSONArray
     * @return ArrayList<DeviceStatus>, or null when the array is null or empty
     */
    private ArrayList<DeviceStatus> parseDeviceStatuses(JSONArray otaDeviceProgressArray) {
        // A null array and an empty one both give null rather than an empty list, so
        // OtaDataItem.deviceProgress needs a null check.
        if (otaDeviceProgressArray != null) {
            int arrayLength = otaDeviceProgressArray.length();
            if (arrayLength > 0) {
                // The initial capacity of 1 only sizes the first allocation; the list grows as
                // entries are added.
                ArrayList<DeviceStatus> deviceProgressList = new ArrayList<>(1);
                for (int index2 = 0; index2 < arrayLength; index2++) {
                    JSONObject deviceProgressObject = otaDeviceProgressArray.optJSONObject(index2);
                    DeviceStatus deviceStatus = new DeviceStatus();
                    // Only the status, deviceId and the two timestamps are read; bridgeDeviceId,
                    // pass and percentage keep 0, 0 and 0.0 for device entries. Missing string
                    // keys become "" and a missing deviceId becomes 0 through the opt getters.
                    deviceStatus.setCurrentStatus(deviceProgressObject.optString("currentStatus"));
                    deviceStatus.setDeviceId(deviceProgressObject.optLong("deviceId"));
                    deviceStatus.setLastUpdatedTimestamp(deviceProgressObject.optString("lastUpdatedTimestamp"));
                    deviceStatus.setTimestamp(deviceProgressObject.optString("timestamp"));

                    deviceProgressList.add(deviceStatus);
                }
                return deviceProgressList;
            }
        }
        return null;
    }

    /**
     * Parse OTA bridge status list
     *
     * @param otaBridgeProgressArray OTA bridge status JSONArray
     * @return ArrayList<DeviceStatus>, or null when the array is null or empty
     */
    private ArrayList<DeviceStatus> parseBridgeStatuses(JSONArray otaBridgeProgressArray) {
        // Follows the same rule as parseDeviceStatuses: a null or empty array gives null.
        if (otaBridgeProgressArray != null) {
            int arrayLength = otaBridgeProgressArray.length();
            if (arrayLength > 0) {
                ArrayList<DeviceStatus> bridgeProgressList = new ArrayList<>(1);
                for (int index2 = 0; index2 < arrayLength; index2++) {
                    JSONObject bridgeProgressObject = otaBridgeProgressArray.optJSONObject(index2);
                    DeviceStatus bridgeStatus = new DeviceStatus();
                    // Bridge entries read bridgeDeviceId, pass and percentage instead of deviceId,
                    // which stays 0; a missing percentage becomes NaN through optDouble and a
                    // missing pass becomes 0.
                    bridgeStatus.setCurrentStatus(bridgeProgressObject.optString("currentStatus"));
                    bridgeStatus.setBridgeDeviceId(bridgeProgressObject.optLong("bridgeDeviceId"));
                    bridgeStatus.setLastUpdatedTimestamp(bridgeProgressObject.optString("lastUpdatedTimestamp"));
                    bridgeStatus.setTimestamp(bridgeProgressObject.optString("timestamp"));
                    bridgeStatus.setPass(bridgeProgressObject.optInt("pass"));
                    bridgeStatus.setPercentage(bridgeProgressObject.optDouble("percentage"));
                    bridgeProgressList.add(bridgeStatus);
                }
                return bridgeProgressList;
            }

        }
        return null;
    }

    /**
     * Checks the arguments, then sends the firmware OTA request for the request's processId and
     * stopType, with the empty JSON object "{}" as body. The callback receives an OtaStatusData on
     * a 20001 reply with Data and a CloudError otherwise. The returned ApiResult is whatever
     * executeRequest gives, or the buildErrorResult value when the sub-organization check fails.
     */
    @Override
    public ApiResult checkFirmwareOta(final FirmwareOtaRequest request, final ResponseCallback callback) {
        // The callback is checked before the request, so passing null for both throws
        // IllegalArgumentException, not NullPointerException.
        if (callback == null) {
            throw new IllegalArgumentException(tag + ": WiSeCloudResponseCallback is Null");
        } else if (request == null) {
            throw new NullPointerException(tag + ": WiSeCloudOtaProgressStatusRequest");
        }
        // A nonzero code from validateSubOrganizationId ends the call here with an error result;
        // no HTTP request is built or sent and the callback is not invoked.
        int validSubOrgId = request.validateSubOrganizationId();
        if (validSubOrgId != 0) {
            return buildErrorResult(validSubOrgId, "Invalid Request Parameters");
        }
        HttpResponseListener responseListener = new HttpResponseListener() {
            // Array bodies are not parsed; replies are handled only when they arrive as a JSON
            // object.
            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onObjectResponse(JSONObject mResponse) {
                Logger.debug(tag, "checkAnyMeshOtaHappening>>>> " + mResponse.toString());
                // The response object is built from the whole raw reply before any checks; the
                // status code, time and OTA data are added below only on success.
                FirmwareOtaResponse responseObject = new FirmwareOtaResponse(mResponse);

                // A reply with no Response envelope maps to error 105 at the end of this method.
                if (mResponse.optJSONObject("Response") != null) {
                    JSONObject response = mResponse.optJSONObject("Response");
                    JSONObject status = response.optJSONObject("Status");
                    // Only statusCode 20001 counts as success. Any other code, including 0 for a
                    // missing key, takes the branch below that forwards the server's code and
                    // statusMessage.
                    if (status != null && status.optInt("statusCode") == 20001) {
                        responseObject.setStatusCode(status.optInt("statusCode"));
                        // The response time is the local clock in milliseconds at the moment the
                        // reply is parsed.
                        responseObject.setResponseTime(System.currentTimeMillis());
                        JSONObject data = response.optJSONObject("Data");
                        // Without Data the reply is still reported as an error, carrying code
                        // 20001 and the server's statusMessage, through the else branch below.
                        if (data != null) {
                            OtaStatusData firmwareStatus = new OtaStatusData();
                            firmwareStatus.setStatus(data.optInt("status"));
                            firmwareStatus.setMessage(data.optString("message"));


                            // The list is created before the loop, so an empty otaInfo array
                            // yields an empty list, while a missing one leaves otaInfoList null.
                            JSONArray otaInfo = data.optJSONArray("otaInfo");
                            if (otaInfo != null) {
                                ArrayList<OtaInfo> otaInfoList = new ArrayList<>(1);
                                for (int i = 0; i < otaInfo.length(); i++) {
                                    JSONObject otaInfoObj = otaInfo.optJSONObject(i);
                                    OtaInfo otaInfoItem = new OtaInfo();
                                    // otaInfo entries set otaId, so processId stays 0.
                                    otaInfoItem.setMessage(otaInfoObj.optString("message"));
                                    otaInfoItem.setStatus(otaInfoObj.optInt("status"));
                                    otaInfoItem.setOtaId(otaInfoObj.optInt("otaId"));
                                    otaInfoList.add(otaInfoItem);
                                }

                                firmwareStatus.setOtaInfoList(otaInfoList);
                            }

                            // processInfo entries are parsed the same way but set processId
                            // instead of otaId.
                            JSONArray processInfo = data.optJSONArray("processInfo");
                            if (processInfo != null) {
                                ArrayList<OtaInfo> processInfoList = new ArrayList<>(1);
                                for (int i = 0; i < processInfo.length(); i++) {
                                    JSONObject otaInfoObj = processInfo.optJSONObject(i);
                                    OtaInfo otaInfoItem = new OtaInfo();
                                    otaInfoItem.setMessage(otaInfoObj.optString("message"));
                                    otaInfoItem.setStatus(otaInfoObj.optInt("status"));
                                    otaInfoItem.setProcessId(otaInfoObj.optInt("processId"));
                                    processInfoList.add(otaInfoItem);
                                }
                                firmwareStatus.setProcessInfoList(processInfoList);
                            }

                            responseObject.setOtaStatus(firmwareStatus);
                            if (callback != null) {
                                // onResponse is reached only on a 20001 reply that carries Data.
                                callback.onResponse(request, responseObject);
                            }


                        } else {
                            if (callback != null) {
                                // statusCode is 20001 here, so the error carries the success code
                                // together with whatever statusMessage the server sent.
                                int mResponseCode = response.optJSONObject("Status").optInt("statusCode");
                                String mResponseMsg = response.optJSONObject("Status").optString("statusMessage");
                                callback.onError(request, new CloudError().setErrorCode(mResponseCode).setErrorMessage(mResponseMsg));
                            }
                        }
                    } else if (status != null) {
                        // Status is present but the code is not 20001: the server's code and
                        // message go to onError, and the message is also logged.
                        if (callback != null) {
                            int mResponseCode = response.optJSONObject("Status").optInt("statusCode");
                            String mResponseMsg = response.optJSONObject("Status").optString("statusMessage");
                            callback.onError(request, new CloudError().setErrorCode(mResponseCode).setErrorMessage(mResponseMsg));

                        }
                        Logger.e(tag, response.optJSONObject("Status").optString("statusMessage"));

                    } else {
                        // A Response that has no Status object is reported as code 101.
                        if (callback != null) {
                            callback.onError(request, new CloudError().setErrorCode(101).setErrorMessage("Server response empty"));
                        }

                    }
                } else {
                    // A reply without a Response object is reported as code 105.
                    if (callback != null) {
                        callback.onError(request, new CloudError().setErrorCode(105).setErrorMessage("Invalid Response"));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Failures reported by the HTTP layer pass its own code and message straight
                // through.
                if (callback != null) {
                    callback.onError(request, new CloudError(errorCode, errorMsg));
                }
            }
        };

        JSONObject json = new JSONObject();
        HttpRequest requestObj = new HttpRequest();

        // Header parameters come from BaseParser for this request; the body is the empty object,
        // so the query string carries every parameter.
        requestObj.setParams(buildHeaderParams(request));
        requestObj.setBody(json.toString());

        // With processId 12 and stopType 2 the path is "firmware-ota/1?processId=12&stopType=2".
        String apiUrl = "firmware-ota/1?processId=" + request.getProcessId() + "&stopType=" + request.getStopType();

        // A URL set on the request replaces the built path
        if (!TextUtils.isEmpty(request.getUrl()))
            apiUrl = request.getUrl();

        // The listener ties the HTTP reply to the parsing above, which is how results reach the
        // callback.
        requestObj.setListener(responseListener);
        requestObj.setUrl(baseUrl + apiUrl);
        // An unset method code defaults to 1 (POST) here, while fetchOtaProgress defaults to 0.
        requestObj.setMethod(request.getRetryAttempts() != CloudConstants.NOT_SET_INT ? request.getRetryAttempts() : 1);
        // The returned ApiResult comes from executeRequest; parsed data reaches the caller only
        // through the callback.
        return executeRequest(request, requestObj);
    }


    /**
     * Uses the same argument checks and reply envelope as checkFirmwareOta, but builds the query
     * from every OtaProgressRequest filter and parses the counts and the per-process progress tree
     * into an OtaProgressResponse. No body is set, unlike in checkFirmwareOta.
     */
    @Override
    public ApiResult fetchOtaProgress(final OtaProgressRequest request, final ResponseCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException(tag + ": WiSeCloudResponseCallback is Null");
        } else if (request == null) {
            throw new NullPointerException(tag + ": WiSeCloudOtaProgressStatusRequest");
        }
        // A nonzero validation code returns an error result before any request is built.
        int validSubOrgId = request.validateSubOrganizationId();
        if (validSubOrgId != 0) {
            return buildErrorResult(validSubOrgId, "Invalid Request Parameters");
        }
        // This listener maps errors exactly as the checkFirmwareOta listener does: a non-20001
        // status, a missing Data, a missing Status (101) and a missing Response (105).
        HttpResponseListener responseListener = new HttpResponseListener() {
            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onObjectResponse(JSONObject mResponse) {
                Logger.debug(tag, "checkAnyMeshOtaHappening>>>> " + mResponse.toString());
                OtaProgressResponse responseObject = new OtaProgressResponse(mResponse);

                if (mResponse.optJSONObject("Response") != null) {
                    JSONObject response = mResponse.optJSONObject("Response");
                    JSONObject status = response.optJSONObject("Status");
                    // As in checkFirmwareOta, 20001 is the only success code.
                    if (status != null && status.optInt("statusCode") == 20001) {
                        responseObject.setStatusCode(status.optInt("statusCode"));
                        // The response time is the local parse time in milliseconds.
                        responseObject.setResponseTime(System.currentTimeMillis());
                        JSONObject data = response.optJSONObject("Data");
                        if (data != null) {

                            // OtaCounts is set whenever Data exists, even with no counts object;
                            // in that case only activeCount can be nonzero.
                            OtaCounts otaCounts = new OtaCounts();
                            otaCounts.setActiveCount(data.optInt("active"));
                            JSONObject counts = data.optJSONObject("counts");
                            if(counts != null) {
                                JSONObject device = counts.optJSONObject("device");
                                if (device != null) {
                                    otaCounts.setDeviceCount(device.optInt("copernicus"));
                                    otaCounts.setBridgeCount(device.optInt("copernicus"));
                                    otaCounts.setGatewayCount(device.optInt("copernicus"));
                                    otaCounts.setSensorCount(device.optInt("copernicus"));
                                }
                            }

                            responseObject.setOtaCounts(otaCounts);


                            // Both a positive otaProgressDataCount and a present array are
                            // required; otherwise otaProgressList stays null, even if the array
                            // has elements.
                            JSONArray otaProgressData = data.optJSONArray("otaProgressData");
                            int progressDataCount = data.optInt("otaProgressDataCount");
                            if (progressDataCount > 0 && otaProgressData != null) {
                                ArrayList<OtaProcessProgress> otaProcessProgressList = new ArrayList<>(1);

                                // The number of entries read comes from otaProgressDataCount,
                                // capped at the array length.
                                for (int index = 0; index < progressDataCount && index < otaProgressData.length(); index++) {
                                    JSONObject otaProgressDataObject = otaProgressData.optJSONObject(index);

                                    OtaProcessProgress otaProcessProgress = new OtaProcessProgress();
                                    // Every field is read with an opt getter, so missing ids and
                                    // deviceType become 0, missing names, versions and timestamp
                                    // become "", and a missing percentage becomes NaN.
                                    otaProcessProgress.setProcessId(otaProgressDataObject.optLong("processId"));
                                    otaProcessProgress.setRegionId(otaProgressDataObject.optLong("regionId"));
                                    otaProcessProgress.setOfficeId(otaProgressDataObject.optLong("officeId"));
                                    otaProcessProgress.setFloorId(otaProgressDataObject.optLong("floorId"));
                                    otaProcessProgress.setZoneId(otaProgressDataObject.optLong("zoneId"));
                                    otaProcessProgress.setRegionName(otaProgressDataObject.optString("regionName"));
                                    otaProcessProgress.setOfficeName(otaProgressDataObject.optString("officeName"));
                                    otaProcessProgress.setFloorName(otaProgressDataObject.optString("floorName"));
                                    otaProcessProgress.setZoneName(otaProgressDataObject.optString("zoneName"));
                                    otaProcessProgress.setDeviceType(otaProgressDataObject.optInt("deviceType"));
                                    otaProcessProgress.setHwVersion(otaProgressDataObject.optString("hwVersion"));
                                    otaProcessProgress.setSwVersion(otaProgressDataObject.optString("swVersion"));
                                    otaProcessProgress.setTimestamp(otaProgressDataObject.optString("timestamp"));
                                    otaProcessProgress.setPercentage(otaProgressDataObject.optDouble("percentage"));


                                    // A missing or empty otaData array leaves otaDataList null on
                                    // this entry.
                                    JSONArray otaDataArray = otaProgressDataObject.optJSONArray("otaData");
                                    if (otaDataArray != null) {
                                        int otaDataArrayLength = otaDataArray.length();
                                        if (otaDataArrayLength > 0) {
                                            ArrayList<OtaDataItem> otaDataList = new ArrayList<>(1);
                                            for (int index1 = 0; index1 < otaDataArrayLength; index1++) {
                                                JSONObject otaObject = otaDataArray.optJSONObject(index1);
                                                OtaDataItem otaDataItem = new OtaDataItem();
                                                otaDataItem.setOtaId(otaObject.optInt("otaId"));

                                                // Each otaData element contributes its otaId and two
                                                // lists parsed by the helpers, and either list can
                                                // be null.
                                                JSONArray deviceProgressArray = otaObject.optJSONArray("deviceProgress");
                                                otaDataItem.setDeviceProgress(parseDeviceStatuses(deviceProgressArray));

                                                JSONArray bridgeProgressArray = otaObject.optJSONArray("bridgeProgress");
                                                otaDataItem.setBridgeProgress(parseBridgeStatuses(bridgeProgressArray));


                                                otaDataList.add(otaDataItem);
                                            }

                                            otaProcessProgress.setOtaDataList(otaDataList);
                                        }
                                    }

                                    // Entries are kept in the order of the JSON array.
                                    otaProcessProgressList.add(otaProcessProgress);
                                }

                                responseObject.setOtaProgressList(otaProcessProgressList);
                            }

                            // The callback gets the response even when no progress list was built,
                            // so a success with zero progress entries arrives through onResponse
                            // with a null list.
                            if (callback != null) {
                                callback.onResponse(request, responseObject);
                            }

                        } else {
                            if (callback != null) {
                                // A 20001 reply with no Data is reported as an error with code
                                // 20001.
                                int mResponseCode = response.optJSONObject("Status").optInt("statusCode");
                                String mResponseMsg = response.optJSONObject("Status").optString("statusMessage");
                                callback.onError(request, new CloudError().setErrorCode(mResponseCode).setErrorMessage(mResponseMsg));
                            }
                        }
                    } else if (status != null) {
                        // On a non-success status the server's code and message go to onError and
                        // are also logged.
                        if (callback != null) {
                            int mResponseCode = response.optJSONObject("Status").optInt("statusCode");
                            String mResponseMsg = response.optJSONObject("Status").optString("statusMessage");
                            callback.onError(request, new CloudError().setErrorCode(mResponseCode).setErrorMessage(mResponseMsg));

                        }
                        Logger.e(tag, response.optJSONObject("Status").optString("statusMessage"));

                    } else {
                        if (callback != null) {
                            // A missing Status is reported as error 101.
                            callback.onError(request, new CloudError().setErrorCode(101).setErrorMessage("Server response empty"));
                        }

                    }
                } else {
                    if (callback != null) {
                        // A missing Response envelope is reported as error 105.
                        callback.onError(request, new CloudError().setErrorCode(105).setErrorMessage("Invalid Response"));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    // Failures from the HTTP layer forward their own code and message.
                    callback.onError(request, new CloudError(errorCode, errorMsg));
                }
            }
        };

        HttpRequest requestObj = new HttpRequest();
        requestObj.setParams(buildHeaderParams(request));

        // start and limit are always sent, even when start still holds
        // CloudConstants.NOT_SET_STRING. With start "0.000000", limit 100, processId 7, the other
        // ids 0, history negative and detailed 1, the path is
        // "ota-progress/1?start=0.000000&limit=100&processId=7&deviceType=0&regionId=0&officeId=0&floorId=0&zoneId=0&detailed=1".
        String apiUrl = "ota-progress/1?start=" + request.getStart() + "&limit=" + request.getLimit();
        apiUrl += "&processId=" + request.getProcessId();
        apiUrl += "&deviceType=" + request.getDeviceType();
        apiUrl += "&regionId=" + request.getRegionId();
        apiUrl += "&officeId=" + request.getOfficeId();
        apiUrl += "&floorId=" + request.getFloorId();
        apiUrl += "&zoneId=" + request.getZoneId();

        // Negative history or detailed values are left out of the query, while 0 and above are
        // sent.
        if(request.getHistory() >=0) {
            apiUrl += "&history=" + request.getHistory();
        }
        if (request.getDetailed() >= 0)
            apiUrl += "&detailed=" + request.getDetailed();

        // A URL set on the request replaces the built path
        if (!TextUtils.isEmpty(request.getUrl()))
            apiUrl = request.getUrl();

        requestObj.setListener(responseListener);
        // No body is set on this request.
        requestObj.setUrl(baseUrl + apiUrl);
        // An unset method code defaults to 0 (GET) here.
        requestObj.setMethod(request.getRetryAttempts() != CloudConstants.NOT_SET_INT ? request.getRetryAttempts() : 0);
        // The returned ApiResult comes from executeRequest, and parsed data reaches the caller
        // only through the callback.
        return executeRequest(request, requestObj);
    }

}
