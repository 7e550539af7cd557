/*
 * Builds cloud requests for lighting groups and hands each one to one of three service clients:
 * levelClient for scene fetches and group settings, groupClient for group state and mode commands,
 * and a fresh archive client for archived location fetches. Each public method starts from
 * fillCommonParams, adds its own fields and passes the caller's ResponseCallback straight through,
 * so results come back only through that callback. Group lists become cloud models through the two
 * private converters, which both ask each WiSeGroup for its cloud model with the argument 3 and
 * keep the input order.
 */
package com.samsung.lighting.cloud;

import android.content.Context;
import android.support.annotation.IntRange;
import android.util.Log;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.Logger;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.archive.ArchiveRequestHandler;
import com.jaldevex.cloud.archive.ArchiveServiceImpl;
import com.jaldevex.cloud.archive.level.ArchiveLevelRequest;
import com.jaldevex.cloud.group.GroupItem;
import com.jaldevex.cloud.group.GroupService;
import com.jaldevex.cloud.group.GroupServiceImpl;
import com.jaldevex.cloud.group.brightness.GroupBrightnessRequest;
import com.jaldevex.cloud.group.settings.GroupSettingsRequest;
import com.jaldevex.cloud.group.GroupCommand;
import com.jaldevex.cloud.groupcommand.GroupCommandService;
import com.jaldevex.cloud.groupcommand.GroupCommandServiceImpl;
import com.jaldevex.cloud.groupcommand.mode.GroupModeRequest;
import com.jaldevex.cloud.groupcommand.state.GroupStateRequest;

import java.math.BigDecimal;
import java.util.ArrayList;

public class GroupControl extends BaseCloudManager {

	/**
	 * Stays null until fetchArchivedLocations first runs; no other method in this class reads it.
	 */
	private ArchiveRequestHandler archiveClient;
	/**
	 * Shared by fetchScenes and setGroupSettings.
	 */
	private GroupService levelClient = new GroupServiceImpl();

	/**
	 * Shared by setGroupState and setGroupMode.
	 */
	private GroupCommandService groupClient = new GroupCommandServiceImpl();

	private static final String TAG = GroupControl.class.getName();

	public GroupControl(Context context) {
		super(context);
	}

	/**
	 * Same conversion as toGroupInfos, but casts each cloud model to GroupItem, the element type
	 * GroupSettingsRequest takes; a model of another type throws ClassCastException. An empty list
	 * gives an empty list, and a null list throws NullPointerException from the for-each.
	 */
	private ArrayList<GroupItem> toGroupItems(ArrayList<WiSeGroup> groups) {
		ArrayList<GroupItem> items = new ArrayList<>();

		for (WiSeGroup group : groups) {
			items.add((GroupItem) group.toCloudModel(context, 3));
		}
		return items;
	}


	/**
	 * Keeps each model as a GroupCommand, the element type that both state and mode requests take,
	 * so one converted list serves either call.
	 */
	private ArrayList<GroupCommand> toGroupInfos(ArrayList<WiSeGroup> groups) {
		ArrayList<GroupCommand> groupInfos = new ArrayList<>();

		for (WiSeGroup group : groups) {
			groupInfos.add(group.toCloudModel(context, 3));
		}
		return groupInfos;
	}




	/**
	 * start must be a decimal string. It is sent as a double timestamp, so "12.5" goes out as
	 * 12.5. A value that does not parse is caught and logged, nothing is sent, and the callback is
	 * never called.
	 */
	public void fetchScenes(String start, @IntRange(from = 0, to = 100) int limit, ResponseCallback callback) {
		GroupBrightnessRequest request = (GroupBrightnessRequest) fillCommonParams(new GroupBrightnessRequest());
		request.setLimit(limit);
		try {
			request.setTimestamp(new BigDecimal(start).doubleValue());
			// The send sits inside the try, so an exception thrown by the send itself is also
			// caught and logged instead of reaching the caller.
			levelClient.fetchScenes(request, callback);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
			request.setTimestamp(0.0);
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Sends all groups in one state request; an empty list still calls sendState, with an empty
	 * command list.
	 */
	public void setGroupState(ArrayList<WiSeGroup> wiSeGroups, ResponseCallback callback) {
		GroupStateRequest request = (GroupStateRequest) fillCommonParams(new GroupStateRequest());
		request.setGroupCommands(toGroupInfos(wiSeGroups));
		groupClient.sendState(request, callback);
	}

	/**
	 * Replaces archiveClient with a new instance on every call. A start that does not parse is
	 * logged, and the callback is never called.
	 */
	public void fetchArchivedLocations(String start, @IntRange(from = 0, to = 100) int limit, ResponseCallback callback) {
		archiveClient = new ArchiveServiceImpl();

		ArchiveLevelRequest archiveLevelRequest = (ArchiveLevelRequest) fillCommonParams(new ArchiveLevelRequest());
		archiveLevelRequest.setLimit(limit);
		try {
			archiveLevelRequest.setTimestamp(new BigDecimal(start).doubleValue());
			// As in fetchScenes, a failure inside handle is caught by the same block and only
			// logged.
			archiveClient.handle(archiveLevelRequest, callback);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
			archiveLevelRequest.setTimestamp(0.0);
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Same path as setGroupState with the same conversion, but sent through sendMode.
	 */
	public void setGroupMode(ArrayList<WiSeGroup> wiSeGroupModes, ResponseCallback callback) {
		GroupModeRequest groupModeRequest = (GroupModeRequest) fillCommonParams(new GroupModeRequest());
		groupModeRequest.setGroupCommands(toGroupInfos(wiSeGroupModes));
		groupClient.sendMode(groupModeRequest, callback);
	}

	/**
	 * Unlike the state and mode calls, uses GroupItem models from toGroupItems and goes through
	 * levelClient.
	 */
	public void setGroupSettings(ArrayList<WiSeGroup> wiSeGroups, ResponseCallback callback) {
		GroupSettingsRequest request = (GroupSettingsRequest) fillCommonParams(new GroupSettingsRequest());
		request.setGroups(toGroupItems(wiSeGroups));
		levelClient.sendSettings(request, callback);
	}
}
