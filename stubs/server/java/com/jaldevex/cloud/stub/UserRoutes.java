/*
 * Stand-in for the app's cloud backend: user management and privilege settings, as UserManager
 * builds them. All need a session; users are those of the caller's root organization.
 *
 *   POST   user                         {fName,lName,userName,userEmail,designation,userPassword,userDisplayName,
 *                                        userType,userStatus,overridePermission,appId,name,organizationName,tempId,
 *                                        iconId,organizationDetails:[{permissionId,organizationId,action}]}
 *                                        -> Data {userDetails:[user + status,message,tempId]}
 *   PUT    user/1                       the same keys plus userId and assocDetails (no userId: the caller)
 *   DELETE user/{id}                    disables the user -> Data {userDetails:[{userId,userName,status,message}]}
 *   GET    user/1?orgId=&user=&status=&start=&limit=   -> Data {userCount,totalCount,userDetails:[...]}
 *   GET    user-privilege-settings/1?&start=&limit=&userId=&self=&orgId=
 *                                        -> Data {privilegeCount,totalCount,privilegeDetails:[...]}
 *   POST   user-privilege-settings      [{userId,organizationId,privilegeValue,indexId,maskingValue}]
 *                                        -> Data [{same keys,defaultPrivilegeValue,status,message,timestamp}]
 *
 * Per-item "status" is 1 when the item was applied, else a code (20036 name taken, 20015 unknown user,
 * 20012 organization outside the caller's). In organizationDetails, action 2 removes the organization
 * from the user; any other action adds or updates it. A userPassword that is not SHA-512 hex is
 * hashed here the way the app hashes, so the user can log in with it; an empty one keeps the old.
 * Pulls are by cursor: start is the largest sequenceNumber the app holds ("timestamp" carries the same).
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Failure;
import com.jaldevex.cloud.stub.CloudServer.Page;
import com.jaldevex.cloud.stub.CloudServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class UserRoutes {

    private final CloudStore store;

    UserRoutes(CloudStore store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.route("POST", "user", true, this::createUsers);
        server.route("PUT", "user/1", true, this::updateUsers);
        server.route("GET", "user/1", true, this::listUsers);
        server.route("DELETE", "user/{id}", true, this::disableUser);
        server.route("GET", "user-privilege-settings/1", true, this::readPrivileges);
        server.route("POST", "user-privilege-settings", true, this::writePrivileges);
    }

    private long rootOf(Call call) {
        return store.user(call.session.userId).rootOrgId;
    }

    static JSONObject userJson(CloudStore store, CloudStore.User user) throws JSONException {
        JSONArray organizations = new JSONArray();
        for (java.util.Map.Entry<Long, Integer> permission : user.permissions.entrySet()) {
            CloudStore.Organization organization = store.organization(permission.getKey());
            organizations.put(new JSONObject()
                    .put("organizationId", permission.getKey())
                    .put("permissionId", permission.getValue())
                    .put("parentId", organization == null ? 0 : organization.parentId)
                    .put("action", 1));
        }
        return new JSONObject()
                .put("userId", user.id)
                .put("userName", user.userName)
                .put("name", user.name)
                .put("userEmail", user.email)
                .put("userPhone", user.phone)
                .put("userDisplayName", user.displayName)
                .put("fName", user.firstName)
                .put("lName", user.lastName)
                .put("designation", user.designation)
                .put("userType", user.userType)
                .put("userStatus", user.userStatus)
                .put("overridePermission", user.overridePermission)
                .put("nfcAssigned", 0)
                .put("wsAssigned", 0)
                .put("iconId", user.iconId)
                .put("organizationId", user.rootOrgId)
                .put("sequenceNumber", user.sequence)
                .put("timestamp", String.valueOf(user.sequence))
                .put("organizationDetails", organizations)
                .put("assocDetails", user.associations);
    }

    private static JSONObject itemError(JSONObject item, int code, String message) throws JSONException {
        return new JSONObject()
                .put("userId", item.optLong("userId"))
                .put("userName", item.optString("userName"))
                .put("tempId", item.optLong("tempId"))
                .put("status", code)
                .put("message", message);
    }

    /** Checks the organization links of a body against the caller's organizations; null when all fit. */
    private String badOrganization(Call call, JSONObject item) {
        JSONArray links = item.optJSONArray("organizationDetails");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link != null && !store.canAccess(call.session.userId, link.optLong("organizationId")))
                return "Organization " + link.optLong("organizationId") + " is not one of yours";
        }
        return null;
    }

    /** Writes the fields of a create or update body onto the user. */
    private void apply(CloudStore.User user, JSONObject item) {
        if (item.has("userEmail"))
            user.email = item.optString("userEmail");
        if (item.has("userDisplayName"))
            user.displayName = item.optString("userDisplayName");
        if (item.has("fName"))
            user.firstName = item.optString("fName");
        if (item.has("lName"))
            user.lastName = item.optString("lName");
        if (item.has("designation"))
            user.designation = item.optString("designation");
        if (item.has("name"))
            user.name = item.optString("name");
        if (item.has("userPhone"))
            user.phone = item.optString("userPhone");
        if (item.has("userType"))
            user.userType = item.optInt("userType");
        if (item.has("overridePermission"))
            user.overridePermission = item.optInt("overridePermission");
        if (item.has("iconId"))
            user.iconId = item.optLong("iconId");
        String password = item.optString("userPassword");
        if (!password.isEmpty())
            user.passwordHash = CloudStore.isPasswordHash(password) ? password : CloudStore.sha512Hex(password);
        JSONArray links = item.optJSONArray("organizationDetails");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link == null)
                continue;
            if (link.optInt("action") == 2)
                user.permissions.remove(link.optLong("organizationId"));
            else
                user.permissions.put(link.optLong("organizationId"), link.optInt("permissionId"));
        }
        if (item.optJSONArray("assocDetails") != null) {
            JSONArray kept = new JSONArray();
            JSONArray sent = item.optJSONArray("assocDetails");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject association = sent.optJSONObject(i);
                if (association != null && association.optInt("action") != 2)
                    kept.put(association);
            }
            user.associations = kept;
        }
    }

    private Reply createUsers(Call call) throws JSONException {
        JSONArray items = call.array();
        long root = rootOf(call);
        JSONArray details = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            String organizationError = badOrganization(call, item);
            if (organizationError != null) {
                details.put(itemError(item, Codes.BAD_ORGANIZATION, organizationError));
                continue;
            }
            CloudStore.User user;
            try {
                user = store.addUser(item.optString("userName"), root);
            } catch (Failure failure) {
                details.put(itemError(item, failure.code, failure.getMessage()));
                continue;
            }
            synchronized (store) {
                apply(user, item);
                store.touch(user);
            }
            details.put(userJson(store, user)
                    .put("tempId", item.optLong("tempId"))
                    .put("status", 1)
                    .put("message", "User created"));
        }
        return Reply.ok("Users created", new JSONObject().put("userDetails", details));
    }

    private Reply updateUsers(Call call) throws JSONException {
        JSONArray items = call.array();
        long root = rootOf(call);
        JSONArray details = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long userId = item.optLong("userId");
            CloudStore.User user = store.user(userId > 0 ? userId : call.session.userId);
            if (user == null || user.rootOrgId != root) {
                details.put(itemError(item, Codes.UNKNOWN_USER, "Unknown user " + userId));
                continue;
            }
            String organizationError = badOrganization(call, item);
            if (organizationError != null) {
                details.put(itemError(item, Codes.BAD_ORGANIZATION, organizationError));
                continue;
            }
            String newName = item.optString("userName");
            if (!newName.isEmpty() && !CloudStore.key(newName).equals(CloudStore.key(user.userName))) {
                CloudStore.User other = store.findUser(newName);
                if (other != null && CloudStore.key(other.userName).equals(CloudStore.key(newName))) {
                    details.put(itemError(item, Codes.USER_NAME_EXISTS, "User name already exists"));
                    continue;
                }
            }
            synchronized (store) {
                if (!newName.isEmpty())
                    user.userName = newName.trim();
                apply(user, item);
                store.touch(user);
            }
            details.put(userJson(store, user)
                    .put("tempId", item.optLong("tempId"))
                    .put("status", 1)
                    .put("message", "User updated"));
        }
        return Reply.ok("Users updated", new JSONObject().put("userDetails", details));
    }

    private Reply disableUser(Call call) throws JSONException {
        long userId = CloudServer.parseLong(call.pathParams.get("id"), -1);
        CloudStore.User user = store.user(userId);
        JSONObject detail;
        if (user == null || user.rootOrgId != rootOf(call)) {
            detail = new JSONObject().put("userId", userId).put("status", Codes.UNKNOWN_USER)
                    .put("message", "Unknown user " + call.pathParams.get("id"));
        } else {
            synchronized (store) {
                user.userStatus = 0;
                store.touch(user);
            }
            store.endSessionsOf(user.id);
            detail = new JSONObject().put("userId", user.id).put("userName", user.userName)
                    .put("status", 1).put("message", "User disabled");
        }
        return Reply.ok("User disabled", new JSONObject().put("userDetails", new JSONArray().put(detail)));
    }

    private Reply listUsers(Call call) throws JSONException {
        long root = rootOf(call);
        long orgId = call.queryLong("orgId", 0);
        String name = call.query("user", "").trim().toLowerCase(Locale.ROOT);
        if ("null".equals(name))
            name = "";
        String statusText = call.query("status", "");
        List<CloudStore.User> matching = new ArrayList<>();
        for (CloudStore.User user : store.usersOf(root)) {
            if (orgId > 0 && !store.canAccess(user.id, orgId))
                continue;
            if (!name.isEmpty() && !user.userName.toLowerCase(Locale.ROOT).contains(name))
                continue;
            if (!statusText.isEmpty() && !"null".equals(statusText)
                    && CloudServer.parseLong(statusText, -1) >= 0 && user.userStatus != CloudServer.parseLong(statusText, -1))
                continue;
            matching.add(user);
        }
        Page<CloudStore.User> page = CloudServer.page(matching, user -> user.sequence, call);
        JSONArray details = new JSONArray();
        for (CloudStore.User user : page.items)
            details.put(userJson(store, user));
        return Reply.ok("Users", new JSONObject()
                .put("userCount", page.items.size())
                .put("totalCount", page.totalCount)
                .put("userDetails", details));
    }

    static JSONObject privilegeJson(CloudStore.PrivilegeSetting setting) throws JSONException {
        return new JSONObject()
                .put("userId", setting.userId)
                .put("organizationId", setting.organizationId)
                .put("indexId", setting.indexId)
                .put("privilegeValue", setting.privilegeValue)
                .put("defaultPrivilegeValue", setting.defaultPrivilegeValue)
                .put("maskingValue", setting.maskingValue)
                .put("sequenceNumber", setting.sequence)
                .put("timestamp", String.valueOf(setting.sequence));
    }

    private Reply readPrivileges(Call call) throws JSONException {
        long root = rootOf(call);
        long userId = call.queryLong("userId", 0);
        if ("true".equalsIgnoreCase(call.query("self", "")))
            userId = call.session.userId;
        long orgId = call.queryLong("orgId", 0);
        List<CloudStore.PrivilegeSetting> matching = new ArrayList<>();
        for (CloudStore.PrivilegeSetting setting : store.privileges()) {
            CloudStore.User owner = store.user(setting.userId);
            if (owner == null || owner.rootOrgId != root)
                continue;
            if (userId > 0 && setting.userId != userId)
                continue;
            if (orgId > 0 && setting.organizationId != orgId)
                continue;
            matching.add(setting);
        }
        Page<CloudStore.PrivilegeSetting> page = CloudServer.page(matching, setting -> setting.sequence, call);
        JSONArray details = new JSONArray();
        for (CloudStore.PrivilegeSetting setting : page.items)
            details.put(privilegeJson(setting));
        return Reply.ok("Privilege settings", new JSONObject()
                .put("privilegeCount", page.items.size())
                .put("totalCount", page.totalCount)
                .put("privilegeDetails", details));
    }

    private Reply writePrivileges(Call call) throws JSONException {
        JSONArray items = call.array();
        long root = rootOf(call);
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            CloudStore.User user = store.user(item.optLong("userId"));
            if (user == null || user.rootOrgId != root) {
                results.put(new JSONObject(item.toString()).put("status", Codes.UNKNOWN_USER)
                        .put("message", "Unknown user " + item.optLong("userId")));
                continue;
            }
            if (!store.canAccess(call.session.userId, item.optLong("organizationId"))) {
                results.put(new JSONObject(item.toString()).put("status", Codes.BAD_ORGANIZATION)
                        .put("message", "Organization " + item.optLong("organizationId") + " is not one of yours"));
                continue;
            }
            CloudStore.PrivilegeSetting setting = store.putPrivilege(user.id, item.optLong("organizationId"),
                    item.optInt("indexId"), item.optString("privilegeValue"), item.optLong("maskingValue"));
            results.put(privilegeJson(setting).put("status", 1).put("message", "Privilege saved"));
        }
        return Reply.ok("Privilege settings saved", results);
    }
}
