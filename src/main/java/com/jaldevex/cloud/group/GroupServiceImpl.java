/*
 * Sends the scene calls. Each method joins a path, a method code (0 for the read, 1, 2 or 4 for
 * pushes) and, for pushes, the request's list as the body. It hands send a Reader that turns the
 * reply and its data into the typed response. The pull reads data as an object holding the list
 * and totalCount, while pushes read data itself as the list. The settings push reads nothing but
 * the reply's status.
 */
package com.jaldevex.cloud.group;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.group.brightness.GroupBrightnessRequest;
import com.jaldevex.cloud.group.settings.GroupSettingsRequest;
import com.jaldevex.cloud.groupsync.create.GroupSyncCreateRequest;
import com.jaldevex.cloud.groupsync.remove.GroupSyncRemoveRequest;
import com.jaldevex.cloud.groupsync.sync.GroupSyncRequest;
import com.jaldevex.cloud.scene.add.SceneAddResponse;
import com.jaldevex.cloud.scene.delete.SceneDeleteResponse;
import com.jaldevex.cloud.scene.edit.SceneEditResponse;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.zone.list.GroupItemResponse;

import org.json.JSONObject;

/**
 * Scenes travel as a JSON array of GroupItem.
 *   GET    scene/1?start=&limit=  pull          -> GroupItemResponse {sceneCount,totalCount,sceneDetails}
 *   POST   scene                  new scenes    -> SceneAddResponse (each with its cloud groupId, oldId, status)
 *   PUT    scene/1                edited scenes -> SceneEditResponse
 *   DELETE scene/1                deleted       -> SceneDeleteResponse [{id,status}]
 *   PUT    group-settings/1       groups' and scenes' settings -> the status only
 */
public class GroupServiceImpl extends ServiceParser implements GroupService {

    @Override
    public ApiResult fetchScenes(GroupBrightnessRequest request, ResponseCallback callback) {
        return send(request, "scene/1" + page(request.getTimestamp(), request.getLimit()), 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                GroupItemResponse response = new GroupItemResponse(reply);
                // If data is not an object, the response goes back with no items read and no
                // totalCount set.
                if (data instanceof JSONObject) {
                    // Scenes are read as GroupItem, so each carries its devices and their link
                    // priority and flags as well as the GroupCommand fields.
                    response.setItems(items(((JSONObject) data).opt("sceneDetails"), GroupItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    @Override
    public ApiResult sendSettings(GroupSettingsRequest request, ResponseCallback callback) {
        // Uses the same code 2 as the scene edit push but returns a plain ApiResponse, so callers
        // get only the reply's status, not per-group results.
        return send(request, "group-settings/1", 2, request.getGroups(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                return new ApiResponse(reply);
            }
        });
    }

    @Override
    public ApiResult updateGroups(GroupSyncRequest request, ResponseCallback callback) {
        return send(request, "scene/1", 2, request.getGroups(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                SceneEditResponse response = new SceneEditResponse(reply);
                // Here data is itself the list of edited scenes, not an object wrapping it as in
                // the pull.
                response.setItems(items(data, GroupItem.class));
                return response;
            }
        });
    }

    @Override
    public ApiResult removeGroups(GroupSyncRemoveRequest request, ResponseCallback callback) {
        return send(request, "scene/1", 4, request.getGroups(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                SceneDeleteResponse response = new SceneDeleteResponse(reply);
                // The reply lists only an id and a status per scene, so deletedIds reads it rather
                // than items.
                response.setItems(deletedIds(data));
                return response;
            }
        });
    }

    @Override
    public ApiResult createGroups(GroupSyncCreateRequest request, ResponseCallback callback) {
        // New scenes are posted to scene, without the /1 the other scene calls carry. Each reply
        // item holds the cloud groupId and the oldId it was sent with, which pairs it with the
        // local record.
        return send(request, "scene", 1, request.getGroups(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                SceneAddResponse response = new SceneAddResponse(reply);
                response.setItems(items(data, GroupItem.class));
                return response;
            }
        });
    }
}
