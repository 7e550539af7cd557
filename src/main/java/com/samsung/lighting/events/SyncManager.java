/*
 * Keeps local storage in step with the cloud. startSync sets the context, the stores and a
 * repeating timer, and each tick that passes the login, network, queue and pause checks runs
 * runSyncSequence, which sends the fetches chosen by operationId. A fetch registers its request id
 * in pendingRequestIds. Another fetch of that kind is refused until onResponse or onError calls
 * resolveRequestId, which broadcasts progress and releases the id. onResponse picks a store method
 * by the reply's type, and most of them save the page on an AsyncTask and ask for the next page
 * from onPostExecute. Listeners added through addListener and the local ACTION_UI_UPDATE broadcast
 * receive progress, finish and error events, while icon files download one at a time through the
 * IconListener callbacks.
 */
package com.samsung.lighting.events;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.samsung.lighting.AppConfig;
import com.samsung.lighting.cloud.CloudBeaconManager;
import com.samsung.lighting.cloud.CloudDeviceManager;
import com.samsung.lighting.cloud.CloudDimmerManager;
import com.samsung.lighting.cloud.CloudGroupManager;
import com.samsung.lighting.cloud.CloudOrganizationManager;
import com.samsung.lighting.cloud.CloudSettingsManager;
import com.samsung.lighting.cloud.GroupControl;
import com.samsung.lighting.cloud.ScheduleControl;
import com.samsung.lighting.cloud.SensorControl;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.domain.model.BeaconLink;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.loader.IconListener;
import com.samsung.lighting.loader.IconDownloader;
import com.samsung.lighting.storage.repository.WiSeSettingDao;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeIconDao;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleAssociationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.samsung.lighting.storage.repository.WiSeUserDao;
import com.samsung.lighting.storage.repository.WiSeUserOrgAssociationDao;
import com.samsung.lighting.storage.repository.WiSeUserPrivilegeDao;
import com.samsung.lighting.storage.database2.ApiSyncStore;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.storage.database2.ScheduleAssociationStorage;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.storage.database2.UserOrgAssociationRepository;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.storage.database2.WiSeIconStore;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.archive.ArchiveRequest;
import com.jaldevex.cloud.archive.record.ArchiveRecordRequest;
import com.jaldevex.cloud.archive.association.GroupAssociationArchiveResponse;
import com.jaldevex.cloud.archive.beacon.BeaconArchiveRequest;
import com.jaldevex.cloud.archive.beacon.BeaconArchiveResponse;
import com.jaldevex.cloud.archive.beacon.WiSeCloudArchiveBeacon;
import com.jaldevex.cloud.archive.beacon.slot.BeaconArchiveSlotRequest;
import com.jaldevex.cloud.archive.beacon.slot.BeaconArchiveSlotResponse;
import com.jaldevex.cloud.archive.device.DeviceListRequest;
import com.jaldevex.cloud.archive.device.DeviceListResponse;
import com.jaldevex.cloud.archive.group.GroupArchiveRequest;
import com.jaldevex.cloud.archive.group.GroupArchiveResponse;
import com.jaldevex.cloud.archive.location.GroupListRequest;
import com.jaldevex.cloud.archive.location.GroupListResponse;
import com.jaldevex.cloud.archive.organization.OrganizationArchiveRequest;
import com.jaldevex.cloud.archive.organization.OrganizationArchiveResponse;
import com.jaldevex.cloud.archive.schedule.ScheduleArchiveRequest;
import com.jaldevex.cloud.archive.schedule.ScheduleArchiveResponse;
import com.jaldevex.cloud.archive.schedule.ScheduleAssociationArchiveRequest;
import com.jaldevex.cloud.archive.schedule.ScheduleAssociationArchiveResponse;
import com.jaldevex.cloud.archive.sensor.SensorAssociationItem;
import com.jaldevex.cloud.archive.sensor.SensorAssociationRequest;
import com.jaldevex.cloud.archive.sensor.SensorAssociationResponse;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.jaldevex.cloud.beacon.catalog.BeaconRequest;
import com.jaldevex.cloud.beacon.catalog.BeaconResponse;
import com.jaldevex.cloud.beacon.link.list.BeaconRemoveRequest;
import com.jaldevex.cloud.beacon.link.list.BeaconRemoveResponse;
import com.jaldevex.cloud.beacon.update.BeaconUpdateRequest;
import com.jaldevex.cloud.beacon.update.BeaconUpdateResponse;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.group.CloudDeviceGroup;
import com.jaldevex.cloud.device.level.DeviceLevelRequest;
import com.jaldevex.cloud.device.list.DeviceResponse;
import com.jaldevex.cloud.group.GroupCommand;
import com.jaldevex.cloud.group.level.GroupLevelRequest;
import com.jaldevex.cloud.group.list.GroupSyncResponse;
import com.jaldevex.cloud.icon.IconItem;
import com.jaldevex.cloud.dimmer.level.DimmerLevelRequest;
import com.jaldevex.cloud.icon.list.IconListResponse;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.model.WiSeCloudUser;
import com.jaldevex.cloud.organization.query.OrganizationQueryRequest;
import com.jaldevex.cloud.organization.fetch.OrganizationListResponse;
import com.jaldevex.cloud.schedule.ScheduleItem;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import com.jaldevex.cloud.schedule.association.list.ScheduleAssociationRequest;
import com.jaldevex.cloud.schedule.association.list.ScheduleAssociationResponse;
import com.jaldevex.cloud.schedule.list.ScheduleRequest;
import com.jaldevex.cloud.schedule.list.ScheduleResponse;
import com.jaldevex.cloud.sensor.list.SensorRequest;
import com.jaldevex.cloud.sensor.list.SensorResponse;
import com.jaldevex.cloud.sensor.model.SensorItem;
import com.jaldevex.cloud.app.settings.SettingsItem;
import com.jaldevex.cloud.user.settings.level.SettingsLevelRequest;
import com.jaldevex.cloud.app.settings.fetch.SettingsListResponse;
import com.jaldevex.cloud.user.list.GetUserListRequest;
import com.jaldevex.cloud.user.list.GetUserListResponse;
import com.jaldevex.cloud.api.transaction.TransactionRecord;
import com.jaldevex.cloud.user.privilege.settings.GetPrivilegeSettingsRequest;
import com.jaldevex.cloud.user.privilege.settings.GetPrivilegeSettingsResponse;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.group.GroupItem;
import com.jaldevex.cloud.group.brightness.GroupBrightnessRequest;
import com.jaldevex.cloud.zone.list.GroupItemResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Singleton that pulls incremental data from the cloud on a timer and stores it locally. Each
 * fetch registers a request id and sends the sequence kept in its ApiSyncStore slot, with
 * syncThreshold as the page size. The matching store method saves the page and writes the highest
 * sequence back to that same slot. When totalCount exceeds syncThreshold, it fetches again from
 * there. Fetch and store pairs share a slot: 15 for scenes, 45 for sensors, 85 for schedules,
 * 95 for schedule links, 90 for icons, 1 for users, 10 for groups, and so on.
 */
public class SyncManager implements IconListener, ResponseCallback {
    /**
     * Passed as the sync-type argument of every listener callback this class makes, so that
     * argument never tells receivers which data set an event belongs to; the operation or request
     * id carries that instead.
     */
    public static final short NO_SYNC_TYPE = -1;

    /**
     * Tag for every Log and Logger call in the class.
     */
    private static final String TAG = "com.samsung.lighting.f.a";
    /**
     * Page size sent with every fetch, and the figure each store method compares with the reply's
     * totalCount. With a threshold of 100, a reply reporting totalCount 250 gives 250 - 100 = 150
     * > 0 and asks for another page, while totalCount 100 gives 0 and stops.
     */
    private static final int syncThreshold = AppConfig.MAX_ITEMS;
    /**
     * volatile, so a thread that reads it outside the lock in getInstance sees a fully built
     * object once another thread has assigned it.
     */
    private static volatile SyncManager instance = null;
    /**
     * Held only while getInstance creates the instance; the synchronized methods lock the
     * SyncManager object itself instead.
     */
    private static final Object LOCK = new Object();

    /**
     * Sequence slots that the fetch methods read and the store methods write. It stays null until
     * startSync runs, and the fetch methods that test it send nothing before then; fetchIconList
     * does not test it.
     */
    private WiSeSettingDao syncStore;
    /**
     * Registered TransferCallback objects. addListener and removeListener change the list under
     * the instance lock, which the notify methods also hold while iterating it; notifyError locks
     * the list itself as well.
     */
    private ArrayList<TransferCallback> listeners = null;
    /**
     * Selects the branch of runSyncSequence and is set by startSync. start passes -1, which
     * matches no case and so takes the default branch; -2 takes the shorter path without archive
     * fetches.
     */
    private int operationId = 0;
    /**
     * Read on each tick for the login flags and by runSyncSequence for user_id.
     * storeOrganizationsAndUsers assigns a fresh PreferenceStore here from its background thread
     * for each organization it stores.
     */
    private PreferenceStore preferences = null;
    /**
     * Set at construction and refreshed by checkTimeout whenever it finds that 15 minutes or less
     * have passed.
     */
    private long lastCheckTime = 0;
    /**
     * Request ids now in flight. markRequestPending adds an id and refuses a duplicate,
     * clearRequestPending removes it when resolveRequestId handles the reply or error, and stop
     * empties the list. An id that is never released blocks every later fetch of that kind until
     * stop.
     */
    private ArrayList<Integer> pendingRequestIds = new ArrayList<>();
    /**
     * While true, each tick logs instead of syncing, though requests already sent and store tasks
     * already queued still finish. pause sets it; resume, start and stop clear it.
     */
    private boolean paused = false;
    /**
     * User id last given to fetchUserPrivileges. storeUserPrivileges pages on with it.
     */
    private long privilegeUserId = 0;
    /**
     * Context given to startSync. Each repository, manager, PreferenceStore and local broadcast in
     * the class is built from it, so none of them work before startSync.
     */
    private Context context;
    /**
     * Only one Timer is kept: startSync cancels the previous one before it schedules a new one,
     * and stop cancels it and sets it to null.
     */
    private Timer timer = null;

    /**
     * Asks for scene groups from the sequence in slot 15 under id 220. The GroupControl is built
     * before the registration check, so a refused call still creates one but sends nothing.
     * storeGroupDevices writes slot 15 and calls back here for the next page.
     */
    private void fetchScenes() {
        GroupControl groupControl = new GroupControl(context);
        if (syncStore != null && markRequestPending(220))
            groupControl.fetchScenes(syncStore.getSetting(15), syncThreshold, this);
    }

    /**
     * Asks for devices from slot 20 under id 230, the id resolveRequestId also gives
     * DeviceLevelRequest. storeDevices calls back here from saveDeviceList's completion callback
     * when more pages remain.
     */
    private void fetchDevices() {
        CloudDeviceManager deviceManager = new CloudDeviceManager(context);
        if (syncStore != null && markRequestPending(230))
            deviceManager.fetchDevices(syncStore.getSetting(20), syncThreshold, this);
    }

    /**
     * Asks for sensor links from slot 45 under id 240. storeSensorLinks saves the page, writes
     * slot 45 and calls back here for the next one.
     */
    private void fetchSensorLinks() {
        SensorControl sensorControl = new SensorControl(context);
        if (syncStore != null && markRequestPending(240))
            sensorControl.fetchSensorAssociations(syncStore.getSetting(45), syncThreshold, this);
    }

    /**
     * Asks for schedules from slot 85 under id 250. storeSchedules writes that slot and pages back
     * here.
     */
    private void fetchSchedules() {
        ScheduleControl scheduleControl = new ScheduleControl(context);
        if (syncStore != null && markRequestPending(250))
            scheduleControl.fetchSchedules(syncStore.getSetting(85), syncThreshold, this);
    }

    /**
     * Asks for the beacon library from slot 118 under id 290. storeBeaconCatalog writes slot 118
     * and pages back here.
     */
    private void fetchBeaconLibrary() {
        CloudBeaconManager beaconManager = new CloudBeaconManager(context);
        if (syncStore != null && markRequestPending(290))
            beaconManager.fetchBeaconLibrary(syncStore.getSetting(118), syncThreshold, this);
    }

    /**
     * Asks for beacon links from slot 75 under id 293, the id resolveRequestId gives
     * BeaconRemoveRequest. storeBeaconLinks writes slot 75 and pages back here.
     */
    private void fetchBeaconLinks() {
        CloudBeaconManager beaconManager = new CloudBeaconManager(context);
        if (syncStore != null && markRequestPending(293))
            beaconManager.fetchBeaconLinks(syncStore.getSetting(75), syncThreshold, this);
    }

    /**
     * Asks for configured beacons from slot 60 under id 294. storeConfiguredBeacons writes slot 60
     * and pages back here.
     */
    private void fetchConfiguredBeacons() {
        CloudBeaconManager beaconManager = new CloudBeaconManager(context);
        if (syncStore != null && markRequestPending(294))
            beaconManager.fetchConfiguredBeacons(syncStore.getSetting(60), syncThreshold, this);
    }

    /**
     * Asks for schedule associations from slot 95 under id 260. storeScheduleAssociations writes
     * that slot, and its last page sends notifyTransferFinished.
     */
    private void fetchScheduleAssociations() {
        ScheduleControl scheduleControl = new ScheduleControl(context);
        if (syncStore != null && markRequestPending(260))
            scheduleControl.fetchScheduleAssociations(syncStore.getSetting(95), syncThreshold, this);
    }

    /**
     * Private, so getInstance is the only way to get the object. Only the timestamp and the
     * listener list are set here; context, stores and preferences wait for startSync.
     */
    private SyncManager() {
        lastCheckTime = System.currentTimeMillis();
        listeners = new ArrayList<>();
    }

    /**
     * A zero and a non-zero user id register separate ids (300 and 301), so both requests can be
     * in flight at once. privilegeUserId keeps the argument of the latest call, and storeUserPrivileges
     * pages on with it. If user_id is 0, both calls in runSyncSequence use 300 and the second one
     * is refused.
     */
    private void fetchUserPrivileges(long userId) {
        UserAccount userAccount = new UserAccount(context);
        // Assigned before the registration check, so even a call refused because its id is still
        // pending replaces the user id that storeUserPrivileges pages on with.
        privilegeUserId = userId;
        // Both ids read slot 116, so the zero and the non-zero requests start from one shared
        // value.
        if (syncStore != null && ((userId == 0 && markRequestPending(300)) || (userId != 0 && markRequestPending(301))))
            userAccount.fetchPrivileges(syncStore.getSetting(116), syncThreshold, userId, this);
    }

    /**
     * Reports an overall finish as progress event -30 with percentage 0 to each listener, then
     * broadcasts -30. startSync calls it right after scheduling the timer, before any tick has
     * run.
     */
    private synchronized void notifyFinished() {
        for (TransferCallback transferCallback : listeners) {
            if (transferCallback != null) {
                transferCallback.onTransferProgress(NO_SYNC_TYPE, -30, 0);
            }
        }
        broadcastUpdate(-30, 0, null);
    }

    /**
     * Sent when the last page of schedule associations has been stored. A listener that throws
     * stops the loop, so later listeners and the broadcast are skipped; the exception is only
     * logged.
     */
    private synchronized void notifyTransferFinished() {
        try {
            for (TransferCallback transferCallback : listeners) {
                if (transferCallback != null)
                    transferCallback.onTransferFinished(NO_SYNC_TYPE);
            }
            broadcastUpdate(-30, 0, null);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage() + "");
        }
    }

    /**
     * Double-checked locking: the unlocked test avoids taking LOCK once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from creating two
     * objects.
     */
    public static SyncManager getInstance() {

        if (instance == null)
            synchronized (LOCK) {
                if (instance == null)
                    instance = new SyncManager();
            }


        return instance;
    }

    /**
     * The parameter shadows the operationId field. Listeners get the percentage, but the broadcast
     * carries only the id, with error code 0 and no message. resolveRequestId passes -20 as the
     * percentage, and storeUsers and the icon callbacks pass 0 with id 270.
     */
    private synchronized void notifyProgress(int operationId, int percentage) {
        for (TransferCallback transferCallback : listeners) {
            if (transferCallback != null)
                transferCallback.onTransferProgress(NO_SYNC_TYPE, operationId, percentage);
        }
        broadcastUpdate(operationId, 0, null);
    }

    /**
     * The operation id goes under EXTRA_OPERATION_ID, and EXTRA_ERROR_SYNC_TYPE always carries
     * NO_SYNC_TYPE. notifyFinished and notifyTransferFinished send -30, notifyError sends -35,
     * and notifyProgress sends the request id. context must already be set by startSync.
     */
    private synchronized void broadcastUpdate(int operationId, int errorCode, String message) {
        Intent intent = new Intent("ACTION_UI_UPDATE");
        intent.putExtra("EXTRA_ERROR_SYNC_TYPE", NO_SYNC_TYPE);
        intent.putExtra("EXTRA_OPERATION_ID", operationId);
        intent.putExtra("EXTRA_OPERATION_ID", operationId);
        // Progress and finish events send error code 0 and a null message; only notifyError fills
        // both from a CloudError.
        intent.putExtra("EXTRA_ERROR_CODE", errorCode);
        intent.putExtra("EXTRA_ERROR_MESSAGE", message);
        Logger.debug(TAG, "TRIGGER BROADCAST : OFFLINE MANAGEr");
        // LocalBroadcastManager delivers only to receivers registered with it inside the app's own
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Maps a finished request back to the id it was registered under and releases it.
    private void resolveRequestId(WiseRequest request) {
        // Requests that reach no other assignment keep 220. These are GroupBrightnessRequest, and
        // GroupLevelRequest with mode 3.
        int requestId = 220;
        // Tested in order and the first matching instanceof wins, so a request type that would
        // match two branches takes the id of the earlier one. A more specific type must stay above
        // any type it extends.
        if (request instanceof GroupArchiveRequest) {
            requestId = 130;
        } else if (request instanceof GroupListRequest) {
            requestId = 140;
        } else if (request instanceof DeviceListRequest) {
            requestId = 120;
        } else if (request instanceof ScheduleArchiveRequest) {
            requestId = 160;
        } else if (request instanceof OrganizationArchiveRequest) {
            requestId = 110;
        } else if (request instanceof SensorAssociationRequest) {
            requestId = 180;
        } else if (request instanceof ScheduleAssociationArchiveRequest) {
            requestId = 170;
        } else if (request instanceof BeaconArchiveRequest) {
            requestId = 305;
        } else if (request instanceof BeaconArchiveSlotRequest) {
            requestId = 310;
        } else if (request instanceof ArchiveRecordRequest) {
            requestId = 295;
        } else if (request instanceof ArchiveRequest) {
            // A plain ArchiveRequest releases two ids. 150 is the id fetchArchiveGroupAssociations
            // registers, and 105 is released through the common tail below. Each of the two gets
            // its own progress call.
            notifyProgress(150, -20);
            clearRequestPending(150);
            requestId = 105;
        } else if (request instanceof OrganizationQueryRequest) {
            requestId = 200;
        } else if (request instanceof SettingsLevelRequest) {
            requestId = 205;
        } else if (request instanceof DimmerLevelRequest) {
            requestId = 190;
        } else if (request instanceof GetUserListRequest) {
            requestId = 270;
        } else if (request instanceof GetPrivilegeSettingsRequest) {
            // Mirrors fetchUserPrivileges, which registers 300 for a zero user id and 301
            // otherwise. The same split here releases the id that request went out under.
            if (((GetPrivilegeSettingsRequest) request).getUserId() == 0L)
                requestId = 300;
            else
                requestId = 301;
        } else if (request instanceof GroupLevelRequest) {
            // Mode 0 releases 210, the id fetchGroups registers; mode 3 keeps the 220 default; any
            // other mode becomes -1.
            int mode = ((GroupLevelRequest) request).getMode();
            if (mode == 0) {
                requestId = 210;
            } else if (mode != 3) {
                // No fetch registers -1, so releasing it removes nothing, but listeners and the
                // broadcast still receive progress for id -1.
                requestId = -1;
            }
        } else if (!(request instanceof GroupBrightnessRequest)) {
            // GroupBrightnessRequest skips this block and keeps 220. Each other type is matched
            // here against the ids that the regular fetch methods register.
            if (request instanceof DeviceLevelRequest) {
                requestId = 230;
            } else if (request instanceof SensorRequest) {
                requestId = 240;
            } else if (request instanceof ScheduleRequest) {
                requestId = 250;
            } else if (request instanceof ScheduleAssociationRequest) {
                requestId = 260;
            } else if (request instanceof BeaconRequest) {
                requestId = 290;
            } else if (request instanceof BeaconRemoveRequest) {
                requestId = 293;
            } else if (request instanceof BeaconUpdateRequest) {
                requestId = 294;
            } else {
                // Unknown request types resolve to -1, and so does a null request, since every
                // instanceof test on null is false.
                requestId = -1;
            }
        }
        // Progress goes out before the id is released, with -20 as the percentage. Once released,
        // the id can be registered again by the next fetch of that kind.
        notifyProgress(requestId, -20);
        clearRequestPending(requestId);
    }


    /**
     * Saves a page of privilege records on an AsyncTask. Unlike the other store methods, the slot
     * is advanced with each record's updated time rather than a sequence number.
     */
    private void storeUserPrivileges(ApiResponse response) {
        if (response != null) {
            final GetPrivilegeSettingsResponse privilegeResponse = (GetPrivilegeSettingsResponse) response;
            class PrivilegeSyncTask extends AsyncTask<Void, Void, Void> {
                @Override
                protected Void doInBackground(Void... voids) {
                    ArrayList<TransactionRecord> transactionRecords = privilegeResponse.getItems();
                    WiSeUserPrivilegeDao privilegeRepository = new PrivilegeStorage(context);
                    if (transactionRecords != null && transactionRecords.size() > 0) {
                        // Starting at zero, max keeps the largest updated time seen: with values
                        // 1500 and 1720 the slot gets "1720". toPlainString writes it without
                        // exponent notation, so it reads back as plain digits.
                        BigDecimal sequence = new BigDecimal(0.0);
                        for (TransactionRecord item : transactionRecords) {
                            sequence = sequence.max(new BigDecimal(item.getUpdatedTime()));
                            WiSeUserPrivilege oldUserPrivilege = new WiSeUserPrivilege(item);
                            privilegeRepository.insertPrivilege(oldUserPrivilege);
                        }
                        ApiSyncStore apiSyncStore = new ApiSyncStore(context);
                        // Written through a fresh ApiSyncStore. fetchUserPrivileges reads slot 116
                        // back through syncStore.
                        apiSyncStore.putSetting(116, sequence.toPlainString());
                    }
                    // This check runs whether or not the page held records. It asks again with
                    // user id 0 from the background thread, and onPostExecute then asks with
                    // privilegeUserId on the main thread.
                    if (privilegeResponse.getTotalCount() - syncThreshold > 0) {
                        fetchUserPrivileges(0);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (privilegeResponse != null && privilegeResponse.getTotalCount() - syncThreshold > 0) {
                        fetchUserPrivileges(privilegeUserId);
                    }
                }
            }
            // execute() queues the task on AsyncTask's default serial executor, so the store tasks
            // in this class run one at a time, in the order they were queued.
            new PrivilegeSyncTask().execute();
        }
    }

    /**
     * Passes the error to each listener under both the instance lock and the list's own lock, then
     * broadcasts it as operation -35 with the error's code and message. An exception thrown by a
     * listener, or the null-pointer failure of a null error when the broadcast reads it, is logged
     * and swallowed, and the broadcast is skipped.
     */
    private synchronized void notifyError(CloudError error) {
        try {
            synchronized (listeners) {
                for (TransferCallback transferCallback : listeners) {
                    if (transferCallback != null)
                        transferCallback.onTransferError(NO_SYNC_TYPE, error);
                }
            }
            broadcastUpdate(-35, error.getCode(), error.getMessage());
        } catch (Exception e) {
            Logger.error(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Writes one association for each device of a scene item. The device's category id is looked
     * up locally and stays 0 for a device not yet stored, so devices stored before scenes give the
     * association its type. Priority, flags and last-seen time come from the group, the repeat
     * mode from the device entry, and the last constructor argument is always 3. A null device
     * list writes nothing.
     */
    private void saveGroupAssociations(GroupItem temp, WiSeGroupAssociationDao groupRepository) {
        ArrayList<CloudDevice> deviceGroup = temp.getDevices();
        if (deviceGroup != null) {
            WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
            for (CloudDevice dmu : deviceGroup) {
                WiSeDevice device = deviceRepository.getDeviceById(dmu.getDeviceId());
                int targetType = 0;
                if (device != null) {
                    targetType = device.getCategoryId();
                }


                WiSeGroupAssociation groupLink = new WiSeGroupAssociation(dmu.getDeviceId(), targetType, temp.getPriority(), temp.getFlags(), temp.getLastSeen(), 3);
                groupLink.setRepeat(dmu.getRepeatMode());
                groupRepository.insertGroupLink(groupLink);
            }
        }
    }

    /**
     * synchronized, so the contains test and the add happen as one step even though the timer
     * thread, AsyncTask threads and the main thread all call it. Returns false and logs the id
     * when it is already pending, and the caller then sends nothing.
     */
    private synchronized boolean markRequestPending(int requestId) {
        boolean pending = false;
        if (!pendingRequestIds.contains(requestId)) {
            pendingRequestIds.add(requestId);
            pending = true;
        } else {
            Log.e(TAG, "RequestId: " + requestId);
        }

        return pending;
    }

    /**
     * Runs on the thread that delivered the reply, not on an AsyncTask. Each archived beacon's
     * status is written onto the stored beacon, and slot 70 gets the largest sequence number.
     */
    private void storeArchiveBeaconStatuses(ApiResponse response) {
        final BeaconArchiveSlotResponse statusResponse = (BeaconArchiveSlotResponse) response;
        ArrayList<WiSeCloudArchiveBeacon> items = statusResponse.getItems();
        BigDecimal sequence = new BigDecimal(0.0);
        int totalCount = statusResponse.getTotalCount();
        if (totalCount > 0 && items != null && items.size() > 0) {
            BeaconRepository beaconRepository = new BeaconRepository(this.context);
            for (WiSeCloudArchiveBeacon item : items) {
                sequence = sequence.max(new BigDecimal(item.getSequenceNumber()));

                beaconRepository.updateBeaconStatus(item.getBeaconId(), item.getStatus());
            }
            syncStore.putSetting(70, sequence.toPlainString());
        }
        // Compared with totalCount even when the page had no items, so a reply with an empty list
        // but a totalCount above the threshold still asks again.
        if (totalCount - syncThreshold > 0) {
            fetchArchiveBeaconStatuses();
        }
    }

    /**
     * Only error codes 20038 and 20005 send the ACTION_INVALID_AUTH local broadcast; other codes
     * and a null error send nothing.
     */
    private void broadcastInvalidAuth(CloudError error) {
        if (error == null)
            return;
        if (error.getCode() == 20038 || error.getCode() == 20005) {
            Intent intent = new Intent("ACTION_INVALID_AUTH");
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    /**
     * Integer.valueOf selects ArrayList.remove(Object); passing a bare int would call remove(int)
     * and drop whatever entry sits at that index. Returns true only if the id was pending.
     */
    private synchronized boolean clearRequestPending(int requestId) {
        return pendingRequestIds.remove(Integer.valueOf(requestId));
    }

    /**
     * Runs on the calling thread. Each archived beacon is removed from the beacon library by id,
     * slot 65 gets the largest sequence number, and the page check follows even when the list was
     * empty.
     */
    private void storeArchiveBeaconRemovals(ApiResponse response) {
        final BeaconArchiveResponse archiveResponse = (BeaconArchiveResponse) response;
        ArrayList<WiSeCloudArchiveBeacon> items = null;
        items = archiveResponse.getItems();
        int totalCount = archiveResponse.getTotalCount();
        BigDecimal sequence = new BigDecimal(0.0);
        if (totalCount > 0 && items != null && items.size() > 0) {
            BeaconRepository beaconRepository = new BeaconRepository(this.context);
            for (WiSeCloudArchiveBeacon it : items) {
                sequence = sequence.max(new BigDecimal(it.getSequenceNumber()));
                beaconRepository.removeLibraryBeacon(it.getBeaconId());
            }
            syncStore.putSetting(65, sequence.toPlainString());
        }
        if (totalCount - syncThreshold > 0) {
            fetchArchiveBeacons();
        }
    }

    /**
     * Stores configured beacons on an AsyncTask, each set to sync state 1 and pending action 0
     * before insertion. Slot 60 is written only when the page had items, and onPostExecute asks
     * for the next page on the main thread.
     */
    private void storeConfiguredBeacons(ApiResponse response) {
        if (response != null) {
            final BeaconUpdateResponse beaconUpdateResponse = (BeaconUpdateResponse) response;
            class BeaconSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {

                    BeaconRepository beaconRepository = new BeaconRepository(context);
                    BigDecimal sequence = new BigDecimal(0);
                    ArrayList<WiseCloudBeacon> items = beaconUpdateResponse.getItems();
                    if (items != null && items.size() > 0) {
                        for (WiseCloudBeacon item : items) {
                            item.setSyncState(1);
                            item.setPendingAction(0);
                            beaconRepository.insertConfiguredBeacon(item);
                            sequence = sequence.max(new BigDecimal(item.getSequenceNumber()));
                        }
                        syncStore.putSetting(60, sequence.toPlainString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (beaconUpdateResponse != null && beaconUpdateResponse.getTotalCount() - syncThreshold > 0) {
                        fetchConfiguredBeacons();
                    }
                }
            }
            new BeaconSyncTask().execute();
        }
    }

    /**
     * Each cloud entry becomes a BeaconLink whose library item carries only the beacon id; its
     * other fields are fixed literals and -1. Links are saved with sync status 1 and offline
     * priority 0, and slot 75 gets the largest sequence number.
     */
    private void storeBeaconLinks(ApiResponse response) {
        if (response != null) {
            final BeaconRemoveResponse beaconRemoveResponse = (BeaconRemoveResponse) response;

            class BeaconLinkSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {

                    BeaconRepository beaconRepository = new BeaconRepository(context);
                    if (beaconRemoveResponse != null) {
                        BigDecimal sequence = new BigDecimal(0);
                        ArrayList<WiseCloudBeacon> items = beaconRemoveResponse.getItems();
                        if (items != null && items.size() > 0) {
                            for (WiseCloudBeacon item : items) {
                                BeaconLink beaconLink = new BeaconLink();
                                BeaconLibraryItem beaconItem = new BeaconLibraryItem(item.getBeaconId(), -1, "UUID", "PREFIX", -1, -1, "NAME");
                                beaconLink = new BeaconLink(beaconItem, item.getGroupId(), item.getBeaconId(), item.getStatus(), item.getSlotIndex());
                                beaconLink.setRssi(item.getRssi());
                                beaconLink.setBatteryLevel(item.getBatteryLevel());
                                beaconLink.setSyncStatus(1);
                                beaconLink.setOfflinePriority(0);
                                beaconRepository.insertBeaconLink(beaconLink);
                                sequence = sequence.max(new BigDecimal(item.getSequenceNumber()));
                            }
                            syncStore.putSetting(75, sequence.toPlainString());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    if (beaconRemoveResponse != null && beaconRemoveResponse.getTotalCount() - SyncManager.syncThreshold > 0) {
                        fetchBeaconLinks();
                    }
                }
            }
            new BeaconLinkSyncTask().execute();
        }
    }

    /**
     * Slot 118 is written inside the loop after each insert, so if an insert throws partway
     * through, the slot already holds the largest sequence of the beacons stored up to then.
     */
    private void storeBeaconCatalog(ApiResponse response) {
        if (response != null) {
            final BeaconResponse beaconResponse = (BeaconResponse) response;
            class BeaconTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    BeaconRepository beaconLibraryRepository = new BeaconRepository(context);
                    BigDecimal sequence = new BigDecimal(0.0);
                    if (beaconResponse != null && beaconResponse.getItems().size() > 0) {

                        for (WiseCloudBeacon temp : beaconResponse.getItems()) {
                            sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                            temp.setSyncState(1);
                            temp.setPendingAction(0);
                            beaconLibraryRepository.insertLibraryBeacon(temp);
                            syncStore.putSetting(118, sequence.toPlainString());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (beaconResponse != null && beaconResponse.getTotalCount() - syncThreshold > 0) {
                        fetchBeaconLibrary();
                    }
                }
            }
            new BeaconTask().execute();
        }
    }


    /**
     * Same tick logic as the TimerTask built in startSync, followed by notifyFinished. A sync
     * needs all five conditions: queue size at most 20, login not skipped, logged in, network up
     * and not paused. Only a missing login or network reports an error; with queue size 21 and
     * everything else fine, the tick just logs and skips.
     */
    private void onSyncTimerTick() {
        Logger.verbose(TAG, ">> Timer tick catch! TIME : " + System.currentTimeMillis());
        Logger.error(TAG, "OPerationId " + operationId);
        boolean isSkipped = preferences.getBoolean("is_skipped_log_in");
        boolean isAuthenticated = preferences.getBoolean("is_logged_in");
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        int queueSize = CloudClient.getInstance().getQueueSize();
        if (queueSize <= 20 && !isSkipped && isAuthenticated && isNetworkAvailable && !paused) {
            runSyncSequence();
        } else {
            if (!isAuthenticated || !isNetworkAvailable) {
                Logger.error(TAG, "SYNC MANAGER SYNC No Started ..... isSkip" + isSkipped + " count" + queueSize + " isLogin" + isAuthenticated + " isNetwork" + isNetworkAvailable);
                notifyError(new CloudError(10, "No network or not logged in"));
            }
            Logger.info(TAG, "SYNC MANAGER SYNC No Started ..... isSkip" + isSkipped + " count" + queueSize + " isLogin" + isAuthenticated + " isNetwork" + isNetworkAvailable);

        }
        notifyFinished();
    }

    /**
     * Handles archived locations on an AsyncTask. For each entry, replaceGroupIconId is called
     * with the group id and the entry's status, and slot 110 gets the largest sequence.
     */
    private void storeArchiveLocations(ApiResponse response) {
        if (response != null) {
            final GroupListResponse groupListResponse = (GroupListResponse) response;
            class LocationSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    ArrayList<GroupItem> locations = groupListResponse.getItems();
                    BigDecimal sequence = new BigDecimal(0.0);
                    if (locations != null && locations.size() > 0) {
                        WiSeGroupDao zoneRepository = new GroupStorage(context);
                        for (GroupItem item : locations) {
                            sequence = sequence.max(new BigDecimal(item.getSequenceNumber()));
                            zoneRepository.replaceGroupIconId(item.getGroupId(), item.getStatus());
                        }
                        syncStore.putSetting(110, sequence.toPlainString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (groupListResponse != null && groupListResponse.getTotalCount() - syncThreshold > 0) {
                        fetchArchiveLocations();
                    }
                }
            }
            new LocationSyncTask().execute();
        }
    }


    /**
     * Minutes come from integer division, so 15 minutes 59 seconds gives 15, which is not over 15;
     * the client reset needs at least 16 whole minutes since lastCheckTime. The timestamp is
     * refreshed only in the else branch.
     */
    private void checkTimeout() {
        long delay = System.currentTimeMillis() - lastCheckTime;
        long seconds = delay / 1000;
        long minutes = seconds / 60;
        if (minutes > 15) {
            CloudClient.getInstance().reset();
        } else {
            lastCheckTime = System.currentTimeMillis();
        }

    }

    /**
     * Deletes stored schedule associations that match each archived entry's schedule id, group id,
     * device id and start time; slot 105 gets the largest sequence number.
     */
    private void storeArchiveScheduleAssociations(ApiResponse response) {
        if (response != null) {
            final ScheduleAssociationArchiveResponse scheduleAssociationArchiveResponse = (ScheduleAssociationArchiveResponse) response;
            class ScheduleSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    ArrayList<ScheduleAssociationItem> associations = scheduleAssociationArchiveResponse.getItems();
                    if (associations != null && associations.size() > 0) {
                        BigDecimal sequence = new BigDecimal(0.0);
                        WiSeScheduleAssociationDao scheduleLinkRepository = new ScheduleAssociationStorage(context);
                        for (ScheduleAssociationItem item : associations) {
                            sequence = sequence.max(new BigDecimal(item.getSequenceNumber()));
                            WiSeScheduleAssociation scheduleLink = new WiSeScheduleAssociation();
                            scheduleLink.setDeviceId(item.getDeviceId());
                            scheduleLink.setScheduleId(item.getGroupId());
                            scheduleLink.setStartTime(item.getStartTime());
                            scheduleLinkRepository.deleteAssociationByCloudIds(item.getScheduleId(), item.getGroupId(), item.getDeviceId(), item.getStartTime());
                        }
                        syncStore.putSetting(105, sequence.toPlainString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (scheduleAssociationArchiveResponse != null && scheduleAssociationArchiveResponse.getTotalCount() - syncThreshold > 0) {
                        fetchArchiveScheduleAssociations();
                    }
                }
            }
            new ScheduleSyncTask().execute();
        }
    }

    /**
     * Each case in the switch returns, so only the default branch and -2 reach the common tail.
     * Within one pass, a fetch whose id is still registered is skipped; for example, operation id
     * 240 sends just the two sensor fetches, under ids 180 and 240.
     */
    private void runSyncSequence() {
        int id = operationId;
        if (id != -2) {
            // A known operation id syncs only the data it depends on.
            switch (id) {
                case 190:
                    fetchIconList();
                    return;
                case 200:
                    fetchSyncedPreferences();
                    fetchArchiveOrganizations();
                    fetchIconList();
                    fetchOrganizations();
                    return;
                case 210:
                    fetchSyncedPreferences();
                    fetchArchiveGroups();
                    fetchArchiveDevices();
                    fetchArchiveSensorAssociations();
                    fetchIconList();
                    fetchGroups();
                    fetchDevices();
                    fetchSensorLinks();
                    return;
                case 220:
                    fetchSyncedPreferences();
                    fetchArchiveLocations();
                    fetchArchiveDevices();
                    fetchArchiveSensorAssociations();
                    fetchIconList();
                    fetchScenes();
                    fetchDevices();
                    fetchSensorLinks();
                    return;
                case 230:
                    fetchSyncedPreferences();
                    fetchArchiveDevices();
                    fetchArchiveGroupAssociations();
                    fetchArchiveSensorAssociations();
                    fetchArchiveBeacons();
                    fetchArchiveBeaconStatuses();
                    fetchDevices();
                    fetchSensorLinks();
                    fetchBeaconLibrary();
                    fetchBeaconLinks();
                    fetchConfiguredBeacons();
                    return;
                case 240:
                    fetchArchiveSensorAssociations();
                    fetchSensorLinks();
                    return;
                case 250:
                    fetchArchiveScheduleAssociations();
                    fetchScheduleAssociations();
                    fetchArchiveSchedules();
                    fetchSchedules();
                    return;
                case 270:
                    fetchArchiveRecords();
                    fetchUsers();
                    fetchUserPrivileges(preferences.getLong("user_id"));
                    fetchUserPrivileges(0L);
                    return;
                case 294:
                    fetchArchiveBeacons();
                    fetchArchiveBeaconStatuses();
                    fetchBeaconLibrary();
                    fetchBeaconLinks();
                    fetchConfiguredBeacons();
                    return;
                default:
                    fetchArchiveSchedules();
                    fetchArchiveScheduleAssociations();
                    fetchArchiveGroups();
                    fetchArchiveLocations();
                    fetchArchiveOrganizations();
                    fetchArchiveSensorAssociations();
                    fetchArchiveDevices();
                    fetchArchiveBeacons();
                    fetchArchiveBeaconStatuses();
                    fetchIconList();
                    fetchOrganizations();
                    fetchSyncedPreferences();
                    break;
            }
        } else {
            // -2 skips the archive fetches.
            fetchIconList();
            fetchSyncedPreferences();
            fetchOrganizations();
        }
        // Reached by -2 and by any operation id without a case, including -1 from start. The icon
        // download chain starts only here, after all fetches have been sent.
        fetchUsers();
        fetchUserPrivileges(preferences.getLong("user_id"));
        fetchUserPrivileges(0L);
        fetchGroups();
        fetchScenes();
        fetchDevices();
        fetchSensorLinks();
        fetchSchedules();
        fetchScheduleAssociations();
        fetchBeaconLibrary();
        fetchBeaconLinks();
        fetchConfiguredBeacons();
        downloadNextIcon();
    }

    /**
     * For each archived schedule, the stored schedule's error code is set from the entry's status
     * and its associations are deleted; slot 100 gets the largest sequence number.
     */
    private void storeArchiveScheduleList(ApiResponse response) {
        if (response != null) {
            final ScheduleArchiveResponse scheduleArchiveResponse = (ScheduleArchiveResponse) response;
            class ScheduleArchiveSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    ArrayList<ScheduleItem> items = scheduleArchiveResponse.getItems();
                    if (items != null && items.size() > 0) {
                        BigDecimal sequence = new BigDecimal(0.0);
                        WiSeScheduleDao scheduleRepository = new ScheduleStore(context);
                        WiSeScheduleAssociationDao scheduleLinkRepository = new ScheduleAssociationStorage(context);
                        for (ScheduleItem item : items) {
                            sequence = sequence.max(new BigDecimal(item.getSequenceNumber()));
                            scheduleRepository.setSceneSchedulesErrorCode(item.getScheduleId(), item.getStatus());
                            scheduleLinkRepository.deleteAssociationsOfSchedule(item.getScheduleId(), item.getStatus());
                        }
                        syncStore.putSetting(100, sequence.toPlainString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (scheduleArchiveResponse != null && scheduleArchiveResponse.getTotalCount() - syncThreshold > 0) {
                        fetchArchiveSchedules();
                    }
                }
            }
            new ScheduleArchiveSyncTask().execute();
        }
    }

    /**
     * Starts at most one download, for the first icon listIcons() returns. The chain goes on from
     * onSuccess or onError. An exception from the downloader is logged and ends the chain until
     * the next call.
     */
    private void downloadNextIcon() {
        WiSeIconStore iconRepository = new WiSeIconStore(context);
        // A new store is opened on each call, so the list is read from storage afresh; onSuccess
        // updates the finished icon before it calls here.
        ArrayList<WiSeIcon> items = iconRepository.listIcons();
        if (items != null && items.size() > 0) {
            WiSeIcon icon = items.get(0);
            Logger.debug(TAG, "DOWNLOADING FILE : \t" + icon.getUrl());
            try {
                IconDownloader downloader = new IconDownloader(context, icon, this);
                downloader.start();
            } catch (Exception e) {
                Logger.debug(TAG, "THREAD POOLL EXCPETIon called more than 10 times" + e.getMessage());
            }
        } else {
            Logger.debug(TAG, "NO FILES TO DOWNLOAD ||NO FILES TO DOWNLOAD ||NO FILES TO DOWNLOAD ||");
        }
    }

    /**
     * Each archived device is deleted along with its links, and slot 35 gets the largest sequence
     * number. A null item list throws inside the try and is only logged.
     */
    private void storeArchiveDevices(ApiResponse response) {
        if (response != null) {
            final DeviceListResponse deviceResponse = (DeviceListResponse) response;
            class DeviceSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        ArrayList<CloudDevice> items = deviceResponse.getItems();
                        BigDecimal sequence = new BigDecimal(0.0);
                        if (items.size() > 0) {
                            WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
                            for (CloudDevice temp : items) {
                                sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                                deviceRepository.deleteDeviceWithLinks(temp.getDeviceId());
                            }
                            syncStore.putSetting(35, sequence.toPlainString());
                            // The same page check runs here on the background thread and again in
                            // onPostExecute. Whichever call finds 120 free sends the request, and
                            // a call made while 120 is still registered is refused.
                            if (deviceResponse.getTotalCount() - syncThreshold > 0) {
                                fetchArchiveDevices();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (deviceResponse != null && deviceResponse.getTotalCount() - syncThreshold > 0) {
                        fetchArchiveDevices();
                    }
                }
            }
            new DeviceSyncTask().execute();
        }
    }

    /**
     * Asks for archived schedule associations from slot 105 under id 170, the id resolveRequestId
     * gives ScheduleAssociationArchiveRequest.
     */
    private void fetchArchiveScheduleAssociations() {
        ScheduleControl scheduleControl = new ScheduleControl(context);
        if (syncStore != null && markRequestPending(170))
            scheduleControl.fetchArchivedScheduleAssociations(syncStore.getSetting(105), syncThreshold, this);
    }

    /**
     * For each archived group, replaceGroupIconId is called with the group id and the entry's
     * status, the same update storeArchiveLocations makes, and slot 30 gets the largest sequence.
     */
    private void storeArchiveGroups(ApiResponse response) {
        if (response != null) {
            final GroupArchiveResponse groupArchiveResponse = (GroupArchiveResponse) response;
            class GroupArchiveSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    ArrayList<GroupCommand> items = groupArchiveResponse.getItems();
                    BigDecimal sequence = new BigDecimal(0.0);
                    if (items != null && items.size() > 0) {
                        WiSeGroupDao groupRepository = new GroupStorage(context);
                        for (GroupCommand temp : items) {
                            sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                            groupRepository.replaceGroupIconId(temp.getGroupId(), temp.getStatus());
                        }
                        syncStore.putSetting(30, sequence.toPlainString());

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (groupArchiveResponse != null && groupArchiveResponse.getTotalCount() - syncThreshold > 0) {
                        fetchArchiveGroups();
                    }
                }
            }
            new GroupArchiveSyncTask().execute();
        }
    }

    /**
     * Asks for archived groups from slot 30 under id 130, the id resolveRequestId gives
     * GroupArchiveRequest.
     */
    private void fetchArchiveGroups() {
        CloudGroupManager groupManager = new CloudGroupManager(context);
        if (syncStore != null && markRequestPending(130))
            groupManager.fetchArchivedGroups(syncStore.getSetting(30), syncThreshold, this);
    }

    /**
     * Deletes each archived organization locally, and slot 4 gets the largest sequence. If the
     * deleted organization is the one saved under sub_org, sub_org becomes -1, the same value
     * applySubOrganization writes when no usable organization is selected.
     */
    private void storeArchiveOrganizations(ApiResponse response) {
        if (response != null) {
            final OrganizationArchiveResponse organizationArchiveResponse = (OrganizationArchiveResponse) response;
            class OrganizationSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        WiSeOrganizationDao organizationRepository = new OrganizationRepository(context);
                        ArrayList<CloudModel> organizations = organizationArchiveResponse.getItems();
                        if (organizations != null && organizations.size() > 0) {
                            BigDecimal sequence = new BigDecimal(0.0);
                            PreferenceStore preferenceStore = new PreferenceStore(context);
                            long curSubOrg = preferenceStore.getLong("sub_org");
                            for (CloudModel organization : organizations) {
                                sequence = sequence.max(new BigDecimal(organization.getSequenceNumber()));
                                organizationRepository.deleteOrganization(organization.getOrganizationId());
                                if (curSubOrg == organization.getOrganizationId()) {
                                    preferenceStore.putLong("sub_org", -1L);
                                }
                            }
                            syncStore.putSetting(4, sequence.toPlainString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (organizationArchiveResponse != null && organizationArchiveResponse.getTotalCount() - syncThreshold > 0) {
                        fetchArchiveOrganizations();
                    }
                }
            }
            new OrganizationSyncTask().execute();
        }
    }

    /**
     * Asks for archived sensor associations from slot 80 under id 180, the id resolveRequestId
     * gives SensorAssociationRequest.
     */
    private void fetchArchiveSensorAssociations() {
        SensorControl sensorControl = new SensorControl(context);
        if (syncStore != null && markRequestPending(180))
            sensorControl.fetchArchivedSensorAssociations(syncStore.getSetting(80), syncThreshold, this);
    }


    /**
     * Each archived entry is copied into a WiSeSensorAssociation, and deleteSensorLink is called
     * with the source type, thresholds, control element and element read back from that object.
     * Slot 80 gets the largest sequence; an exception is logged and leaves the slot unchanged.
     */
    private void storeArchiveSensorAssociations(ApiResponse response) {
        if (response != null) {
            final SensorAssociationResponse sensorAssociationResponse = (SensorAssociationResponse) response;
            class SensorAssociationSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        WiSeSensorAssociationDao sensorLinkRepository = new SensorLinkRepository(context);
                        ArrayList<SensorAssociationItem> sensorAssociationItems = sensorAssociationResponse.getItems();
                        if (sensorAssociationItems != null && sensorAssociationItems.size() > 0) {
                            BigDecimal sequence = new BigDecimal(0.0);
                            for (SensorAssociationItem item : sensorAssociationItems) {
                                sequence = sequence.max(new BigDecimal(item.getSequenceNumber()));

                                WiSeSensorAssociation sensorLink = new WiSeSensorAssociation();
                                sensorLink.setOperator(item.getOperator());
                                sensorLink.setSourceId(item.getSourceId());
                                sensorLink.setGroupId(item.getGroupId());
                                sensorLink.setSensorId(item.getSensorId());
                                sensorLink.setEventType(item.getEventType());
                                sensorLink.setOperator(item.getOperator());
                                sensorLink.setOperator(2);
                                sensorLink.setHighThreshold(item.getHighThreshold());
                                sensorLink.setLowThreshold(item.getLowThreshold());
                                sensorLink.setPriority(1);


                                sensorLinkRepository.deleteSensorLink(sensorLink.getSourceType(), sensorLink.getHighThreshold(), sensorLink.getLowThreshold(), sensorLink.getControlElement(), sensorLink.getElement());
                            }
                            syncStore.putSetting(80, sequence.toPlainString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (sensorAssociationResponse != null && sensorAssociationResponse.getTotalCount() - syncThreshold > 0) {
                        fetchArchiveSensorAssociations();
                    }
                }
            }
            new SensorAssociationSyncTask().execute();
        }
    }

    /**
     * Asks for archived schedules from slot 100 under id 160, the id resolveRequestId gives
     * ScheduleArchiveRequest.
     */
    private void fetchArchiveSchedules() {
        ScheduleControl scheduleControl = new ScheduleControl(context);
        if (syncStore != null && markRequestPending(160))
            scheduleControl.fetchArchivedSchedules(syncStore.getSetting(100), syncThreshold, this);
    }

    private void storeArchiveGroupAssociations(ApiResponse response) {
        if (response != null) {
            final GroupAssociationArchiveResponse groupAssociationArchiveResponse = (GroupAssociationArchiveResponse) response;
            class GroupAssociationSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        WiSeGroupAssociationDao groupRepository = new GroupAssociationStore(context);
                        ArrayList<CloudDeviceGroup> items = groupAssociationArchiveResponse.getItems();
                        if (items != null && items.size() > 0) {
                            BigDecimal sequence = new BigDecimal(0.0);
                            for (CloudDeviceGroup temp : items) {
                                // This slot advances by item timestamp rather than by sequence
                                // number. fetchArchiveGroupAssociations sends the value back as its
                                // starting point.
                                BigDecimal time = new BigDecimal(temp.getTimestamp());
                                sequence = sequence.max(time);

                                WiSeGroupAssociation deviceGroup = new WiSeGroupAssociation();
                                deviceGroup.setGroupCloudId(temp.getNodeId());
                                deviceGroup.setDeviceCloudId(temp.getDeviceAddress());
                                deviceGroup.setRetry(temp.getRetry());
                                deviceGroup.setValue(temp.getValue());
                                deviceGroup.setThreshold(temp.getThreshold());
                                deviceGroup.setPriority(1);
                                deviceGroup.setSequence(temp.getSequence());
                                deviceGroup.setTimestamp(time.longValue());

                                WiSeGroupAssociation association = groupRepository.getGroupAssociation(deviceGroup.getDeviceCloudId(), deviceGroup.getGroupCloudId(), deviceGroup.getOrganizationId(), deviceGroup.getGroupMeshId());
                                // A link is removed only when the stored copy is older than the
                                // archive entry: a stored 1000 against an archived 1200 is
                                // removed, and a stored 1300 is kept. An entry with no stored copy
                                // is skipped.
                                if (association != null && association.getTimestamp() < deviceGroup.getTimestamp()) {
                                    groupRepository.removeGroupLink(deviceGroup);
                                    Logger.error(TAG, "GROUP ASSOCIATION NOT DELETED  FROM ARCHIVE because some MISMATCH \tTIME STAMP =" + association.getTimestamp() + " < " + deviceGroup.getTimestamp());
                                }
                            }
                            syncStore.putSetting(36, sequence.toPlainString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (groupAssociationArchiveResponse != null && groupAssociationArchiveResponse.getTotalCount() - syncThreshold > 0) {
                        fetchArchiveGroupAssociations();
                    }
                }
            }
            new GroupAssociationSyncTask().execute();
        }
    }

    /**
     * Asks for archived locations from slot 110 under id 140, the id resolveRequestId gives
     * GroupListRequest.
     */
    private void fetchArchiveLocations() {
        GroupControl groupControl = new GroupControl(context);
        if (syncStore != null && markRequestPending(140))
            groupControl.fetchArchivedLocations(syncStore.getSetting(110), syncThreshold, this);
    }

    /**
     * Stores icon records on an AsyncTask, copying each item's type into its flag first. After the
     * page is stored, the download chain starts from the background thread before slot 90 is
     * written; an empty page starts no download and only logs.
     */
    private void storeIcons(ApiResponse response) {
        if (response != null) {
            final IconListResponse iconResponse = (IconListResponse) response;
            class IconSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        WiSeIconDao iconRepository = new WiSeIconStore(context);
                        ArrayList<IconItem> items = iconResponse.getItems();
                        if (items != null && items.size() > 0) {
                            BigDecimal sequence = new BigDecimal(0.0);
                            for (IconItem temp : items) {
                                sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                                temp.setFlag(temp.getType());
                                iconRepository.insertIcon(new WiSeIcon(temp));
                            }
                            downloadNextIcon();
                            syncStore.putSetting(90, sequence.toPlainString());
                        } else {
                            Logger.debug(TAG, "NO ORGANIZATION");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (iconResponse != null && iconResponse.getTotalCount() - syncThreshold > 0) {
                        fetchIconList();
                    }
                }
            }
            new IconSyncTask().execute();
        }
    }

    /**
     * Asks for archived organizations from slot 4 under id 110, the id resolveRequestId gives
     * OrganizationArchiveRequest.
     */
    private void fetchArchiveOrganizations() {
        CloudOrganizationManager organizationManager = new CloudOrganizationManager(context);
        if (syncStore != null && markRequestPending(110))
            organizationManager.fetchArchivedOrganizations(syncStore.getSetting(4), syncThreshold, this);
    }

    /**
     * Inserts each organization with the network key from preferences and priority 1, then links
     * it to every user already stored: two organizations and three users give six association
     * inserts. The user list is read once before the loop. The user id goes through
     * setOrganizationId and the organization id through setRoleId, the same pairing storeUsers
     * uses.
     */
    private void storeOrganizationsAndUsers(ApiResponse response) {
        if (response != null) {
            final OrganizationListResponse organizationListResponse = (OrganizationListResponse) response;
            class OrganizationUserSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        WiSeUserDao userRepository = new UserStorage(context);
                        WiSeUserOrgAssociationDao userAssociationRepository = new UserOrgAssociationRepository(context);
                        WiSeOrganizationDao organizationRepository = new OrganizationRepository(context);
                        ArrayList<CloudModel> orgs = organizationListResponse.getOrganizations();
                        ArrayList<WiSeUser> users = userRepository.getAllUsers();
                        if (orgs != null && orgs.size() > 0) {
                            BigDecimal sequence = new BigDecimal(0.0);
                            for (CloudModel temp : orgs) {
                                sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                                WiSeOrganization organization = new WiSeOrganization(context, temp);
                                // Replaces the shared preferences field from this background
                                // thread, once per organization; the timer tick reads the same
                                // field.
                                preferences = new PreferenceStore(context);
                                organization.setNetworkKey(preferences.getString("network_key"));
                                organization.setPriority(1);
                                organizationRepository.insertOrganization(organization);
                                if (users != null && users.size() > 0) {
                                    for (int i = 0; i < users.size(); i++) {
                                        WiSeUserOrgAssociation associate = new WiSeUserOrgAssociation();
                                        associate.setOrganizationId(users.get(i).getUserId());
                                        associate.setRoleId(temp.getOrganizationId());
                                        userAssociationRepository.insertUserOrgAssociation(associate);
                                    }
                                }
                            }
                            syncStore.putSetting(5, sequence.toPlainString());
                        } else {
                            Logger.debug(TAG, "NO ORGANIZATION");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (organizationListResponse != null && organizationListResponse.getTotalCount() - syncThreshold > 0) {
                        fetchOrganizations();
                    }
                }
            }
            new OrganizationUserSyncTask().execute();
        }
    }

    /**
     * Reads slot 36, which storeArchiveGroupAssociations fills with timestamps, and registers under 150.
     */
    private void fetchArchiveGroupAssociations() {
        CloudDeviceManager deviceManager = new CloudDeviceManager(context);
        if (syncStore != null && markRequestPending(150))
            deviceManager.fetchArchivedGroupAssociations(syncStore.getSetting(36), syncThreshold, this);
    }

    /**
     * Runs on the calling thread and reads only the first settings item's JSON. A missing
     * selectedOrganization gives -1, which is then looked up like any other id. While
     * IS_SYNCED_PREFERENCE_API is false, sub_org becomes the selected id if a local organization
     * with that id exists and its flags are not 13, with network_id1 set to its updatedAt;
     * otherwise sub_org becomes -1.
     */
    private void applySubOrganization(ApiResponse response) {
        SettingsListResponse subOrgResponse = (SettingsListResponse) response;
        PreferenceStore preferenceStore = new PreferenceStore(context);
        WiSeOrganizationDao organizationRepository = new OrganizationRepository(context);
        ArrayList<SettingsItem> items = subOrgResponse.getSettings();
        if (items != null && items.size() > 0) {
            JSONObject json = items.get(0).getData();
            if (json != null) {
                long selectedOrganization = json.optLong("selectedOrganization", -1L);
                if (!preferenceStore.getBoolean("IS_SYNCED_PREFERENCE_API"))
                {
                    WiSeOrganization wiSeOrganization = organizationRepository.getOrganizationById(selectedOrganization);
                    if (wiSeOrganization != null && wiSeOrganization.getFlags() != 13) {
                        preferenceStore.putLong("sub_org", selectedOrganization);
                        preferenceStore.putBoolean("IS_SYNCED_PREFERENCE_API", false);
                        preferenceStore.putLong("network_id1", wiSeOrganization.getUpdatedAt());
                    } else {
                        preferenceStore.putLong("sub_org", -1L);
                    }

                }
            }
        }
    }

    /**
     * Asks for archived beacons from slot 65 under id 305, the id resolveRequestId gives
     * BeaconArchiveRequest.
     */
    private void fetchArchiveBeacons() {
        CloudBeaconManager beaconManager = new CloudBeaconManager(context);
        if (syncStore != null && markRequestPending(305))
            beaconManager.fetchArchivedBeacons(syncStore.getSetting(65), syncThreshold, this);
    }


    /**
     * Stores users on an AsyncTask. For each user, the stored organization links are deleted and
     * rebuilt from the user's permissions, so a permission missing from the reply is gone locally
     * afterwards; slot 1 gets the largest sequence number.
     */
    private void storeUsers(ApiResponse response) {
        if (response != null) {
            final GetUserListResponse userListResponse = (GetUserListResponse) response;
            class UserSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        WiSeUserDao userRepository = new UserStorage(context);
                        ArrayList<WiSeCloudUser> items = userListResponse.getItems();
                        WiSeUserOrgAssociationDao userAssociationRepository = new UserOrgAssociationRepository(context);
                        if (items != null && items.size() > 0) {
                            BigDecimal sequence = new BigDecimal(0.0);
                            for (WiSeCloudUser temp : items) {
                                sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                                WiSeUser wiSeUser = new WiSeUser(context, temp);
                                userRepository.insertUser(wiSeUser);
                                userAssociationRepository.deleteUserOrgsOfUser(wiSeUser.getUserId());
                                if (temp.getPermissions() != null) {
                                    for (WiSeCloudUser.UserPermission permission : temp.getPermissions()) {
                                        WiSeUserOrgAssociation userOrgAssociation = new WiSeUserOrgAssociation();
                                        userOrgAssociation.setRoleId(permission.getOrganizationId());
                                        userOrgAssociation.setOrganizationId(wiSeUser.getUserId());
                                        userAssociationRepository.insertUserOrgAssociation(userOrgAssociation);
                                    }
                                }
                            }
                            syncStore.putSetting(1, sequence.toPlainString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (userListResponse != null && userListResponse.getTotalCount() - syncThreshold > 0) {
                        fetchUsers();
                    }
                    // The 270 progress of the reply went out before these users were stored; the
                    // user list reloads on 270, so it hears it again now that they are.
                    notifyProgress(270, 0);
                }
            }
            new UserSyncTask().execute();
        }
    }

    /**
     * Asks for archived beacon statuses from slot 70 under id 310, the id resolveRequestId gives
     * BeaconArchiveSlotRequest.
     */
    private void fetchArchiveBeaconStatuses() {
        CloudBeaconManager beaconManager = new CloudBeaconManager(context);
        if (syncStore != null && markRequestPending(310))
            beaconManager.fetchArchivedBeaconStatuses(syncStore.getSetting(70), syncThreshold, this);
    }

    /**
     * Runs on the delivering thread, not inside storeUsers' task. For each non-null permission the
     * link is first updated, then inserted, with location id, role id and status copied in; an
     * insert result of zero or less is only logged.
     */
    private void storeUserLocations(@NonNull ApiResponse response) {
        WiSeUserOrgAssociationDao userAssociationRepository = new UserOrgAssociationRepository(context);
        ArrayList<WiSeCloudUser> items = ((GetUserListResponse) response).getItems();
        if (items != null && items.size() > 0) {
            BigDecimal sequence = new BigDecimal(0.0);
            for (WiSeCloudUser temp : items) {
                if (temp != null && temp.getPermissions() != null) {
                    sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                    for (WiSeCloudUser.UserPermission permission : temp.getPermissions()) {
                        if (permission != null) {
                            WiSeUserOrgAssociation userOrgAssociation = new WiSeUserOrgAssociation();
                            userOrgAssociation.setOrganizationId(temp.getUserId());
                            userOrgAssociation.setRoleId(permission.getOrganizationId());
                            userOrgAssociation.setPermission(permission.getRoleId());
                            userOrgAssociation.setUserId(permission.getLocationId());
                            userOrgAssociation.setStatus(permission.getStatus());
                            userAssociationRepository.updateUserOrgAssociation(userOrgAssociation);
                            long added = userAssociationRepository.insertUserOrgAssociation(userOrgAssociation);
                            if (added <= 0) {
                                Logger.debug(TAG, "User Location Mapping not inserted. USER ID ==> " + temp.getUserId() + " ORG ID ==> " + permission.getOrganizationId());
                            }
                        } else {
                            Logger.debug(TAG, "organization is null in replaceUserOrgAssociationDetails cu");
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for archived devices from slot 35 under id 120, the id resolveRequestId gives
     * DeviceListRequest.
     */
    private void fetchArchiveDevices() {
        CloudDeviceManager deviceManager = new CloudDeviceManager(context);
        if (syncStore != null && markRequestPending(120))
            deviceManager.fetchArchivedDevices(syncStore.getSetting(35), syncThreshold, this);
    }

    /**
     * Stores each group from the reply on an AsyncTask with priority 1, then writes slot 10.
     */
    private void storeGroups(ApiResponse response) {
        if (response != null) {
            final GroupSyncResponse groupSyncResponse = (GroupSyncResponse) response;
            class GroupSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    WiSeGroupDao groupRepository = new GroupStorage(context);
                    ArrayList<GroupCommand> items = groupSyncResponse.getItems();
                    if (items != null && items.size() > 0) {
                        BigDecimal sequence = new BigDecimal(0.0);
                        for (GroupCommand temp : items) {
                            sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                            WiSeGroup group = new WiSeGroup(context, temp);
                            // Groups from a GroupSyncResponse are stored with type 0.
                            // storeSensorLinks looks groups up with type 0.
                            group.setGroupType(WiSeGroup.TYPE_MESH);
                            group.setPriority(1);
                            groupRepository.insertGroup(group);
                        }
                        syncStore.putSetting(10, sequence.toPlainString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (groupSyncResponse != null && groupSyncResponse.getTotalCount() - syncThreshold > 0) {
                        fetchGroups();
                    }
                }
            }
            new GroupSyncTask().execute();
        }
    }

    /**
     * Unlike most fetch methods it does not test syncStore for null, so it must not run before
     * startSync. Registers 190, reads slot 90 and passes 0 as the third argument.
     */
    private void fetchIconList() {
        if (markRequestPending(190)) {
            CloudDimmerManager dimmerManager = new CloudDimmerManager(context);
            dimmerManager.fetchIcons(syncStore.getSetting(90), syncThreshold, 0, this);
        }
    }

    /**
     * Stores scene groups with priority 1, then their device associations through
     * saveGroupAssociations, and writes slot 15.
     */
    private void storeGroupDevices(ApiResponse response) {
        if (response != null) {
            final GroupItemResponse groupResponse = (GroupItemResponse) response;
            class GroupDeviceSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    WiSeGroupDao groupRepository = new GroupStorage(context);
                    ArrayList<GroupItem> items = groupResponse.getItems();
                    if (items != null && items.size() > 0) {
                        GroupAssociationStore deviceRepository = new GroupAssociationStore(context);
                        BigDecimal sequence = new BigDecimal(0.0);
                        for (GroupItem temp : items) {
                            sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                            WiSeGroup group = new WiSeGroup(context, temp);
                            group.setGroupType(WiSeGroup.TYPE_SCENE);
                            group.setPriority(1);
                            groupRepository.insertGroup(group);
                            saveGroupAssociations(temp, deviceRepository);
                        }
                        syncStore.putSetting(15, sequence.toPlainString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (groupResponse != null && groupResponse.getTotalCount() - syncThreshold > 0) {
                        fetchScenes();
                    }
                }
            }
            new GroupDeviceSyncTask().execute();
        }
    }

    /**
     * Asks for organizations from slot 5 under id 200, the id resolveRequestId gives
     * OrganizationQueryRequest.
     */
    private void fetchOrganizations() {
        CloudOrganizationManager organizationManager = new CloudOrganizationManager(context);
        if (syncStore != null && markRequestPending(200))
            organizationManager.fetchOrganizations(syncStore.getSetting(5), syncThreshold, this);
    }

    /**
     * Runs on the calling thread and hands the whole page to saveDeviceList; the next page is
     * asked for from its completion callback. A null or empty item list skips both the save and
     * the page check, so a large totalCount with no items ends paging here. Exceptions such as a
     * failed cast are logged.
     */
    private void storeDevices(ApiResponse response) {
        try {
            final DeviceResponse deviceResponse = (DeviceResponse) response;
            ArrayList<CloudDevice> items = deviceResponse.getItems();
            if (items != null && items.size() > 0) {
                DeviceRepositoryImpl deviceRepository = new DeviceRepositoryImpl(context);
                deviceRepository.saveDeviceList(items, new DeviceRepositoryImpl.SyncCallback() {
                    @Override
                    public void onComplete() {
                        if (deviceResponse.getTotalCount() - syncThreshold > 0) {
                            fetchDevices();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Sends only while IS_SYNCED_PREFERENCE_API is false, under id 205. It always starts from
     * "0.0" instead of a stored slot, so each request asks for settings from the beginning.
     */
    private void fetchSyncedPreferences() {
        if (!preferences.getBoolean("IS_SYNCED_PREFERENCE_API")) {
            CloudSettingsManager settingsManager = new CloudSettingsManager(context);
            if (markRequestPending(205))
                settingsManager.fetchSettings("0.0", syncThreshold, this);
        }
    }

    /**
     * Looks up each link's group by cloud id with type 0, its source device and its target device.
     * Fields fed by a lookup that finds nothing stay unset and the link is still inserted; the
     * operator ends as 1 and the priority as 1. Slot 45 gets the largest sequence.
     */
    private void storeSensorLinks(ApiResponse response) {
        if (response != null) {
            final SensorResponse sensorResponse = (SensorResponse) response;
            class SensorValueSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        ArrayList<SensorItem> associations = sensorResponse.getItems();
                        if (associations != null && associations.size() > 0) {
                            WiSeSensorAssociationDao sensorLinkRepository = new SensorLinkRepository(context);
                            WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
                            WiSeGroupDao groupRepository = new GroupStorage(context);
                            BigDecimal sequence = new BigDecimal(0.0);
                            for (SensorItem temp : associations) {
                                sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                                WiSeGroup group = groupRepository.getGroupByCloudId(temp.getGroupId(), 0);
                                WiSeDevice device = deviceRepository.getDeviceById(temp.getDeviceId());
                                WiSeDevice event = deviceRepository.getDeviceById(temp.getTargetId());

                                WiSeSensorAssociation sensorLink = new WiSeSensorAssociation();
                                sensorLink.setOperator(temp.getOperator());
                                sensorLink.setSourceId(temp.getDeviceId());
                                if (device != null)
                                    sensorLink.setTargetId(device.getCategoryId());
                                sensorLink.setGroupId(temp.getGroupId());
                                if (group != null)
                                    sensorLink.setGroupMeshId(group.getSortIndex());
                                sensorLink.setSensorId(temp.getTargetId());
                                if (event != null)
                                    sensorLink.setSourceType(event.getCategoryId());
                                sensorLink.setEventType(temp.getEventType());
                                sensorLink.setOperator(1);
                                sensorLink.setLowThreshold(temp.getLowThreshold());
                                sensorLink.setHighThreshold(temp.getHighThreshold());
                                sensorLink.setOperator(1);
                                sensorLink.setRepeatMode(temp.getRepeatMode());
                                sensorLink.setPriority(1);
                                sensorLinkRepository.insertSensorAssociation(sensorLink);
                            }
                            syncStore.putSetting(45, sequence.toPlainString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (sensorResponse != null && sensorResponse.getTotalCount() - syncThreshold > 0) {
                        fetchSensorLinks();
                    }
                }
            }
            new SensorValueSyncTask().execute();
        }
    }

    /**
     * Asks for users from slot 1 under id 270, the id resolveRequestId gives GetUserListRequest.
     */
    private void fetchUsers() {
        UserAccount userAccount = new UserAccount(context);
        if (syncStore != null && markRequestPending(270))
            userAccount.fetchUsers(syncStore.getSetting(1), syncThreshold, this);
    }

    /**
     * Stores schedules on an AsyncTask. A MODE_REPEAT schedule takes its zone id from the group
     * looked up with type 3. A MODE_ALTERNATE schedule takes day of week and operation code from
     * the stored device's category and owner group. Other types, and lookups that fail, are
     * inserted without those fields; slot 85 gets the largest sequence.
     */
    private void storeSchedules(ApiResponse response) {
        if (response != null) {
            final ScheduleResponse scheduleResponse = (ScheduleResponse) response;
            class ScheduleListSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    WiSeScheduleDao scheduleRepository = new ScheduleStore(context);
                    ArrayList<ScheduleItem> items = scheduleResponse.getItems();
                    if (items != null && items.size() > 0) {
                        BigDecimal sequence = new BigDecimal(0.0);
                        WiSeGroupDao groupRepository = new GroupStorage(context);
                        WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
                        for (ScheduleItem temp : items) {
                            sequence = sequence.max(new BigDecimal(temp.getSequenceNumber()));
                            WiSeSchedule schedule = new WiSeSchedule(temp);
                            if (schedule.getType() == WiSeSchedule.MODE_REPEAT) {
                                WiSeGroup group = groupRepository.getGroupByCloudId(schedule.getSceneCloudId(), 3);
                                if (group != null) {
                                    schedule.setZoneId(group.getSortIndex());
                                }
                            } else if (schedule.getType() == WiSeSchedule.MODE_ALTERNATE) {
                                WiSeDevice device = deviceRepository.getDeviceById(schedule.getDeviceCloudId());
                                if (device != null) {
                                    schedule.setDayOfWeek(device.getCategoryId());
                                    schedule.setOperationCode(device.getOwnerGroup());
                                }
                            }
                            scheduleRepository.insertSchedule(schedule);
                        }
                        syncStore.putSetting(85, sequence.toPlainString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (scheduleResponse != null && scheduleResponse.getTotalCount() - syncThreshold > 0) {
                        fetchSchedules();
                    }
                }
            }
            new ScheduleListSyncTask().execute();
        }
    }

    /**
     * Asks for archived records from slot 115 under id 295, the id resolveRequestId gives
     * ArchiveRecordRequest.
     */
    private void fetchArchiveRecords() {
        UserAccount userAccount = new UserAccount(context);
        if (syncStore != null && markRequestPending(295))
            userAccount.fetchArchivedRecords(syncStore.getSetting(115), syncThreshold, this);
    }

    /**
     * An entry is acted on only when its device, its type-3 group and its schedule are all found
     * locally, though every entry still advances the sequence. The association built from them is
     * passed to deleteScheduleAssociation.
     */
    private void storeScheduleAssociations(ApiResponse response) {
        if (response != null) {
            final ScheduleAssociationResponse associationResponse = (ScheduleAssociationResponse) response;
            class ScheduleAssociationSyncTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    ArrayList<ScheduleAssociationItem> associations = associationResponse.getItems();
                    if (associations != null && associations.size() > 0) {
                        WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
                        WiSeGroupDao groupRepository = new GroupStorage(context);
                        WiSeScheduleDao scheduleRepository = new ScheduleStore(context);
                        WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(context);
                        BigDecimal sequence = new BigDecimal(0.0);
                        for (ScheduleAssociationItem item : associations) {
                            sequence = sequence.max(new BigDecimal(item.getSequenceNumber()));

                            WiSeDevice device = deviceRepository.getDeviceById(item.getDeviceId());
                            WiSeGroup group = groupRepository.getGroupByCloudId(item.getGroupId(), 3);
                            WiSeSchedule schedule = scheduleRepository.getScheduleByPair(item.getScheduleId(), item.getStartTime());
                            if (group != null && schedule != null && device != null) {
                                WiSeScheduleAssociation scheduleLink = new WiSeScheduleAssociation();
                                scheduleLink.setDeviceType(device.getCategoryId());
                                scheduleLink.setDeviceId(device.getDeviceId());
                                scheduleLink.setGroupId(group.getSortIndex());
                                scheduleLink.setScheduleId(group.getGroupId());
                                scheduleLink.setActionType(schedule.getDayOfWeek());
                                scheduleLink.setStartTime(schedule.getSceneCloudId());
                                scheduleLink.setStatus(item.getStatus());
                                scheduleLink.setLevel(item.getLevel());
                                scheduleLink.setPriority4(0);
                                scheduleLink.setPriority(1);
                                scheduleLink.setFlags(0);
                                scheduleLink.setDelay(item.getDelay());
                                scheduleAssociationRepository.deleteScheduleAssociation(scheduleLink);
                            }
                        }
                        syncStore.putSetting(95, sequence.toPlainString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (associationResponse != null) {
                        // With a threshold of 100, totalCount 80 gives -20, so the transfer is
                        // reported finished; 180 gives 80 and asks for another page instead.
                        if (associationResponse.getTotalCount() - syncThreshold > 0) {
                            fetchScheduleAssociations();
                        } else {
                            notifyTransferFinished();
                        }
                    }

                }
            }
            new ScheduleAssociationSyncTask().execute();
        }
    }

    /**
     * Asks for groups from slot 10 under id 210, the id resolveRequestId gives GroupLevelRequest
     * with mode 0.
     */
    private void fetchGroups() {
        CloudGroupManager groupManager = new CloudGroupManager(context);
        if (syncStore != null && markRequestPending(210))
            groupManager.fetchGroups(syncStore.getSetting(10), syncThreshold, this);

    }

    /**
     * Ignores null and duplicates. Returns the live list, not a copy, so a caller that iterates it
     * does so outside the instance lock.
     */
    public synchronized ArrayList<TransferCallback> addListener(TransferCallback listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
        return listeners;
    }

    /**
     * Clears paused and starts syncing with operation id -1, which runSyncSequence handles through
     * its default branch, without adding a listener.
     */
    public void start(Context context) {
        paused = false;
        startSync(context, -1, null);
    }

    public void startSync(final Context context, final int operationId, TransferCallback listener) {
        // Must come first: every fetch, store and broadcast reads the context, syncStore and
        // preferences set in these lines.
        this.context = context;
        Logger.info(TAG, "BACK GROUND SYNC STARTED .....");
        addListener(listener);
        syncStore = new ApiSyncStore(context);
        preferences = new PreferenceStore(context);
        this.operationId = operationId;
        // Cancelling the old timer keeps a repeated startSync from leaving two timers ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and repeats the checks of onSyncTimerTick,
                // without the notifyFinished call at the end.
                Logger.verbose(TAG, ">> Timer tick catch! TIME : " + System.currentTimeMillis());
                Logger.error(TAG, "OPerationId " + operationId);
                boolean isSkipped = preferences.getBoolean("is_skipped_log_in");
                boolean isAuthenticated = preferences.getBoolean("is_logged_in");
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
                int queueSize = CloudClient.getInstance().getQueueSize();
                if (queueSize <= 20 && !isSkipped && isAuthenticated && isNetworkAvailable && !paused) {
                    runSyncSequence();
                } else {
                    if (!isAuthenticated || !isNetworkAvailable) {
                        Logger.error(TAG, "SYNC MANAGER SYNC No Started ..... isSkip" + isSkipped + " count" + queueSize + " isLogin" + isAuthenticated + " isNetwork" + isNetworkAvailable);
                        notifyError(new CloudError(10, "No network or not logged in"));
                    }
                    Logger.info(TAG, "SYNC MANAGER SYNC No Started ..... isSkip" + isSkipped + " count" + queueSize + " isLogin" + isAuthenticated + " isNetwork" + isNetworkAvailable);

                }
            }
        };
        // First tick after 1000 ms, then every 240000 ms, which is four minutes. Timer.schedule
        // counts each period from the actual start of the previous run, so a late run shifts the
        // ones after it.
        timer.schedule(timerTask, 1000, 240000);
        // The finish event goes out at once, before the first tick has run.
        notifyFinished();
    }

    /**
     * Saves the downloaded icon, starts the next download, then sends progress 270 with 0, the
     * same id the user list reacts to.
     */
    @Override
    public void onSuccess(WiSeIcon icon) {//success in download
        Logger.debug(TAG, "DOWNLOD SUCCESS || \t" + icon.getUrl());
        WiSeIconStore store = new WiSeIconStore(context);
        store.updateIcon(icon);
        this.downloadNextIcon();
        notifyProgress(270, 0);
    }

    @Override
    public void onProgress(WiSeIcon icon, int progress) {
        Logger.debug(TAG, "DOWNLOD PROGRESS || \t" + progress);
    }

    /**
     * Error code 2008, or a null error, ends the download chain until the next downloadNextIcon
     * call; any other code moves on to the next icon. Progress 270 goes out in every case.
     */
    @Override
    public void onError(WiSeIcon icon, UseCaseError error) {
        if (error != null) {
            if (error.getCode() != 2008)
                this.downloadNextIcon();
        }
        notifyProgress(270, 0);
    }

    /**
     * The first matching type wins; a reply of no listed type, or a null reply, is only released
     * through resolveRequestId. For the AsyncTask store methods the id is released right after the
     * task is queued, so by the time onPostExecute asks for the next page the id is normally free
     * again.
     */
    @Override
    public void onResponse(WiseRequest request, ApiResponse response) {
        if (response instanceof SensorAssociationResponse) {
            storeArchiveSensorAssociations(response);
        } else if (response instanceof GroupAssociationArchiveResponse) {
            storeArchiveGroupAssociations(response);
        } else if (response instanceof OrganizationArchiveResponse) {
            storeArchiveOrganizations(response);
        } else if (response instanceof DeviceListResponse) {
            storeArchiveDevices(response);
        } else if (response instanceof GroupArchiveResponse) {
            storeArchiveGroups(response);
        } else if (response instanceof OrganizationListResponse) {
            storeOrganizationsAndUsers(response);
        } else if (response instanceof SettingsListResponse) {
            applySubOrganization(response);
        } else if (response instanceof IconListResponse) {
            storeIcons(response);
        } else if (response instanceof GetUserListResponse) {
            // Both run for a user list: storeUsers queues its task, and storeUserLocations works
            // on this thread.
            storeUsers(response);
            storeUserLocations(response);
        } else if (response instanceof GetPrivilegeSettingsResponse) {
            storeUserPrivileges(response);
        } else if (response instanceof GroupSyncResponse) {
            storeGroups(response);
        } else if (response instanceof GroupItemResponse) {
            storeGroupDevices(response);
        } else if (response instanceof DeviceResponse) {
            storeDevices(response);
        } else if (response instanceof SensorResponse) {
            storeSensorLinks(response);
        } else if (response instanceof ScheduleArchiveResponse) {
            storeArchiveScheduleList(response);
        } else if (response instanceof ScheduleAssociationArchiveResponse) {
            storeArchiveScheduleAssociations(response);
        } else if (response instanceof ScheduleResponse) {
            storeSchedules(response);
        } else if (response instanceof ScheduleAssociationResponse) {
            storeScheduleAssociations(response);
        } else if (response instanceof GroupListResponse) {
            storeArchiveLocations(response);
        } else if (response instanceof BeaconResponse) {
            storeBeaconCatalog(response);
        } else if (response instanceof BeaconRemoveResponse) {
            storeBeaconLinks(response);
        } else if (response instanceof BeaconUpdateResponse) {
            storeConfiguredBeacons(response);
        } else if (response instanceof BeaconArchiveResponse) {
            // Released first, because this store method asks for its next page synchronously.
            resolveRequestId(request);
            storeArchiveBeaconRemovals(response);
            return;
        } else if (response instanceof BeaconArchiveSlotResponse) {
            resolveRequestId(request);
            storeArchiveBeaconStatuses(response);
            return;
        }
        resolveRequestId(request);
    }

    /**
     * Releases the request id so a later tick can send it again, and may broadcast
     * ACTION_INVALID_AUTH; listeners get no error callback from here.
     */
    @Override
    public void onError(WiseRequest request, CloudError error) {
        Logger.debug(TAG, "FAILED FAILED FAILED");
        resolveRequestId(request);
        broadcastInvalidAuth(error);
    }

    /**
     * Ignores null and unknown listeners, and returns the live list.
     */
    public synchronized ArrayList<TransferCallback> removeListener(TransferCallback listener) {
        if (listener != null && listeners.contains(listener))
            listeners.remove(listener);

        return listeners;
    }

    /**
     * Cancels the timer and forgets every pending id, so fetches can register again after the next
     * start; replies still in flight then release ids that are no longer registered. Listeners,
     * context and stores stay as they were, and paused is cleared.
     */
    public void stop() {
        paused = false;
        pendingRequestIds.clear();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The timer keeps running; each tick sees paused and skips the sync.
     */
    public void pause() {
        paused = true;
    }

    /**
     * The next tick syncs again if the other checks pass.
     */
    public void resume() {
        paused = false;
    }
}
