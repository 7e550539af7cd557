/*
 * Sends the user-account cloud calls (login, logout, sign-up, password and OTP flows, user create,
 * list, update and delete, privileges, NFC links and workspace links) and turns each reply into a
 * typed response for a ResponseCallback. Each visit overload checks its inputs and usually the
 * connection state. It then builds a JSON body and a parameter map, picks a path (a default or the
 * request's own URL) and a method number (a fallback when the request type equals DEFAULT_VALUE),
 * attaches an anonymous HttpResponseListener and hands everything to executeRequest. The ApiResult
 * returned at once reports only a local refusal or what executeRequest gives back; the server's
 * answer arrives later in the listener, which reads a "Response" object holding "Status" and
 * "Data" and calls onResponse for status 20001 or onError otherwise. The only instance state is
 * the base URL captured at construction, and five process methods hold the parsing used by the
 * login, logout, sign-up and password listeners.
 */
package com.jaldevex.cloud.user;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.NetworkRequestHelper;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.floor.Floor;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.model.UserOrganization;
import com.jaldevex.cloud.model.UserWorkspaceLink;
import com.jaldevex.cloud.model.WiSeCloudUser;
import com.jaldevex.cloud.office.Office;
import com.jaldevex.cloud.region.Region;
import com.jaldevex.cloud.password.ChangePasswordRequest;
import com.jaldevex.cloud.password.ChangePasswordResponse;
import com.jaldevex.cloud.user.create.CreateUsersRequest;
import com.jaldevex.cloud.user.create.CreateUserResponse;
import com.jaldevex.cloud.user.delete.DeleteUserRequest;
import com.jaldevex.cloud.user.delete.DeleteUserResponse;
import com.jaldevex.cloud.user.exists.CheckUserExistsRequest;
import com.jaldevex.cloud.user.exists.CheckUserExistsResponse;
import com.jaldevex.cloud.user.forgotpassword.ForgotPasswordRequest;
import com.jaldevex.cloud.user.forgotpassword.ForgotPasswordResponse;
import com.jaldevex.cloud.user.list.GetUserListRequest;
import com.jaldevex.cloud.user.list.GetUserListResponse;
import com.jaldevex.cloud.user.login.LoginRequest;
import com.jaldevex.cloud.user.login.LoginResponse;
import com.jaldevex.cloud.user.logout.LogoutRequest;
import com.jaldevex.cloud.user.logout.LogoutResponse;
import com.jaldevex.cloud.api.nfc.NfcDetail;
import com.jaldevex.cloud.api.nfc.NfcSyncState;
import com.jaldevex.cloud.user.nfc.NfcDetailsResponse;
import com.jaldevex.cloud.api.nfc.NfcStatusRecord;
import com.jaldevex.cloud.api.nfc.NfcTransaction;
import com.jaldevex.cloud.user.otp.send.OtpResponse;
import com.jaldevex.cloud.api.otp.generate.GenerateOtpRequest;
import com.jaldevex.cloud.api.otp.verify.VerifyOtpRequest;
import com.jaldevex.cloud.api.credential.PasswordRequest;
import com.jaldevex.cloud.user.passwordauth.PasswordAuthResponse;
import com.jaldevex.cloud.user.privilege.Privilege;
import com.jaldevex.cloud.api.transaction.TransactionRecord;
import com.jaldevex.cloud.user.privilege.list.GetPrivilegesRequest;
import com.jaldevex.cloud.user.privilege.list.GetPrivilegesResponse;
import com.jaldevex.cloud.user.privilege.settings.GetPrivilegeSettingsRequest;
import com.jaldevex.cloud.user.privilege.settings.GetPrivilegeSettingsResponse;
import com.jaldevex.cloud.api.transaction.list.TransactionListRequest;
import com.jaldevex.cloud.api.transaction.list.TransactionListResponse;
import com.jaldevex.cloud.user.resetpassword.ResetPasswordRequest;
import com.jaldevex.cloud.user.resetpassword.ResetPasswordResponse;
import com.jaldevex.cloud.user.signup.SignUpRequest;
import com.jaldevex.cloud.user.signup.SignUpResponse;
import com.jaldevex.cloud.user.update.UpdateUsersRequest;
import com.jaldevex.cloud.user.update.UpdateUserResponse;
import com.jaldevex.cloud.user.verifyemail.VerifyEmailRequest;
import com.jaldevex.cloud.user.verifyemail.VerifyEmailResponse;
import com.jaldevex.cloud.contacts.TimestampRequest;
import com.jaldevex.cloud.user.workspacelink.CancelWorkspaceLinkResponse;
import com.jaldevex.cloud.contacts.ContactListRequest;
import com.jaldevex.cloud.contacts.ContactListResponse;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.log.Logger;
import com.jaldevex.cloud.workspace.Workspace;
import com.jaldevex.cloud.zone_loc.WiSeCloudZoneLocation;
import com.evrabex.network.http.HttpRequest;
import com.evrabex.network.http.HttpResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestVisitor, so each request type gets its own visit or visitItem overload here.
 * Helpers such as getStatus, getData, parseApiStatus, parseResponse, buildParams and
 * executeRequest are called unqualified and are not defined in this class, so they come from the
 * supertypes. Local error codes used below are 406 for no connection, -100 for a body that failed
 * to serialize, 101 or 106 for an empty server reply, 105 for a reply that does not have the
 * expected shape, and 108, 113, 208, 209, 211 and 212 for sign-up and login checks.
 */
public class UserManager extends BaseParser implements RequestVisitor {

    /**
     * Log tag for every Logger call in this class. The exception messages spell the same text out
     * literally, so changing this value does not change them.
     */
    private final static String TAG = "WiSeUserManger";
    private CloudClient sessionManager;
    /**
     * Read once in the constructor, so an instance keeps the server URL it was created with. Each
     * request URL is this value followed directly by a relative path, with no separator added
     * between them, for example baseUrl + "login".
     */
    private String baseUrl;
    /**
     * Compared with the status code that the parseApiStatus-based listeners read back. The
     * listeners that read Status themselves compare against a literal 20001 instead, so editing
     * this field changes only the first group.
     */
    private final int successCode = 20001;

    /**
     * Takes the server URL from WiSeCloudManager.getInstance() at construction time; a URL change
     * made later is not seen by an instance that already exists.
     */
    public UserManager() {
        baseUrl = WiSeCloudManager.getInstance().getServerUrl();
    }

    /**
     * Sends the request's contact list to "user-ws-link" and, on status 20001, returns one
     * UserWorkspaceLink per element of the reply's Data array. Refusals before sending come back
     * as the returned ApiResult: the request's validation code, 406 when not connected (also sent
     * to onError), or -100 when the body cannot be serialized.
     */
    @Override
    public ApiResult visit(ContactListRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        // The callback check runs first, so a call with both arguments null throws
        // IllegalArgumentException rather than NullPointerException.
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudUserNfcLinkRequest");
        final ContactListRequest request = cloudRequest;
        // A non-zero validation code is returned at once, without calling the callback and before
        // the connection state is read.
        int statusCode = cloudRequest.validate();
        ApiResult result = new ApiResult();
        if (statusCode != 0) {
            result.setCode(statusCode);
            return result;
        }

        // The connection state is read through WiSeCloudManager.createLocalStorage() on every
        // visit, so the check reflects the state at the moment of the call.
        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        // Any state other than NETWORK_CONNECTED stops the call. This branch, unlike the
        // NETWORK_NONE checks elsewhere here, also reports 406 through onError before returning
        // it.
        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {
            result.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return result;
        }

        // Runs later, when the HTTP layer delivers the reply. It works only with the captured
        // request and callback and does not read or change this instance's fields.
        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                ContactListResponse callBackResponse = new ContactListResponse(response);
                // A reply without a "Response" object is reported as 106 with the text "Server
                // response empty"; the parseApiStatus-based listeners below use 101 for a null
                // reply instead.
                if (response.optJSONObject("Response") != null) {
                    JSONObject jResponse = response.optJSONObject("Response");
                    JSONObject jStatus = jResponse.optJSONObject("Status");
                    // Only status 20001 counts as success. Any other code, even one the server
                    // explains in statusMessage, is reported as the generic 105 "Invalid
                    // Response", so the server's own code does not reach the caller.
                    if (jStatus != null && jStatus.optInt("statusCode") == 20001) {
                        callBackResponse.setStatusCode(jStatus.optInt("statusCode"));
                        callBackResponse.setStatusMessage(jStatus.optString("statusMessage"));
                        callBackResponse.setResponseTime(System.currentTimeMillis());

                        JSONArray dataArray = jResponse.optJSONArray("Data");
                        // A missing or empty Data array still ends in onResponse, with setContacts
                        // never called.
                        if (dataArray != null && dataArray.length() > 0) {
                            List<UserWorkspaceLink> uwlList = new ArrayList<>();
                            // Each Data element becomes one UserWorkspaceLink, in server order; a
                            // key missing from an element leaves that field at 0 for the numeric
                            // reads or the empty string for the message.
                            for (int j = 0; j < dataArray.length(); j++) {
                                JSONObject uwlObj = dataArray.optJSONObject(j);
                                UserWorkspaceLink uwl = new UserWorkspaceLink();
                                uwl.setUserId(uwlObj.optLong("userId"));
                                uwl.setWsId(uwlObj.optLong("wsId"));
                                uwl.setZoneId(uwlObj.optLong("zoneId"));
                                uwl.setAction(uwlObj.optInt("action"));
                                uwl.setStatus(uwlObj.optInt("status"));
                                uwl.setMessage(uwlObj.optString("message"));
                                uwlList.add(uwl);
                            }
                            callBackResponse.setContacts(uwlList);
                        }
                        callback.onResponse(request, callBackResponse);
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }

            // A reply whose top level is a JSON array is not handled here, so neither callback
            // method fires for it.
            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };


        // Stays null only if serialization throws, and in that case the method returns before the
        // value is used.
        String jsonUserWorkspaceLinkRequest = null;
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<UserWorkspaceLink>>() {
            }.getType();
            // The contacts list is serialized as the body. Any exception is reported through
            // onError with code -100 and also returned, and no HTTP request is sent.
            jsonUserWorkspaceLinkRequest = gson.toJson(request.getContacts(), listType);
        } catch (Exception e) {

            CloudError error = new CloudError(-100, e.getLocalizedMessage());
            if (callback != null)
                callback.onError(request, error);
            return error.toApiResult();
        }

        // HashMap.put replaces any subOrganizationId entry that buildParams may already have
        // added, so the map holds "0" for that key whatever the request contains.
        HashMap<String, String> params = buildParams(request);
        params.put("subOrganizationId", "0");

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        // applyRequestSettings returns the request object used from here on. It runs before the
        // body, listener, URL and method are set, so those later setters take precedence over
        // anything it set for the same items.
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);

        urlRequest.setBody(jsonUserWorkspaceLinkRequest);
        urlRequest.setListener(cloudListener);
        // The endpoint is fixed; unlike most calls in this class, no getUrl() override is
        // consulted.
        urlRequest.setUrl(baseUrl + "user-ws-link");
        // Method 1 is used when the request type equals DEFAULT_VALUE; any other type passes
        // through unchanged. For example, a type of 2 gives method 2, and an unset type gives 1.
        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE)
                ? request.getRequestType() : 1;

        urlRequest.setMethod(requestMethod);
        // On this path the result object built above is discarded, and the caller gets
        // executeRequest's ApiResult instead.
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Sends a one-element array to "cancel-user-ws-link" and, on status 20001, fills a
     * CancelWorkspaceLinkResponse from the first Data element. A connection state other than
     * NETWORK_CONNECTED is reported as 406 both through onError and through the returned result.
     */
    @Override
    public ApiResult visit(TimestampRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudUserNfcLinkRequest");
        final TimestampRequest request = cloudRequest;
        int statusCode = cloudRequest.validate();
        ApiResult result = new ApiResult();
        if (statusCode != 0)
            result.setCode(statusCode);

        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {
            result.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return result;
        }

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                CancelWorkspaceLinkResponse callBackResponse = new CancelWorkspaceLinkResponse(response);
                if (response.optJSONObject("Response") != null) {
                    JSONObject jResponse = response.optJSONObject("Response");
                    JSONObject jStatus = jResponse.optJSONObject("Status");
                    if (jStatus != null && jStatus.optInt("statusCode") == 20001) {
                        callBackResponse.setStatusCode(jStatus.optInt("statusCode"));
                        callBackResponse.setStatusMessage(jStatus.optString("statusMessage"));
                        callBackResponse.setResponseTime(System.currentTimeMillis());

                        // Only index 0 of the Data array is read; further elements are ignored. A
                        // missing or empty array is reported as 105 rather than as an empty
                        // success.
                        JSONArray dataArray = jResponse.optJSONArray("Data");
                        if (dataArray != null && dataArray.length() > 0) {
                            JSONObject jData = dataArray.optJSONObject(0);
                            callBackResponse.setUserId(jData.optLong("userId"));
                            callBackResponse.setStatus(jData.optInt("status"));
                            // The element's "message" value is stored as the response label.
                            callBackResponse.setLabel(jData.optString("message"));
                            callback.onResponse(request, callBackResponse);
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };

        // The body is a one-element JSON array whose object stores getTimestamp() under the key
        // "userId".
        JSONArray cancelArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", request.getTimestamp());

            cancelArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same parameter map as the contacts call, with subOrganizationId set to "0" over anything
        // buildParams added.
        HashMap<String, String> params = buildParams(request);
        params.put("subOrganizationId", "0");

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);
        urlRequest.setBody(cancelArray.toString());
        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + "cancel-user-ws-link");
        // Method 1 is the fallback when the request type equals DEFAULT_VALUE.
        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE)
                ? request.getRequestType() : 1;

        urlRequest.setMethod(requestMethod);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Posts the forgot-password form and leaves reply parsing to processForgotPasswordResponse.
     * There is no null check on the arguments and no connection gate. A null callback is tolerated
     * because each callback use in the listener and in processForgotPasswordResponse is guarded.
     * The validation code comes from getStatusCode() rather than validate().
     */
    @Override
    public ApiResult visit(ForgotPasswordRequest cloudRequest, ResponseCallback callback) {
        int statusCode = cloudRequest.getStatusCode();
        ApiResult result = new ApiResult();
        // The code is stored even when it is 0, but this result is returned only for a non-zero
        // code; otherwise the caller receives executeRequest's result.
        result.setCode(statusCode);
        if (statusCode != 0)
            return result;

        final ForgotPasswordRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                processForgotPasswordResponse(request, response, callback);
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures are forwarded with the HTTP layer's code and message.
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", request.getName());
            jsonObject.put("userPhone", request.getPhone());
            jsonObject.put("userEmail", request.getEmail());
            jsonObject.put("appId", request.getType());
            // userType is sent as a string, so a user type of 3 goes out as "3".
            jsonObject.put("userType", "" + request.getUserType());
            // The boolean becomes 1 or 0 under "isOtpReq", so a request that needs an OTP sends
            // "isOtpReq":1.
            int otpRequired = request.isOtpRequired() ? 1 : 0;
            jsonObject.put("isOtpReq", otpRequired);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setBody(jsonObject.toString());
        // The parameter map holds only customerId and appId, both turned into strings; buildParams
        // is not used, so none of its entries are added here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", "" + request.getCustomerId());
        params.put("appId", "" + request.getType());
        urlRequest.setParams(params);
        // "forgot" is the default path. A non-empty getUrl() replaces it entirely, and
        // TextUtils.isEmpty treats both null and "" as empty, so either keeps the default.
        String path = "forgot";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // Method 1 unless a request type other than DEFAULT_VALUE was set.
        int methodType = request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : 1;
        urlRequest.setMethod(methodType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Sends the old and new passwords with validate() as the only local check, then leaves reply
     * parsing to processChangePasswordResponse. There is no connection gate and no null check on
     * the callback; the listener and the parser guard each callback use.
     */
    @Override
    public ApiResult visit(ChangePasswordRequest cloudRequest, ResponseCallback callback) {
        int statusCode = cloudRequest.validate();
        ApiResult result = new ApiResult();
        result.setCode(statusCode);
        if (statusCode != 0)
            return result;

        final ChangePasswordRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {
                processChangePasswordResponse(request, response, callback);
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };

        JSONObject jsonObject = new JSONObject();

        try {
            // The body repeats phoneId and appId, which are also added to the parameter map below.
            jsonObject.put("oldPassword", request.getOldPassword());
            jsonObject.put("newPassword", request.getNewPassword());
            jsonObject.put("phoneId", request.getPhoneId());
            jsonObject.put("appId", request.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The raw HashMap lets getToken() go in as it is, while phoneId, organizationId and appId
        // are turned into strings with "" +. For example, an organization id of 12 is stored as
        // "12".
        HashMap params = new HashMap<>();
        params.put("token", request.getToken());
        params.put("phoneId", "" + request.getPhoneId());
        params.put("organizationId", "" + request.getOrganizationId());
        params.put("appId", "" + request.getType());
        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest.setBody(jsonObject.toString());

        // "change-password/1" is the default path; a non-empty getUrl() replaces it.
        String path = "change-password/1";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // The method falls back to 2 when no request type was set, the same default the other
        // update calls use. ChangePasswordRequest reports an unset type as 999, not DEFAULT_VALUE.
        int methodType = request.getRequestType() != CloudConstants.DEFAULT_VALUE && request.getRequestType() != 999 ? request.getRequestType() : 2;
        urlRequest.setMethod(methodType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Creates one or more users in a single call to "user". The body is a JSON array with one
     * object per user. On status 20001 the reply's userDetails come back as WiSeCloudUser objects
     * with their permissions and associations.
     */
    @Override
    public ApiResult visit(CreateUsersRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudCreateRuleRequest is null");

        final CreateUsersRequest request = cloudRequest;
        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        // The result is preset to 406 with a message before the check. Only NETWORK_NONE returns
        // it, and without calling onError; any other connection value goes on to send, and the
        // preset result is then discarded.
        result.setCode(406);
        result.setMessage("The application was unable to connect to network.Please establish a network connection.");

        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                // A null reply is reported as 101 "Server response empty".
                if (response != null) {
                    CreateUserResponse dResponse = new CreateUserResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    // getStatus has to find a status in the Response object; if it does not, the
                    // reply is reported as 105.
                    if (getStatus(jResponse) != null) {
                        // parseApiStatus's return value replaces dResponse and is cast back, so it
                        // must hand back a CreateUserResponse or the cast throws
                        // ClassCastException.
                        dResponse = (CreateUserResponse) parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        // A status other than successCode is forwarded with the server's own code
                        // and message.
                        if (dResponse.getStatusCode() == successCode) {
                            // A 20001 reply without a Data object, or with Data but no userDetails
                            // array, is reported as 105 and no users are delivered.
                            JSONObject jData = getData(jResponse);
                            if (jData != null) {
                                ArrayList<WiSeCloudUser> list = new ArrayList<>();
                                JSONArray usersArray = jData.optJSONArray("userDetails");
                                if (usersArray != null) {
                                    for (int i = 0; i < usersArray.length(); i++) {
                                        JSONObject jUser = usersArray.optJSONObject(i);
                                        JSONArray array = jUser.optJSONArray("organizationDetails");
                                        WiSeCloudUser user = new WiSeCloudUser();
                                        // parseResponse fills the user first, and the explicit
                                        // setters that follow overwrite the fields they name.
                                        // userId falls back to 0 when the key is absent.
                                        user = (WiSeCloudUser) parseResponse(jUser, user);
                                        user.setUserId(jUser.optInt("userId", 0));
                                        user.setUserName(jUser.optString("userName"));
                                        user.setEmail(jUser.optString("userEmail"));
                                        user.setDesignation(jUser.optString("designation"));
                                        user.setPassword(jUser.optString("userPassword"));
                                        user.setDisplayName(jUser.optString("userDisplayName"));
                                        user.setUserType(jUser.optInt("userType"));
                                        user.setUserStatus(jUser.optInt("userStatus"));
                                        user.setStatus(jUser.optInt("status"));
                                        user.setMessage(jUser.optString("message"));
                                        user.setTempId(jUser.optLong("tempId"));
                                        user.setFirstName(jUser.optString("fName"));
                                        user.setLastName(jUser.optString("lName"));
                                        user.setDesignation(jUser.optString("designation"));
                                        user.setOverridePermission(jUser.optInt("overridePermission"));
                                        user.setNfcAssigned(jUser.optInt("nfcAssigned"));
                                        user.setWsAssigned(jUser.optInt("wsAssigned"));
                                        user.setIconId(jUser.optInt("iconId"));
                                        user.setTimestamp(jUser.optString("timestamp"));
                                        // Permissions are set only when organizationDetails is
                                        // present, so a user without that key keeps whatever
                                        // permissions the new object or parseResponse gave it.
                                        if (array != null) {
                                            ArrayList<WiSeCloudUser.UserPermission> permissionList = new ArrayList<>();
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject jPermission = array.optJSONObject(j);
                                                WiSeCloudUser.UserPermission p = new WiSeCloudUser.UserPermission();
                                                p = (WiSeCloudUser.UserPermission) parseResponse(jPermission, p);
                                                p.setOrganizationId(jPermission.optLong("organizationId"));
                                                p.setPermissionId(jPermission.optInt("permissionId"));
                                                p.setAction(jPermission.optInt("action"));
                                                permissionList.add(p);
                                            }
                                            user.setPermissions(permissionList);
                                        }
                                        // Each assocDetails entry becomes a UserAssociation whose
                                        // region, office, floor, zone and workspace are new
                                        // objects carrying only their id; an id missing from the
                                        // entry becomes 0.
                                        JSONArray assocArray = jUser.optJSONArray("assocDetails");
                                        if (assocArray != null) {
                                            ArrayList<WiSeCloudUser.UserAssociation> assocList = new ArrayList<WiSeCloudUser.UserAssociation>();
                                            for (int k = 0; k < assocArray.length(); k++) {
                                                JSONObject jAssoc = assocArray.optJSONObject(k);
                                                WiSeCloudUser.UserAssociation association = new WiSeCloudUser.UserAssociation();
                                                Region region = new Region();
                                                region.setRegionId(jAssoc.optLong("regionId"));

                                                Office office = new Office();
                                                office.setOfficeId(jAssoc.optLong("officeId"));

                                                Floor floor = new Floor();
                                                floor.setFloorId(jAssoc.optLong("floorId"));

                                                WiSeCloudZoneLocation zone = new WiSeCloudZoneLocation();
                                                zone.setZoneId(jAssoc.optLong("zoneId"));

                                                Workspace workspace = new Workspace();
                                                workspace.setWsId(jAssoc.optLong("wsId"));

                                                association.setParentId(jAssoc.optLong("parentId"));
                                                association.setRegion(region);
                                                association.setOffice(office);
                                                association.setFloor(floor);
                                                association.setZone(zone);
                                                association.setWorkspace(workspace);
                                                association.setAction(jAssoc.optInt("action"));
                                                assocList.add(association);
                                            }
                                            user.setAssociations(assocList);
                                        }
                                        list.add(user);
                                    }
                                    dResponse.setUsers(list);


                                } else {
                                    if (callback != null)
                                        callback.onError(request, new CloudError(105, "Invalid Response"));
                                    return;
                                }


                                // callback cannot be null here because the method throws on a null
                                // callback before the listener is built.
                                callback.onResponse(request, dResponse);
                                return;
                            }
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                            return;
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                            return;
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            // The HTTP layer's code and message are dropped: each transport failure reaches the
            // caller as 101 "Server response empty".
            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };

        // Parameters come from buildParamsForOrganization with the request's organization id, not
        // from buildParams.
        HashMap<String, String> params = buildParamsForOrganization(request, request.getOrganizationId());
        JSONArray jUsers = new JSONArray();
        try {
            // Each user yields one object, in request order. The object is added to the array
            // before its keys are filled; org.json stores the reference, so the later keys still
            // appear when the array is turned into text.
            for (WiSeCloudUser wiSeCloudUser : request.getUsers()) {
                JSONObject jRequest = new JSONObject();
                jUsers.put(jRequest);
                jRequest.put("fName", wiSeCloudUser.getFirstName());
                jRequest.put("lName", wiSeCloudUser.getLastName());
                jRequest.put("userName", wiSeCloudUser.getUserName());
                jRequest.put("userEmail", wiSeCloudUser.getEmail());
                jRequest.put("designation", wiSeCloudUser.getDesignation());
                jRequest.put("userPassword", wiSeCloudUser.getPassword());
                jRequest.put("userDisplayName", wiSeCloudUser.getDisplayName());
                jRequest.put("userType", wiSeCloudUser.getUserType());
                jRequest.put("userStatus", wiSeCloudUser.getUserStatus());
                jRequest.put("overridePermission", wiSeCloudUser.getOverridePermission());
                // appId is taken from the request type and repeated inside every user object.
                jRequest.put("appId", request.getType());
                jRequest.put("name", wiSeCloudUser.getName());
                jRequest.put("organizationName", wiSeCloudUser.getOrganizationName());
                jRequest.put("tempId", wiSeCloudUser.getTempId());
                jRequest.put("iconId", wiSeCloudUser.getIconId());

                JSONArray permissionArray = new JSONArray();
                // Each permission becomes an object under "organizationDetails", the same key the
                // reply parser reads permissions from.
                for (WiSeCloudUser.UserPermission permission : wiSeCloudUser.getPermissions()) {
                    JSONObject p = new JSONObject();
                    p.put("permissionId", permission.getPermissionId());
                    p.put("organizationId", permission.getOrganizationId());
                    p.put("action", permission.getAction());
                    permissionArray.put(p);
                }
                jRequest.put("organizationDetails", permissionArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest.setBody(jUsers.toString());


        // "user" is the default path, replaced by a non-empty getUrl(); the method falls back to 1
        // when the request type equals DEFAULT_VALUE.
        String path = "user";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int requestType = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 1;
        urlRequest.setMethod(requestType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Deletes the user named by getUserId() and, on status 20001, returns the id and name of each
     * entry in the reply's userDetails. No body is set for this call; only the parameters, path
     * and method describe it.
     */
    @Override
    public ApiResult visit(DeleteUserRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudCreateRuleRequest is null");

        final DeleteUserRequest request = cloudRequest;
        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        // Unlike the create call, the preset 406 result carries no message, and NETWORK_NONE does
        // not reach onError.
        ApiResult result = new ApiResult();
        result.setCode(406);
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    DeleteUserResponse dResponse = new DeleteUserResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (getStatus(jResponse) != null) {
                        dResponse = (DeleteUserResponse) parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        if (dResponse.getStatusCode() == successCode) {
                            JSONObject jData = getData(jResponse);
                            if (jData != null) {
                                // Only userId and userName are read explicitly for each deleted
                                // user, after parseResponse fills the rest.
                                JSONArray usersArray = jData.optJSONArray("userDetails");
                                if (usersArray != null) {
                                    ArrayList<WiSeCloudUser> list = new ArrayList<>();
                                    for (int i = 0; i < usersArray.length(); i++) {
                                        JSONObject jUser = usersArray.optJSONObject(i);
                                        WiSeCloudUser wiSeCloudUser = new WiSeCloudUser();
                                        wiSeCloudUser = (WiSeCloudUser) parseResponse(jUser, wiSeCloudUser);
                                        wiSeCloudUser.setUserId(jUser.optInt("userId", 0));
                                        wiSeCloudUser.setUserName(jUser.optString("userName"));
                                        list.add(wiSeCloudUser);
                                    }
                                    dResponse.setUsers(list);

                                    callback.onResponse(request, dResponse);
                                    return;
                                } else {
                                    // A 20001 reply whose Data lacks userDetails is reported as
                                    // 105; a reply with no Data at all also ends at 105 just
                                    // below.
                                    if (callback != null)
                                        callback.onError(request, new CloudError(105, "Invalid Response"));
                                    return;
                                }

                            }
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                            return;
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                            return;
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures are replaced with 101, as in the create call.
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };



        HashMap<String, String> params = buildParams(request);

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        // The id part of the path is whatever getUserId() turns into as a string. For example, a
        // value of 42 gives "user/42". A custom URL replaces the whole path.
        String path = "user/" + request.getUserId();
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // Method 4 is the fallback here, unlike the create and update calls, which fall back to 1
        // and 2.
        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 4;
        urlRequest.setMethod(requestMethod);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Updates users in one call to "user/1". Each non-null user is sent with its permissions and,
     * when present, its associations. On status 20001 the reply's userDetails come back as
     * WiSeCloudUser objects with permissions but no associations.
     */
    @Override
    public ApiResult visit(UpdateUsersRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudCreateRuleRequest is null");

        final UpdateUsersRequest request = cloudRequest;
        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);
        result.setMessage("The application was unable to connect to network.Please establish a network connection.");
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    UpdateUserResponse dResponse = new UpdateUserResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");

                    if (getStatus(jResponse) != null) {
                        // The parsed status is held as an ApiResponse and cast to
                        // UpdateUserResponse only when the user list is attached below.
                        ApiResponse apiResponse = parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        if (apiResponse.getStatusCode() == successCode) {
                            JSONObject jData = getData(jResponse);
                            if (jData != null) {
                                ArrayList<WiSeCloudUser> users = new ArrayList<>();
                                JSONArray usersArray = jData.optJSONArray("userDetails");
                                // The null test sits in the loop condition, so a Data object
                                // without userDetails still reaches onResponse with an empty list.
                                // For example, Data {} gives zero users rather than 105.
                                for (int i = 0; usersArray != null && i < usersArray.length(); i++) {
                                    JSONObject jUser = usersArray.optJSONObject(i);
                                    JSONArray array = jUser.optJSONArray("organizationDetails");
                                    WiSeCloudUser user = new WiSeCloudUser();
                                    user = (WiSeCloudUser) parseResponse(jUser, user);
                                    user.setUserId(jUser.optInt("userId", 0));
                                    user.setUserName(jUser.optString("userName"));
                                    user.setPassword(jUser.optString("userPassword"));
                                    user.setUserType(jUser.optInt("userType"));
                                    user.setUserStatus(jUser.optInt("userStatus"));
                                    user.setDisplayName(jUser.optString("userDisplayName"));
                                    user.setEmail(jUser.optString("userEmail"));
                                    user.setFirstName(jUser.optString("fName"));
                                    user.setLastName(jUser.optString("lName"));
                                    user.setDesignation(jUser.optString("designation"));
                                    user.setOverridePermission(jUser.optInt("overridePermission"));
                                    user.setNfcAssigned(jUser.optInt("nfcAssigned"));
                                    user.setWsAssigned(jUser.optInt("wsAssigned"));
                                    user.setIconId(jUser.optInt("iconId"));
                                    user.setTimestamp(jUser.optString("timestamp"));
                                    user.setStatus(jUser.optInt("status"));
                                    user.setMessage(jUser.optString("message"));
                                    if (array != null) {
                                        ArrayList<WiSeCloudUser.UserPermission> permissionList = new ArrayList<>();
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject jPermission = array.optJSONObject(j);
                                            WiSeCloudUser.UserPermission p = new WiSeCloudUser.UserPermission();
                                            p = (WiSeCloudUser.UserPermission) parseResponse(jPermission, p);
                                            p.setOrganizationId(jPermission.optLong("organizationId"));
                                            p.setPermissionId(jPermission.optInt("permissionId"));
                                            p.setAction(jPermission.optInt("action"));
                                            permissionList.add(p);
                                        }
                                        user.setPermissions(permissionList);
                                    }
                                    users.add(user);
                                }
                                ((UpdateUserResponse) apiResponse).setUsers(users);

                                callback.onResponse(request, apiResponse);
                                return;

                            }
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                            return;
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(apiResponse.getStatusCode(), apiResponse.getStatusMessage()));
                            return;
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };


        HashMap<String, String> params = buildParams(request);
        JSONArray jUsers = new JSONArray();
        try {
            for (WiSeCloudUser wiSeCloudUser : request.getUsers()) {
                // Null entries are skipped. Each non-null user is sent as its own object.
                if (wiSeCloudUser != null) {
                    JSONObject jRequest = new JSONObject();
                    // As in the create call, the object is added before it is filled, and the
                    // stored reference makes the later keys part of the output.
                    jUsers.put(jRequest);
                    jRequest.put("userId", wiSeCloudUser.getUserId());
                    jRequest.put("fName", wiSeCloudUser.getFirstName());
                    jRequest.put("lName", wiSeCloudUser.getLastName());
                    jRequest.put("userName", wiSeCloudUser.getUserName());
                    jRequest.put("userEmail", wiSeCloudUser.getEmail());
                    jRequest.put("designation", wiSeCloudUser.getDesignation());
                    jRequest.put("userPassword", wiSeCloudUser.getPassword());
                    jRequest.put("userDisplayName", wiSeCloudUser.getDisplayName());
                    jRequest.put("userType", wiSeCloudUser.getUserType());
                    jRequest.put("userStatus", wiSeCloudUser.getUserStatus());
                    jRequest.put("name", wiSeCloudUser.getName());
                    jRequest.put("organizationName", wiSeCloudUser.getOrganizationName());
                    jRequest.put("overridePermission", wiSeCloudUser.getOverridePermission());
                    jRequest.put("tempId", wiSeCloudUser.getTempId());
                    jRequest.put("iconId", wiSeCloudUser.getIconId());

                    JSONArray permissionArray = new JSONArray();
                    for (WiSeCloudUser.UserPermission permission : wiSeCloudUser.getPermissions()) {
                        JSONObject p = new JSONObject();
                        p.put("permissionId", permission.getPermissionId());
                        p.put("organizationId", permission.getOrganizationId());
                        p.put("action", permission.getAction());
                        permissionArray.put(p);
                    }
                    jRequest.put("organizationDetails", permissionArray);

                    // Associations are sent only when the list exists. Within each, an id is
                    // written only when its part is non-null, while action is written for every
                    // association; for example, one with only a region and a floor set gives an
                    // object with regionId, floorId and action.
                    if (wiSeCloudUser.getAssociations() != null) {
                        JSONArray assocArray = new JSONArray();

                        for (WiSeCloudUser.UserAssociation association : wiSeCloudUser.getAssociations()) {
                            JSONObject jAssoc = new JSONObject();
                            if (association.getRegion() != null)
                                jAssoc.put("regionId", association.getRegion().getRegionId());
                            if (association.getOffice() != null)
                                jAssoc.put("officeId", association.getOffice().getOfficeId());
                            if (association.getFloor() != null)
                                jAssoc.put("floorId", association.getFloor().getFloorId());
                            if (association.getZone() != null)
                                jAssoc.put("zoneId", association.getZone().getZoneId());
                            if (association.getWorkspace() != null)
                                jAssoc.put("wsId", association.getWorkspace().getWsId());
                            jAssoc.put("action", association.getAction());
                            assocArray.put(jAssoc);
                        }
                        jRequest.put("assocDetails", assocArray);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest.setBody(jUsers.toString());

        // Default path "user/1" with method 2 when the request type equals DEFAULT_VALUE;
        // visitItem for the same request type uses the same pair.
        String path = "user/1";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int methodType = request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : 2;
        urlRequest.setMethod(methodType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Asks the server to verify a user's email at "user-email-verification/1" and, on status
     * 20001, reports the Data message and status. No parameter map is set, so only the body, URL
     * and method describe the call.
     */
    @Override
    public ApiResult visit(VerifyEmailRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {

        // Validation runs before the argument checks, so an invalid request returns its error even
        // when the callback is null.
        ApiResult invalidResponse = cloudRequest.getValidationError();
        if (invalidResponse != null)
            return invalidResponse;

        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudVerifyEmailRequest is null");

        final VerifyEmailRequest request = cloudRequest;
        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);
        // NETWORK_NONE returns the preset 406 without calling onError; other connection values go
        // ahead.
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    VerifyEmailResponse dResponse = new VerifyEmailResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (getStatus(jResponse) != null) {
                        dResponse = (VerifyEmailResponse) parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        if (dResponse.getStatusCode() == successCode) {
                            JSONObject jData = getData(jResponse);
                            if (dResponse != null && jData != null) {
                                if (dResponse.getStatusCode() == successCode) {
                                    // jData comes from getData and is checked for null above.
                                    dResponse.setMessage(jData.optString("message"));
                                    dResponse.setStatus(jData.optInt("status"));
                                    if (callback != null)
                                        callback.onResponse(request, dResponse);
                                } else {
                                    if (callback != null)
                                        callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                                }
                                return;
                            }
                            // A 20001 reply without Data falls through to 105.
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                            return;
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures become 101 "Server response empty", dropping the HTTP layer's
                // code.
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };


        String path = "user-email-verification/1";

        // The body holds appId, userName, userEmail and the verification type under "type".
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("appId", request.getType());
            jRequest.put("userName", request.getUserName());
            jRequest.put("userEmail", request.getEmail());
            jRequest.put("type", request.getVerificationType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setBody(jRequest.toString());
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();
        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int requestType = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 1;
        urlRequest.setMethod(requestType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Fetches one page of users and, on status 20001, returns them with their permissions and
     * associations. The reply's userCount steers the result: 0 gives an empty list at once, and
     * any other value is stored before the userDetails array is read.
     */
    @Override
    public ApiResult visit(GetUserListRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudCreateRuleRequest is null");

        final GetUserListRequest request = cloudRequest;
        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    GetUserListResponse dResponse = new GetUserListResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (getStatus(jResponse) != null) {
                        dResponse = (GetUserListResponse) parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        // Checked first: a non-20001 status forwards the server's code and message
                        // before Data is examined.
                        if (dResponse.getStatusCode() != successCode) {
                            if (callback != null)
                                callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                            return;
                        }
                        JSONObject jData = getData(jResponse);
                        ArrayList<WiSeCloudUser> list = new ArrayList<>();
                        if (jData != null) {
                            // A userCount of 0 goes straight to onResponse with an empty list and
                            // without calling setUserCount, even if userDetails holds entries.
                            int userCount = jData.optInt("userCount");
                            if (userCount == 0) {
                                dResponse.setUsers(list);
                                callback.onResponse(request, dResponse);
                                return;
                            }
                            // userCount is stored as the server sent it and is not compared with
                            // the array, so a page of 20 entries with userCount 50 gives a count
                            // of 50 and a list of 20.
                            dResponse.setUserCount(userCount);
                            JSONArray usersArray = jData.optJSONArray("userDetails");
                            if (usersArray != null) {
                                for (int i = 0; i < usersArray.length(); i++) {
                                    JSONObject jUser = usersArray.optJSONObject(i);
                                    JSONArray array = jUser.optJSONArray("organizationDetails");
                                    WiSeCloudUser user = new WiSeCloudUser();
                                    user = (WiSeCloudUser) parseResponse(jUser, user);
                                    user.setUserId(jUser.optInt("userId", 0));
                                    user.setUserName(jUser.optString("userName"));
                                    user.setPassword(jUser.optString("userPassword"));
                                    user.setUserType(jUser.optInt("userType"));
                                    user.setDisplayName(jUser.optString("userDisplayName"));
                                    user.setEmail(jUser.optString("userEmail"));
                                    user.setUserStatus(jUser.optInt("userStatus"));
                                    user.setFirstName(jUser.optString("fName"));
                                    user.setLastName(jUser.optString("lName"));
                                    user.setDesignation(jUser.optString("designation"));
                                    user.setOverridePermission(jUser.optInt("overridePermission"));
                                    user.setNfcAssigned(jUser.optInt("nfcAssigned"));
                                    user.setWsAssigned(jUser.optInt("wsAssigned"));
                                    user.setIconId(jUser.optInt("iconId"));
                                    user.setTimestamp(jUser.optString("timestamp"));
                                    // sequenceNumber is kept as text and defaults to "0" when
                                    // absent.
                                    user.setSequenceNumber(jUser.optString("sequenceNumber", "0"));
                                    if (array != null) {
                                        ArrayList<WiSeCloudUser.UserPermission> permissionList = new ArrayList<>();
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject jPermission = array.optJSONObject(j);
                                            WiSeCloudUser.UserPermission p = new WiSeCloudUser.UserPermission();
                                            p = (WiSeCloudUser.UserPermission) parseResponse(jPermission, p);
                                            p.setOrganizationId(jPermission.optLong("organizationId"));
                                            p.setPermissionId(jPermission.optInt("permissionId"));
                                            // Permissions in this reply carry parentId, while the
                                            // create and update parsers read action instead.
                                            p.setParentId(jPermission.optLong("parentId"));
                                            permissionList.add(p);
                                        }
                                        user.setPermissions(permissionList);
                                    }
                                    // The user is added to the list before its associations are
                                    // set; the list holds the same object, so the associations
                                    // still show up in it.
                                    list.add(user);
                                    JSONArray assocArray = jUser.optJSONArray("assocDetails");
                                    if (assocArray != null) {
                                        ArrayList<WiSeCloudUser.UserAssociation> assocList = new ArrayList<WiSeCloudUser.UserAssociation>();
                                        for (int k = 0; k < assocArray.length(); k++) {
                                            JSONObject jAssoc = assocArray.optJSONObject(k);
                                            WiSeCloudUser.UserAssociation association = new WiSeCloudUser.UserAssociation();
                                            Region region = new Region();
                                            region.setRegionId(jAssoc.optLong("regionId"));

                                            Office office = new Office();
                                            office.setOfficeId(jAssoc.optLong("officeId"));

                                            Floor floor = new Floor();
                                            floor.setFloorId(jAssoc.optLong("floorId"));

                                            WiSeCloudZoneLocation zone = new WiSeCloudZoneLocation();
                                            zone.setZoneId(jAssoc.optLong("zoneId"));

                                            Workspace workspace = new Workspace();
                                            workspace.setWsId(jAssoc.optLong("wsId"));

                                            association.setParentId(jAssoc.optLong("parentId"));
                                            association.setRegion(region);
                                            association.setOffice(office);
                                            association.setFloor(floor);
                                            association.setZone(zone);
                                            association.setWorkspace(workspace);
                                            association.setAction(jAssoc.optInt("action"));
                                            // Associations in this reply also carry a timestamp,
                                            // which the create parser does not read.
                                            association.setTimestamp(jAssoc.optString("timestamp"));
                                            assocList.add(association);
                                        }
                                        user.setAssociations(assocList);
                                    }
                                }
                                dResponse.setUsers(list);
                                callback.onResponse(request, dResponse);
                                return;
                            }
                        }
                        // Reached when Data is missing, or when userCount is non-zero but
                        // userDetails is absent; both are reported as 105.
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures become 101, as in the other user calls.
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };

        // limit goes in as a string and start as getStart() returns it; the same two values also
        // appear in the default path's query string.
        HashMap params = buildParams(request);
        params.put("limit", "" + request.getLimit());
        params.put("start", request.getStart());

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);

        // The query is built by concatenation, with the user name encoded. For example, orgId 5, userName "ann", status
        // 1, start "0" and limit 20 give "user/1?orgId=5&user=ann&status=1&start=0&limit=20".
        String defaultPath = "user/1?orgId=" + request.getOrgId() + "&user=" + Uri.encode(request.getUserName()) + "&status=" + request.getStatus()
                + "&start=" + request.getStart() + "&limit=" + request.getLimit();
        // A non-empty getUrl() replaces the whole default path, so the query string built above is
        // dropped with it.
        String path = (TextUtils.isEmpty(request.getUrl())) ? defaultPath : request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // Method 0 is the fallback for this read.
        int requestType = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 0;
        urlRequest.setMethod(requestType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Sends the user name and password to "login" and leaves all reply handling to
     * processLoginResponse. There is no connection gate and no null check; getStatusCode() is the
     * only local check, and a null callback is tolerated because the listener and the parser guard
     * each use.
     */
    @Override
    public ApiResult visit(LoginRequest cloudRequest, ResponseCallback callback) {
        int statusCode = cloudRequest.getStatusCode();
        ApiResult result = new ApiResult();
        result.setCode(statusCode);
        if (statusCode != 0)
            return result;

        final LoginRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {
                processLoginResponse(request, response, callback);
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries only userName, userPassword and appId.
            jsonObject.put("userName", request.getName());
            jsonObject.put("userPassword", request.getPassword());
            jsonObject.put("appId", request.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // The phone id is only logged, at error level; it is not part of the body or the
        // parameters.
        Logger.error(TAG, "PHONE ID" + request.getPhoneId());
        // The only parameter is the selected organization id, turned into a string.
        params.put("organizationId", "" + request.getSelectedOrganizationId());
        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest.setBody(jsonObject.toString());
        String path = "login";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();
        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // Method 1 is the fallback when the request type equals DEFAULT_VALUE.
        int methodType = request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : 1;
        urlRequest.setMethod(methodType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Sends an empty JSON body to "login/1", with method 4 by default, and clears the client
     * session once an object reply arrives. It has no argument checks, no validation and no
     * connection gate.
     */
    @Override
    public ApiResult visit(LogoutRequest cloudRequest, ResponseCallback callback) {
        final LogoutRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {
                // The session is cleared after processLogoutResponse has run, whatever status the
                // reply carried; a transport failure reaches onError and leaves the session as it
                // was.
                processLogoutResponse(request, response, callback);
                CloudClient.getInstance().clearSession();
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };


        // An empty JSONObject, so the body text is "{}".
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> params = buildParams(request);
        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest.setBody(jsonObject.toString());

        String path = "login/1";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();
        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int methodType = request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : 4;
        urlRequest.setMethod(methodType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Reads the NFC tags linked to one user from "user-nfc-link/1" with the user id in the query.
     * On status 20001 it reports userNfcCount and, when that count is positive, the details parsed
     * by Gson into a list of NfcDetail.
     */
    @Override
    public ApiResult visit(NfcSyncState cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudUserNfcDetailsRequest");
        final NfcSyncState request = cloudRequest;
        int statusCode = cloudRequest.validate();
        ApiResult result = new ApiResult();
        if (statusCode != 0)
            result.setCode(statusCode);

        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        // Anything other than NETWORK_CONNECTED reports 406 through onError and through the
        // returned result.
        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {
            result.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return result;
        }

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                NfcDetailsResponse callBackResponse = new NfcDetailsResponse(response);

                if (response.optJSONObject("Response") != null) {
                    JSONObject jResponse = response.optJSONObject("Response");
                    JSONObject jStatus = jResponse.optJSONObject("Status");
                    if (jStatus != null && jStatus.optInt("statusCode") == 20001) {
                        callBackResponse.setStatusCode(jStatus.optInt("statusCode"));
                        callBackResponse.setStatusMessage(jStatus.optString("statusMessage"));
                        callBackResponse.setResponseTime(System.currentTimeMillis());

                        JSONObject jData = jResponse.optJSONObject("Data");
                        if (jData != null) {
                            // The count is stored first; a count of 0 or less leaves the details
                            // unset but still ends in onResponse.
                            int nfcCount = jData.optInt("userNfcCount");
                            callBackResponse.setUserNfcCount(nfcCount);
                            if (nfcCount > 0) {
                                JSONArray nfcArray = jData.optJSONArray("userNfcDetails");
                                List nfcList = null;
                                Gson gson = new Gson();
                                // The TypeToken gives Gson the List<NfcDetail> element type, so it
                                // builds NfcDetail objects rather than generic maps.
                                Type listType = new TypeToken<List<NfcDetail>>() {
                                }.getType();
                                try {
                                    String s = nfcArray.toString();
                                    System.out.println(s);
                                    nfcList = (List) gson.fromJson(s, listType);
                                } catch (JsonSyntaxException e1) {
                                    e1.printStackTrace();
                                    // A JsonSyntaxException is only printed and leaves the details
                                    // null; the caller still gets onResponse with the count set.
                                    nfcList = null;
                                }
                                callBackResponse.setUserNfcDetails(nfcList);
                            }
                            callback.onResponse(request, callBackResponse);
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else {
                        // A non-20001 status with a Status object forwards the server's code and
                        // message and logs the message even when the callback is null; a reply
                        // with no Status at all is 106.
                        if (jStatus != null) {
                            if (callback != null) {
                                int errorCode = jResponse.optJSONObject("Status").optInt("statusCode");
                                String message = jResponse.optJSONObject("Status").optString("statusMessage");
                                callback.onError(request, new CloudError(errorCode, message));
                            }
                            Logger.error(TAG, jResponse.optJSONObject("Status").optString("statusMessage"));
                        } else if (callback != null) {
                            callback.onError(request, new CloudError(106, "Server response empty"));
                        }
                    }
                } else if (callback != null) {
                    callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };


        HashMap<String, String> params = buildParams(request);
        params.put("subOrganizationId", "0");

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);

        // Example: a user id of 7 gives "user-nfc-link/1?userId=7". A non-empty getUrl() replaces
        // the path, query included.
        String path = "user-nfc-link/1?userId=" + request.getUserId();

        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();


        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // Method 0 is the fallback for this read.
        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE)
                ? request.getRequestType() : 0;

        urlRequest.setMethod(requestMethod);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Links an NFC record to a user by posting the whole request object, serialized by Gson, to
     * "user-nfc-link". On status 20001 the reply's Data becomes an NfcTransaction.
     */
    @Override
    public ApiResult visit(NfcStatusRecord cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {

        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudUserNfcLinkRequest");
        final NfcStatusRecord request = cloudRequest;
        // A non-zero validation code is returned at once, without calling the callback or reading
        // the connection state.
        int statusCode = cloudRequest.validate();
        ApiResult result = new ApiResult();
        if (statusCode != 0) {
            result.setCode(statusCode);
            return result;
        }

        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {
            result.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return result;
        }


        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                NfcTransaction callBackResponse = new NfcTransaction(response);

                if (response.optJSONObject("Response") != null) {
                    JSONObject jResponse = response.optJSONObject("Response");
                    JSONObject jStatus = jResponse.optJSONObject("Status");
                    if (jStatus != null && jStatus.optInt("statusCode") == 20001) {
                        callBackResponse.setStatusCode(jStatus.optInt("statusCode"));
                        callBackResponse.setStatusMessage(jStatus.optString("statusMessage"));
                        callBackResponse.setResponseTime(System.currentTimeMillis());

                        JSONObject jData = jResponse.optJSONObject("Data");
                        // When Data is absent, the NfcTransaction built from the reply, with only
                        // its status fields set, is still delivered through onResponse.
                        if (jData != null) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<NfcTransaction>() {
                            }.getType();
                            try {
                                String s = jData.toString();
                                System.out.println(s);
                                // When parsing succeeds, callBackResponse is replaced by the
                                // object built from Data, and the status code, message and
                                // response time are set on it again from Status.
                                // When parsing throws, the original object with those fields is
                                // kept and still passed to onResponse.
                                NfcTransaction parsed = (NfcTransaction) gson.fromJson(s, listType);
                                parsed.setStatusCode(jStatus.optInt("statusCode"));
                                parsed.setStatusMessage(jStatus.optString("statusMessage"));
                                parsed.setResponseTime(System.currentTimeMillis());
                                callBackResponse = parsed;
                            } catch (JsonSyntaxException e1) {
                                e1.printStackTrace();
                            }
                        }
                        callback.onResponse(request, callBackResponse);
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(106, "Server response empty"));
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {
            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };


        String jsonUserNfcRequest = null;
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<NfcStatusRecord>() {
            }.getType();
            // The whole request object is serialized as the body. Any exception here is reported
            // through onError with code -100 and the exception message, and returned as the
            // result. No HTTP request is sent in that case.
            jsonUserNfcRequest = gson.toJson(cloudRequest, listType);
        } catch (Exception e) {
            CloudError error = new CloudError(-100, e.getLocalizedMessage());
            if (callback != null)
                callback.onError(request, error);
            return error.toApiResult();
        }

        HashMap<String, String> params = buildParams(request);
        params.put("subOrganizationId", "0");

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);

        urlRequest.setBody(jsonUserNfcRequest);
        urlRequest.setListener(cloudListener);
        // Fixed endpoint with method 1 as fallback; getUrl() is not consulted here.
        urlRequest.setUrl(baseUrl + "user-nfc-link");
        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE)
                ? request.getRequestType() : 1;

        urlRequest.setMethod(requestMethod);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Requests an OTP at "otpverification" and, on status 20001, reports the Data fields.
     * validate() returns an ApiResult that stops the call when non-null. The connection state is
     * only logged here and never stops the call.
     */
    @Override
    public ApiResult visit(GenerateOtpRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {

        // Validation runs before the argument checks, so an invalid request returns its result
        // even when the callback is null.
        ApiResult invalidResponse = cloudRequest.validate();
        if (invalidResponse != null)
            return invalidResponse;

        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudCreateRuleRequest is null");

        final GenerateOtpRequest request = cloudRequest;
        Logger.debug(TAG, "INTERNET CONNECTION " + WiSeCloudManager.createLocalStorage().getConnectionStatus());

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    OtpResponse dResponse = new OtpResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (getStatus(jResponse) != null) {
                        dResponse = (OtpResponse) parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        if (dResponse.getStatusCode() == successCode) {
                            JSONObject jData = getData(jResponse);
                            if (dResponse != null && jData != null) {

                                if (dResponse.getStatusCode() == successCode) {
                                    // Data keys land in differently named setters: otpId goes to
                                    // setRetryCount and message to setRequestId.
                                    dResponse.setRetryCount(jData.optInt("otpId"));
                                    dResponse.setRequestId(jData.optString("message"));
                                    dResponse.setStatus(jData.optInt("status"));
                                    if (callback != null)
                                        callback.onResponse(request, dResponse);
                                } else {
                                    if (callback != null)
                                        callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                                }
                                return;
                            }
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                            return;
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures become 101 "Server response empty".
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };


        // The body holds userName, userEmail and userPhone, filled from getPhone(), getEmail() and
        // getCountryCode() in that order.
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("userName", request.getPhone());
            jRequest.put("userEmail", request.getEmail());
            jRequest.put("userPhone", request.getCountryCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiResult();
        // No parameter map is set for this call; only the body, URL and method describe it.
        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setBody(jRequest.toString());

        // "otpverification" is the default path, replaced by a non-empty getUrl(); the method
        // falls back to 1.
        String path = "otpverification";

        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();
        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int methodType = request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : 1;
        urlRequest.setMethod(methodType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Sends the OTP code to "otpverification/1", with method 2 by default. On status 20001 it
     * stores Data's message as the request id and Data's status.
     */
    @Override
    public ApiResult visit(VerifyOtpRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        ApiResult invalidResponse = cloudRequest.validate();
        if (invalidResponse != null)
            return invalidResponse;

        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudCreateRuleRequest is null");

        final VerifyOtpRequest request = cloudRequest;
        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);
        // NETWORK_NONE returns 406 without calling onError.
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    OtpResponse dResponse = new OtpResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (getStatus(jResponse) != null) {
                        dResponse = (OtpResponse) parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        if (dResponse.getStatusCode() == successCode) {
                            JSONObject jData = getData(jResponse);
                            if (dResponse != null && jData != null) {

                                if (dResponse.getStatusCode() == successCode) {
                                    dResponse.setRequestId(jData.optString("message"));
                                    dResponse.setStatus(jData.optInt("status"));
                                    if (callback != null)
                                        callback.onResponse(request, dResponse);
                                } else {
                                    if (callback != null)
                                        callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                                }
                                return;
                            }
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                            return;
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures become 101, dropping the HTTP layer's code.
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };


        String path = "otpverification/1";

        // Same three keys as the OTP request, from getUserName(), getEmail() and getCountryCode(),
        // plus the code under "otp".
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("userName", request.getUserName());
            jRequest.put("userEmail", request.getEmail());
            jRequest.put("userPhone", request.getCountryCode());
            jRequest.put("otp", request.getOtpCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setBody(jRequest.toString());
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();


        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int requestType = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 2;
        urlRequest.setMethod(requestType);
        return executeRequest(cloudRequest, urlRequest);
    }


    /**
     * Posts a password, id and category to "password-auth" and, on status 20001, fills a
     * PasswordAuthResponse from Data.
     */
    @Override
    public ApiResult visit(PasswordRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudUserNfcLinkRequest");
        final PasswordRequest request = cloudRequest;
        int statusCode = cloudRequest.validate();
        ApiResult result = new ApiResult();
        if (statusCode != 0)
            result.setCode(statusCode);

        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        // Anything other than NETWORK_CONNECTED reports 406 through onError and through the
        // returned result.
        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {
            result.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return result;
        }

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                PasswordAuthResponse callBackResponse = new PasswordAuthResponse(response);

                if (response.optJSONObject("Response") != null) {

                    JSONObject jResponse = response.optJSONObject("Response");
                    JSONObject jStatus = jResponse.optJSONObject("Status");
                    // Only 20001 succeeds; any other status becomes 105 without the server's code.
                    if (jStatus != null && jStatus.optInt("statusCode") == 20001) {
                        callBackResponse.setStatusCode(jStatus.optInt("statusCode"));
                        callBackResponse.setStatusMessage(jStatus.optString("statusMessage"));
                        callBackResponse.setResponseTime(System.currentTimeMillis());

                        JSONObject jData = jResponse.optJSONObject("Data");
                        if (jData != null) {
                            // Each Data key goes to the setter of the same name; absent keys give
                            // 0 or the empty string.
                            callBackResponse.setPassword(jData.optString("password"));
                            callBackResponse.setId(jData.optInt("id"));
                            callBackResponse.setCategory(jData.optInt("category"));
                            callBackResponse.setRequestId(jData.optString("requestId"));
                            callBackResponse.setStatus(jData.optInt("status"));
                            callBackResponse.setMessage(jData.optString("message"));
                            callback.onResponse(request, callBackResponse);
                        } else {
                            // A 20001 reply without Data is reported as 105.
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(106, "Server response empty"));
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };

        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("password", request.getPassword());
            jRequest.put("id", request.getId());
            jRequest.put("category", request.getCategory());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HashMap<String, String> params = buildParams(request);
        params.put("subOrganizationId", "0");

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);
        urlRequest.setBody(jRequest.toString());
        urlRequest.setListener(cloudListener);
        // Fixed endpoint with method 1 as fallback; getUrl() is not consulted.
        urlRequest.setUrl(baseUrl + "password-auth");
        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE)
                ? request.getRequestType() : 1;

        urlRequest.setMethod(requestMethod);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Writes user privilege settings to "user-privilege-settings", using TransactionRecord objects
     * to carry them. On status 20001 it returns the reply's Data array as TransactionRecord
     * objects.
     */
    @Override
    public ApiResult visit(TransactionListRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudEditGroupRequest");

        // The connection check comes before validation here, so an invalid request made while
        // offline returns 406 rather than its validation code.
        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION || EDIT GROUP " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);

        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        final TransactionListRequest request = cloudRequest;
        // A non-zero validation code is returned without calling the callback.
        if (request.validate() != 0) {
            result.setCode(request.validate());
            return result;
        }

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    TransactionListResponse dResponse = new TransactionListResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (jResponse != null) {
                        if (jResponse.optJSONObject("Status") != null) {
                            JSONObject jStatus = jResponse.optJSONObject("Status");
                            // The status code, message and response time are set before the status
                            // is tested, but the response object reaches the caller only on the
                            // success path.
                            dResponse.setStatusCode(jStatus.optInt("statusCode"));
                            dResponse.setStatusMessage(jStatus.optString("statusMessage"));
                            dResponse.setResponseTime(System.currentTimeMillis());
                            if (jStatus.optInt("statusCode") == 20001) {
                                // A 20001 status without a Data array still goes to onError,
                                // carrying 20001 and the server's message.
                                if (jResponse.optJSONArray("Data") != null) {
                                    JSONArray jArray = jResponse.optJSONArray("Data");
                                    ArrayList<TransactionRecord> tuples = new ArrayList<>();
                                    for (int i = 0; jArray != null && i < jArray.length(); i++) {
                                        JSONObject jTemp = jArray.optJSONObject(i);
                                        // Null elements of Data are skipped, so the record list
                                        // can be shorter than the array.
                                        if (jTemp != null) {
                                            TransactionRecord tuple = new TransactionRecord();

                                            // Both lookups use the same key, so a missing status
                                            // becomes 0; a missing message becomes "No Response
                                            // Message From Server".
                                            int status = jTemp.optInt("status", jTemp.optInt("status"));
                                            String message = jTemp.optString("message", "No Response Message From Server");

                                            // Server keys are stored on TransactionRecord fields
                                            // under different names. organizationId goes to
                                            // amount, userId to transactionId, privilegeValue to
                                            // note, defaultPrivilegeValue to reference and
                                            // maskingValue to balance. The request builder below
                                            // and the settings read in GetPrivilegeSettings use
                                            // the same pairing.
                                            tuple.setAmount(jTemp.optLong("organizationId"));
                                            tuple.setTransactionId(jTemp.optLong("userId"));
                                            tuple.setNote(jTemp.optString("privilegeValue"));
                                            tuple.setReference(jTemp.optString("defaultPrivilegeValue"));
                                            tuple.setIndexId(jTemp.optInt("indexId"));
                                            tuple.setBalance(jTemp.optLong("maskingValue"));
                                            tuple.setStatus(status);
                                            tuple.setMessage(message);
                                            tuples.add(tuple);
                                        }
                                    }
                                    dResponse.setRecords(tuples);
                                    callback.onResponse(request, dResponse);
                                } else {
                                    int code = jResponse.optJSONObject("Status").optInt("statusCode");
                                    String message = jResponse.optJSONObject("Status").optString("statusMessage");

                                    callback.onError(request, new CloudError().setErrorCode(code).setErrorMessage(message));
                                }
                            } else {
                                // Any other status forwards the server's code and message.
                                int code = jResponse.optJSONObject("Status").optInt("statusCode");
                                String message = jResponse.optJSONObject("Status").optString("statusMessage");

                                callback.onError(request, new CloudError().setErrorCode(code).setErrorMessage(message));
                            }
                        } else {


                            // A missing Status, a missing Response and a null reply each give 105
                            // in this listener; it has no 101 or 106 case.
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else {

                        callback.onError(request, new CloudError(105, "Invalid Response"));

                    }
                } else {

                    callback.onError(request, new CloudError(105, "Invalid Response"));

                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Forwards the transport code and message; callback is non-null because of the
                // entry check.
                callback.onError(request, new CloudError(errorCode, error));

            }
        };


        JSONArray jCrudArray = new JSONArray();
        try {
            // Each non-null record becomes one object, in list order; the reference field read
            // back from defaultPrivilegeValue is not sent.
            for (int i = 0; i < request.getPrivileges().size(); i++) {
                JSONObject jUserGroup = new JSONObject();
                TransactionRecord record = request.getPrivileges().get(i);
                if (record != null) {
                    jUserGroup.put("userId", record.getTransactionId());
                    jUserGroup.put("organizationId", record.getAmount());
                    jUserGroup.put("privilegeValue", record.getNote());
                    jUserGroup.put("indexId", record.getIndexId());
                    jUserGroup.put("maskingValue", record.getBalance());
                    jCrudArray.put(jUserGroup);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(buildParams(request));
        urlRequest.setBody(jCrudArray.toString());

        // "user-privilege-settings" is the default path, replaced by a non-empty getUrl(); the
        // method falls back to 1.
        String path = "user-privilege-settings";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);

        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE)
                ? request.getRequestType() : 1;

        urlRequest.setMethod(requestMethod);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Lists privileges for a feature from "user-privilege/1" and returns each one as a Privilege
     * holding the apiId as its code and the apiName as its message.
     */
    @Override
    public ApiResult visit(GetPrivilegesRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudGetPrivilegesRequest is null");

        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);
        // NETWORK_NONE returns 406 without calling onError.
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        final GetPrivilegesRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    GetPrivilegesResponse callBackResponse = new GetPrivilegesResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (jResponse != null) {
                        if (jResponse.optJSONObject("Status") != null) {
                            JSONObject jStatus = jResponse.optJSONObject("Status");
                            callBackResponse.setStatusCode(jStatus.optInt("statusCode"));
                            callBackResponse.setStatusMessage(jStatus.optString("statusMessage"));
                            callBackResponse.setResponseTime(System.currentTimeMillis());
                            // A non-20001 status becomes 105; the server's code is stored on the
                            // response object, but that object is not delivered.
                            if (jStatus.optInt("statusCode") == 20001) {
                                // A 20001 reply without Data is reported as 101 "Server response
                                // empty".
                                if (jResponse.optJSONObject("Data") != null) {
                                    JSONObject jData = jResponse.optJSONObject("Data");

                                    // privilegeCount defaults to 0. The loop runs only for a
                                    // positive count and then walks the whole array, so a count of
                                    // 2 with three entries gives three privileges, and a count of
                                    // 0 gives an empty list.
                                    int count = jData.optInt("privilegeCount", 0);
                                    callBackResponse.setPrivilegeCount(count);
                                    JSONArray jArray = jData.optJSONArray("privilegeDetails");
                                    ArrayList<Privilege> tuples = new ArrayList<>();
                                    for (int i = 0; count > 0 && jArray != null && i < jArray.length(); i++) {
                                        JSONObject jTemp = jArray.optJSONObject(i);
                                        Privilege tuple = new Privilege();

                                        tuple.setCode(jTemp.optInt("apiId"));
                                        tuple.setMessage(jTemp.optString("apiName"));

                                        tuples.add(tuple);
                                    }
                                    callBackResponse.setPrivilegeDetails(tuples);
                                    if (callback != null)
                                        callback.onResponse(request, callBackResponse);
                                } else {
                                    if (callback != null)
                                        callback.onError(request, new CloudError(101, "Server response empty"));
                                }
                            } else {
                                if (callback != null)
                                    callback.onError(request, new CloudError(105, "Invalid Response"));
                            }
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures become 101, dropping the HTTP layer's code.
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };

        // limit and start also go into the parameters, as in the user list call.
        HashMap params = buildParams(request);
        params.put("limit", "" + request.getLimit());
        params.put("start", request.getStart());

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);

        // Example: start "0", limit 10 and feature id 3 give
        // "user-privilege/1?&start=0&limit=10&featureId=3". A non-empty getUrl() replaces the
        // whole path.
        String defaultPath = "user-privilege/1?&start=" + request.getStart() + "&limit=" + request.getLimit() + "&featureId=" + request.getFeatureId();

        String path = (TextUtils.isEmpty(request.getUrl())) ? defaultPath : request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // Method 0 is the fallback for this read.
        int requestType = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 0;
        urlRequest.setMethod(requestType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Reads privilege settings for a user or an organization from "user-privilege-settings/1" and
     * returns them as TransactionRecord objects, using the same key pairing as the settings write
     * above.
     */
    @Override
    public ApiResult visit(GetPrivilegeSettingsRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudGetPrivilegeSettingsRequest is null");

        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        final GetPrivilegeSettingsRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    GetPrivilegeSettingsResponse callBackResponse = new GetPrivilegeSettingsResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (jResponse != null) {
                        if (jResponse.optJSONObject("Status") != null) {
                            JSONObject jStatus = jResponse.optJSONObject("Status");
                            callBackResponse.setStatusCode(jStatus.optInt("statusCode"));
                            callBackResponse.setStatusMessage(jStatus.optString("statusMessage"));
                            callBackResponse.setResponseTime(System.currentTimeMillis());
                            if (jStatus.optInt("statusCode") == 20001) {
                                if (jResponse.optJSONObject("Data") != null) {
                                    JSONObject jData = jResponse.optJSONObject("Data");
                                    int count = jData.optInt("privilegeCount", 0);
                                    callBackResponse.setPrivilegeCount(count);
                                    JSONArray jArray = jData.optJSONArray("privilegeDetails");
                                    ArrayList<TransactionRecord> tuples = new ArrayList<>();
                                    for (int i = 0; count > 0 && jArray != null && i < jArray.length(); i++) {
                                        JSONObject jTemp = jArray.optJSONObject(i);
                                        TransactionRecord tuple = new TransactionRecord();

                                        // Same pairing as the settings write, plus timestamp into
                                        // updatedTime; maskingValue is not read in this listener.
                                        tuple.setAmount(jTemp.optLong("organizationId"));
                                        tuple.setTransactionId(jTemp.optLong("userId"));
                                        tuple.setIndexId(jTemp.optInt("indexId"));
                                        tuple.setReference(jTemp.optString("defaultPrivilegeValue"));
                                        tuple.setNote(jTemp.optString("privilegeValue"));
                                        tuple.setUpdatedTime(jTemp.optString("timestamp"));

                                        tuples.add(tuple);
                                    }
                                    callBackResponse.setPrivilegeDetails(tuples);
                                    // The callback calls in this listener have no null guard; the
                                    // entry check makes callback non-null.
                                    callback.onResponse(request, callBackResponse);
                                } else {
                                    callback.onError(request, new CloudError(101, "Server response empty"));
                                }
                            } else {
                                // A non-20001 status gives 105, and a missing Data object gives
                                // 101.
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                            }
                        } else {
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else {
                        callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };

        HashMap params = buildParams(request);
        params.put("limit", "" + request.getLimit());
        params.put("start", request.getStart());

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);

        // Example: start "0", limit 10, user id 4, isSelf() returning false and org id 5 give
        // "user-privilege-settings/1?&start=0&limit=10&userId=4&self=false&orgId=5".
        String defaultPath = "user-privilege-settings/1?&start=" + request.getStart() + "&limit=" + request.getLimit() + "&userId=" + request.getUserId() + "&self="
                + request.isSelf() + "&orgId=" + request.getOrgId();
        String path = (TextUtils.isEmpty(request.getUrl())) ? defaultPath : request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // Method 0 is the fallback for this read.
        int requestType = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 0;
        urlRequest.setMethod(requestType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Sends the new password and the OTP to "reset/1", with method 2 by default. On status 20001
     * it reports success without reading Data.
     */
    @Override
    public ApiResult visit(ResetPasswordRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {

        // Validation runs before the argument checks, so an invalid request returns its code even
        // when the callback is null.
        int statusCode = cloudRequest.validate();
        ApiResult result = new ApiResult();
        result.setCode(statusCode);
        if (statusCode != 0)
            return result;

        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudResetPasswordRequest is null");

        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        // The same result object is reused: its validation code of 0 is replaced by 406 before the
        // connection check.
        result.setCode(406);
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        final ResetPasswordRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    ResetPasswordResponse dResponse = new ResetPasswordResponse(response);
                    JSONObject status = response.optJSONObject("Response");
                    if (getStatus(status) != null) {
                        // A non-20001 status forwards the server's code and message. Status 20001
                        // leads to onResponse without reading any Data.
                        dResponse = (ResetPasswordResponse) parseApiStatus(status.optJSONObject("Status"), dResponse);
                        // A null from parseApiStatus is reported as 105.
                        if (dResponse != null) {
                            if (dResponse.getStatusCode() == successCode) {
                                callback.onResponse(request, dResponse);
                            } else {
                                if (callback != null)
                                    callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                            }
                            return;
                        }
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures are forwarded with the HTTP layer's code and message.
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userPassword", request.getPassword());
            jsonObject.put("otp", request.getOtpCode());
            jsonObject.put("appId", request.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setBody(jsonObject.toString());
        // Only customerId and appId go into the parameters, as in the forgot-password call.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", "" + request.getCustomerId());
        params.put("appId", "" + request.getType());
        urlRequest.setParams(params);
        // "reset/1" is the default path, replaced by a non-empty getUrl().
        String path = "reset/1";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();
        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int requestType = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 2;
        urlRequest.setMethod(requestType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Registers a new account at "signup" and leaves reply handling to processSignUpResponse. Only
     * getStatusCode() is checked locally; there is no connection gate, and a null callback is
     * tolerated because each use is guarded.
     */
    @Override
    public ApiResult visit(SignUpRequest cloudRequest, ResponseCallback callback) {
        int statusCode = cloudRequest.getStatusCode();
        ApiResult result = new ApiResult();
        result.setCode(statusCode);
        if (statusCode != 0)
            return result;

        final SignUpRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {

            @Override
            public void onObjectResponse(JSONObject response) {
                processSignUpResponse(request, response, callback);

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));

            }
        };

        JSONObject jObject = new JSONObject();
        try {
            // The body carries the account, organization, phone and OTP fields in one object.
            jObject.put("name", request.getName());
            jObject.put("userDisplayName", request.getDisplayName());
            jObject.put("userEmail", request.getEmail());
            jObject.put("userPassword", request.getPassword());
            jObject.put("organizationId", request.getUserOrganizationId());
            jObject.put("appId", request.getType());
            jObject.put("userType", request.getUserType());
            jObject.put("userKey", request.getUserKey());
            jObject.put("organizationName", request.getOrganizationName());
            jObject.put("userPhone", request.getPhone());
            jObject.put("userOTP", request.getOtp());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The map is passed to setParams like the other calls' parameter maps, and it holds only
        // customerId as a string.
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("customerId", "" + request.getCustomerId());
        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(headerParams);
        urlRequest.setBody(jObject.toString());
        // "signup" is the default path, replaced by a non-empty getUrl(); the method falls back to
        // 1.
        String path = "signup";
        if (!TextUtils.isEmpty(request.getUrl()))
            path = request.getUrl();
        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int methodType = request.getRequestType() != CloudConstants.DEFAULT_VALUE ? request.getRequestType() : 1;
        urlRequest.setMethod(methodType);

        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Asks "check-user-exists" about a user name and, on status 20001, reports Data's status and
     * message.
     */
    @Override
    public ApiResult visit(CheckUserExistsRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudCreateRuleRequest is null");

        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        final CheckUserExistsRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    CheckUserExistsResponse dResponse = new CheckUserExistsResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (getStatus(jResponse) != null) {
                        dResponse = (CheckUserExistsResponse) parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        if (dResponse.getStatusCode() == successCode) {
                            JSONObject jData = getData(jResponse);
                            if (jData != null) {

                                // status defaults to -1 and message to "No Status from Server".
                                // The message replaces whatever status message parseApiStatus set
                                // from Status.
                                int status = jData.optInt("status", -1);
                                String message = jData.optString("message", "No Status from Server");

                                dResponse.setStatus(status);
                                dResponse.setStatusMessage(message);
                                callback.onResponse(request, dResponse);
                                return;
                            }
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(dResponse.getStatusCode(), dResponse.getStatusMessage()));
                            return;
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }

            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures become 101, dropping the HTTP layer's code.
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };


        HashMap<String, String> headerParams = buildParams(request);

        JSONObject jRequest = new JSONObject();
        try {
            // The body holds only userName, taken from getName().
            jRequest.put("userName", request.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(headerParams);
        urlRequest.setBody(jRequest.toString());

        String defaultPath = "check-user-exists";

        String path = (TextUtils.isEmpty(request.getUrl())) ? defaultPath : request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        // "check-user-exists" is the default path, replaced by a non-empty getUrl(); the method
        // falls back to 1.
        int requestType = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 1;
        urlRequest.setMethod(requestType);
        return executeRequest(cloudRequest, urlRequest);
    }

    /*Parsing Callbacks*/

    public void processChangePasswordResponse(ChangePasswordRequest commandRequest, JSONObject serverResponse, ResponseCallback callback) {
        // Reads only the inner "Response" object; a server reply without it leaves response null
        // and ends in 105.
        JSONObject response = serverResponse.optJSONObject("Response");
        ChangePasswordResponse responseObject = new ChangePasswordResponse(response);
        if (response != null) {
            if (response.optJSONObject("Status") != null) {
                // Only 20001 leads to onResponse. Any other status forwards the server's code and
                // message, and a missing Status or Response is 105. A null callback makes every
                // branch a no-op.
                if (response.optJSONObject("Status").optInt("statusCode") == 20001) {
                    // On success the code and message are copied onto the response before
                    // onResponse.
                    responseObject.setStatusCode(response.optJSONObject("Status").optInt("statusCode"));
                    responseObject.setStatusMessage(response.optJSONObject("Status").optString("statusMessage"));
                    responseObject.setStatusCode(response.optJSONObject("Status").optInt("statusCode"));
                    if (callback != null)
                        callback.onResponse(commandRequest, responseObject);
                } else {
                    if (callback == null) {
                        return;
                    }
                    if (response != null) {
                        // The server's code and message are forwarded through the chained
                        // CloudError setters.
                        int errorCode = response.optJSONObject("Status").optInt("statusCode");
                        String message = response.optJSONObject("Status").optString("statusMessage");
                        callback.onError(commandRequest, new CloudError().setErrorCode(errorCode).setErrorMessage(message));
                    }
                }
            } else {
                if (callback == null)
                    return;

                callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
            }
        } else {
            if (callback == null)
                return;

            callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
        }
    }

    public void processForgotPasswordResponse(ForgotPasswordRequest commandRequest, JSONObject serverResponse, ResponseCallback callback) {
        JSONObject response = serverResponse.optJSONObject("Response");
        // Built from the inner Response object, which may be null; that case ends in 105 below. No
        // Data is read, so the response carries only the status code and message.
        ForgotPasswordResponse responseObject = new ForgotPasswordResponse(response);
        if (response != null) {
            if (response.optJSONObject("Status") != null) {
                if (response.optJSONObject("Status").optInt("statusCode") == 20001) {
                    responseObject.setStatusCode(response.optJSONObject("Status").optInt("statusCode"));
                    responseObject.setStatusMessage(response.optJSONObject("Status").optString("statusMessage"));
                    if (callback != null)
                        callback.onResponse(commandRequest, responseObject);
                } else {
                    // The server's code and message are forwarded, and the message is logged even
                    // when the callback is null.
                    if (callback != null) {
                        int errorCode = response.optJSONObject("Status").optInt("statusCode");
                        String message = response.optJSONObject("Status").optString("statusMessage");
                        callback.onError(commandRequest, new CloudError(errorCode, message));
                    }
                    Logger.error(TAG, response.optJSONObject("Status").optString("statusMessage"));
                }
            } else {
                if (callback == null)
                    return;

                callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
            }
        } else {
            if (callback == null)
                return;

            callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
        }
    }

    public void processLoginResponse(LoginRequest commandRequest, JSONObject serverResponse, ResponseCallback callback) {
        JSONObject response = serverResponse.optJSONObject("Response");

        // Only the status part is logged; the data part carries the session token and network key.
        Logger.debug("Response>>>>>>>>>", "" + (response != null ? response.optJSONObject("Status") : null));
        // Created as a LoginResponse but held as ApiResponse, then cast back when the Data fields
        // are filled.
        ApiResponse responseObject = new LoginResponse(response);
        if (response != null) {
            if (response.optJSONObject("Status") != null) {
                int statusCode = response.optJSONObject("Status").optInt("statusCode");
                if (statusCode == 20001) {
                    responseObject.setStatusCode(response.optJSONObject("Status").optInt("statusCode"));
                    responseObject.setStatusMessage(response.optJSONObject("Status").optString("statusMessage"));
                    JSONObject data = response.optJSONObject("Data");

                    // A 20001 reply with no Data is reported with the success code itself, for
                    // example onError(20001, statusMessage), and the message is logged.
                    if (data == null) {
                        if (callback != null)
                            callback.onError(commandRequest, new CloudError(response.optJSONObject("Status").optInt("statusCode"), response.optJSONObject("Status").optString("statusMessage")));
                        Logger.error(TAG, response.optJSONObject("Status").optString("statusMessage"));
                    } else {
                        LoginResponse loginResponseData = (LoginResponse) responseObject;
                        String token = data.optString("token");
                        // userId and phoneLongId default to -1 so that a missing key fails the
                        // check below; the three strings fail it when empty.
                        long userId = data.optLong("userId", -1);
                        String networKey = data.optString("networkKey");
                        int phoneLongId = data.optInt("phoneLongId", -1);
                        String phoneShortId = data.optString("phoneMeshId");

                        // All five values must be present for success; any one missing value takes
                        // the error branch.
                        if (!TextUtils.isEmpty(token)
                                && userId != -1 && !TextUtils.isEmpty(networKey)
                                && !TextUtils.isEmpty(phoneShortId)
                                && phoneLongId != -1) {

                            loginResponseData.setUserDefaultGroupId(data.optInt("userDefaultGroupId"));
                            loginResponseData.setDisplayName(data.optString("userDisplayName"));
                            loginResponseData.setEmail(data.optString("userEmail"));
                            loginResponseData.setMessageId(data.optString("messageId"));
                            loginResponseData.setNetworkKey(data.optString("networkKey"));

                            // Missing timestamps default to the text "0.00".
                            loginResponseData.setOperationMessageTimestamp(data.optString("operationMessageTimestamp", "0.00"));
                            loginResponseData.setOtherMessageTimestamp(data.optString("otherMessageTimestamp", "0.00"));
                            loginResponseData.setTrackingMessageTimestamp(data.optString("trackingMessageTimestamp", "0.00"));

                            loginResponseData.setCustomerKey(data.optString("customerKey"));
                            loginResponseData.setUserPhone(data.optString("userPhone"));

                            // networkId defaults to -1 and, unlike the five checked values, does
                            // not block success.
                            int networkId = data.optInt("networkId", -1);
                            // An exception thrown by any setter in this block is only logged.
                            // onResponse below still fires with the fields set before the throw, so
                            // a partly filled LoginResponse can reach the caller.
                            try {
                                loginResponseData.setNetworkId(networkId);
                                loginResponseData.setBridge(data.optInt("isBridge"));
                                loginResponseData.setPhoneLongId(phoneLongId);
                                // phoneMeshId is read twice: as text for the presence check above,
                                // and here as an int defaulting to -1. A reply with
                                // "phoneMeshId":12 passes the check as "12" and stores 12.
                                loginResponseData.setPhoneMeshId(data.optInt("phoneMeshId", -1));
                                loginResponseData.setToken(token);
                                loginResponseData.setUserId(userId);
                                loginResponseData.setUserType(data.optInt("userType", -1));
                                loginResponseData.setPort(data.optInt("port"));
                                loginResponseData.setSslPort(data.optInt("sslPort"));
                                loginResponseData.setSequenceNumber(data.optLong("sequenceNumber"));
                                loginResponseData.setAssetId(data.optLong("assetId"));
                                loginResponseData.setTagId(data.optLong("tagId"));

                                // organizationCount is stored as sent and also bounds the loop
                                // below.
                                int organizationCount = data.optInt("organizationCount");
                                loginResponseData.setOrganizationCount(organizationCount);

                                // The organization id and name come from the top level of Data;
                                // the per-organization entries go into its models.
                                UserOrganization organization = new UserOrganization();
                                organization.setId(data.optLong("organizationId"));
                                organization.setName(data.optString("organizationName"));

                                ArrayList<CloudModel> modelArray = new ArrayList<>();
                                if (organizationCount > 0) {
                                    JSONArray jArray = data.optJSONArray("organizationDetails");
                                    // The loop runs up to organizationCount, not the array length.
                                    // optJSONObject returns null past the end and null entries are
                                    // skipped, so a count of 3 with two entries gives two models.
                                    for (int i = 0; jArray != null && i < organizationCount; i++) {
                                        JSONObject jTemp = jArray.optJSONObject(i);
                                        if (jTemp != null) {
                                            CloudModel model = new CloudModel();
                                            model.setOrganizationName(jTemp.optString("organizationName"));
                                            model.setOrganizationId(jTemp.optLong("organizationId"));
                                            model.setParentId(jTemp.optLong("parentId"));
                                            model.setNetworkId(jTemp.optLong("networkId"));
                                            model.setTrackingSubscriptionId(jTemp.optInt("tracking_subscription_id"));
                                            model.setPermissionId(jTemp.optInt("permissionId"));
                                            modelArray.add(model);
                                        }
                                    }
                                    // Models are attached only for a positive count; with a count
                                    // of 0 the organization keeps only its id and name.
                                    organization.setModels(modelArray);
                                }
                                loginResponseData.setOrganization(organization);
                                loginResponseData.setTimeSyncInterval(data.optInt("timeSyncInterval"));
                                loginResponseData.setTimestamp(data.optString("timestamp"));
                            } catch (Exception e) {
                                Logger.error(TAG, "Exception" + e.getLocalizedMessage());
                            }
                            if (callback != null)
                                callback.onResponse(commandRequest, loginResponseData);
                        } else {
                            // Each check replaces the previous error, so the last failing one
                            // wins. With an empty token and an empty phone mesh id, the caller
                            // gets 211, not 113.
                            CloudError error = null;
                            if (TextUtils.isEmpty(token))
                                error = new CloudError(113, "Invalid token");
                            if (userId == -1)
                                error = new CloudError(208, "Invalid user id");
                            if (TextUtils.isEmpty(networKey))
                                error = new CloudError(209, "Invalid network key");
                            if (phoneLongId == -1)
                                error = new CloudError(212, "Invalid phone long id");
                            if (TextUtils.isEmpty(phoneShortId))
                                error = new CloudError(211, "Invalid phone short id");

                            if (error != null)
                                Logger.error(TAG, error.message);

                            if (callback != null)
                                callback.onError(commandRequest, error);
                        }
                    }
                } else {
                    if (callback == null)
                        return;

                    // Any other status forwards the server's code; an empty status message is
                    // replaced by "Invalid Response", so a status of 5 with no message becomes (5,
                    // "Invalid Response").
                    CloudError error = null;
                    String message = response.optJSONObject("Status").optString("statusMessage");
                    if (TextUtils.isEmpty(message))
                        message = "Invalid Response";
                    error = new CloudError(statusCode, message);
                    callback.onError(commandRequest, error);
                }
            } else {
                if (callback != null)
                    callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
            }
        } else {
            if (callback != null)
                callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
        }
    }

    public void processLogoutResponse(LogoutRequest commandRequest, JSONObject serverResponse, ResponseCallback callback) {
        JSONObject response = serverResponse.optJSONObject("Response");
        // The whole Response object is written to the debug log.
        Logger.debug(TAG, "processLogOutResponseFromServer>>>" + response);

        ApiResponse responseObject = new LogoutResponse(response);
        if (response != null) {
            if (response.optJSONObject("Status") != null) {
                if (response.optJSONObject("Status").optInt("statusCode") == 20001) {
                    // The API id comes from the key "apiID" inside Status.
                    responseObject.setApiId(response.optJSONObject("Status").optLong("apiID"));
                    responseObject.setStatusCode(response.optJSONObject("Status").optInt("statusCode"));
                    responseObject.setStatusMessage(response.optJSONObject("Status").optString("statusMessage"));
                    responseObject.setResponseTime(System.currentTimeMillis());
                    if (callback != null)
                        callback.onResponse(commandRequest, responseObject);
                } else {
                    // Any non-20001 status is reported as 105, dropping the server's code and
                    // message.
                    if (callback != null)
                        callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
                }
            } else {
                if (callback != null)
                    callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
            }
        } else {
            if (callback != null)
                callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
        }
    }

    public void processSignUpResponse(SignUpRequest commandRequest, JSONObject serverResponse, ResponseCallback callback) {
        JSONObject response = serverResponse.optJSONObject("Response");
        ApiResponse responseObject = new SignUpResponse(response);
        if (response != null) {
            if (response.optJSONObject("Status") != null) {
                if (response.optJSONObject("Status").optInt("statusCode") == 20001) {
                    responseObject.setStatusCode(response.optJSONObject("Status").optInt("statusCode"));
                    responseObject.setStatusMessage(response.optJSONObject("Status").optString("statusMessage"));

                    JSONObject data = response.optJSONObject("Data");
                    if (data != null) {
                        // Only the first element of userDetails is read; further entries are
                        // ignored.
                        JSONArray userArray = data.optJSONArray("userDetails");
                        if (userArray != null && userArray.length() > 0) {
                            JSONObject user = userArray.optJSONObject(0);
                            // A first element that is not a JSON object gives 108, with the full
                            // Response text attached as details.
                            if (user == null) {
                                if (callback != null) {
                                    CloudError error = new CloudError(108, "Invalid Signup Request");
                                    error.setDetails(response.toString());
                                    callback.onError(commandRequest, error);
                                }
                                return;
                            }
                            SignUpResponse signUpResponseObject = (SignUpResponse) responseObject;
                            // userId and name are set before the check, so the object carries them
                            // on both branches, but it is delivered only on success.
                            signUpResponseObject.setUserId(user.optInt("userId"));
                            signUpResponseObject.setName(user.optString("name"));
                            // A userId of 0 or less takes the error branch, where the entry's
                            // status and message become the error; userId 0 with status 3 and
                            // message "taken" gives (3, "taken").
                            if (user.optInt("userId") > 0) {
                                if (callback != null)
                                    callback.onResponse(commandRequest, signUpResponseObject);
                            } else {
                                if (callback == null)
                                    return;

                                int errorCode = user.optInt("status");
                                String errorMessage = user.optString("message");
                                callback.onError(commandRequest, new CloudError(errorCode, errorMessage));
                            }
                        } else {
                            // A missing or empty userDetails array gives 108.
                            if (callback != null)
                                callback.onError(commandRequest, new CloudError(108, "Invalid Signup Request"));
                        }
                    } else {
                        // A 20001 reply without Data also gives 108.
                        if (callback != null)
                            callback.onError(commandRequest, new CloudError(108, "Invalid Signup Request"));
                    }
                } else {
                    // A non-20001 status forwards the server's code and message, and the message
                    // is logged even when the callback is null.
                    if (callback != null)
                        callback.onError(commandRequest, new CloudError(response.optJSONObject("Status").optInt("statusCode"),
                                response.optJSONObject("Status").optString("statusMessage")));
                    Logger.error(TAG, response.optJSONObject("Status").optString("statusMessage"));
                }
            } else {
                if (callback != null)
                    callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
            }
        } else {
            if (callback != null)
                callback.onError(commandRequest, new CloudError(105, "Invalid Response"));
        }
    }

    /**
     * Sends a single userEmail to the same "user/1" path, with the same method 2 fallback, as
     * visit for UpdateUsersRequest, and parses a shorter set of user fields from the reply.
     */
    @Override
    public ApiResult visitItem(UpdateUsersRequest cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudCreateRuleRequest is null");

        int networkStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        Logger.debug(TAG, "INTERNET CONNECTION " + networkStatus);
        ApiResult result = new ApiResult();
        result.setCode(406);
        if (networkStatus == CloudConstants.NETWORK_NONE)
            return result;

        final UpdateUsersRequest request = cloudRequest;
        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                if (response != null) {
                    UpdateUserResponse dResponse = new UpdateUserResponse(response);
                    JSONObject jResponse = response.optJSONObject("Response");
                    if (getStatus(jResponse) != null) {
                        ApiResponse apiResponse = parseApiStatus(jResponse.optJSONObject("Status"), dResponse);
                        if (apiResponse.getStatusCode() == successCode) {
                            JSONObject jData = getData(jResponse);
                            if (jData != null) {
                                ArrayList<WiSeCloudUser> users = new ArrayList<>();
                                JSONArray usersArray = jData.optJSONArray("userDetails");
                                // As in visit, a Data object without userDetails reaches
                                // onResponse with zero users.
                                for (int i = 0; usersArray != null && i < usersArray.length(); i++) {
                                    JSONObject jUser = usersArray.optJSONObject(i);
                                    WiSeCloudUser user = new WiSeCloudUser();
                                    user = (WiSeCloudUser) parseResponse(jUser, user);
                                    user.setUserId(jUser.optInt("userId", 0));
                                    user.setUserName(jUser.optString("userName"));
                                    user.setPassword(jUser.optString("userPassword"));
                                    user.setUserType(jUser.optInt("userType"));
                                    user.setUserStatus(jUser.optInt("userStatus"));
                                    user.setDisplayName(jUser.optString("userDisplayName"));
                                    user.setEmail(jUser.optString("userEmail"));

                                    users.add(user);
                                }
                                ((UpdateUserResponse) apiResponse).setUsers(users);

                                callback.onResponse(request, apiResponse);
                                return;

                            }
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                            return;
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(apiResponse.getStatusCode(), apiResponse.getStatusMessage()));
                            return;
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(101, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                // Transport failures become 101, dropping the HTTP layer's code.
                if (callback != null)
                    callback.onError(request, new CloudError(101, "Server response empty"));
            }
        };

        HashMap<String, String> headerParams = buildParams(request);

        JSONObject jRequest = new JSONObject();
        try {
            // Only getEmail() goes into the body; the request's user list is not sent here.
            jRequest.put("userEmail", request.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(headerParams);
        urlRequest.setBody(jRequest.toString());

        String defaultPath = "user/1";
        String path = (TextUtils.isEmpty(request.getUrl())) ? defaultPath : request.getUrl();

        urlRequest.setListener(cloudListener);
        urlRequest.setUrl(baseUrl + path);
        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE) ? request.getRequestType() : 2;
        urlRequest.setMethod(requestMethod);
        return executeRequest(cloudRequest, urlRequest);
    }

    /**
     * Posts a user id and an action to "sub-user-nfc-link" and, on status 20001, reports Data's
     * userId, action, status and message on an NfcTransaction.
     */
    @Override
    public ApiResult visitItem(NfcStatusRecord cloudRequest, ResponseCallback callback) throws NullPointerException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("WiSeUserManger : WiSeCloudResponseCallback is Null");

        if (cloudRequest == null)
            throw new NullPointerException("WiSeUserManger : WiSeCloudUserNfcLinkRequest");
        final NfcStatusRecord request = cloudRequest;
        int statusCode = cloudRequest.validate();
        ApiResult result = new ApiResult();
        if (statusCode != 0) {
            result.setCode(statusCode);
            return result;
        }

        int internetStatus = WiSeCloudManager.createLocalStorage().getConnectionStatus();
        if (internetStatus != CloudConstants.NETWORK_CONNECTED) {
            result.setCode(406);
            callback.onError(request, new CloudError(406, "The application was unable to connect to network.Please establish a network connection."));
            return result;
        }

        HttpResponseListener cloudListener = new HttpResponseListener() {
            @Override
            public void onObjectResponse(JSONObject response) {
                NfcTransaction callBackResponse = new NfcTransaction(response);
                if (response.optJSONObject("Response") != null) {
                    JSONObject jResponse = response.optJSONObject("Response");
                    JSONObject jStatus = jResponse.optJSONObject("Status");
                    if (jStatus != null && 20001 == jStatus.optInt("statusCode")) {
                        callBackResponse.setStatusCode(jStatus.optInt("statusCode"));
                        callBackResponse.setStatusMessage(jStatus.optString("statusMessage"));
                        callBackResponse.setResponseTime(System.currentTimeMillis());

                        JSONObject jData = jResponse.optJSONObject("Data");
                        if (jData != null) {
                            // Data's status goes into code and its message into note.
                            callBackResponse.setUserId(jData.optLong("userId"));
                            callBackResponse.setAction(jData.optInt("action"));
                            callBackResponse.setCode(jData.optInt("status"));
                            callBackResponse.setNote(jData.optString("message"));
                            callback.onResponse(request, callBackResponse);
                        } else {
                            if (callback != null)
                                callback.onError(request, new CloudError(105, "Invalid Response"));
                        }
                    } else {
                        if (callback != null)
                            callback.onError(request, new CloudError(105, "Invalid Response"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(request, new CloudError(106, "Server response empty"));
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null)
                    callback.onError(request, new CloudError(errorCode, error));
            }
        };


        // Unlike visit for NfcStatusRecord, which serializes the whole request with Gson, only
        // userId and action are sent.
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("userId", request.getUserId());
            jRequest.put("action", request.getAction());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = buildParams(request);
        params.put("subOrganizationId", "0");

        HttpRequest urlRequest = new HttpRequest();
        urlRequest.setParams(params);
        urlRequest = NetworkRequestHelper.applyRequestSettings(urlRequest, cloudRequest);

        urlRequest.setBody(jRequest.toString());
        urlRequest.setListener(cloudListener);
        // Fixed endpoint with method 1 as fallback; getUrl() is not consulted.
        urlRequest.setUrl(baseUrl + "sub-user-nfc-link");
        int requestMethod = (request.getRequestType() != CloudConstants.DEFAULT_VALUE)
                ? request.getRequestType() : 1;

        urlRequest.setMethod(requestMethod);
        return executeRequest(cloudRequest, urlRequest);
    }
}
