/*
 * Stores icon metadata in the gallery table through the content resolver. readIcon maps columns to
 * WiSeIcon fields, and toContentValues maps the fields back to the same columns. Lookups find rows
 * by the organization column plus the icon id column, and insertIcon first tries updateIcon on
 * that key, inserting only when nothing was updated. Rows with sync status 0 and error code 1 form
 * a queue: getIcons lists it, and getFirstIcon takes its first row and asks for that row's sync
 * status to be set to 2. Most methods are synchronized on the store, and the list queries return
 * null rather than an empty list when nothing matches.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.lighting.domain.model.WiSeBaseModel;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.storage.contract.WiSeGalleryContract.WiSeGalleryTable;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeIconDao;
import com.samsung.lighting.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 
 * Icon database store
 *
 */
public class WiSeIconStore implements WiSeIconDao {

	private Context context;
	/**
	 * Handles the updates that go through updateWithSync and updateAndNotifyDevice rather than a
	 * plain resolver update.
	 */
	private WiSeContentStore helper;

	public WiSeIconStore(Context context) {
		this.context = context;
		helper = new WiSeContentStore(context);
	}

	/**
	 * Reads the row the cursor is on, so the caller must have positioned it first. Several columns
	 * fill fields with other names: gallery_organization_id fills lastModified, file_name fills
	 * hash, gallery_upload_type fills width, gallery_sync_status fills priority and
	 * gallery_offline_priority fills flags. On OutOfMemoryError the partly filled icon is
	 * returned, never null.
	 */
	private synchronized WiSeIcon readIcon(Cursor cursor) {
		WiSeIcon result = new WiSeIcon();
		try {
			result.setIconId(cursor.getInt(cursor
					.getColumnIndex("gallery_icon_id")));
			result.setFileName(cursor
					.getString(cursor
							.getColumnIndex("gallery_cloud_file_uri")));
			result.setUrl(cursor
					.getString(cursor
							.getColumnIndex("gallery_local_file_uri")));
			result.setWidth(cursor
					.getInt(cursor
							.getColumnIndex("gallery_upload_type")));
			result.setTempIconId(cursor
					.getLong(cursor
							.getColumnIndex("gallery_temp_id")));

			result.setHash(cursor.getString(cursor
					.getColumnIndex("file_name")));
			result.setFileLength(cursor.getLong(cursor
					.getColumnIndex("file_size")));
			result.setLastModified(cursor
					.getLong(cursor
							.getColumnIndex("gallery_organization_id")));

			result.setStatus(cursor.getInt(cursor
					.getColumnIndex("download_status")));
			((WiSeBaseModel) result).setTimestamp(cursor
					.getLong(cursor
							.getColumnIndex("gallery_created_timestamp")));
			result.setLastUpdated(cursor
					.getLong(cursor
							.getColumnIndex("gallery_updated_timestamp")));
			result.setPriority(cursor
					.getInt(cursor
							.getColumnIndex("gallery_sync_status")));
			result.setFlags(cursor
					.getInt(cursor
							.getColumnIndex("gallery_offline_priority")));
		} catch (OutOfMemoryError e) {
			return result;
		}
		return result;
	}

	/**
	 * Sets gallery_sync_status to 2 on rows matching where, passing the limit and false on to
	 * helper.updateWithSync.
	 */
	private void markSyncedWhere(int limit, final String where,
			final String[] selectArg) {
		ContentValues values = new ContentValues();
		values.put("gallery_sync_status", 2);
		helper.updateWithSync(WiSeGalleryTable.CONTENT_URI, values, where,
				selectArg, limit, false);
	}

	/**
	 * Targets the queued row (sync status 0, error code 1) with the given icon id, with a limit of
	 * 1.
	 */
	private void markIconSynced(int icontype) {
		final String selection = "gallery_sync_status=? AND gallery_error_code=? AND gallery_icon_id=?";
		final String[] selectArg = new String[] {
				String.valueOf(0),
				String.valueOf(1),
				String.valueOf(icontype) };
		markSyncedWhere(1, selection, selectArg);
	}

	/**
	 * Converts icon object 
	 */
	private synchronized ContentValues toContentValues(WiSeIcon result) {
		ContentValues values = new ContentValues();

		values.put("gallery_icon_id",
				result.getIconId());
		// An empty or null url or file name is left out, so an update keeps the stored URIs
		// instead of blanking them.
		if (!TextUtils.isEmpty(result.getUrl())) {
			values.put("gallery_local_file_uri",
					result.getUrl());
		}
		if (!TextUtils.isEmpty(result.getFileName())) {
			values.put("gallery_cloud_file_uri",
					result.getFileName());
		}
		values.put("gallery_temp_id",
				result.getTempIconId());

		values.put("gallery_upload_type",
				result.getWidth());

		values.put("file_name",
				result.getHash());
		values.put("file_size",
				result.getFileLength());
		values.put("gallery_organization_id",
				result.getLastModified());

		values.put("download_status",
				result.getStatus());
		values.put("gallery_created_timestamp",
				result.getTimestamp());
		values.put("gallery_updated_timestamp",
				result.getLastUpdated());
		values.put("gallery_sync_status",
				result.getPriority());
		values.put("gallery_offline_priority",
				result.getFlags());
		return values;
	}

	@Override
	public synchronized long deleteIconById(int iconId) {
		final String selection = "gallery_icon_id=?";
		final String[] selectArgs = new String[] { String.valueOf(iconId) };
		Uri uri = WiSeGalleryTable.getContentUri();
		// Returns the number of deleted rows, which is 0 when no row has that icon id.
		int count = context.getContentResolver().delete(uri, selection,
				selectArgs);
		return count;
	}

	@Override
	public synchronized long insertIcon(WiSeIcon group) {
		long id = updateIcon(group);
		// An update result of 0 or below means no row matched the organization and icon id key, so
		// a new row is inserted instead.
		if (id <= 0) {
			final ContentValues values = toContentValues(group);
			Uri uri = WiSeGalleryTable.getContentUri();
			uri = context.getContentResolver().insert(uri, values);
			// The new row id is parsed from the returned URI. For example, a URI ending in /17
			// yields id 17.
			String path = uri.getLastPathSegment();
			id = Long.parseLong(path);
		}
		return id;
	}

	@Override
	public synchronized WiSeIcon getIconByIdAndType(long orgId, int type) {
		WiSeIcon results = null;
		// orgId is matched against the organization column and type against the icon id column.
		// Only the first matching row is read, and the result is null when no row matches.
		final String selection = "gallery_organization_id=? AND gallery_icon_id=?";
		final String[] selectArgs = new String[] { String.valueOf(orgId),
				String.valueOf(type) };
		final Cursor cursor = context.getContentResolver().query(
				WiSeGalleryTable.CONTENT_URI, WiSeGalleryTable.PROJECTION,
				selection, selectArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					results = readIcon(cursor);
				}
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return results;

	}

	@Override
	public synchronized ArrayList<WiSeIcon> getAllIcons() {
		ArrayList<WiSeIcon> icons = null;
		String where = null;
		String[] selArgs = null;
		final Cursor cursor = context.getContentResolver().query(
				WiSeGalleryTable.CONTENT_URI, WiSeGalleryTable.PROJECTION,
				where, selArgs, null);
		if (cursor != null) {
			try {
				// When moveToFirst returns false there are no rows, and the method returns null
				// instead of an empty list.
				if (cursor.moveToFirst()) {
					icons = new ArrayList<WiSeIcon>();
					int c = cursor.getCount();
					for (int i = 0; i < c; i++) {
						WiSeIcon icon = readIcon(cursor);
						icons.add(icon);
						cursor.moveToNext();
					}
				}
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return icons;
	}

	@Override
	public synchronized void setIconErrorCode(int iconId, int errorCode) {
		// Changes only the error code. An icon appears in the getIcons queue when this is 1 and
		// its sync status is 0.
		final String selection = "gallery_icon_id=?";
		final String[] selectArgs = new String[] { String.valueOf(iconId) };
		ContentValues values = new ContentValues();
		values.put("gallery_error_code", errorCode);
		Uri uri = WiSeGalleryTable.CONTENT_URI;
		context.getContentResolver().update(uri, values, selection, selectArgs);
	}

	@Override
	public synchronized boolean hasIcon(long tempId) {
		boolean results = false;
		final String selection = "gallery_temp_id=?";
		final String[] selectArgs = new String[] { String
				.valueOf(tempId) };
		final Cursor cursor = context.getContentResolver().query(
				WiSeGalleryTable.CONTENT_URI, WiSeGalleryTable.PROJECTION,
				selection, selectArgs, null);
		if (cursor != null) {
			try {
				// Any row holding this temporary id in gallery_temp_id makes the result true.
				if (cursor.getCount() > 0) {
					results = true;
				}
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return results;
	}

	/**
	 * Updates icon details in DB
	 */
	@Override
	public synchronized long updateIcon(WiSeIcon icon) {
		// The lookup key is lastModified, which the mapping ties to the organization column, plus
		// the icon id.
		final WiSeIcon tempIcon = getIconByIdAndType(icon.getLastModified(),
				icon.getIconId());
		// A stored download status of -1 overrides the incoming status, and this changes the
		// passed icon object itself.
		if ((tempIcon != null) && (tempIcon.getStatus() == -1)) {
			icon.setStatus(-1);
		}
		ContentValues values = toContentValues(icon);
		final String where = "gallery_organization_id=? AND gallery_icon_id=?";
		final String[] selArgs = new String[] {
				String.valueOf(icon.getLastModified()),
				String.valueOf(icon.getIconId()) };
		boolean sync = false;
		// priority maps to gallery_sync_status, and any value other than 1 passes sync as true to
		// the helper.
		if (icon.getPriority() != 1) {
			sync = true;
		}
		// The helper's result is returned unchanged, and insertIcon treats 0 or below as no row
		// updated.
		long id = helper.updateAndNotifyDevice(
				WiSeGalleryTable.getContentUri(), values, where, selArgs, sync);
		return id;
	}

	@Override
	public synchronized ArrayList<WiSeIcon> getIcons() {
		// Selects the queued rows, those with sync status 0 and error code 1.
		final String selection = "gallery_sync_status=? AND gallery_error_code=?";
		final String[] selectArgs = new String[] {
				String.valueOf(0),
				String.valueOf(1) };

		ArrayList<WiSeIcon> icons = null;
		final Cursor cursor = context.getContentResolver().query(
				WiSeGalleryTable.CONTENT_URI, WiSeGalleryTable.PROJECTION,
				selection, selectArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					icons = new ArrayList<WiSeIcon>();
					int c = cursor.getCount();
					for (int i = 0; i < c; i++) {
						WiSeIcon icon = readIcon(cursor);
						icons.add(icon);
						cursor.moveToNext();
					}
				}
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return icons;
	}

	@Override
	public synchronized ArrayList<WiSeIcon> getIconsOfType(int type) {
		ArrayList<WiSeIcon> icons = null;
		PreferenceStore store = new PreferenceStore(context);
		long defaultid = store.getLong("sub_org");
		// Matches rows whose organization column is -3 or the long stored under the sub_org
		// preference key.
		final String selection = "(gallery_organization_id=? OR gallery_organization_id=?)";
		final String[] selectArgs = new String[] {
				String.valueOf(-3), String.valueOf(defaultid) };

		final Cursor cursor = context.getContentResolver().query(
				WiSeGalleryTable.CONTENT_URI, WiSeGalleryTable.PROJECTION,
				selection, selectArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					icons = new ArrayList<WiSeIcon>();
					int c = cursor.getCount();
					for (int i = 0; i < c; i++) {
						WiSeIcon icon = readIcon(cursor);
						icons.add(icon);
						cursor.moveToNext();
					}
				}
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return icons;
	}

	@Override
	public void deleteIconsOfOrganization(long orgId) {
		// Removes every gallery row whose organization column equals orgId.
		String where = "gallery_organization_id=?";
		String[] selArgs = new String[] { String.valueOf(orgId) };
		context.getContentResolver().delete(WiSeGalleryTable.CONTENT_URI,
				where, selArgs);
	}

	@Override
	public WiSeIcon getFirstIcon() {
		final String selection = "gallery_sync_status=? AND gallery_error_code=?";
		final String[] selectArgs = new String[] {
				String.valueOf(0),
				String.valueOf(1) };
		WiSeIcon icon = null;
		final Cursor cursor = context.getContentResolver().query(
				WiSeGalleryTable.CONTENT_URI, WiSeGalleryTable.PROJECTION,
				selection, selectArgs, null);
		if (cursor != null) {
			try {
				// readIcon never returns null, so the loop stops on the first row. That row's id
				// is handed to markIconSynced, which requests sync status 2 for it and so moves it
				// out of the sync status 0 selection.
				if (cursor.moveToFirst()) {
					do {
						icon = readIcon(cursor);
						if (icon != null) {
							markIconSynced(icon.getIconId());
							break;
						}
					} while (cursor.moveToNext());
				}
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return icon;
	}

	@Override
	public synchronized void saveIcon(WiSeIcon icon) {
		String where = "gallery_icon_id=?";
		// Finds the row by matching gallery_icon_id against the icon's temporary id, then
		// overwrites it with all of the icon's values, including its new icon id.
		String[] selArgs = new String[] { String.valueOf(icon.getTempIconId()) };
		ContentValues values = toContentValues(icon);
		context.getContentResolver().update(WiSeGalleryTable.CONTENT_URI,
				values, where, selArgs);
	}

	@Override
	public synchronized ArrayList<WiSeIcon> listIcons() {
		// Selects rows whose download_status is -2.
		final String selection = "download_status=?";
		final String[] selectArgs = new String[] { String
				.valueOf(-2) };
		ArrayList<WiSeIcon> icons = null;
		final Cursor cursor = context.getContentResolver().query(
				WiSeGalleryTable.CONTENT_URI, WiSeGalleryTable.PROJECTION,
				selection, selectArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					icons = new ArrayList<WiSeIcon>();
					int c = cursor.getCount();
					for (int i = 0; i < c; i++) {
						WiSeIcon icon = readIcon(cursor);
						icons.add(icon);
						cursor.moveToNext();
					}
				}
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return icons;
	}

	@Override
	public void clearIcons() {
		// A null selection removes every gallery row.
		context.getContentResolver().delete(WiSeGalleryTable.CONTENT_URI,
				null, null);
	}

}
