/*
 * Reports whether local data still waits to be uploaded, and wipes local sync tables when a status
 * callback arrives. isReady checks ten tables in turn. Each check goes through a private helper
 * that queries the content resolver with a sync-status filter, reports whether any row matched,
 * and closes its cursor in a finally block. onStatus deletes every row from the group, link,
 * server sync, sensor link, schedule, organization, user, operation, schedule association, beacon
 * and user-organization tables, and for one status code it also clears the gallery and device
 * tables.
 */
package com.samsung.lighting.storage.database2;

import android.content.Context;
import android.database.Cursor;

import com.samsung.lighting.storage.contract.ConfiguredBeaconContract.ConfiguredBeaconTable;
import com.samsung.lighting.storage.contract.LibraryBeaconContract.LibraryBeaconTable;
import com.samsung.lighting.storage.contract.ListenedBeaconContract.ListenedBeaconTable;
import com.samsung.lighting.storage.contract.ScheduleAssociationContract.ScheduleAssociationEntry;
import com.samsung.lighting.storage.contract.ScheduleContract.ScheduleEntry;
import com.samsung.lighting.storage.contract.SensorLinkContract.SensorLinkEntry;
import com.samsung.lighting.storage.contract.ServerSyncContract.ServerSyncEntry;
import com.samsung.lighting.storage.contract.UserContract.UserEntry;
import com.samsung.lighting.storage.contract.UserOrgAssociationContract.UserOrgAssociationEntry;
import com.samsung.lighting.storage.contract.UserOrgPermissionContract.UserOrgPermissionEntry;
import com.samsung.lighting.storage.contract.WiSeDeviceContract.WiSeDeviceTable;
import com.samsung.lighting.storage.contract.WiSeGalleryContract.WiSeGalleryTable;
import com.samsung.lighting.storage.contract.WiSeGroupContract.WiSeGroupTable;
import com.samsung.lighting.storage.contract.WiSeGroupLinkContract.WiSeGroupLinkTable;
import com.samsung.lighting.storage.contract.WiSeOperationContract.WiSeOperationTable;
import com.samsung.lighting.storage.contract.WiSeOrganizationContract.WiSeOrganizationTable;
import com.samsung.lighting.storage.repository.Listener;

public class SyncDataCleaner implements Listener {

	Context context;

	public SyncDataCleaner(Context context) {
		this.context = context;
	}

	/**
	 * Reports whether any device row has sync_status 0. A null cursor counts as no rows. The
	 * checks below follow the same pattern, each with its own table and column.
	 */
	private boolean hasUnsyncedRecords() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "sync_status = 0";
			c = context.getContentResolver().query(
					WiSeDeviceTable.contentUri, null,
					selectQuery, null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			// Closing in finally releases the cursor even if getCount throws.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Applies the same sync_status 0 check to the group table.
	 */
	private boolean hasUnsyncedGroups() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "sync_status = 0";
			c = context.getContentResolver().query(
					WiSeGroupTable.CONTENT_URI, null,
					selectQuery, null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Queries the sensor link table, whose sync column is s_sync_status rather than sync_status.
	 */
	private boolean hasUnsyncedDevices() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "s_sync_status = 0";
			c = context.getContentResolver().query(SensorLinkEntry.CONTENT_URI,
					null, selectQuery, null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Applies the sync_status 0 check to the schedule table.
	 */
	private boolean hasUnsyncedScenes() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "sync_status = 0";
			c = context.getContentResolver().query(ScheduleEntry.CONTENT_URI,
					null, selectQuery, null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Applies the sync_status 0 check to the organization table.
	 */
	private boolean hasUnsyncedSchedules() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "sync_status = 0";
			c = context.getContentResolver().query(
					WiSeOrganizationTable.CONTENT_URI, null, selectQuery,
					null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Passes no selection, so any row at all in the operation table counts as pending, whatever
	 * its contents.
	 */
	private boolean hasUnsyncedOperations() {
		Cursor c = null;
		boolean res = false;
		try {
			c = context.getContentResolver().query(
					WiSeOperationTable.CONTENT_URI, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}
	
	/**
	 * Checks the gallery table, whose sync column is gallery_sync_status.
	 */
	private boolean hasUnsyncedIcons() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "gallery_sync_status =0";
			c = context.getContentResolver().query(
					WiSeGalleryTable.CONTENT_URI, null, selectQuery,
					null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}
	
	/**
	 * This check and the two that follow cover the configured, listened and library beacon tables,
	 * in that order.
	 */
	private boolean hasUnsyncedPresets() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "sync_status =0";
			c = context.getContentResolver().query(
					ConfiguredBeaconTable.contentUri, null, selectQuery,
					null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}
	
	private boolean hasUnsyncedZones() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "sync_status =0";
			c = context.getContentResolver().query(
					ListenedBeaconTable.contentUri, null, selectQuery,
					null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;
	}
	
	private boolean hasUnsyncedTimers() {
		Cursor c = null;
		boolean res = false;
		try {
			String selectQuery = "sync_status =0";
			c = context.getContentResolver().query(
					LibraryBeaconTable.contentUri, null, selectQuery,
					null, null);
			if (c != null && c.getCount() > 0) {
				res = true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return res;

	}

	/**
	 * Each delete passes a null selection, so every row of that table is removed. Any code other
	 * than 1 still clears all the other tables listed here.
	 */
	@Override
	public void onStatus(int code) {
		// gallery and device data are only wiped for code 1
		if (code == 1) {
			context.getContentResolver().delete(
					WiSeGalleryTable.CONTENT_URI, null, null);
			context.getContentResolver().delete(
					WiSeDeviceTable.contentUri, null, null);
		}
		context.getContentResolver().delete(WiSeGroupTable.CONTENT_URI,
				null, null);
		context.getContentResolver().delete(WiSeGroupLinkTable.contentUri,
				null, null);
		context.getContentResolver().delete(ServerSyncEntry.CONTENT_URI, null,
				null);
		context.getContentResolver().delete(SensorLinkEntry.CONTENT_URI, null,
				null);
		context.getContentResolver().delete(ScheduleEntry.CONTENT_URI, null,
				null);
		context.getContentResolver().delete(WiSeOrganizationTable.CONTENT_URI,
				null, null);
		context.getContentResolver()
				.delete(UserEntry.CONTENT_URI, null, null);
		context.getContentResolver().delete(WiSeOperationTable.CONTENT_URI,
				null, null);
		context.getContentResolver().delete(
				ScheduleAssociationEntry.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				ConfiguredBeaconTable.contentUri, null, null);
		context.getContentResolver().delete(
				ListenedBeaconTable.contentUri, null, null);
		context.getContentResolver().delete(
				LibraryBeaconTable.contentUri, null, null);
		context.getContentResolver().delete(
				UserOrgPermissionEntry.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				UserOrgAssociationEntry.CONTENT_URI, null, null);
	}

	/**
	 * Returns true when at least one table has pending rows. The || chain stops at the first
	 * match, so later queries run only while the earlier tables show nothing pending, and a fully
	 * synced state costs ten queries.
	 */
	@Override
	public boolean isReady() {
		boolean ready = hasUnsyncedRecords() || hasUnsyncedGroups()
				|| hasUnsyncedDevices() || hasUnsyncedScenes()
				|| hasUnsyncedSchedules() || hasUnsyncedOperations()
				|| hasUnsyncedIcons() || hasUnsyncedPresets()
				|| hasUnsyncedZones() || hasUnsyncedTimers();
		return ready;
	}
}
