/*
 * Stores and reads beacon data in three tables through the ContentResolver: library beacons keyed
 * by beacon_cloudId, beacons configured into numbered slots of a mesh device keyed by long_id and
 * slots, and listened-beacon rows that link a device_cloud_id to a beacon_cloud_Id with an action.
 * Local changes are queued for the cloud by writing sync_status 0 with an offline_priority code.
 * The getNonSynced methods select those rows and also require error_code 1, and the save...CloudId
 * methods later set sync_status 1 and offline_priority 0 so the rows drop out of those queries.
 * Methods that return a Cursor leave closing it to the caller, while methods that return lists or
 * booleans close their own cursors. Two methods bypass the resolver and run raw joins on a
 * database opened through AppContentProvider.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.domain.model.BeaconLink;
import com.samsung.lighting.presentation.ui.activities.BeaconLibraryActivity;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconModel;
import com.samsung.lighting.storage.contentprovider.AppContentProvider;
import com.samsung.lighting.storage.contract.ConfiguredBeaconContract;
import com.samsung.lighting.storage.contract.LibraryBeaconContract;
import com.samsung.lighting.storage.contract.ListenedBeaconContract;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.ByteUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance builds its own WiSeContentStore, and its synchronized methods lock only that
 * instance, so two repositories created in different places do not serialize writes against each
 * other.
 */
public class BeaconRepository {

  private static final String TAG = "WiSeBeaconRepositoryImpl";
  /**
   * Besides supplying the resolver, the context is checked at call time: saveLibraryBeacon updates
   * instead of inserting when it is a BeaconLibraryActivity, and the mappers use it for network
   * info and preferences.
   */
  Context context;
  /**
   * Used for writes that go through updateAndNotifyDevice or insertAndNotifyDevice; callers pass a
   * flag that is true when the row's sync status is 0.
   */
  WiSeContentStore syncHelper;
  /**
   * Fetched once in the constructor; several methods still check it for null and then return null
   * or skip the query.
   */
  ContentResolver resolver;

  /**
   * The context must be non-null, since its resolver is read immediately; the resolver and the
   * content store are both created here.
   */
  public BeaconRepository(Context context) {
    this.context = context;
    this.resolver = context.getContentResolver();
    this.syncHelper = new WiSeContentStore(context);
  }

  /**
   * Marks the library row with this cloud id as synced. Writing sync_status 1 and offline_priority
   * 0 keeps it out of getNonSyncedAddedLibraryBeacons, getNonSyncedEditedLibraryBeacons and
   * getNonSyncedDeletedBeaconIds, whose selections need sync_status 0 or priority 32, 47 or 34.
   */
  public synchronized void markLibraryBeaconSynced(long beaconCloudId) {
    // The id is spliced into the selection as a bare number, so 512 gives beacon_cloudId=512; no
    // selection arguments are bound.
    String where = "beacon_cloudId=" + beaconCloudId;
    ContentValues contentValues = new ContentValues();
    contentValues.put("sync_status", Integer.valueOf(1));
    contentValues.put("offline_priority", Integer.valueOf(0));
    this.resolver.update(LibraryBeaconContract.LibraryBeaconTable.contentUri, contentValues, where, null);
  }

  /**
   * Delegates with unchanged arguments to updateConfiguredBeaconCloudId.
   */
  public void saveConfiguredBeaconCloudId(long beaconCloudId, long deviceLongId, int slot) {
    updateConfiguredBeaconCloudId(beaconCloudId, deviceLongId, slot);
  }

  /**
   * Writes the cloud-assigned beacon id onto the configured row for one slot of one device and
   * marks it synced, so findNonSyncedConfiguredBeacons, which needs sync_status 0, stops returning
   * it.
   */
  public synchronized void updateConfiguredBeaconCloudId(long beaconCloudId, long deviceLongId, int slot) {
    Logger.info(TAG, "Mesh device cloud id ==>" + deviceLongId + "Beacon slot ==>" + slot);
    // insertConfiguredBeacon clears a slot before inserting into it, so device 77 with slot 2
    // gives long_id=77 AND slots=2 and normally targets a single row.
    String where = "long_id=" + deviceLongId + " AND slots=" + slot;
    ContentValues contentValues = new ContentValues();
    contentValues.put("cloud_id", Long.valueOf(beaconCloudId));
    contentValues.put("sync_status", Integer.valueOf(1));
    contentValues.put("offline_priority", Integer.valueOf(0));
    this.resolver.update(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, contentValues, where, null);
  }

  /**
   * Delegates with unchanged arguments to updateMeshDeviceCloudId.
   */
  public void saveMeshDeviceCloudId(long meshDeviceLongId, long meshDeviceShortId) {
    updateMeshDeviceCloudId(meshDeviceLongId, meshDeviceShortId);
  }

  /**
   * Copies a device's long id onto every configured row whose mesh_device_id equals the short id.
   * sync_status and offline_priority are left untouched, so the rows keep whatever sync state they
   * had.
   */
  public synchronized void updateMeshDeviceCloudId(long meshDeviceLongId, long meshDeviceShortId) {
    Logger.info(TAG, "Updating mesh device cloud id " + meshDeviceLongId + " for existing mesh device short id " + meshDeviceShortId);
    // Matches on the short id only, so configured rows in all slots of that mesh device are
    // rewritten at once.
    String query = "mesh_device_id=" + meshDeviceShortId;
    ContentValues values = new ContentValues();
    values.put("long_id", Long.valueOf(meshDeviceLongId));
    resolver.update(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, values, query, null);
  }

  /**
   * Delegates with unchanged arguments to updateLibraryBeaconCloudId.
   */
  public void saveLibraryBeaconCloudId(long beaconCloudId, long beaconMeshId, String uuid) {
    updateLibraryBeaconCloudId(beaconCloudId, beaconMeshId, uuid);
  }

  /**
   * Stores the cloud id on the library beacon identified by its mesh id and uuid, and marks it
   * synced with sync_status 1 and offline_priority 0.
   */
  public synchronized void updateLibraryBeaconCloudId(long beaconCloudId, long beaconMeshId, String uuid) {
    Logger.info(TAG, "Editing library beacon cloud id ==>" + beaconCloudId + " for short id slot ==>" + beaconMeshId + " with beacon uuid " + uuid);
    // The uuid is bound as a selection argument; String.valueOf turns a null uuid into the text
    // null, which then matches only rows that store that literal text.
    String where = "beacon_mesh_Id=" + beaconMeshId + " AND uuid=?";
    ContentValues contentValues = new ContentValues();
    contentValues.put("beacon_cloudId", Long.valueOf(beaconCloudId));
    contentValues.put("sync_status", Integer.valueOf(1));
    contentValues.put("offline_priority", Integer.valueOf(0));
    this.resolver.update(LibraryBeaconContract.LibraryBeaconTable.contentUri, contentValues, where, new String[]{String.valueOf(uuid)});
  }

  public void saveListenedBeaconCloudId(long beaconCloudId, long beaconMeshId, String uuid, int flags, int syncState) {
    updateListenedBeaconCloudId(beaconCloudId, beaconMeshId, uuid, flags, syncState);
  }

  /**
   * Sets beacon_cloud_Id on listened rows by beacon mesh id. The sync fields change only when
   * syncState is 0, so a caller passing any other value records the id without marking the link
   * synced.
   */
  public synchronized void updateListenedBeaconCloudId(long beaconCloudId, long beaconMeshId, String uuid, int flags, int syncState) {
    Logger.info(TAG, "Editing library beacon cloud id ==>" + beaconCloudId + " for short id slot ==>" + beaconMeshId + " with beacon uuid " + uuid);
    // The mesh id alone selects the rows, so every device's link to that beacon mesh id receives
    // the same cloud id.
    String where = "beacon_mesh_Id='" + beaconMeshId + "'";
    ContentValues contentValues = new ContentValues();
    if (syncState == 0) {
      contentValues.put("sync_status", Integer.valueOf(1));
      contentValues.put("offline_priority", Integer.valueOf(0));
    }
    contentValues.put("beacon_cloud_Id", Long.valueOf(beaconCloudId));
    this.resolver.update(ListenedBeaconContract.ListenedBeaconTable.contentUri, contentValues, where, null);
  }

  /**
   * Returns the listened row for one beacon and device pair, possibly empty; the caller must close
   * the cursor.
   */
  public Cursor queryListenedBeacon(long beaconCloudId, long deviceCloudId) {
    String where = "beacon_cloud_Id= '" + beaconCloudId + "' AND device_cloud_id = '" + deviceCloudId + "'";
    return resolver.query(ListenedBeaconContract.ListenedBeaconTable.contentUri, null, where, null, null);
  }

  /**
   * Stores an error code on one device slot's configured row. findNonSyncedConfiguredBeacons only
   * returns rows whose error_code is 1, so any other code holds the row back from sync.
   */
  public synchronized void updateConfiguredBeaconErrorCode(long deviceLongId, int slot, int errorCode) {
    Logger.info(TAG, "Mesh device cloud id ==>" + deviceLongId + "Beacon slot ==>" + slot);
    String where = "long_id=" + deviceLongId + " AND slots=" + slot;
    ContentValues contentValues = new ContentValues();
    contentValues.put("error_code", Integer.valueOf(errorCode));
    this.resolver.update(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, contentValues, where, null);
  }

  /**
   * Sets error_code on every library row with this mesh id. The added and edited non-synced
   * queries need error_code 1, so another value keeps those rows out of them.
   */
  public synchronized void updateLibraryBeaconErrorCode(long beaconMeshId, int errorCode) {
    String where = "beacon_mesh_Id=" + beaconMeshId;
    ContentValues values = new ContentValues();
    values.put("error_code", errorCode);
    resolver.update(LibraryBeaconContract.LibraryBeaconTable.contentUri, values, where, null);
  }

  /**
   * Performs the same update as updateLibraryBeaconErrorCode.
   */
  public synchronized void setLibraryBeaconErrorCode(long beaconMeshId, int errorCode) {
    String where = "beacon_mesh_Id=" + beaconMeshId;
    ContentValues values = new ContentValues();
    values.put("error_code", errorCode);
    resolver.update(LibraryBeaconContract.LibraryBeaconTable.contentUri, values, where, null);
  }

  /**
   * Sets error_code on the listened rows for this beacon mesh id across all devices;
   * getNonSyncedUnlinkedBeacons only picks up rows whose error_code is 1.
   */
  public void updateListenedBeaconErrorCode(long beaconMeshId, int errorCode) {
    String query = "beacon_mesh_Id='" + beaconMeshId + "'";
    ContentValues values = new ContentValues();
    values.put("error_code", errorCode);
    resolver.update(ListenedBeaconContract.ListenedBeaconTable.contentUri, values, query, null);
  }

  /**
   * Writes the item's name, offline_priority and sync_status onto the library row with its cloud
   * id. The write goes through the content store, and the notify flag is set only when the item's
   * sync status is 0.
   */
  public void updateLibraryBeacon(BeaconLibraryItem beaconLibraryItem) {
    String where = "beacon_cloudId='"+beaconLibraryItem.getBeaconId()+"'";
    ContentValues values = new ContentValues();
    values.put("device_beacon_name", beaconLibraryItem.getName());
    values.put("offline_priority", beaconLibraryItem.getOfflinePriority());
    values.put("sync_status", beaconLibraryItem.getSyncStatus());
    syncHelper.updateAndNotifyDevice(LibraryBeaconContract.LibraryBeaconTable.contentUri, values, where, null, beaconLibraryItem.getSyncStatus() == 0 ? true : false);
  }

  /**
   * Builds a full library row from the item and stamps the date column with the current time in
   * the pattern MMM dd, yyyy h:mm a. The context type then decides between update and insert.
   */
  public void saveLibraryBeacon(BeaconLibraryItem beaconLibraryItem) {
    String where = "beacon_cloudId="+beaconLibraryItem.getBeaconId();
    ContentValues cv = new ContentValues();
    cv.put("major_id", beaconLibraryItem.getMajor());
    cv.put("minor_id", beaconLibraryItem.getMinor());
    cv.put("uuid", beaconLibraryItem.getUuid());
    cv.put("prefix", beaconLibraryItem.getPrefix());
    cv.put("beacon_mesh_Id", beaconLibraryItem.getMeshId());
    cv.put("beacon_cloudId", beaconLibraryItem.getBeaconId());
    // A SimpleDateFormat built from a pattern alone uses the default locale and time zone, so
    // month names and the clock follow the device settings.
    DateFormat df = new SimpleDateFormat("MMM dd, yyyy h:mm a");
    String date = df.format(System.currentTimeMillis());
    cv.put("date", date);
    cv.put("device_beacon_name", beaconLibraryItem.getName());
    cv.put("offline_priority", beaconLibraryItem.getOfflinePriority());
    cv.put("sync_status", beaconLibraryItem.getSyncStatus());
    cv.put("created_time", beaconLibraryItem.getCreatedTime());
    cv.put("updated_time", beaconLibraryItem.getUpdatedTime());
    // Editing from the library screen updates the row, anywhere else adds a new one
    if(context instanceof  BeaconLibraryActivity) {
      // The update matches on beacon_cloudId only, so it also rewrites the uuid, major, minor,
      // prefix and mesh id of the existing row, not just its name.
      resolver.update(LibraryBeaconContract.LibraryBeaconTable.contentUri, cv, where, null);
      return;
    }
    // Nothing is deleted first on this path, so any existing row with this cloud id is left in
    // place beside the insert.
    resolver.insert(LibraryBeaconContract.LibraryBeaconTable.contentUri, cv);
  }

  /**
   * True when at least one library row has this cloud id. A null cursor from the resolver counts
   * as not found, and the cursor is closed before returning.
   */
  public boolean libraryBeaconExists(int cloudId) {
    String where = "beacon_cloudId=" + cloudId;
    Cursor cursor = resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, where, null, null);
    boolean exists = false;
    if (cursor != null) {
      if (cursor.getCount() > 0) {
        exists = true;
      }
      cursor.close();
    }
    return exists;
  }

  /**
   * Gives the same answer as libraryBeaconExists for the same id, with the cursor also closed in a
   * finally block so it is released even if getCount throws.
   */
  public boolean hasLibraryBeacon(int cloudId) {
    String where = "beacon_cloudId=" + cloudId;
    Cursor cursor = resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, where, null, null);
    boolean exists = false;
    if (cursor != null) {
      try {
        if (cursor.getCount() > 0) {
          exists = true;
        }
        cursor.close();
      } finally {
        cursor.close();
      }
    }
    return exists;
  }

  /**
   * Checks whether any library beacon already uses this name, ignoring case; a null cursor counts
   * as the name being free.
   */
  public boolean isBeaconNameTaken(String beaconName) {
    // SQLite's NOCASE collation folds only ASCII letters, so Lobby matches LOBBY, but non-ASCII
    // letters that differ only in case are treated as distinct names.
    String where = "device_beacon_name=? COLLATE NOCASE";
    Cursor cursor = resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, where, new String[]{String.valueOf(beaconName)}, null);
    boolean taken = false;
    if (cursor != null) {
      try {
        if (cursor.getCount() > 0) {
          taken = true;
        }
        cursor.close();
      } finally {
        cursor.close();
      }
    }
    return taken;
  }

  /**
   * Returns library rows with this mesh id, possibly empty or null; the caller must close the
   * cursor.
   */
  public Cursor queryLibraryBeaconByMeshId(int beaconMeshId) {
    String where = "beacon_mesh_Id='" + beaconMeshId + "'";
    return resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, where, null, null);
  }

  /**
   * Replaces one library beacon received as a WiseCloudBeacon. Rows matching its cloud id, major,
   * minor, uuid and prefix are deleted and a fresh row is inserted, so repeated calls with the
   * same beacon do not pile up copies.
   */
  public Uri insertLibraryBeacon(WiseCloudBeacon wiseCloudSmartLedBeacon) {
    try {
      // The cloud id, major and minor are quoted into the selection, while uuid and prefix are
      // bound as arguments; a null uuid or prefix becomes the text null through String.valueOf.
      String where = "beacon_cloudId='"+wiseCloudSmartLedBeacon.getBeaconId()+"' AND major_id='"+wiseCloudSmartLedBeacon.getMajor()+"' AND minor_id='"+wiseCloudSmartLedBeacon.getMinor()+"' AND uuid=? AND prefix=?";
      resolver.delete(LibraryBeaconContract.LibraryBeaconTable.contentUri, where, new String[]{String.valueOf(wiseCloudSmartLedBeacon.getUuid()), String.valueOf(wiseCloudSmartLedBeacon.getPrefix())});
      ContentValues values = new ContentValues();
      values.put("device_beacon_name", wiseCloudSmartLedBeacon.getBeaconName());
      values.put("major_id", wiseCloudSmartLedBeacon.getMajor());
      values.put("minor_id", wiseCloudSmartLedBeacon.getMinor());
      values.put("uuid", wiseCloudSmartLedBeacon.getUuid());
      values.put("tx_power", wiseCloudSmartLedBeacon.getTxPower());
      values.put("prefix", wiseCloudSmartLedBeacon.getPrefix());
      values.put("beacon_cloudId", wiseCloudSmartLedBeacon.getBeaconId());
      values.put("beacon_mesh_Id", wiseCloudSmartLedBeacon.getMeshId());
      // The beacon's request type is stored in offline_priority, the column the non-synced queries
      // filter on, so it decides which of them will pick the row up.
      values.put("offline_priority", wiseCloudSmartLedBeacon.getRequestType());
      values.put("sync_status", wiseCloudSmartLedBeacon.getSyncStatus());
      values.put("created_time", wiseCloudSmartLedBeacon.getCreatedTime());
      values.put("updated_time", wiseCloudSmartLedBeacon.getUpdatedTime());
      values.put("device_uuid", wiseCloudSmartLedBeacon.getDeviceUuid());
      values.put("device_mesh_Id", wiseCloudSmartLedBeacon.getMeshDeviceId());
      Uri result = resolver.insert(LibraryBeaconContract.LibraryBeaconTable.contentUri, values);
      return result;
    } catch (Exception e) {
      return null;
    }

  }

  /**
   * Stores one beacon in a device slot: the beacon index becomes slots and the device id becomes
   * long_id. The beacon already in that slot is deleted, and the insert then goes through the
   * content store with the notify flag set when sync status is 0.
   */
  public Uri insertConfiguredBeacon(WiseCloudBeacon beacon) {
    try {
      ContentValues values = new ContentValues();
      values.put("cloud_id", Long.valueOf(beacon.getBeaconId()));
      values.put("mesh_id", Integer.valueOf(beacon.getMeshId()));
      values.put("major_id", Integer.valueOf(beacon.getMajor()));
      values.put("minor_id", Integer.valueOf(beacon.getMinor()));
      values.put("beacon_uuid", beacon.getUuid());
      values.put("tx_power", Integer.valueOf(beacon.getTxPower()));
      // The column is spelled adv_inetrval in this table, and modelFromCursor, modelsFromCursor
      // and cloudBeaconsFromCursor read it back under the same spelling, so both sides must change
      // together.
      values.put("adv_inetrval", Integer.valueOf(beacon.getAdvertisingInterval()));
      values.put("prefix", beacon.getPrefix());
      values.put("long_id", Long.valueOf(beacon.getDeviceId()));
      values.put("mesh_device_id", Integer.valueOf(beacon.getMeshDeviceId()));
      values.put("device_uuid", beacon.getDeviceUuid());
      values.put("slots", Integer.valueOf(beacon.getBeaconIndex()));
      values.put("mode", Integer.valueOf(beacon.getBeaconType()));
      values.put("status", Integer.valueOf(beacon.getBeaconStatus()));
      values.put("beacon_name", beacon.getBeaconName());
      values.put("offline_priority", Integer.valueOf(beacon.getRequestType()));
      values.put("sync_status", Integer.valueOf(beacon.getSyncStatus()));
      values.put("created_time", Long.valueOf(beacon.getCreatedTime()));
      values.put("updated_time", Long.valueOf(beacon.getUpdatedTime()));
      values.put("updated_time", Long.valueOf(beacon.getUpdatedTime()));
      values.put("eddystone_uuid", beacon.getEddystoneUuid());
      values.put("name_space_id", beacon.getNamespace());
      values.put("instance_id", beacon.getInstance());
      values.put("encoded_url", beacon.getEncodedUrl());
      values.put("reserved_future_use", beacon.getReservedFutureUse());
      values.put("alt_beacon_ad_type", beacon.getAltBeaconAdType());
      values.put("item_manufacture_id", beacon.getManufactureId());
      values.put("beacon_code", beacon.getBeaconCode());
      values.put("alt_beacon_id", beacon.getAltBeaconId());
      values.put("mfg_reserved", beacon.getMfgReserved());
      // The mappers read mRssi back into both the rssi and the rssi level of a model.
      values.put("mRssi", Integer.valueOf(beacon.getRssi()));
      values.put("item_device_config_type", Integer.valueOf(beacon.getDeviceConfigType()));
      values.put("device_capability", Integer.valueOf(beacon.getDeviceCapability()));
      // Replace any beacon already stored in this slot of the device
      String where = "slots=" + beacon.getBeaconIndex() + " AND long_id=" + beacon.getDeviceId();
      context.getContentResolver().delete(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, where, null);
      return syncHelper.insertAndNotifyDevice(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, values, beacon.getSyncStatus() == 0);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Replaces the link between one device and one beacon. The old listened row for the pair is
   * deleted, then a row with the link's action, mesh ids, sync fields and timestamps is inserted,
   * and its uri is returned; the result is null when no resolver is available.
   */
  public Uri insertBeaconLink(BeaconLink conditionLink) {
    if (resolver != null) {
      String query = "beacon_cloud_Id=" + conditionLink.getBeaconId() + " AND device_cloud_id=" + conditionLink.getDeviceId();
      resolver.delete(ListenedBeaconContract.ListenedBeaconTable.contentUri, query, null);
      ContentValues values = new ContentValues();
      values.put("device_cloud_id", conditionLink.getDeviceId());
      values.put("beacon_cloud_Id", conditionLink.getBeaconId());
      // The link's beacon status goes into the action column, which getDeviceBeaconLinks,
      // linksFromCursor and getNonSyncedUnlinkedBeacons read back.
      values.put("action", conditionLink.getBeaconStatus());
      values.put("beacon_mesh_Id", conditionLink.getBeaconMeshId());
      values.put("offline_priority", conditionLink.getOfflinePriority());
      values.put("sync_status", conditionLink.getSyncStatus());
      values.put("created_time", conditionLink.getCreatedTime());
      values.put("updated_time", conditionLink.getUpdatedTime());
      values.put("device_uuid", conditionLink.getDeviceUuid());
      values.put("device_mesh_Id", conditionLink.getMeshDeviceId());
      Uri result = resolver.insert(ListenedBeaconContract.ListenedBeaconTable.contentUri, values);
      return result;
    }
    return null;
  }

  /**
   * Lists every link for a device from the listened table and attaches each beacon's library
   * entry. The list is empty, never null, when there are no rows or the cursor is null.
   */
  public ArrayList<BeaconLink> getDeviceBeaconLinks(long deviceCloudId){
    ArrayList<BeaconLink> beaconLinks = new ArrayList<BeaconLink>();
    Cursor cursor = queryListenedBeaconsForDevice(deviceCloudId);
    try {
      if(cursor != null) {
        if(cursor.getCount() > 0) {
          cursor.moveToFirst();
          do{
            long beaconCloudId = cursor.getLong(cursor.getColumnIndex("beacon_cloud_Id"));
            int action = cursor.getInt(cursor.getColumnIndex("action"));
            BeaconLink wiseLinkCloudBeacon = new BeaconLink();
            wiseLinkCloudBeacon.setDeviceId(deviceCloudId);
            wiseLinkCloudBeacon.setBeaconId(beaconCloudId);
            // Runs one extra library query per link. When no library row exists, getLibraryBeacon
            // returns null, so a link can carry a null library item, unlike
            // getBeaconLinksForDevice, whose join drops such links.
            wiseLinkCloudBeacon.setLibraryItem(getLibraryBeacon(beaconCloudId));
            wiseLinkCloudBeacon.setBeaconStatus(action);
            beaconLinks.add(wiseLinkCloudBeacon);
          }while (cursor.moveToNext());
        }
        cursor.close();
      }
    } finally {
      if(cursor != null) cursor.close();
    }

    return beaconLinks;
  }

  /**
   * Returns the listened rows for a beacon; the caller must close the cursor.
   */
  public Cursor queryListenedBeacons(long beaconId, long deviceId) {
    String query = "beacon_cloud_Id='"+beaconId+"'";
    // A device id of 0 or below drops the device filter, so queryListenedBeacons(9, 0) returns the
    // links of beacon 9 from every device.
    if(deviceId > 0) {
      query += " AND device_cloud_id='"+deviceId+"'";
    }
    Cursor cursor = resolver.query(ListenedBeaconContract.ListenedBeaconTable.contentUri, null, query,null, null);
    return cursor;
  }

  /**
   * Returns the device's listened rows, or null when no resolver is available; the caller must
   * close the cursor.
   */
  public Cursor queryListenedBeaconsForDevice(long deviceCloudId) {
    if(resolver != null) {
      String where = "device_cloud_id=" + deviceCloudId;
      return resolver.query(ListenedBeaconContract.ListenedBeaconTable.contentUri, null, where, null, null);
    }
    return null;
  }

  /**
   * Joins tbl_wise_device with tbl_listened_beacon on the device cloud id to return the device
   * rows that link to this beacon. It reads from a database opened through a new
   * AppContentProvider instead of the resolver, and the caller must close the cursor.
   */
  public Cursor queryDevicesListeningTo(long beaconCloudId) {
    return new AppContentProvider(context).openDatabase()
        .rawQuery("SELECT * FROM tbl_wise_device  JOIN tbl_listened_beacon ON(cloud_id=device_cloud_id) WHERE beacon_cloud_Id=?",
            new String[]{beaconCloudId + ""});
  }

  /**
   * Removes the link row at once and leaves nothing for the cloud to sync;
   * markListenedBeaconUnlinked queues the removal instead.
   */
  public void deleteListenedBeacon(long beaconCloudId, long deviceCloudId) {
    String where = "beacon_cloud_Id='" + beaconCloudId + "' AND device_cloud_id='" + deviceCloudId + "'";
    resolver.delete(ListenedBeaconContract.ListenedBeaconTable.contentUri, where, null);
  }

  /**
   * Keeps the link row but queues its removal for the cloud. sync_status 0, offline_priority 46
   * and action 2 are the values getNonSyncedUnlinkedBeacons looks for, together with error_code 1,
   * and the update goes through the content store with the notify flag set.
   */
  public void markListenedBeaconUnlinked(long beaconCloudId, long deviceCloudId) {
    String where = "beacon_cloud_Id='" + beaconCloudId + "' AND device_cloud_id='" + deviceCloudId + "'";
    ContentValues values = new ContentValues();
    values.put("sync_status", Integer.valueOf(0));
    values.put("offline_priority", Integer.valueOf(46));
    values.put("action", Integer.valueOf(2));
    syncHelper.updateAndNotifyDevice(ListenedBeaconContract.ListenedBeaconTable.contentUri, values, where, null, true);
  }

  /**
   * True when no library row has this cloud id, the opposite sense of libraryBeaconExists.
   */
  public boolean isLibraryBeaconAbsent(long beaconCloudId) {
    String where = "beacon_cloudId='" + beaconCloudId + "'";
    Cursor query = this.resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, where, null, null);
    if (query != null) {
      boolean absent = true;
      try {
        if (query.getCount() > 0) {
          absent = false;
        }
        query.close();
      } finally {
        query.close();
      }
      return absent;
    }
    // A null cursor also counts as absent, so a failed query reads as no such beacon.
    return true;
  }

  /**
   * Runs the same check against the configured table's cloud_id column, true on no rows or a null
   * cursor; a match in any slot of any device makes it false.
   */
  public boolean isConfiguredBeaconAbsent(long beaconCloudId) {
    String where = "cloud_id='" + beaconCloudId + "'";
    Cursor query = this.resolver.query(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, null, where, null, null);
    boolean absent = true;
    if (query != null) {
      try {
        if (query.getCount() > 0) {
          absent = false;
        }
        query.close();
      } finally {
        query.close();
      }
    }
    return absent;
  }

  public void markLibraryBeaconDeleted(long beaconCloudId) {
    // Beacons known to the cloud are flagged for a deletion sync, local-only ones are removed at once
    if (beaconCloudId > 0) {
      String where = "beacon_cloudId='" + beaconCloudId + "'";
      ContentValues contentValues = new ContentValues();
      contentValues.put("sync_status", Integer.valueOf(0));
      contentValues.put("offline_priority", Integer.valueOf(34));
      this.syncHelper.updateAndNotifyDevice(LibraryBeaconContract.LibraryBeaconTable.contentUri, contentValues, where, null, true);
      return;
    }
    // Reached only for ids of 0 or below, so the row holding that same id, for example
    // beacon_cloudId='0', is deleted outright.
    String localWhere = "beacon_cloudId='" + beaconCloudId + "'";
    this.resolver.delete(LibraryBeaconContract.LibraryBeaconTable.contentUri, localWhere, null);
  }

  /**
   * Returns the configured beacon with this cloud id in the given slot, built by modelFromCursor
   * from the first matching row. The result is null when no row matches or the cursor is null.
   */
  public BeaconModel getConfiguredBeacon(long cloudId, int slotId) {
    String query = "cloud_id='"+cloudId+"' AND slots="+slotId;
    Cursor cursor = resolver.query(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, null, query, null, null, null);
    try {
      if(cursor != null) {
        while (cursor.moveToNext()) {
          // The early return still runs the finally block, so the cursor is closed before the
          // caller gets the model.
          return modelFromCursor(cursor);
        }
        cursor.close();
      }
    }finally {
      if(cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Deletes the library row immediately, without the pending-delete marking that
   * markLibraryBeaconDeleted applies to rows with a cloud id.
   */
  public void deleteLibraryBeacon(long beaconCloudId) {
    String where = "beacon_cloudId='" + beaconCloudId + "'";
    this.resolver.delete(LibraryBeaconContract.LibraryBeaconTable.contentUri, where, null);
  }

  /**
   * Maps the configured-table row at the cursor's current position into a BeaconModel; the caller
   * positions the cursor and keeps ownership of it. Being static synchronized, it locks the class
   * rather than an instance, and it resets selection state to 0 and device type to 1 whatever the
   * row holds.
   */
  public static synchronized BeaconModel modelFromCursor(Cursor cursor) {
    BeaconModel beaconModel = new BeaconModel();
    // Every column is looked up by its configured-table name, so the cursor must come from that
    // table.
    beaconModel.setCloudId(cursor.getLong(cursor.getColumnIndex("cloud_id")));
    beaconModel.setDeviceCloudId(cursor.getLong(cursor.getColumnIndex("long_id")));
    beaconModel.setMajor(cursor.getInt(cursor.getColumnIndex("major_id")));
    beaconModel.setMinor(cursor.getInt(cursor.getColumnIndex("minor_id")));
    beaconModel.setMeshId(cursor.getInt(cursor.getColumnIndex("mesh_id")));
    beaconModel.setDeviceMeshId(cursor.getInt(cursor.getColumnIndex("mesh_device_id")));
    beaconModel.setSlot(cursor.getInt(cursor.getColumnIndex("slots")));
    beaconModel.setBeaconType(cursor.getInt(cursor.getColumnIndex("mode")));
    beaconModel.setBeaconStatus(cursor.getInt(cursor.getColumnIndex("status")));
    beaconModel.setTxPower(cursor.getInt(cursor.getColumnIndex("tx_power")));
    beaconModel.setAdvertiseInterval(cursor.getInt(cursor.getColumnIndex("adv_inetrval")));
    beaconModel.setDeviceUuid(cursor.getString(cursor.getColumnIndex("device_uuid")));
    beaconModel.setUuid(cursor.getString(cursor.getColumnIndex("beacon_uuid")));
    beaconModel.setBeaconPrefix(cursor.getString(cursor.getColumnIndex("prefix")));
    beaconModel.setEddystoneUuid(cursor.getString(cursor.getColumnIndex("eddystone_uuid")));
    beaconModel.setNameSpaceId(cursor.getString(cursor.getColumnIndex("name_space_id")));
    beaconModel.setInstanceId(cursor.getString(cursor.getColumnIndex("instance_id")));
    beaconModel.setEncodedUrl(cursor.getString(cursor.getColumnIndex("encoded_url")));
    beaconModel.setReservedFutureUse(cursor.getString(cursor.getColumnIndex("reserved_future_use")));
    beaconModel.setDeviceCapability(cursor.getInt(cursor.getColumnIndex("device_capability")));
    beaconModel.setDeviceConfigType(cursor.getInt(cursor.getColumnIndex("item_device_config_type")));
    beaconModel.setRssi(cursor.getInt(cursor.getColumnIndex("mRssi")));
    beaconModel.setAltBeaconAdType(cursor.getString(cursor.getColumnIndex("alt_beacon_ad_type")));
    beaconModel.setManufactureId(cursor.getString(cursor.getColumnIndex("item_manufacture_id")));
    beaconModel.setBeaconCode(cursor.getString(cursor.getColumnIndex("beacon_code")));
    beaconModel.setAltBeaconId(cursor.getString(cursor.getColumnIndex("alt_beacon_id")));
    beaconModel.setMfgReserved(cursor.getString(cursor.getColumnIndex("mfg_reserved")));
    beaconModel.setRssiLevel(cursor.getInt(cursor.getColumnIndex("mRssi")));
    beaconModel.setBeaconName(cursor.getString(cursor.getColumnIndex("beacon_name")));
    beaconModel.setSelectionState(0);
    beaconModel.setDeviceType(1);

    return beaconModel;
  }

  /**
   * Removes everything tied to one device: first its listened links, then every configured slot
   * row with this long id. The number of configured rows deleted is written to the log.
   */
  public void deleteDeviceBeacons(long deviceLongId) {
    // The same number is matched as device_cloud_id in the listened table, so this only finds
    // links stored under the device's long id.
    deleteDeviceListenedBeacons(deviceLongId);
    Logger.d(TAG, " device long id for deletion >>>" + deviceLongId);
    String where = "long_id='" + deviceLongId + "'";
    Logger.info(TAG, "DELETE FEEDBACK ENABLED IN DB ::  " + resolver.delete(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, where, null));
  }

  public int deleteDeviceListenedBeacons(long deviceCloudId) {
    String where = "device_cloud_id='" + deviceCloudId + "'";
    return resolver.delete(ListenedBeaconContract.ListenedBeaconTable.contentUri, where, null);
  }

  /**
   * Sets the status of the configured beacon slot with this cloud id, as the cloud's archive
   * reports it.
   */
  public synchronized void updateBeaconStatus(long beaconCloudId, int status) {
    ContentValues values = new ContentValues();
    values.put(ConfiguredBeaconContract.ConfiguredBeaconTable.status, status);
    // The id is bound as a selection argument, and every configured row with this cloud id gets
    // the status, in whichever device or slot it sits.
    resolver.update(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, values,
        ConfiguredBeaconContract.ConfiguredBeaconTable.cloudId + "=?", new String[]{String.valueOf(beaconCloudId)});
  }

  /**
   * Logs, then delegates to deleteLibraryBeaconByCloudId.
   */
  public void removeLibraryBeacon(long beaconCloudId) {
    Logger.d(TAG, "Going to delete mesh device details in offline database");
    deleteLibraryBeaconByCloudId(beaconCloudId);
  }

  /**
   * Deletes the library row now, like deleteLibraryBeacon, but while holding this repository's
   * lock.
   */
  public synchronized void deleteLibraryBeaconByCloudId(long beaconCloudId) {
    String where = "beacon_cloudId='" + beaconCloudId + "'";
    Logger.d(TAG, "Deleting mesh device details with query " + where);
    resolver.delete(LibraryBeaconContract.LibraryBeaconTable.contentUri, where, null);
  }

  /**
   * Returns the whole library table unsorted; libraryItemsFromCursor closes the cursor.
   */
  private Cursor queryAllLibraryBeacons() {
    return resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, null, null, null);
  }

  /**
   * Returns the first library row with this cloud id as a BeaconLibraryItem, or null when no row
   * matches, the cursor is null or there is no resolver. Sync status and offline priority are not
   * copied, unlike in getLibraryBeacons.
   */
  public BeaconLibraryItem getLibraryBeacon(long beaconCloudId) {
    BeaconLibraryItem findBeacon = null;
    String query = "beacon_cloudId="+beaconCloudId;
    if(resolver != null) {
      Cursor cursor = resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, query, null, null);
      try {
        if(cursor != null) {
          if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            String longBeaconName = cursor.getString(cursor.getColumnIndex("device_beacon_name"));
            String name = longBeaconName;
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            cursor.getString(cursor.getColumnIndex("device_uuid"));
            String prefix = cursor.getString(cursor.getColumnIndex("prefix"));

            int major = cursor.getInt(cursor.getColumnIndex("major_id"));
            int minor = cursor.getInt(cursor.getColumnIndex("minor_id"));
            cursor.getInt(cursor.getColumnIndex("tx_power"));

            int meshId = cursor.getInt(cursor.getColumnIndex("beacon_mesh_Id"));
            long cloudId = cursor.getLong(cursor.getColumnIndex("beacon_cloudId"));

            findBeacon = new BeaconLibraryItem(cloudId, meshId, uuid, prefix, major, minor, name);
          }
          cursor.close();
        }
      } finally {
        if(cursor != null) cursor.close();
      }
    }
    return findBeacon;
  }

  /**
   * Lists all library beacons with their sync status and offline priority; the list is empty when
   * the table is empty or the query returns null.
   */
  public ArrayList<BeaconLibraryItem> getLibraryBeacons() {
    return libraryItemsFromCursor(queryAllLibraryBeacons());
  }

  /**
   * Returns the device's links for which a library row exists, using an inner join of
   * tbl_library_beacon and tbl_listened_beacon on the beacon cloud id, run on a directly opened
   * database.
   */
  public ArrayList<BeaconLink> getBeaconLinksForDevice(long cloudDeviceId) {
    Cursor beaconLibraryLightBeaconCursor = new AppContentProvider(context).openDatabase()
        .rawQuery("SELECT * FROM tbl_library_beacon  JOIN tbl_listened_beacon ON(beacon_cloudId=beacon_cloud_Id) WHERE device_cloud_id=?",
            new String[]{cloudDeviceId + ""});
    return linksFromCursor(beaconLibraryLightBeaconCursor, cloudDeviceId);
  }

  /**
   * Turns each joined row into a BeaconLink holding a new library item, the device id, the beacon
   * cloud id, the action and the beacon mesh id. The cursor is closed here, and an empty list
   * comes back when there are no rows.
   */
  private ArrayList<BeaconLink> linksFromCursor(Cursor cursor, long deviceCloudId) {
    ArrayList<BeaconLink> beaconLibraryBeaconLinks = new ArrayList<BeaconLink>();
    try {
      if (cursor != null) {
        if(cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            String longBeaconName = cursor.getString(cursor.getColumnIndex("device_beacon_name"));
            String name = longBeaconName;
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            cursor.getString(cursor.getColumnIndex("device_uuid"));
            String prefix = cursor.getString(cursor.getColumnIndex("prefix"));

            int major = cursor.getInt(cursor.getColumnIndex("major_id"));
            int minor = cursor.getInt(cursor.getColumnIndex("minor_id"));
            cursor.getInt(cursor.getColumnIndex("tx_power"));

            int meshId = cursor.getInt(cursor.getColumnIndex("beacon_mesh_Id"));
            long cloudId = cursor.getLong(cursor.getColumnIndex("beacon_cloudId"));
            int beaconLinkAction = cursor.getInt(cursor.getColumnIndex("action"));
            BeaconLibraryItem beaconLibraryItem = new BeaconLibraryItem(cloudId, meshId, uuid, prefix, major, minor, name);
            BeaconLink beaconLibraryBeaconLink = new BeaconLink(beaconLibraryItem, deviceCloudId, cloudId, beaconLinkAction, meshId);
            beaconLibraryBeaconLinks.add(beaconLibraryBeaconLink);
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }
    return beaconLibraryBeaconLinks;
  }

  /**
   * Collects listened links queued for unlinking into WiseCloudBeacon objects carrying the device
   * and beacon ids, mesh ids, device uuid and action. Returns null, not an empty list, when
   * nothing is queued.
   */
  public ArrayList<WiseCloudBeacon> getNonSyncedUnlinkedBeacons() {
    // Priority 46 is what markListenedBeaconUnlinked writes; rows whose error_code is not 1 stay
    // out of the result.
    Cursor beaconCursor = findListenedBeacons("sync_status=0 AND offline_priority=46 AND error_code = 1");
    ArrayList<WiseCloudBeacon> beaconsToUnLink = null;
    try {
      if (beaconCursor != null) {
        if (beaconCursor.getCount() > 0) {
          beaconsToUnLink = new ArrayList<WiseCloudBeacon>(1);
          // findListenedBeacons hands back a cursor still before its first row, so moveToNext
          // starts at row one.
          while (beaconCursor.moveToNext()) {
            WiseCloudBeacon wiseCloudSmartLedBeacon = new WiseCloudBeacon();
            long deviceCloudId = beaconCursor.getLong(beaconCursor.getColumnIndex("device_cloud_id"));
            int beaconAction = beaconCursor.getInt(beaconCursor.getColumnIndex("action"));
            int beaconMeshId = beaconCursor.getInt(beaconCursor.getColumnIndex("beacon_mesh_Id"));
            long beaconCloudId = beaconCursor.getLong(beaconCursor.getColumnIndex("beacon_cloud_Id"));
            String deviceUuid = beaconCursor.getString(beaconCursor.getColumnIndex("device_uuid"));
            int deviceMeshId = beaconCursor.getInt(beaconCursor.getColumnIndex("device_mesh_Id"));
            wiseCloudSmartLedBeacon.setDeviceId(deviceCloudId);
            wiseCloudSmartLedBeacon.setBeaconStatus(beaconAction);
            wiseCloudSmartLedBeacon.setMeshId(beaconMeshId);
            wiseCloudSmartLedBeacon.setBeaconId(beaconCloudId);
            wiseCloudSmartLedBeacon.setDeviceUuid(deviceUuid);
            wiseCloudSmartLedBeacon.setMeshDeviceId(deviceMeshId);
            beaconsToUnLink.add(wiseCloudSmartLedBeacon);
          }
        }
        beaconCursor.close();
      }
    } catch (Exception e) {
      if (e != null) {
        Logger.d(TAG, "Exception in getAllNonSyncedAddedLibraryBeacons function" + e.getStackTrace());
      }
    } finally {
      if (beaconCursor != null) {
        beaconCursor.close();
      }
    }
    return beaconsToUnLink;
  }

  /**
   * Builds WiseCloudBeacon objects for library rows waiting to be added to the cloud, those with
   * sync_status 0, offline_priority 32 and error_code 1. Returns null when there are none; after
   * an exception the rows read so far are returned.
   */
  public ArrayList<WiseCloudBeacon> getNonSyncedAddedLibraryBeacons() {
    Cursor beaconCursor = findLibraryBeacons("sync_status=0 AND offline_priority=32 AND error_code = 1");
    ArrayList<WiseCloudBeacon> beaconsToLink = null;
    try {
      if (beaconCursor != null) {
        if (beaconCursor.getCount() > 0) {
          beaconsToLink = new ArrayList<WiseCloudBeacon>(1);
          while (beaconCursor.moveToNext()) {
            WiseCloudBeacon wiseCloudSmartLedBeacon = new WiseCloudBeacon();
            String beaconNAme = beaconCursor.getString(beaconCursor.getColumnIndex("device_beacon_name"));
            String BEACON_UUID = beaconCursor.getString(beaconCursor.getColumnIndex("uuid"));
            int BEACON_MESH_ID = beaconCursor.getInt(beaconCursor.getColumnIndex("beacon_mesh_Id"));
            int BEACON_MAJOR_ID = beaconCursor.getInt(beaconCursor.getColumnIndex("major_id"));
            int BEACON_MINOR_ID = beaconCursor.getInt(beaconCursor.getColumnIndex("minor_id"));
            String BEACON_PREFIX = beaconCursor.getString(beaconCursor.getColumnIndex("prefix"));
            String BEACON_DEVICE_UUID = beaconCursor.getString(beaconCursor.getColumnIndex("device_uuid"));
            int BEACON_DEVICE_MESH_ID = beaconCursor.getInt(beaconCursor.getColumnIndex("device_mesh_Id"));
            long cloudId = beaconCursor.getLong(beaconCursor.getColumnIndex("beacon_cloudId"));
            wiseCloudSmartLedBeacon.setBeaconName(beaconNAme);
            wiseCloudSmartLedBeacon.setUuid(BEACON_UUID);
            wiseCloudSmartLedBeacon.setMeshId(BEACON_MESH_ID);
            wiseCloudSmartLedBeacon.setMajor(BEACON_MAJOR_ID);
            wiseCloudSmartLedBeacon.setMinor(BEACON_MINOR_ID);
            wiseCloudSmartLedBeacon.setPrefix(BEACON_PREFIX);
            wiseCloudSmartLedBeacon.setDeviceUuid(BEACON_DEVICE_UUID);
            wiseCloudSmartLedBeacon.setMeshDeviceId(BEACON_DEVICE_MESH_ID);
            wiseCloudSmartLedBeacon.setBeaconId(cloudId);
            beaconsToLink.add(wiseCloudSmartLedBeacon);
          }
        }
        beaconCursor.close();
      }
    } catch (Exception e) {
      if (e != null) {
        Logger.d(TAG, "Exception in getAllNonSyncedAddedLibraryBeacons function" + e.getStackTrace());
      }
    } finally {
      if (beaconCursor != null) {
        beaconCursor.close();
      }
    }
    return beaconsToLink;
  }

  /**
   * Copies only name and cloud id from library rows with offline_priority 47 and error_code 1.
   * sync_status is not part of the filter, so a row keeps coming back until its priority changes,
   * for instance to 0 through markLibraryBeaconSynced.
   */
  public ArrayList<WiseCloudBeacon> getNonSyncedEditedLibraryBeacons() {
    Cursor beaconCursor = findLibraryBeacons("offline_priority='47' AND error_code = 1");
    ArrayList<WiseCloudBeacon> wiseCloudBeacons = null;
    try {
      if (beaconCursor != null) {
        if (beaconCursor.getCount() > 0) {
          wiseCloudBeacons = new ArrayList<WiseCloudBeacon>();
          while (beaconCursor.moveToNext()) {
            WiseCloudBeacon wiseCloudSmartLedBeacon = new WiseCloudBeacon();
            String beaconNAme = beaconCursor.getString(beaconCursor.getColumnIndex("device_beacon_name"));
            long cloudId = beaconCursor.getLong(beaconCursor.getColumnIndex("beacon_cloudId"));
            wiseCloudSmartLedBeacon.setBeaconName(beaconNAme);
            wiseCloudSmartLedBeacon.setBeaconId(cloudId);
            wiseCloudBeacons.add(wiseCloudSmartLedBeacon);
          }
        }
        beaconCursor.close();
      }
    } catch (Exception e) {
      if (e != null) {
        Logger.d(TAG, "Exception in getAllNonSyncedAddedLibraryBeacons function" + e.getStackTrace());
      }
    } finally {
      if (beaconCursor != null) {
        beaconCursor.close();
      }
    }
    return wiseCloudBeacons;
  }

  /**
   * Returns one device's configured beacons as WiseCloudBeacon objects, filtered by
   * cloudBeaconsFromCursor.
   */
  public ArrayList<WiseCloudBeacon> getCloudBeaconsForDevice(long deviceLongId) {
    String where = "long_id='" + deviceLongId + "'";
    return cloudBeaconsFromCursor(this.resolver.query(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, null, where, null, null, null));
  }

  /**
   * Returns all configured beacons of one device as BeaconModel objects, empty when there are
   * none.
   */
  public ArrayList<BeaconModel> getBeaconModelsForDevice(long deviceLongId) {
    String where = "long_id='" + deviceLongId + "'";
    return modelsFromCursor(this.resolver.query(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, null, where, null, null, null));
  }

  /**
   * Builds a WiSeMeshBeacon for each library row that is not marked for deletion, ordered by
   * TableNonConnectableInfo_id.
   */
  public ArrayList<WiSeMeshBeacon> getMeshBeacons() {
    // In SQL a NULL offline_priority makes offline_priority!= 34 unknown rather than true, so rows
    // with no priority are left out along with those marked 34 by markLibraryBeaconDeleted.
    return meshBeaconsFromCursor(resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, "offline_priority!= 34", null,
        "TableNonConnectableInfo_id ASC"));
  }

  /**
   * Maps the configured rows awaiting sync into models and returns null rather than an empty list
   * when there are none; if mapping throws, the exception is logged and the result stays null.
   */
  public ArrayList<BeaconModel> getNonSyncedConfiguredBeacons() {
    Cursor cursor = findNonSyncedConfiguredBeacons();
    ArrayList<BeaconModel> value = null;
    try{
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          value = modelsFromCursor(cursor);
        }
        cursor.close();
      }
    }  catch (Exception e) {
      if (e != null) {
        Logger.d(TAG, "Exception in getAllNonSyncedConfiguredBeacons function" + e.getStackTrace());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return value;
  }

  /**
   * Maps every row of a configured-table cursor into a BeaconModel with the same columns as
   * modelFromCursor, starting from the first row, and closes the cursor. An empty or null cursor
   * yields an empty list.
   */
  private ArrayList<BeaconModel> modelsFromCursor(Cursor cursor) {
    ArrayList<BeaconModel> beaconModels = new ArrayList<BeaconModel>();
    try {
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            BeaconModel beaconModel = new BeaconModel();
            beaconModel.setCloudId(cursor.getLong(cursor.getColumnIndex("cloud_id")));
            beaconModel.setDeviceCloudId(cursor.getLong(cursor.getColumnIndex("long_id")));
            beaconModel.setMajor(cursor.getInt(cursor.getColumnIndex("major_id")));
            beaconModel.setMinor(cursor.getInt(cursor.getColumnIndex("minor_id")));
            beaconModel.setMeshId(cursor.getInt(cursor.getColumnIndex("mesh_id")));
            beaconModel.setDeviceMeshId(cursor.getInt(cursor.getColumnIndex("mesh_device_id")));
            beaconModel.setSlot(cursor.getInt(cursor.getColumnIndex("slots")));
            beaconModel.setBeaconType(cursor.getInt(cursor.getColumnIndex("mode")));
            beaconModel.setBeaconStatus(cursor.getInt(cursor.getColumnIndex("status")));
            beaconModel.setTxPower(cursor.getInt(cursor.getColumnIndex("tx_power")));
            beaconModel.setAdvertiseInterval(cursor.getInt(cursor.getColumnIndex("adv_inetrval")));
            beaconModel.setDeviceUuid(cursor.getString(cursor.getColumnIndex("device_uuid")));
            beaconModel.setUuid(cursor.getString(cursor.getColumnIndex("beacon_uuid")));
            beaconModel.setBeaconPrefix(cursor.getString(cursor.getColumnIndex("prefix")));
            beaconModel.setEddystoneUuid(cursor.getString(cursor.getColumnIndex("eddystone_uuid")));
            beaconModel.setNameSpaceId(cursor.getString(cursor.getColumnIndex("name_space_id")));
            beaconModel.setInstanceId(cursor.getString(cursor.getColumnIndex("instance_id")));
            beaconModel.setEncodedUrl(cursor.getString(cursor.getColumnIndex("encoded_url")));
            beaconModel.setReservedFutureUse(cursor.getString(cursor.getColumnIndex("reserved_future_use")));
            beaconModel.setDeviceCapability(cursor.getInt(cursor.getColumnIndex("device_capability")));
            beaconModel.setDeviceConfigType(cursor.getInt(cursor.getColumnIndex("item_device_config_type")));
            beaconModel.setRssi(cursor.getInt(cursor.getColumnIndex("mRssi")));
            beaconModel.setAltBeaconAdType(cursor.getString(cursor.getColumnIndex("alt_beacon_ad_type")));
            beaconModel.setManufactureId(cursor.getString(cursor.getColumnIndex("item_manufacture_id")));
            beaconModel.setBeaconCode(cursor.getString(cursor.getColumnIndex("beacon_code")));
            beaconModel.setAltBeaconId(cursor.getString(cursor.getColumnIndex("alt_beacon_id")));
            beaconModel.setMfgReserved(cursor.getString(cursor.getColumnIndex("mfg_reserved")));
            beaconModel.setRssiLevel(cursor.getInt(cursor.getColumnIndex("mRssi")));
            beaconModel.setBeaconName(cursor.getString(cursor.getColumnIndex("beacon_name")));
            beaconModel.setSelectionState(0);
            beaconModel.setDeviceType(1);
            PreferenceStore storage = new PreferenceStore(context);
            storage.getBoolean("is_skipped_log_in");
            beaconModels.add(beaconModel);
          } while (cursor.moveToNext());
        }

        cursor.close();
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return beaconModels;
  }

  /**
   * Maps each library beacon's mesh id to its name by reading the whole table.
   */
  public HashMap<Long, String> getBeaconNamesByMeshId() {
    HashMap<Long, String> deviceNameIdMap = new HashMap<Long, String>();
    Cursor cursor = this.resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, null, null, null);
    try {
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            String deviceName = cursor.getString(cursor.getColumnIndex("device_beacon_name"));
            long meshDeviceId = cursor.getLong(cursor.getColumnIndex("beacon_mesh_Id"));

            // When two rows share a mesh id, the later row's name replaces the earlier one.
            deviceNameIdMap.put(meshDeviceId, deviceName);
          } while (cursor.moveToNext());
        }

        cursor.close();

      }
    } catch (Exception e) {
      return deviceNameIdMap;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return deviceNameIdMap;
  }

  /**
   * Returns the cloud ids of library rows queued for deletion by markLibraryBeaconDeleted, those
   * with sync_status 0 and offline_priority 34, or null when there are none.
   */
  public ArrayList<Integer> getNonSyncedDeletedBeaconIds() {
    // queryLibraryBeacons returns the cursor even when it is empty; the getCount check below is
    // what leaves the result null.
    Cursor beaconCursor = queryLibraryBeacons("sync_status=0 AND offline_priority=34");
    ArrayList<Integer> beaconCloudIds = null;
    try {
      if (beaconCursor != null) {
        if (beaconCursor.getCount() > 0) {
          beaconCloudIds = new ArrayList<Integer>(1);
          while (beaconCursor.moveToNext()) {
            beaconCloudIds.add(Integer.valueOf(String.valueOf(beaconCursor.getInt(beaconCursor.getColumnIndex("beacon_cloudId")))));
          }
        }

        beaconCursor.close();
      }
    } catch (Exception e) {
      if (e != null) {
        Logger.d(TAG, "Exception in getAllNonSyncedDeletedBeaconDetails function" + e.getStackTrace());
      }
    } finally {
      if (beaconCursor != null) {
        beaconCursor.close();
      }
    }
    return beaconCloudIds;
  }

  /**
   * Runs a free-form selection on the library table and returns the cursor only when it has rows.
   * An empty result is closed and null is returned, so callers get either a non-empty cursor they
   * must close or null.
   */
  public synchronized Cursor findLibraryBeacons(String where) {
    Cursor findedBeaconCursor = resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, where, null, null, null);
    if (findedBeaconCursor != null) {
      if (findedBeaconCursor.getCount() > 0) {
        return findedBeaconCursor;
      }
      findedBeaconCursor.close();
      return null;
    }  else Logger.e(TAG,"Error while retrieving data from library beacon table");
    return null;
  }

  /**
   * Unlike findLibraryBeacons, this returns the cursor even when it is empty, and the caller
   * closes it.
   */
  public synchronized Cursor queryLibraryBeacons(String where) {
    // A null or empty selection is refused and logged, so an empty selection cannot query the
    // whole table.
    if(where != null && where.length() > 0) {
      Logger.d(TAG,"Group details query ===>"+where);
      Cursor findedBeaconCursor = resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, where, null, null);
      return findedBeaconCursor;
    } else Logger.e(TAG,"Invalid group query to content resolver");
    return null;
  }

  /**
   * Same contract as findLibraryBeacons, applied to the listened-beacon table.
   */
  public synchronized Cursor findListenedBeacons(String where) {
    Cursor linkCursor = resolver.query(ListenedBeaconContract.ListenedBeaconTable.contentUri, null, where, null, null, null);
    if (linkCursor != null) {
      if (linkCursor.getCount() > 0) {
        return linkCursor;
      }
      linkCursor.close();
      return null;
    }  else Logger.e(TAG,"Error while retrieving data from library beacon table");
    return null;
  }


  /**
   * Returns configured rows with sync_status 0 and error_code 1, or null when there are none.
   * offline_priority is not filtered, so every kind of pending change comes back together.
   */
  public synchronized Cursor findNonSyncedConfiguredBeacons() {
    Cursor findedBeaconCursor = resolver.query(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, null, "sync_status=0 AND error_code = 1", null, null, null);
    if (findedBeaconCursor != null) {
      if (findedBeaconCursor.getCount() > 0) {
        return findedBeaconCursor;
      }
      findedBeaconCursor.close();
    return null;
    }
    Logger.e(TAG,"Error while retrieving data from library beacon table");
    return null;
  }

  /**
   * Maps configured rows into WiseCloudBeacon objects with selection state 0 and device type 23,
   * and closes the cursor.
   */
  private ArrayList<WiseCloudBeacon> cloudBeaconsFromCursor(Cursor cursor) {
    ArrayList<WiseCloudBeacon> list = new ArrayList<WiseCloudBeacon>();
    try {
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            WiseCloudBeacon beacon = new WiseCloudBeacon();
            beacon.setBeaconId(cursor.getLong(cursor.getColumnIndex("cloud_id")));
            beacon.setDeviceId(cursor.getLong(cursor.getColumnIndex("long_id")));
            beacon.setMajor(cursor.getInt(cursor.getColumnIndex("major_id")));
            beacon.setMinor(cursor.getInt(cursor.getColumnIndex("minor_id")));
            beacon.setMeshId(cursor.getInt(cursor.getColumnIndex("mesh_id")));
            beacon.setMeshDeviceId(cursor.getInt(cursor.getColumnIndex("mesh_device_id")));
            beacon.setBeaconIndex(cursor.getInt(cursor.getColumnIndex("slots")));
            beacon.setBeaconStatus(cursor.getInt(cursor.getColumnIndex("status")));
            beacon.setTxPower(cursor.getInt(cursor.getColumnIndex("tx_power")));
            beacon.setAdvertisingInterval(cursor.getInt(cursor.getColumnIndex("adv_inetrval")));
            beacon.setDeviceUuid(cursor.getString(cursor.getColumnIndex("device_uuid")));
            beacon.setUuid(cursor.getString(cursor.getColumnIndex("beacon_uuid")));
            beacon.setPrefix(cursor.getString(cursor.getColumnIndex("prefix")));
            beacon.setRssi(cursor.getInt(cursor.getColumnIndex("mRssi")));
            beacon.setBeaconName(cursor.getString(cursor.getColumnIndex("beacon_name")));
            beacon.setSelectionState(0);
            beacon.setDeviceType(23);
            PreferenceStore storage = new PreferenceStore(context);
            storage.getBoolean("is_skipped_log_in");
            // Only beacons whose exclude flag reads 0 are added to the list.
            if(beacon.getExcludeFlag() == 0) {
              list.add(beacon);
            }

          } while (cursor.moveToNext());
        }

        cursor.close();
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return list;
  }

  /**
   * Builds the byte-level beacons for every library row. Major and minor are reformatted as hex
   * text, uuid and prefix are passed as stored, and network info is loaded once per row through
   * Utility.loadNetworkInfo.
   */
  private ArrayList<WiSeMeshBeacon> meshBeaconsFromCursor(Cursor cursor) {
    ArrayList<WiSeMeshBeacon> list = new ArrayList<WiSeMeshBeacon>();
    try {
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            int major = cursor.getInt(cursor.getColumnIndex("major_id"));
            int minor = cursor.getInt(cursor.getColumnIndex("minor_id"));
            String uuidfromTable = cursor.getString(cursor.getColumnIndex("uuid"));
            String prefixfromTable = cursor.getString(cursor.getColumnIndex("prefix"));
            cursor.getLong(cursor.getColumnIndex("beacon_cloudId"));
            int meshbeaconId = cursor.getInt(cursor.getColumnIndex("beacon_mesh_Id"));

            WiSeMeshBeacon beacon = new WiSeMeshBeacon();
            // %04X pads to at least four upper-case hex digits, so major 300 becomes 012C before
            // conversion. Values above 65535 give more digits, and a negative int gives eight, so
            // -1 becomes FFFFFFFF.
            beacon.setMajor(ByteUtils.hexToBytes(String.format("%04X", major)));
            beacon.setMinor(ByteUtils.hexToBytes(String.format("%04X", minor)));
            // Prefix and uuid are stored as text and handed to hexToBytes unchanged.
            beacon.setPrefix(ByteUtils.hexToBytes(prefixfromTable));
            beacon.setMeshId(meshbeaconId);
            beacon.setNetworkInfo(Utility.loadNetworkInfo(context));
            Logger.e(TAG, "Beacon Mesh Id....." + meshbeaconId);

            beacon.setUuid(ByteUtils.hexToBytes(uuidfromTable));
            list.add(beacon);
          } while (cursor.moveToNext());
        }

        cursor.close();
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return list;
  }

  /**
   * Maps library rows into BeaconLibraryItem objects, copying sync status and offline priority,
   * and closes the cursor.
   */
  private ArrayList<BeaconLibraryItem> libraryItemsFromCursor(Cursor cursor) {

    ArrayList<BeaconLibraryItem> beaconDetailsList = new ArrayList<BeaconLibraryItem>();
    try {
      if (cursor != null) {
        if(cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            String longBeaconName = cursor.getString(cursor.getColumnIndex("device_beacon_name"));
            String name = longBeaconName;
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            cursor.getString(cursor.getColumnIndex("device_uuid"));
            String prefix = cursor.getString(cursor.getColumnIndex("prefix"));

            int major = cursor.getInt(cursor.getColumnIndex("major_id"));
            int minor = cursor.getInt(cursor.getColumnIndex("minor_id"));
            cursor.getInt(cursor.getColumnIndex("tx_power"));

            int meshId = cursor.getInt(cursor.getColumnIndex("beacon_mesh_Id"));

            int syncStatus = cursor.getInt(cursor.getColumnIndex("sync_status"));
            int offlinePriority = cursor.getInt(cursor.getColumnIndex("offline_priority"));

            long cloudId = cursor.getLong(cursor.getColumnIndex("beacon_cloudId"));

            BeaconLibraryItem beaconLibraryItem = new BeaconLibraryItem(cloudId, meshId, uuid, prefix, major, minor, name);
            beaconLibraryItem.setSyncStatus(syncStatus);
            beaconLibraryItem.setOfflinePriority(offlinePriority);
            beaconDetailsList.add(beaconLibraryItem);
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return beaconDetailsList;
  }

    /**
     * Finds library rows with this exact prefix, uuid, minor and major. Prefix and uuid are bound
     * as arguments while the numbers are quoted inline, and the caller must close the cursor.
     */
    public Cursor queryLibraryBeacon(String prefix, String uuid, int major, int minor) {
        String where = "prefix=?"
                + " AND uuid=?"
                + " AND minor_id='"+minor+"'"
                + " AND major_id='"+major+"'";
        return resolver.query(LibraryBeaconContract.LibraryBeaconTable.contentUri, null, where, new String[]{String.valueOf(prefix), String.valueOf(uuid)}, null);
    }

    /**
     * Returns the slot of the first configured row on this device that matches the beacon
     * identity, or -1 when none matches or the query returns null.
     */
    public int getConfiguredBeaconSlot(long cloudId, String prefix, String uuid, int major, int minor) {
        // The first parameter is matched against long_id, so it has to be the device's long id,
        // not a beacon cloud id.
        String where = "long_id='"+cloudId+"'"
                + " AND beacon_uuid=?"
                + " AND minor_id='"+minor+"'"
                + " AND major_id='"+major+"'"
                + " AND prefix=?";
        Cursor cursor = resolver.query(ConfiguredBeaconContract.ConfiguredBeaconTable.contentUri, null, where, new String[]{String.valueOf(uuid), String.valueOf(prefix)}, null);
        int slot = -1;
        try {
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    slot = cursor.getInt(cursor.getColumnIndex("slots"));
                }
                cursor.close();
            }
        } finally {
            if(cursor != null) cursor.close();
        }
        return slot;
    }
}
