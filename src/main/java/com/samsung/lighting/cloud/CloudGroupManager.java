/*
 * Sends local groups to the cloud in two forms. Command models built with toCloudModel(context, 0)
 * go through the group command service for create, update, remove and fetch. Versioned items built
 * with toCloudModel(context, 3) go through the group service for versioned create, update and
 * remove. Both services are taken from the shared cloud manager once, in the constructor. Archived
 * groups are read through the archive service using the root and sub-organization ids from
 * preferences.
 */
package com.samsung.lighting.cloud;

import android.content.Context;
import android.util.Log;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.Logger;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.archive.ArchiveRequestHandler;
import com.jaldevex.cloud.archive.group.GroupArchiveRequest;
import com.jaldevex.cloud.group.GroupCommand;
import com.jaldevex.cloud.groupcommand.GroupCommandService;
import com.jaldevex.cloud.group.level.GroupLevelRequest;
import com.jaldevex.cloud.group.list.GroupListRequest;
import com.jaldevex.cloud.group.remove.GroupRemoveRequest;
import com.jaldevex.cloud.group.update.GroupUpdateRequest;
import com.jaldevex.cloud.group.GroupItem;
import com.jaldevex.cloud.group.GroupService;
import com.jaldevex.cloud.groupsync.create.GroupSyncCreateRequest;
import com.jaldevex.cloud.groupsync.remove.GroupSyncRemoveRequest;
import com.jaldevex.cloud.groupsync.sync.GroupSyncRequest;
import com.jaldevex.cloud.utils.CloudError;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Cloud Support for handling group related operations.
 * 
 */

public class CloudGroupManager extends BaseCloudManager {

    private static final String TAG = "com.samsung.lighting.a.e";

    /**
     * Command service used for group create, update, remove and paged fetch.
     */
    private GroupCommandService groupCloud;
    /**
     * Service used only for the versioned create, update and remove calls.
     */
    private GroupService versionCloud;

    /**
     * Creates Group Operations manager instance.
     * 
     * @param context
     */
    public CloudGroupManager(Context context) {
        super(context);
        final WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        groupCloud = cloudManager.createGroupCommandService();
        versionCloud = cloudManager.createGroupService();
    }

    /**
     * @param localGroups
     * @return
     */
    public ArrayList<GroupCommand> toCloudGroups(
            ArrayList<WiSeGroup> localGroups) {
        // Builds one command per group in input order; an empty input gives an empty list.
        ArrayList<GroupCommand> cloudGroup = new ArrayList<GroupCommand>();
        for (final WiSeGroup wiSeGroup : localGroups) {
            cloudGroup.add(wiSeGroup
                    .toCloudModel(context, 0));
        }
        return cloudGroup;

    }

    /**
     * @param start
     * @param limit
     * @param callback
     */
    public void fetchGroups(String start, int limit, ResponseCallback callback) {
        GroupLevelRequest request = (GroupLevelRequest) fillCommonParams(new GroupLevelRequest());
        request.setStatus(limit);
        // The try covers both the cursor parse and the fetch call. A non-numeric start, or any
        // exception from the fetch, is reported to the callback through onError with a null error
        // and then logged.
        try {
            request.setTargetId(new BigDecimal(start).doubleValue());
            groupCloud.fetchGroups(request, callback);
        } catch (Exception e) {
            callback.onError((WiseRequest) request, (CloudError) null);
            Logger.e(TAG, e.getMessage());
            // The target id is reset to 0 only after onError has already received the request.
            request.setTargetId(0.0);
            Log.e(TAG, e.getLocalizedMessage());
        }

    }

    public void sendGroupList(ArrayList<WiSeGroup> groups, ResponseCallback callback) {
        GroupListRequest fullGroupList = (GroupListRequest) fillCommonParams(new GroupListRequest());
        fullGroupList.setGroups(toCloudGroups(groups));
        groupCloud.createGroups(fullGroupList, callback);
    }

    /**
     * @param groups
     * @return
     */
    public ArrayList<GroupItem> toVersionedGroups(
            ArrayList<WiSeGroup> groups) {
        ArrayList<GroupItem> versionedGroup = new ArrayList<GroupItem>();
        for (final WiSeGroup wiSeGroup : groups) {
            // The model built with 3 is cast to GroupItem, so a ClassCastException follows if
            // toCloudModel returns any other type.
            versionedGroup.add((GroupItem) wiSeGroup
                    .toCloudModel(context, 3));
        }
        return versionedGroup;
    }

    /**
     * @param start
     * @param limit
     * @param callback
     */
    public int fetchArchivedGroups(String start, int limit, ResponseCallback callback) {
        // Returns the code from the archive service's result. Unlike in fetchGroups, a non-numeric
        // start here lets NumberFormatException reach the caller.
        final GroupArchiveRequest groupRequest = new GroupArchiveRequest();
        final long portalOrgId = preferences
                .getLong("root_org");
        final long subOrgId = preferences
                .getLong("sub_org");
        GroupArchiveRequest request = (GroupArchiveRequest) fillCommonParams(groupRequest);
        BigDecimal cursor = new BigDecimal(start);
        request.setRootOrganizationId(portalOrgId);
        request.setTargetId(cursor.doubleValue());
        request.setStatus(limit);
        request.setSubOrganizationId(subOrgId);
        final ArchiveRequestHandler service = WiSeCloudManager
                .getInstance().createArchiveService();
        return service.handle(request, callback).getCode();
    }

    /**
     * @param groups
     * @param callback
     */
    public void sendGroupUpdate(ArrayList<WiSeGroup> groups, ResponseCallback callback) {
        // Updates all groups in one request using command models.
        GroupUpdateRequest updateRequest = (GroupUpdateRequest) fillCommonParams(new GroupUpdateRequest());
        updateRequest.setGroups(toCloudGroups(groups));
        groupCloud.updateGroups(updateRequest, callback);
    }

    /**
     * @param groups
     * @param callback
     */
    public void sendGroupRemoval(ArrayList<WiSeGroup> groups, ResponseCallback callback) {
        // Removes the groups by sending their full command models.
        GroupRemoveRequest request = (GroupRemoveRequest) fillCommonParams(new GroupRemoveRequest());
        request.setGroups(toCloudGroups(groups));
        groupCloud.removeGroups(request, callback);
    }

    /**
     * @param groups
     * @param callback
     */
    public void sendGroupVersionSync(ArrayList<WiSeGroup> groups,
            ResponseCallback callback) {
        // Sends a version sync using versioned items and the version service's update call.
        GroupSyncRequest syncRequest = (GroupSyncRequest) fillCommonParams(new GroupSyncRequest());
        syncRequest.setGroups(toVersionedGroups(groups));
        versionCloud.updateGroups(syncRequest, callback);
    }

    public void sendGroupVersionRemove(ArrayList<WiSeGroup> groups,
            ResponseCallback callback) {
        // Removes groups through the version service, also sending versioned items.
        GroupSyncRemoveRequest updateRequest = (GroupSyncRemoveRequest) fillCommonParams(new GroupSyncRemoveRequest());
        updateRequest.setGroups(toVersionedGroups(groups));
        versionCloud.removeGroups(updateRequest, callback);
    }

    public void sendGroupVersionCreate(ArrayList<WiSeGroup> groups,
            ResponseCallback callback) {
        // Creates groups through the version service, pairing with sendGroupVersionSync and
        // sendGroupVersionRemove.
        GroupSyncCreateRequest request = (GroupSyncCreateRequest) fillCommonParams(new GroupSyncCreateRequest());
        request.setGroups(toVersionedGroups(groups));
        versionCloud.createGroups(request, callback);
    }
}
