/*
 * Persists queued cloud operations through the content resolver at WiSeOperationTable.CONTENT_URI
 * and reads them back as CloudOperation objects. Each row holds a JSON payload plus a device id,
 * target type, suborganization id and local operation id. insertOperation writes the rows,
 * getAllOperations returns them in ascending local id order, and deleteOperationsUpTo removes the
 * low end of that order for one device and target type.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.samsung.lighting.storage.contract.WiSeOperationContract.WiSeOperationTable;
import com.samsung.lighting.storage.repository.WiSeCloudSyncDao;
import com.samsung.lighting.util.Logger;
import com.jaldevex.cloud.CloudOperation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Operations database store
 * 
 */
public class OperationStore implements WiSeCloudSyncDao {

	private Context context;

	public OperationStore(Context context) {
		this.context = context;
	}

	@Override
	public ArrayList<CloudOperation> getAllOperations() {
		// Ascending order on OPERATION_id lets a caller handle the lowest ids first and later pass
		// the last handled id to deleteOperationsUpTo.
		Cursor cursor = context.getContentResolver().query(
				WiSeOperationTable.CONTENT_URI, null, null, null,
				"OPERATION_id ASC");
		return readOperations(cursor);
	}

	/**
	 * Builds one CloudOperation per row, taking most fields from the JSON in OPERATION_jsonype and
	 * the device, target, local id and suborganization values from their own columns. Returns an
	 * empty list, never null, when the cursor is null or has no rows, and closes the cursor it is
	 * given.
	 */
	public ArrayList<CloudOperation> readOperations(Cursor cursor) {
		CloudOperation item;
		JSONObject json;
		ArrayList<CloudOperation> operations = new ArrayList<CloudOperation>();
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						item = new CloudOperation();

						int grp = cursor
								.getInt(cursor
										.getColumnIndex("grp_device"));
						int operationid = cursor
								.getInt(cursor
										.getColumnIndex("OPERATION_id"));
						long groupid = cursor
								.getLong(cursor
										.getColumnIndex("device_id"));
						String query = cursor
								.getString(cursor
										.getColumnIndex("OPERATION_jsonype"));
						// In a do-while loop, the continue below still runs cursor.moveToNext(),
						// so a bad row is dropped without ending the loop.
						json = null;
						try {
							json = new JSONObject(query);
						} catch (JSONException e) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							// skip a row whose payload cannot be parsed
							continue;
						}
						long sub_org_id = cursor
								.getLong(cursor
										.getColumnIndex("sub_org_id"));

						item.setPhoneOperationId(json.optInt("phoneOperationId"));
						item.setOperationId(json.optInt("operationId"));
						Logger.d(
								"FileUtility",
								"RGB : " + json.optString("rgb") + ":"
										+ json.optInt("rgb"));
						item.setRgb(json.optString("rgb"));
						item.setCool(json.optInt("cool"));
						item.setIntensity(json.optInt("intensity"));
						item.setWarm(json.optInt("warm"));
						item.setTimer(json.optInt("timer"));
						item.setTimeStamp(json.optLong("timeStamp"));
						// A payload without a status field yields -1 here, not optInt's default of
						// 0.
						item.setStatus(json.optInt("status", -1));
						item.setCustomData(json.optJSONObject("customData"));

						item.setDeviceId(groupid);
						// The row's OPERATION_id becomes the local id, kept apart from the
						// operationId read from the JSON.
						item.setLocalOperationId((long) operationid);
						item.setGroupDevice(grp);
						item.setSubOrgId(sub_org_id);
						operations.add(item);
					} while (cursor.moveToNext());
				}
				// release cursor resources
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return operations;
	}

	@Override
	public void insertOperation(long deviceid, int operation, String query,
			int targets, int subid) {
		ContentValues values = new ContentValues();
		values.put("OPERATION_id", operation);
		values.put("OPERATION_jsonype", query);
		values.put("device_id", deviceid);
		values.put("grp_device", targets);
		values.put("sub_org_id", subid);
		context.getContentResolver().insert(WiSeOperationTable.CONTENT_URI,
				values);
	}

	@Override
	public void deleteOperationsUpTo(long limit, long deviceId, int targetType) {
		// A limit of zero or below deletes nothing. Example: limit 5, device 12 and target 1 build
		// OPERATION_id<=5 AND device_id=12 AND grp_device=1.
		if (limit > 0) {
			String selection = "OPERATION_id<="
			+ limit +" AND "+ "device_id="
			+ deviceId +" AND "+ "grp_device="
			+ targetType;
			
			context.getContentResolver().delete(
					WiSeOperationTable.CONTENT_URI, selection, null);
		}
	}
}
