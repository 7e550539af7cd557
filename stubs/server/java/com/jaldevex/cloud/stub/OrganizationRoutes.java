/*
 * Stand-in for the app's cloud backend: the organization and settings calls the sign-in chain sends
 * after login (CloudOrganizationManager.fetchOrganizations, CloudSettingsManager.fetchSettings)
 * and the settings write (sendSelectedOrganization). The tree gives no paths or keys for these; these
 * are this stand-in's, to be used the same way by the SDK's organization and settings services.
 *
 *   GET  organization/1?start=&limit=    -> Data {organizationCount,totalCount,organizationDetails:
 *                                           [{organizationId,organizationName,parentId,networkId,type,status,
 *                                             permissionId,sequenceNumber,timestamp}]}
 *        the organizations the caller may reach (the root, parentId 0, type 0, and those under it)
 *   POST organization                    [{tempId,organizationName,type}] -> Data [{organizationId,tempId,
 *                                           organizationName,type,status,message}]   new sub-organizations of the root
 *   PUT  organization/1                  [{organizationId,organizationName,type}] -> Data [{...,status,message}]
 *   DELETE organization/1                [{organizationId}] -> Data [{organizationId,status,message}]; the root
 *                                           cannot be removed (20012); removed ones leave later pulls
 *        (the push calls CloudOrganizationManager makes through OrganizationServiceImpl)
 *   GET  user-settings/1?start=&limit=   -> Data {settingsCount,totalCount,settingsDetails:
 *                                           [{settingId,userId,organizationId,type,category,value:{...},status,
 *                                             sequenceNumber,timestamp}]}   the caller's own settings
 *   POST user-settings                   [{type,category,organizationId,value:{...}}] (or one object; value may
 *                                           be a JSON string) -> Data [{the item + settingId,status,message}]
 *        one setting per user, organization, type and category; a value naming a "selectedOrganization"
 *        outside the caller's organizations is refused per item (20012).
 *
 * Pulls are by cursor: start is the largest sequenceNumber the app holds ("timestamp" carries the same).
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Page;
import com.jaldevex.cloud.stub.CloudServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class OrganizationRoutes {

    private final CloudStore store;

    OrganizationRoutes(CloudStore store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.route("GET", "organization/1", true, this::queryOrganizations);
        server.route("POST", "organization", true, this::createOrganizations);
        server.route("PUT", "organization/1", true, this::updateOrganizations);
        server.route("DELETE", "organization/1", true, this::removeOrganizations);
        server.route("GET", "user-settings/1", true, this::readSettings);
        server.route("POST", "user-settings", true, this::writeSettings);
    }

    private Reply queryOrganizations(Call call) throws JSONException {
        CloudStore.User user = store.user(call.session.userId);
        Page<CloudStore.Organization> page = CloudServer.page(store.organizationsOf(user.id), organization -> organization.sequence, call);
        JSONArray details = new JSONArray();
        for (CloudStore.Organization organization : page.items) {
            Integer permission = user.permissions.get(organization.id);
            if (permission == null)
                permission = user.permissions.get(user.rootOrgId);
            details.put(new JSONObject()
                    .put("organizationId", organization.id)
                    .put("organizationName", organization.name)
                    .put("parentId", organization.parentId)
                    .put("networkId", organization.networkId)
                    .put("type", organization.type)
                    .put("status", organization.status)
                    .put("permissionId", permission == null ? 0 : permission)
                    .put("sequenceNumber", organization.sequence)
                    .put("timestamp", String.valueOf(organization.sequence)));
        }
        return Reply.ok("Organizations", new JSONObject()
                .put("organizationCount", page.items.size())
                .put("totalCount", page.totalCount)
                .put("organizationDetails", details));
    }

    private static JSONObject organizationJson(CloudStore.Organization organization) throws JSONException {
        return new JSONObject()
                .put("organizationId", organization.id)
                .put("organizationName", organization.name)
                .put("parentId", organization.parentId)
                .put("networkId", organization.networkId)
                .put("type", organization.type)
                .put("sequenceNumber", organization.sequence)
                .put("timestamp", String.valueOf(organization.sequence));
    }

    private Reply createOrganizations(Call call) throws JSONException {
        JSONArray items = call.array();
        long root = store.user(call.session.userId).rootOrgId;
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            String name = item.optString("organizationName").trim();
            if (name.isEmpty()) {
                results.put(new JSONObject(item.toString()).put("status", Codes.BAD_REQUEST)
                        .put("message", "organizationName is required"));
                continue;
            }
            CloudStore.Organization organization = store.createOrganization(root, root, name, item.optInt("type"));
            results.put(organizationJson(organization).put("tempId", item.optLong("tempId"))
                    .put("status", 1).put("message", "Organization created"));
        }
        return Reply.ok("Organizations created", results);
    }

    private Reply updateOrganizations(Call call) throws JSONException {
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long id = item.optLong("organizationId");
            if (!store.canAccess(call.session.userId, id)) {
                results.put(new JSONObject(item.toString()).put("status", Codes.BAD_ORGANIZATION)
                        .put("message", "Organization " + id + " is not one of yours"));
                continue;
            }
            CloudStore.Organization organization = store.organization(id);
            synchronized (store) {
                if (!item.optString("organizationName").trim().isEmpty())
                    organization.name = item.optString("organizationName").trim();
                if (item.has("type"))
                    organization.type = item.optInt("type");
                organization.sequence = store.nextSequence();
            }
            results.put(organizationJson(organization).put("tempId", item.optLong("tempId", id))
                    .put("status", 1).put("message", "Organization updated"));
        }
        return Reply.ok("Organizations updated", results);
    }

    private Reply removeOrganizations(Call call) throws JSONException {
        JSONArray items = call.array();
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            long id = item.optLong("organizationId");
            CloudStore.Organization organization = store.organization(id);
            if (!store.canAccess(call.session.userId, id) || organization.rootId == organization.id) {
                results.put(new JSONObject().put("organizationId", id).put("status", Codes.BAD_ORGANIZATION)
                        .put("message", "Organization " + id + " cannot be removed"));
                continue;
            }
            synchronized (store) {
                organization.status = 0;
                organization.sequence = store.nextSequence();
            }
            results.put(new JSONObject().put("organizationId", id).put("status", 1).put("message", "Organization removed"));
        }
        return Reply.ok("Organizations removed", results);
    }

    private static JSONObject settingJson(CloudStore.Setting setting) throws JSONException {
        return new JSONObject()
                .put("settingId", setting.id)
                .put("userId", setting.userId)
                .put("organizationId", setting.organizationId)
                .put("type", setting.type)
                .put("category", setting.category)
                .put("value", setting.value)
                .put("status", 1)
                .put("sequenceNumber", setting.sequence)
                .put("timestamp", String.valueOf(setting.sequence));
    }

    private Reply readSettings(Call call) throws JSONException {
        List<CloudStore.Setting> own = new ArrayList<>();
        for (CloudStore.Setting setting : store.settings())
            if (setting.userId == call.session.userId)
                own.add(setting);
        Page<CloudStore.Setting> page = CloudServer.page(own, setting -> setting.sequence, call);
        JSONArray details = new JSONArray();
        for (CloudStore.Setting setting : page.items)
            details.put(settingJson(setting));
        return Reply.ok("Settings", new JSONObject()
                .put("settingsCount", page.items.size())
                .put("totalCount", page.totalCount)
                .put("settingsDetails", details));
    }

    private Reply writeSettings(Call call) throws JSONException {
        JSONArray items = call.array();
        long organizationHeader = call.headerLong("organizationId", store.user(call.session.userId).rootOrgId);
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            JSONObject value = item.optJSONObject("value");
            if (value == null) {
                try {
                    value = new JSONObject(item.optString("value", "{}"));
                } catch (JSONException e) {
                    results.put(new JSONObject(item.toString()).put("status", Codes.BAD_REQUEST)
                            .put("message", "value must be a JSON object"));
                    continue;
                }
            }
            if (value.has("selectedOrganization")
                    && !store.canAccess(call.session.userId, value.optLong("selectedOrganization"))) {
                results.put(new JSONObject(item.toString()).put("status", Codes.BAD_ORGANIZATION)
                        .put("message", "Organization " + value.optLong("selectedOrganization") + " is not one of yours"));
                continue;
            }
            long organizationId = item.optLong("organizationId", 0);
            CloudStore.Setting setting = store.putSetting(call.session.userId,
                    organizationId > 0 ? organizationId : organizationHeader,
                    item.optInt("type"), item.optInt("category"), value);
            results.put(settingJson(setting).put("message", "Setting saved"));
        }
        return Reply.ok("Settings saved", results);
    }
}
