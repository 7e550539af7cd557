package com.jaldevex.cloud.group;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.group.brightness.GroupBrightnessRequest;
import com.jaldevex.cloud.group.settings.GroupSettingsRequest;
import com.jaldevex.cloud.groupsync.create.GroupSyncCreateRequest;
import com.jaldevex.cloud.groupsync.remove.GroupSyncRemoveRequest;
import com.jaldevex.cloud.groupsync.sync.GroupSyncRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The cloud's scene calls (groups of type 3): the scene pull with the scenes' devices, group
 * settings, and the push of new, edited and deleted scenes.
 */
public interface GroupService {

    ApiResult fetchScenes(GroupBrightnessRequest request, ResponseCallback callback);

    ApiResult sendSettings(GroupSettingsRequest request, ResponseCallback callback);

    ApiResult updateGroups(GroupSyncRequest request, ResponseCallback callback);

    ApiResult removeGroups(GroupSyncRemoveRequest request, ResponseCallback callback);

    ApiResult createGroups(GroupSyncCreateRequest request, ResponseCallback callback);
}
