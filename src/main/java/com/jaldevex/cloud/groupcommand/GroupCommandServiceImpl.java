/*
 * Sends the group calls of type 0: the paged pull, the pushes of new, edited and deleted groups,
 * and the state and mode pushes. Each method joins a path, a method code and, for pushes, the
 * request's list as the body. It gives send a Reader that maps the reply onto a typed response.
 * The edit, state and mode pushes share one Reader, so all three come back as GroupEditResponse.
 */
package com.jaldevex.cloud.groupcommand;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.group.GroupCommand;
import com.jaldevex.cloud.group.create.GroupCreateResponse;
import com.jaldevex.cloud.group.delete.GroupDeleteResponse;
import com.jaldevex.cloud.group.edit.GroupEditResponse;
import com.jaldevex.cloud.group.level.GroupLevelRequest;
import com.jaldevex.cloud.group.list.GroupListRequest;
import com.jaldevex.cloud.group.list.GroupSyncResponse;
import com.jaldevex.cloud.group.remove.GroupRemoveRequest;
import com.jaldevex.cloud.group.update.GroupUpdateRequest;
import com.jaldevex.cloud.groupcommand.mode.GroupModeRequest;
import com.jaldevex.cloud.groupcommand.state.GroupStateRequest;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONObject;

/**
 * Groups travel as a JSON array of GroupCommand.
 *   GET    group/1?start=&limit=&type=  pull       -> GroupSyncResponse {groupCount,totalCount,groupDetails}
 *   POST   group                        new groups -> GroupCreateResponse (each with its cloud groupId, oldId, status)
 *   PUT    group/1                      edited     -> GroupEditResponse
 *   DELETE group/1                      deleted    -> GroupDeleteResponse [{id,status}]
 *   PUT    group-state/1, group-mode/1  state and mode of groups -> GroupEditResponse
 */
public class GroupCommandServiceImpl extends ServiceParser implements GroupCommandService {

    /**
     * Builds a fresh Reader on each call. It reads data itself as the list of groups, each with
     * its per-item status.
     */
    private Reader edited() {
        return new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                GroupEditResponse response = new GroupEditResponse(reply);
                response.setItems(items(data, GroupCommand.class));
                return response;
            }
        };
    }

    @Override
    public ApiResult fetchGroups(GroupLevelRequest request, ResponseCallback callback) {
        // targetId is the cursor and status the page size. GroupLevelRequest starts mode at 0 and
        // has no setter for it, so type=0 limits the pull to groups.
        String path = "group/1" + page(request.getTargetId(), request.getStatus()) + "&type=" + request.getMode();
        return send(request, path, 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                GroupSyncResponse response = new GroupSyncResponse(reply);
                // If data is not an object, the GroupSyncResponse keeps its empty list and a
                // totalCount of 0, which reads as nothing more to pull. With a page size of 50, a
                // totalCount of 80 means 30 more records wait past this page.
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("groupDetails"), GroupCommand.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    @Override
    public ApiResult createGroups(GroupListRequest request, ResponseCallback callback) {
        return send(request, "group", 1, request.getGroups(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                GroupCreateResponse response = new GroupCreateResponse(reply);
                // Each created group comes back with its cloud groupId and the oldId it was posted
                // with, which matches it to its local record.
                response.setItems(items(data, GroupCommand.class));
                return response;
            }
        });
    }

    @Override
    public ApiResult updateGroups(GroupUpdateRequest request, ResponseCallback callback) {
        return send(request, "group/1", 2, request.getGroups(), callback, edited());
    }

    @Override
    public ApiResult removeGroups(GroupRemoveRequest request, ResponseCallback callback) {
        return send(request, "group/1", 4, request.getGroups(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                GroupDeleteResponse response = new GroupDeleteResponse(reply);
                // Deleted groups come back as id and status pairs only, so deletedIds reads them
                // rather than items.
                response.setItems(deletedIds(data));
                return response;
            }
        });
    }

    @Override
    public ApiResult sendState(GroupStateRequest request, ResponseCallback callback) {
        // State and mode use the same code 2 as the edit push and read their replies the same way.
        return send(request, "group-state/1", 2, request.getGroupCommands(), callback, edited());
    }

    @Override
    public ApiResult sendMode(GroupModeRequest request, ResponseCallback callback) {
        return send(request, "group-mode/1", 2, request.getGroupCommands(), callback, edited());
    }
}
