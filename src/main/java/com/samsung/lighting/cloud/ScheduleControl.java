/*
 * Turns local schedule and schedule-association models into cloud requests and sends them, and
 * builds key- or timestamp-based fetches for live and archived schedule data. Each method starts
 * from fillCommonParams, sets its own fields and hands the request and the caller's
 * ResponseCallback to a service: scheduleClient for the two live fetches, a new
 * ScheduleServiceImpl per call for every write, and the WiSeCloudManager archive service for
 * archived data. Four private converters map WiSeSchedule and WiSeScheduleAssociation fields onto
 * the cloud item types, and pushSchedules and pushScheduleUpdates both go through sendSchedules.
 * Only the three archive fetches return the service's ApiResult; the other methods return nothing.
 */
package com.samsung.lighting.cloud;

import android.content.Context;

import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.archive.records.ArchiveDescriptor;
import com.jaldevex.cloud.archive.records.ArchiveEntry;
import com.jaldevex.cloud.archive.records.ArchiveJob;
import com.jaldevex.cloud.schedule.ScheduleItem;
import com.jaldevex.cloud.schedule.ScheduleService;
import com.jaldevex.cloud.schedule.ScheduleServiceImpl;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import com.jaldevex.cloud.schedule.association.level.ScheduleLevelRequest;
import com.jaldevex.cloud.schedule.association.update.ScheduleAssociationRequest;
import com.jaldevex.cloud.schedule.create.ScheduleCreateRequest;
import com.jaldevex.cloud.schedule.list.ScheduleBatchRequest;
import com.jaldevex.cloud.schedule.list.ScheduleListRequest;
import com.jaldevex.cloud.schedule.set.ScheduleItemRequest;
import com.jaldevex.cloud.schedule.set.ScheduleSetRequest;
import com.jaldevex.cloud.utils.ApiResult;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ScheduleControl extends BaseCloudManager {

	/**
	 * Read only by fetchSchedules and fetchScheduleAssociations; the write methods build their own
	 * ScheduleServiceImpl instead.
	 */
	private ScheduleService scheduleClient = new ScheduleServiceImpl();

	public ScheduleControl(Context context) {
		super(context);
	}

	/**
	 * Builds the slim items used by deleteSchedules: each carries only the schedule's cloud id, in
	 * updatedTime, and its organization id, in onTime. Output order follows input order, and an
	 * empty list gives an empty list.
	 */
	private ArrayList<ScheduleItemRequest> toScheduleItems(ArrayList<WiSeSchedule> wiSeSchedules) {
		ArrayList<ScheduleItemRequest> scheduleItems = new ArrayList<>();
		for (WiSeSchedule schedule : wiSeSchedules) {
			ScheduleItemRequest scheduleItem = new ScheduleItemRequest();
			scheduleItem.setUpdatedTime(schedule.getCloudId());
			scheduleItem.setOnTime(schedule.getOrganizationId());
			scheduleItems.add(scheduleItem);
		}
		return scheduleItems;
	}

	/**
	 * Used by both addSchedules and updateSchedules. Start and end dates are divided by 1000 with
	 * integer division, so 1234567 becomes 1234 and the last three digits are dropped. state is
	 * always 1 here, whatever the schedule's own state.
	 */
	private ArrayList<ScheduleItem> toScheduleRequests(ArrayList<WiSeSchedule> wiSeSchedules) {
		ArrayList<ScheduleItem> scheduleItem = new ArrayList<>();
		for (WiSeSchedule schedule : wiSeSchedules) {
			ScheduleItem item = new ScheduleItem();
			item.setStartDate(schedule.getStartDate() / 1000L);
			item.setEndDate(schedule.getEndDate() / 1000L);
			item.setRepeatCount(schedule.getRepeatCount());
			item.setStartTime(schedule.getSceneCloudId());
			item.setName(schedule.getName());
			item.setOnTime(schedule.getOrganizationId());
			item.setUpdatedTime(schedule.getCloudId());
			// The cloud id is stored twice: unchanged in updatedTime and cast to int in syncTime,
			// so a value outside the int range does not arrive intact in syncTime.
			item.setSyncTime((int) schedule.getCloudId());
			item.setZoneId(schedule.getZoneId());
			item.setState(1);
			item.setSequence(schedule.getOperationCode());
			item.setType(schedule.getEnableStatus());
			scheduleItem.add(item);
		}
		return scheduleItem;
	}

	/**
	 * Builds the fuller items for sendSchedules, adding status, triggerTime, revision,
	 * description, the on and off hours and minutes, day of week and scheduleType on top of what
	 * toScheduleRequests sets. Here state comes from the schedule, and revision is always 0.
	 */
	private ArrayList<ScheduleItem> toScheduleUpdates(ArrayList<WiSeSchedule> wiSeSchedules) {
		ArrayList<ScheduleItem> scheduleItem = new ArrayList<>();
		for (WiSeSchedule schedule : wiSeSchedules) {
			ScheduleItem item = new ScheduleItem();
			item.setStatus(schedule.getStatus());
			// triggerTime depends on the status copied into the item on the line above:
			// DEFAULT_STATUS picks the scene cloud id, and any other status picks the device cloud
			// id. Reading item.getStatus() here relies on setStatus having run first.
			item.setTriggerTime(item.getStatus() == WiSeSchedule.DEFAULT_STATUS ? schedule.getSceneCloudId() : schedule.getDeviceCloudId());
			item.setRevision(0);
			// The int cast sits the other way round from toScheduleRequests: updatedTime gets the
			// cast value and syncTime the unchanged cloud id.
			item.setUpdatedTime((int) schedule.getCloudId());
			item.setSyncTime(schedule.getCloudId());
			item.setZoneId(schedule.getZoneId());
			item.setName(schedule.getName());
			item.setDescription(schedule.getDescription2());
			item.setStartDate(schedule.getStartDate() / 1000L);
			item.setEndDate(schedule.getEndDate() / 1000L);
			item.setRepeatCount(schedule.getRepeatCount());
			item.setState(schedule.getState());
			item.setScheduleType(schedule.getEnableStatus());
			item.setSequence(schedule.getOperationCode());
			item.setOnMinute(schedule.getOnMinute());
			item.setOnHour(schedule.getOnHour());
			item.setOffHour(schedule.getOffHour());
			item.setOffMinute(schedule.getOffMinute());
			item.setDayOfWeek(schedule.getDayOfWeek());
			item.setOnTime(schedule.getOrganizationId());
			scheduleItem.add(item);
		}
		return scheduleItem;
	}

	/**
	 * Copies six fields one for one, with priority taken from getPriority4. Output order follows
	 * input order.
	 */
	private ArrayList<ScheduleAssociationItem> toAssociationItems(ArrayList<WiSeScheduleAssociation> wiSeScheduleAssociations) {
		ArrayList<ScheduleAssociationItem> scheduleAssociationItems = new ArrayList<>();
		for (WiSeScheduleAssociation scheduleAssociation : wiSeScheduleAssociations) {
			ScheduleAssociationItem scheduleAssociationItem = new ScheduleAssociationItem();
			scheduleAssociationItem.setGroupId(scheduleAssociation.getGroupId());
			scheduleAssociationItem.setScheduleId(scheduleAssociation.getScheduleId());
			scheduleAssociationItem.setDeviceId(scheduleAssociation.getDeviceId());
			scheduleAssociationItem.setPriority(scheduleAssociation.getPriority4());
			scheduleAssociationItem.setStatus(scheduleAssociation.getStatus());
			scheduleAssociationItem.setStartTime(scheduleAssociation.getStartTime());
			scheduleAssociationItems.add(scheduleAssociationItem);
		}
		return scheduleAssociationItems;
	}


	/**
	 * Shared body of pushSchedules and pushScheduleUpdates, so both send the same batch built by
	 * toScheduleUpdates and differ only in name.
	 */
	private void sendSchedules(ArrayList<WiSeSchedule> wiSeSchedules, ResponseCallback callback) {
		ScheduleBatchRequest batchRequest = (ScheduleBatchRequest)fillCommonParams(new ScheduleBatchRequest());
		batchRequest.setSchedules(toScheduleUpdates(wiSeSchedules));
		ScheduleServiceImpl scheduleService = new ScheduleServiceImpl();
		scheduleService.sendBatch(batchRequest,callback);
	}

	/**
	 * start goes out unparsed as the key, and the type is always WiSeSchedule.DEFAULT_TYPE.
	 */
	public void fetchSchedules(String start, int limit, ResponseCallback callback) {
		ScheduleCreateRequest request = (ScheduleCreateRequest) fillCommonParams(new ScheduleCreateRequest());
		request.setLimit(limit);
		request.setKey(start);
		request.setType(WiSeSchedule.DEFAULT_TYPE);
		if (scheduleClient != null) {
			scheduleClient.fetchSchedules(request, callback);
		}
	}

	/**
	 * Items come from toScheduleRequests, the same conversion updateSchedules uses, so the two
	 * calls differ only in the service method they call.
	 */
	public void addSchedules(ArrayList<WiSeSchedule> wiSeSchedules, ResponseCallback callback) {
		ScheduleListRequest request = (ScheduleListRequest) fillCommonParams(new ScheduleListRequest());
		request.setSchedules(toScheduleRequests(wiSeSchedules));
		ScheduleServiceImpl scheduleService = new ScheduleServiceImpl();
		scheduleService.addSchedules(request, callback);
	}

	/**
	 * Unlike GroupControl, a start that is not a decimal string throws NumberFormatException to
	 * the caller before anything is sent. The offset is always 0.
	 */
	public void fetchScheduleAssociations(String start, int limit, ResponseCallback callback) {
		ScheduleLevelRequest request = (ScheduleLevelRequest) fillCommonParams(new ScheduleLevelRequest());
		request.setLimit(limit);
		request.setTimestamp(new BigDecimal(start).doubleValue());
		request.setOffset(0);
		if (scheduleClient != null) {
			scheduleClient.fetchScheduleAssociations(request, callback);
		}
	}

	public void updateSchedules(ArrayList<WiSeSchedule> wiSeSchedules, ResponseCallback callback) {
		ScheduleListRequest request = (ScheduleListRequest) fillCommonParams(new ScheduleListRequest());
		request.setSchedules(toScheduleRequests(wiSeSchedules));
		ScheduleServiceImpl scheduleService = new ScheduleServiceImpl();
		scheduleService.updateSchedules(request, callback);
	}

	/**
	 * Only the cloud id and organization id of each schedule are sent, through toScheduleItems.
	 */
	public void deleteSchedules(ArrayList<WiSeSchedule> wiSeSchedules, ResponseCallback callback) {
		ScheduleSetRequest request = (ScheduleSetRequest) fillCommonParams(new ScheduleSetRequest());
		request.setScheduleItems(toScheduleItems(wiSeSchedules));
		ScheduleServiceImpl scheduleService = new ScheduleServiceImpl();
		scheduleService.deleteSchedules(request, callback);
	}

	/**
	 * The org ids are set after fillCommonParams, so the stored root_org and sub_org are the
	 * values sent. A start that does not parse throws before the request leaves.
	 */
	public ApiResult fetchArchivedSchedules(String start, int limit, ResponseCallback callback) {

		ArchiveEntry entry = new ArchiveEntry();
		final long rootOrg = preferences.getLong("root_org");
		final long subOrg = preferences.getLong("sub_org");
		ArchiveEntry archiveEntry = (ArchiveEntry) fillCommonParams(entry);
		// Goes through doubleValue, so a long digit string can lose precision:
		// "0.12345678901234567890" reaches the request rounded to the nearest double.
		BigDecimal bigDecimal = new BigDecimal(start);
		archiveEntry.setRootOrgId(rootOrg);
		archiveEntry.setTimestamp(bigDecimal.doubleValue());
		archiveEntry.setLimit(limit);
		archiveEntry.setSubOrgId(subOrg);

		// Uses the shared WiSeCloudManager instance rather than a field, passes the callback on
		// and also returns the service's ApiResult to the caller.
		WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
		return cloudManager.createArchiveService().handle(archiveEntry, callback);
	}


	/**
	 * Unlike fetchArchivedSchedules, the start is passed through as a string and is never parsed.
	 */
	public ApiResult fetchArchivedSchedulesOfDefaultType(String start, int limit, ResponseCallback callback) {
		// Archive counterpart of fetchSchedules: the same key, limit and DEFAULT_TYPE fields, but
		// sent as an ArchiveJob, with the ApiResult returned.
		ArchiveJob job = (ArchiveJob) fillCommonParams(new ArchiveJob());
		job.setKey(start);
		job.setLimit(limit);
		job.setType(WiSeSchedule.DEFAULT_TYPE);

		WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
		return cloudManager.createArchiveService().handle(job, callback);
	}

	/**
	 * Sends exactly the same request as pushScheduleUpdates, since both delegate to sendSchedules.
	 */
	public void pushSchedules(ArrayList<WiSeSchedule> wiSeSchedules, ResponseCallback callback) {
		sendSchedules(wiSeSchedules, callback);
	}

	/**
	 * Same field order and rules as fetchArchivedSchedules, but sends an ArchiveDescriptor, which
	 * pulls the archived schedule links.
	 */
	public ApiResult fetchArchivedScheduleAssociations(String start, int limit, ResponseCallback callback) {
		ArchiveDescriptor descriptor = new ArchiveDescriptor();
		final long rootOrg = preferences.getLong("root_org");
		final long subOrg = preferences.getLong("sub_org");
		ArchiveDescriptor archiveDescriptor = (ArchiveDescriptor) fillCommonParams(descriptor);
		BigDecimal bigDecimal = new BigDecimal(start);
		archiveDescriptor.setRootOrgId(rootOrg);
		archiveDescriptor.setTimestamp(bigDecimal.doubleValue());
		archiveDescriptor.setLimit(limit);
		archiveDescriptor.setSubOrgId(subOrg);

		WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
		return cloudManager.createArchiveService().handle(archiveDescriptor, callback);

	}

	public void pushScheduleUpdates(ArrayList<WiSeSchedule> wiSeSchedules, ResponseCallback callback) {
		sendSchedules(wiSeSchedules, callback);

	}

	/**
	 * Builds its own ScheduleServiceImpl; the items come from toAssociationItems, the same
	 * conversion updateAssociations uses.
	 */
	public void addAssociations(ArrayList<WiSeScheduleAssociation> wiSeScheduleAssociations, ResponseCallback callback) {
		ScheduleAssociationRequest scheduleAssociationRequest = (ScheduleAssociationRequest)
				fillCommonParams(new ScheduleAssociationRequest());
		scheduleAssociationRequest.setAssociations(toAssociationItems(wiSeScheduleAssociations));
		ScheduleServiceImpl scheduleService = new ScheduleServiceImpl();
		scheduleService.addAssociations(scheduleAssociationRequest, callback);
	}


	/**
	 * Mirrors addAssociations except for the service method called.
	 */
	public void updateAssociations(ArrayList<WiSeScheduleAssociation> wiSeScheduleAssociations, ResponseCallback callback) {
		ScheduleAssociationRequest scheduleAssociationRequest = (ScheduleAssociationRequest)
				fillCommonParams(new ScheduleAssociationRequest());
		scheduleAssociationRequest.setAssociations(toAssociationItems(wiSeScheduleAssociations));
		ScheduleServiceImpl scheduleService = new ScheduleServiceImpl();
		scheduleService.updateAssociations(scheduleAssociationRequest, callback);
	}
}
