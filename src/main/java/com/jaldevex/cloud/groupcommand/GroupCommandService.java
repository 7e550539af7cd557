package com.jaldevex.cloud.groupcommand;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.group.level.GroupLevelRequest;
import com.jaldevex.cloud.group.list.GroupListRequest;
import com.jaldevex.cloud.group.remove.GroupRemoveRequest;
import com.jaldevex.cloud.group.update.GroupUpdateRequest;
import com.jaldevex.cloud.groupcommand.mode.GroupModeRequest;
import com.jaldevex.cloud.groupcommand.state.GroupStateRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The cloud's group calls (type 0): the group pull, the push of new, edited and deleted groups,
 * and group state and mode.
 */
public interface GroupCommandService {

    ApiResult fetchGroups(GroupLevelRequest request, ResponseCallback callback);

    ApiResult createGroups(GroupListRequest request, ResponseCallback callback);

    ApiResult updateGroups(GroupUpdateRequest request, ResponseCallback callback);

    ApiResult removeGroups(GroupRemoveRequest request, ResponseCallback callback);

    ApiResult sendState(GroupStateRequest request, ResponseCallback callback);

    ApiResult sendMode(GroupModeRequest request, ResponseCallback callback);
}
