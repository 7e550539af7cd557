/*
 * Stand-in for the app's cloud backend: app registration and the account endpoints UserManager
 * builds (signup, login, logout, forgot, reset, change-password). Paths, methods and keys are the
 * ones in UserManager; the registration path is this stand-in's choice (the tree gives none).
 *
 *   POST   app-registration   {osVersion,model,appVersion,mode,deviceId,appKey,packageName,environment,pushToken}
 *                             -> Data {appId}
 *   POST   signup             {name,userDisplayName,userEmail,userPassword,organizationId,appId,userType,
 *                              userKey,organizationName,userPhone,userOTP} -> Data {userDetails:[{userId,name,...}]}
 *   POST   login              {userName,userPassword,appId} -> Data {token,userId,phoneLongId,phoneMeshId,...}
 *   DELETE login/1            (session) ends the session; Status carries apiID
 *   POST   forgot             {userName,userPhone,userEmail,appId,userType,isOtpReq} -> a reset code
 *   PUT    reset/1            {userPassword,otp,appId}
 *   PUT    change-password/1  (session) {oldPassword,newPassword,phoneId,appId}
 *   GET    server-time/1      (session) -> Data {serverTime}: this machine's clock in epoch seconds, as text
 *                             (TimeSyncClient; the path is this stand-in's choice)
 *
 * Passwords arrive as the app's SHA-512 hex (Utility.sha512); login compares them case-blind.
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Failure;
import com.jaldevex.cloud.stub.CloudServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountRoutes {

    /** Minutes between the app's server time checks (login's timeSyncInterval). */
    static final int TIME_SYNC_INTERVAL = 60;

    private final CloudStore store;

    AccountRoutes(CloudStore store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.route("POST", "app-registration", false, this::registerApp);
        server.route("POST", "signup", false, this::signUp);
        server.route("POST", "login", false, this::login);
        server.route("DELETE", "login/1", true, this::logout);
        server.route("POST", "forgot", false, this::forgot);
        server.route("PUT", "reset/1", false, this::reset);
        server.route("PUT", "change-password/1", true, this::changePassword);
        server.route("GET", "server-time/1", true, this::serverTime);
    }

    private Reply registerApp(Call call) throws JSONException {
        JSONObject body = call.object();
        CloudStore.App app = store.registerApp(body.optString("deviceId"), body.optString("packageName"), body);
        return Reply.ok("App registered", new JSONObject().put("appId", app.appId));
    }

    /** The app id from the body, else from the appId header; it must be registered. */
    private long appId(Call call, JSONObject body) {
        long appId = body.optLong("appId", CloudServer.parseLong(call.header("appId"), 0));
        store.requireApp(appId);
        return appId;
    }

    private static String passwordHash(JSONObject body, String key) {
        String hash = body.optString(key);
        if (!CloudStore.isPasswordHash(hash))
            throw new Failure(Codes.BAD_REQUEST, key + " must be the SHA-512 hex of the password");
        return hash;
    }

    private Reply signUp(Call call) throws JSONException {
        JSONObject body = call.object();
        appId(call, body);
        String hash = passwordHash(body, "userPassword");
        String userName = body.optString("name");
        CloudStore.User user = store.addUser(userName, 0);
        String organizationName = body.optString("organizationName");
        CloudStore.Organization root = store.createOrganization(0, 0,
                organizationName.isEmpty() ? user.userName : organizationName, 0);
        synchronized (store) {
            user.rootOrgId = root.id;
            user.passwordHash = hash;
            user.name = user.userName;
            user.displayName = body.optString("userDisplayName");
            user.email = body.optString("userEmail");
            user.phone = body.optString("userPhone");
            user.userKey = body.optString("userKey");
            user.userType = body.optInt("userType", 1);
            // The one who signs up owns the new root organization.
            user.permissions.put(root.id, 1);
            store.touch(user);
        }
        JSONObject detail = new JSONObject()
                .put("userId", user.id)
                .put("name", user.userName)
                .put("userName", user.userName)
                .put("organizationId", root.id)
                .put("organizationName", root.name)
                .put("status", 1)
                .put("message", "User signed up");
        return Reply.ok("User signed up", new JSONObject().put("userDetails", new JSONArray().put(detail)));
    }

    private Reply login(Call call) throws JSONException {
        JSONObject body = call.object();
        long appId = appId(call, body);
        CloudStore.User user = store.findUser(body.optString("userName"));
        if (user == null || user.passwordHash == null || !user.passwordHash.equalsIgnoreCase(body.optString("userPassword")))
            throw new Failure(Codes.BAD_CREDENTIALS, "Invalid user name or password");
        if (user.userStatus != 1)
            throw new Failure(Codes.USER_DISABLED, "User is disabled");
        CloudStore.Phone phone = store.phoneFor(user, appId);
        CloudStore.Session session = store.openSession(phone);
        CloudStore.Organization root = store.organization(user.rootOrgId);

        JSONArray details = new JSONArray();
        for (CloudStore.Organization organization : store.organizationsOf(user.id)) {
            Integer permission = user.permissions.get(organization.id);
            if (permission == null)
                permission = user.permissions.get(user.rootOrgId);
            details.put(new JSONObject()
                    .put("organizationId", organization.id)
                    .put("organizationName", organization.name)
                    .put("parentId", organization.parentId)
                    .put("networkId", organization.networkId)
                    .put("tracking_subscription_id", 0)
                    .put("permissionId", permission == null ? 0 : permission));
        }
        JSONObject data = new JSONObject()
                .put("token", session.token)
                .put("userId", user.id)
                .put("phoneLongId", phone.phoneLongId)
                .put("phoneMeshId", phone.phoneMeshId)
                .put("networkKey", store.networkKey(user.rootOrgId))
                .put("networkId", root.networkId)
                .put("userName", user.userName)
                .put("userDisplayName", user.displayName)
                .put("userEmail", user.email)
                .put("userPhone", user.phone)
                .put("userType", user.userType)
                .put("isBridge", 0)
                .put("sequenceNumber", user.sequence)
                .put("organizationId", root.id)
                .put("organizationName", root.name)
                .put("organizationCount", details.length())
                .put("organizationDetails", details)
                .put("timeSyncInterval", TIME_SYNC_INTERVAL)
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return Reply.ok("Login successful", data);
    }

    private Reply logout(Call call) {
        store.endSession(call.session);
        return Reply.ok("Logged out", null).withStatus("apiID", call.session.number);
    }

    private Reply forgot(Call call) {
        JSONObject body = call.object();
        long appId = appId(call, body);
        CloudStore.User user = store.findUser(body.optString("userName"));
        if (user == null)
            user = store.findUser(body.optString("userEmail"));
        if (user == null)
            throw new Failure(Codes.UNKNOWN_USER, "No user with this name or e-mail");
        store.startReset(user, appId);
        String to = user.email.isEmpty() ? user.userName : user.email;
        return Reply.ok("A reset code was sent to " + to, null);
    }

    private Reply reset(Call call) {
        JSONObject body = call.object();
        long appId = appId(call, body);
        String hash = passwordHash(body, "userPassword");
        CloudStore.PasswordReset reset = store.takeReset(body.optString("otp"), appId);
        if (reset == null)
            throw new Failure(Codes.BAD_OTP, "Invalid or used reset code");
        CloudStore.User user = store.user(reset.userId);
        synchronized (store) {
            user.passwordHash = hash;
            store.touch(user);
        }
        store.endSessionsOf(user.id);
        return Reply.ok("Password reset", null);
    }

    private Reply serverTime(Call call) throws JSONException {
        return Reply.ok("Server time", new JSONObject().put("serverTime", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private Reply changePassword(Call call) {
        JSONObject body = call.object();
        CloudStore.User user = store.user(call.session.userId);
        String newHash = passwordHash(body, "newPassword");
        synchronized (store) {
            if (!user.passwordHash.equalsIgnoreCase(body.optString("oldPassword")))
                throw new Failure(Codes.WRONG_OLD_PASSWORD, "Old password is incorrect");
            user.passwordHash = newHash;
            store.touch(user);
        }
        return Reply.ok("Password changed", null);
    }
}
