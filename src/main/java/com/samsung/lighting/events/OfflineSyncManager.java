/*
 * Pushes locally changed lighting data to the cloud one request at a time through a singleton.
 * runOfflineSync checks login, network, pause and queue size, then walks a fixed chain: icons,
 * organizations, the sub-organization preference, groups, scenes, group settings, devices, sensor
 * links, beacons, schedules and finally DeviceEventLogger. Each step reads pending rows. A
 * non-empty batch is sent with this object as callback and the step stops; an empty one calls the
 * next step. onResponse writes cloud ids or error codes back through an apply method and restarts
 * the chain from icons, while onError requeues the failed request's rows.
 */
package com.samsung.lighting.events;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.samsung.lighting.cloud.CloudBeaconManager;
import com.samsung.lighting.cloud.CloudDeviceManager;
import com.samsung.lighting.cloud.CloudGroupManager;
import com.samsung.lighting.cloud.CloudOrganizationManager;
import com.samsung.lighting.cloud.CloudSettingsManager;
import com.samsung.lighting.cloud.GroupControl;
import com.samsung.lighting.cloud.ScheduleControl;
import com.samsung.lighting.cloud.SensorControl;
import com.samsung.lighting.domain.cloud.DeviceEventLogger;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeBaseModel;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.loader.IconListener;
import com.samsung.lighting.loader.IconUploader;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconModel;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeIconDao;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleAssociationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.ScheduleAssociationStorage;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.storage.database2.WiSeIconStore;
import com.samsung.lighting.util.AppConstants;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.DeletedIdItem;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.StatusInfo;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.beacon.BeaconLinkItem;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.jaldevex.cloud.beacon.cloud.BeaconCloudResponse;
import com.jaldevex.cloud.beacon.config.BeaconConfigResponse;
import com.jaldevex.cloud.beacon.library.BeaconLibraryResponse;
import com.jaldevex.cloud.beacon.link.BeaconLinkResponse;
import com.jaldevex.cloud.beacon.request.BeaconBatch;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.add.DeviceAddRequest;
import com.jaldevex.cloud.device.add.DeviceAddResponse;
import com.jaldevex.cloud.device.delete.DeviceDeleteRequest;
import com.jaldevex.cloud.device.delete.DeviceDeleteResponse;
import com.jaldevex.cloud.device.group.CloudDeviceGroup;
import com.jaldevex.cloud.device.update.DeviceUpdateRequest;
import com.jaldevex.cloud.device.update.DeviceUpdateResponse;
import com.jaldevex.cloud.group.GroupCommand;
import com.jaldevex.cloud.group.list.GroupListRequest;
import com.jaldevex.cloud.group.create.GroupCreateResponse;
import com.jaldevex.cloud.group.remove.GroupRemoveRequest;
import com.jaldevex.cloud.group.delete.GroupDeleteResponse;
import com.jaldevex.cloud.group.update.GroupUpdateRequest;
import com.jaldevex.cloud.group.edit.GroupEditResponse;
import com.jaldevex.cloud.model.CloudItem;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.organization.create.OrganizationCreateRequest;
import com.jaldevex.cloud.organization.add.OrganizationAddResponse;
import com.jaldevex.cloud.organization.remove.OrganizationRemoveRequest;
import com.jaldevex.cloud.organization.delete.OrganizationDeleteResponse;
import com.jaldevex.cloud.organization.update.OrganizationUpdateRequest;
import com.jaldevex.cloud.organization.list.OrganizationListResponse;
import com.jaldevex.cloud.group.GroupItem;
import com.jaldevex.cloud.groupsync.create.GroupSyncCreateRequest;
import com.jaldevex.cloud.scene.add.SceneAddResponse;
import com.jaldevex.cloud.groupsync.remove.GroupSyncRemoveRequest;
import com.jaldevex.cloud.scene.delete.SceneDeleteResponse;
import com.jaldevex.cloud.groupsync.sync.GroupSyncRequest;
import com.jaldevex.cloud.scene.edit.SceneEditResponse;
import com.jaldevex.cloud.schedule.ScheduleItem;
import com.jaldevex.cloud.schedule.add.ScheduleAddRequest;
import com.jaldevex.cloud.schedule.add.ScheduleAddResponse;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import com.jaldevex.cloud.schedule.association.api.ScheduleAssociationRequest;
import com.jaldevex.cloud.schedule.association.api.ScheduleAssociationResponse;
import com.jaldevex.cloud.schedule.delete.ScheduleDeleteItem;
import com.jaldevex.cloud.schedule.delete.ScheduleDeleteRequest;
import com.jaldevex.cloud.schedule.delete.ScheduleDeleteResponse;
import com.jaldevex.cloud.sensor.association.SensorItem;
import com.jaldevex.cloud.sensor.association.SensorRequest;
import com.jaldevex.cloud.sensor.association.SensorResponse;
import com.jaldevex.cloud.app.settings.SettingsItem;
import com.jaldevex.cloud.settings.preference.organization.OrganizationPreferenceResponse;
import com.jaldevex.cloud.sync.stop.SyncStopRequest;
import com.jaldevex.cloud.utils.CloudError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * A Singleton class that manages the sequential offline synchronization process.
 * It follows a cascading sync order: Icons -> Organizations -> Preferences -> Groups ->
 * Scenes -> Devices -> Sensor links -> Beacons -> Schedules.
 */
public class OfflineSyncManager implements IconListener, ResponseCallback {

    /**
     * Sent as the first argument of every listener call and as the EXTRA_ERROR_SYNC_TYPE extra of
     * every broadcast. Because the field is a short, putExtra picks the short overload, so
     * receivers must read it with getShortExtra.
     */
    public static final short SYNC_ERROR_TYPE = -2;

    /**
     * Every store, cloud manager and the broadcast are built from this context, so a start method
     * must have run before any step or callback uses it.
     */
    private Context context;
    /**
     * Rebuilt by each start method. The gate reads the login flags from it, and the device
     * response handlers read sub_org from it when they build group associations.
     */
    private PreferenceStore preferences;
    /**
     * When true, a pass refused by the gate ends silently; when false, the refusal is reported to
     * listeners as an error. startSyncWithListener clears it before starting, startPendingSync
     * sets it, and setSyncPending changes it for later passes.
     */
    private boolean syncPending = false;
    /**
     * Checked only by the gate in runOfflineSync, so it stops the next pass from starting but not
     * a request already in flight. startSync and resumeSync clear it; startSyncWithListener and
     * startPendingSync leave it as it is.
     */
    private boolean syncPaused = false;
    private static final String TAG = "com.samsung.lighting.f.b";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed object
     * to threads that read it without taking the lock.
     */
    private static volatile OfflineSyncManager instance;
    /**
     * Every log line written by this class uses this tag.
     */
    private static final String LOG_TAG = TAG;
    /**
     * Guards only singleton creation. The listener list is guarded by the instance's own monitor
     * through the synchronized listener and notify methods.
     */
    private static final Object LOCK = new Object();
    /**
     * Shared by the add, remove and notify methods, all synchronized on this instance. addListener
     * and removeListener return this same list object, so changes a caller makes through that
     * reference do not take the lock.
     */
    private ArrayList<TransferCallback> listeners = null;

    /**
     * Private, so getInstance is the only way to obtain the manager. Context and preferences stay
     * null until a start method fills them.
     */
    private OfflineSyncManager() {
        this.listeners = new ArrayList<>();
    }

    /**
     * Only affects what the gate does on its next refusal; it neither starts nor stops a pass.
     */
    public void setSyncPending(boolean pending) {
        this.syncPending = pending;
    }

    /**
     * A request already sent still completes. Its response restarts the chain, and that restart is
     * then refused by the gate.
     */
    public void pauseSync() {
        this.syncPaused = true;
    }

    /**
     * Only clears the flag. Nothing runs until a start method or a cloud or icon callback calls
     * runOfflineSync again.
     */
    public void resumeSync() {
        this.syncPaused = false;
    }

    /**
     * Checks once without the lock and again inside it, so two threads racing here end up sharing
     * a single instance.
     */
    public static OfflineSyncManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new OfflineSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds a listener for sync progress.
     * @param listener callback implementation.
     * @return list of active listeners.
     */
    public synchronized ArrayList<TransferCallback> addListener(TransferCallback listener) {
        // A null listener is ignored, and one already present by equals is not added twice.
        // Example: adding listener A twice leaves a list of size 1.
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return listeners;
    }

    /**
     * Starts the offline synchronization process.
     * @param context Application context.
     */
    public void startSync(Context context) {
        // This is the only start method that clears syncPaused. The null listener passed on is
        // ignored by addListener, so only listeners already registered hear about this pass.
        syncPaused = false;
        startSyncWithListener(context, null);
    }

    public void startSyncWithListener(Context context, TransferCallback listener) {
        // Cleared first so that a refusal by the gate is reported as an error. The context and
        // preferences must be assigned before runOfflineSync, because the gate reads both.
        syncPending = false;
        addListener(listener);
        this.context = context;
        preferences = new PreferenceStore(context);
        runOfflineSync();
    }

    public void startPendingSync(Context context, TransferCallback listener) {
        addListener(listener);
        this.context = context;
        preferences = new PreferenceStore(context);
        // Set after the fields but before the gate runs, so a refused pass ends without notifying
        // listeners. syncPaused is not cleared here, so a paused manager stays refused.
        syncPending = true;
        runOfflineSync();
    }

    public synchronized ArrayList<TransferCallback> removeListener(TransferCallback listener) {
        // A null listener is ignored, and removing one that is absent changes nothing. The same
        // list object is returned either way.
        if (listener != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
        return listeners;
    }

    @Override
    public void onSuccess(WiSeIcon file) {
        // In this class, only the IconUploader started in uploadIcons is given this object as its
        // IconListener, so these icon callbacks continue the chain that uploadIcons began.
        Logger.info(LOG_TAG, "Upload success : \t" + file.getUrl());
        WiSeIconDao iconRepo = new WiSeIconStore(context);
        WiSeGroupDao groupRepo = new GroupStorage(context);
        WiSeOrganizationDao orgRepo = new OrganizationRepository(context);

        // The uploaded icon's temporary id and key go to the group and organization stores before the icon
        // row goes to iconRepo.insertIcon. uploadIcons is then called directly, so successive icons upload
        // one per callback without rechecking login, network, queue size or pause.
        groupRepo.replaceGroupIconId(file.getTempIconId(), file.getIconId());
        orgRepo.replaceOrgIconId(file.getTempIconId(), file.getIconId());
        iconRepo.insertIcon(file);
        // Upload continues with whatever getFirstIcon returns next. Only when it returns null does
        // the chain go on to organizations.
        uploadIcons();
    }

    @Override
    public void onProgress(WiSeIcon file, int progress) {
        // Progress is only logged. Listeners and the broadcast hear nothing until the icon
        // succeeds or fails.
        Logger.warn(LOG_TAG, "UPLOAD Progress : " + file.getHash() + "\t" + progress);
    }

    @Override
    public void onError(WiSeIcon file, UseCaseError error) {
        Logger.info(LOG_TAG, "Upload failed : \t" + file.getUrl());

        // An error code of 2006 returns at once: nothing is recorded, the chain is not restarted
        // and listeners get no notice, so the pass ends here.
        if (error != null && error.getCode() == 2006) {
            return;
        }
        WiSeIconDao iconRepo = new WiSeIconStore(context);
        WiSeGroupDao groupRepo = new GroupStorage(context);
        WiSeOrganizationDao orgRepo = new OrganizationRepository(context);

        // When an error is given, its code is stored against the icon key in the icon, group and
        // organization stores. The chain then restarts through the gate.
        if (error != null) {
            iconRepo.setIconErrorCode(file.getIconId(), error.getCode());
            groupRepo.setGroupIconErrorCode(file.getIconId(), error.getCode());
            orgRepo.setOrgIconErrorCode(file.getIconId(), error.getCode());
        }

        // The restart passes the gate again and calls uploadIcons. If getFirstIcon still returns
        // the failed icon, the same upload is started again in this pass.
        runOfflineSync();
    }

    @Override
    public void onResponse(WiseRequest request, ApiResponse response) {
        // Response types are tested in order, and only the first match is applied. A response of
        // none of these types changes no local data but still counts as progress and restarts the
        // chain below.
        if (response instanceof OrganizationAddResponse) {
            //PROCESS ADDED ORGANIZATIONS
            applyAddedOrganizationResponse(response);
        } else if (response instanceof OrganizationListResponse) {
            //PROCESS ADDED ORGANIZATION IDS
            applyAddedOrganizationIds(response);
        } else if (response instanceof OrganizationDeleteResponse) {
            //PROCESS DELETED ORGANIZATIONS
            applyDeletedOrganizationResponse(response);
        } else if (response instanceof SceneAddResponse) {
            //PROCESS ADDED-SCENES
            applyAddedSceneResponse(response);
        } else if (response instanceof OrganizationPreferenceResponse) {
            //PROCESS ORG PREFERENCE
            applyOrganizationPreferenceResponse(response);
        } else if (response instanceof SceneEditResponse) {
            //PROCESS EDITED SCENES
            applyEditedSceneResponse(response);
        } else if (response instanceof SceneDeleteResponse) {
            //PROCESS DELETED SCENES
            applyDeletedSceneResponse(response);
        } else if (response instanceof GroupEditResponse) {
            //PROCESS EDITED GROUP
            applyGroupUpdateResponse(response);
        } else if (response instanceof GroupCreateResponse) {
            //PROCESS ADDED-GROUPS
            applyGroupCreateResponse(response);
        } else if (response instanceof GroupDeleteResponse) {
            //PROCESS DELETED GROUP
            applyGroupDeleteResponse(response);
        } else if (response instanceof DeviceAddResponse) {
            //PROCESS ADDED-DEVICE
            applyAddedDeviceResponse(response);
        } else if (response instanceof DeviceUpdateResponse) {
            //PROCESS EDITED DEVICE
            applyDeviceUpdateResponse(response);
        } else if (response instanceof DeviceDeleteResponse) {
            //PROCESS DELETED DEVICE
            applyDeviceDeleteResponse(response);
        } else if (response instanceof SensorResponse) {
            //PROCESS ADDED OR REMOVED SENSOR ASSOCIATION IDS
            applySensorAssociationResponse(response);
        } else if (response instanceof ScheduleAddResponse) {
            // Schedule add results only rewrite schedule ids here. Like every other branch, this
            // one is followed by a progress notice and a restart.
            updateLocalScheduleIds(response);
        } else if (response instanceof ScheduleDeleteResponse) {
            updateDeleteWiSeScheduleDetails(response);
        } else if (response instanceof ScheduleAssociationResponse) {
            applyScheduleAssociationResponse(response);
        } else if (response instanceof BeaconConfigResponse) {
            editLocalConfiguredBeaconsLongIds(response);
        } else if (response instanceof BeaconLibraryResponse) {
            // A library response is applied twice: first to the added-library beacon rows, then to
            // the listened rows. Both read the same entries and statuses.
            editLibraryBeaconLongId(response);
            editLibraryBeaconLongIdFromListenedTable(response);
        } else if (response instanceof BeaconLinkResponse) {
            applyDeletedBeaconsResponse(response);
        }

        // request must not be null here, because a null one fails the SyncStopRequest test and
        // getPriority is then called on it. A SyncStopRequest ends the pass with a cancellation
        // notice. Any other request reports progress with status 1, using its priority as the
        // operation id, and then restarts the chain. Each restart begins at icons, so steps whose
        // rows are now synced fall through and the next pending step sends.
        if (request instanceof SyncStopRequest) {
            notifyListenersSyncStopped();
        } else {
            notifyListenersProgress(request.getPriority(), 1);
            runOfflineSync();
        }
    }

    @Override
    public void onError(WiseRequest request, CloudError error) {
        // A null request skips the progress notice. Status 0 marks the failure for listeners,
        // while the broadcast still carries code 0.
        if (request != null) {
            notifyListenersProgress(request.getPriority(), 0);
        }
        // Local rows of the failed request's kind that were handed to a request are put back in
        // the queue before deciding whether to continue, whether or not the chain restarts.
        clearLocalDataForResponse(request);
        // Code 502 returns after the rows are requeued: there is no restart, no error notice and
        // no cancellation, so the pass ends silently.
        if (error != null && error.getCode() == 502) {
            return;
        }
        // With no request, listeners get a cancellation. Any other failure restarts the chain
        // before the error is reported, so listeners first see the restart's started notice or its
        // refusal error, and only then this one.
        if (request == null) {
            notifyListenersSyncStopped();
        }else {
            runOfflineSync();
            notifyListenersException(error);
        }
    }

    private synchronized void notifyListenersSyncStopped() {
        // Indexed loop over the live list. A cancellation carries only SYNC_ERROR_TYPE, with no
        // cause.
        for (int index = 0; index < listeners.size(); index++) {
            TransferCallback listener = listeners.get(index);
            if (listener != null) {
                listener.onTransferCancelled(SYNC_ERROR_TYPE);
            }
        }
        // Operation -50 with code 0 and no message is also what notifyListenersSyncStarted
        // broadcasts, so a receiver cannot tell a stop from a start by these extras alone.
        broadcastSyncStatus(-50, 0, null);
    }

    private synchronized void notifyListenersException(CloudError error) {
        // The try covers the listener loop too. A listener that throws stops the later listeners
        // and the broadcast, and the exception is only logged. A null error reaches every
        // listener; getCode then throws and is caught, so no broadcast is sent.
        try {
            for (TransferCallback listener : listeners) {
                if (listener != null) {
                    listener.onTransferError(SYNC_ERROR_TYPE, error);
                }
            }
            // The broadcast carries operation -35 plus the error's code and message.
            broadcastSyncStatus(-35, error.getCode(), error.getMessage());
        } catch (Exception e) {
            Log.e(LOG_TAG, " " + e.getLocalizedMessage());
        }
    }


    private synchronized void notifyListenersProgress(int operationId, int status) {
        // status is 1 after a response and 0 after an error. Only listeners receive it, since the
        // broadcast below always sends code 0.
        for (TransferCallback listener : listeners) {
            if (listener != null) {
                listener.onTransferProgress(SYNC_ERROR_TYPE, operationId, status);
            }
        }
        broadcastSyncStatus(operationId, 0, null);
    }

    private synchronized void notifyListenersSyncStarted() {
        // Listeners get operation -50 with status 0 as the start signal. It is sent once for every
        // pass that gets through the gate, so a chain restarted after each response sends it again
        // each time.
        for (TransferCallback listener : listeners) {
            if (listener != null) {
                listener.onTransferProgress(SYNC_ERROR_TYPE, -50, 0);
            }
        }
        broadcastSyncStatus(-50, 0, null);
    }

    private synchronized void broadcastSyncStatus(int operation, int status, String message) {
        // The intent goes through LocalBroadcastManager, so only receivers registered in this app
        // process for ACTION_UI_UPDATE get it. The operation id and code are ints, and the message
        // may be null.
        Intent intent = new Intent("ACTION_UI_UPDATE");
        intent.putExtra("EXTRA_ERROR_SYNC_TYPE", SYNC_ERROR_TYPE);
        intent.putExtra("EXTRA_OPERATION_ID", operation);
        intent.putExtra("EXTRA_OPERATION_ID", operation);
        intent.putExtra("EXTRA_ERROR_CODE", status);
        intent.putExtra("EXTRA_ERROR_MESSAGE", message);
        Logger.warn(LOG_TAG, "TRIGGER BROADCAST : OFFLINE MANAGEr");
        // context must already be set by a start method, because this call uses it to obtain the
        // broadcast manager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each failed request kind puts its whole local family's rows that were handed to a request
     * (sync_status 2) back in the queue (0); nothing is deleted. Organization requests reset
     * organizations; scene and group requests reset groups; device requests reset devices. Sensor
     * requests reset sensors, schedule add and delete reset schedules, and schedule association
     * requests reset all associations. Beacon, preference, icon and sync-stop requests leave
     * storage untouched.
     */
    private void clearLocalDataForResponse(WiseRequest request) {
        // instanceof is false for null, so a failure reported without a request resets nothing
        // before the cancellation notice.
        if (request instanceof OrganizationCreateRequest
                || request instanceof OrganizationUpdateRequest
                || request instanceof OrganizationRemoveRequest) {
            OrganizationRepository repository = new OrganizationRepository(context);
            repository.clearOrganizations();
        } else if (request instanceof GroupSyncCreateRequest
                || request instanceof GroupSyncRequest
                || request instanceof GroupSyncRemoveRequest
                || request instanceof GroupListRequest
                || request instanceof GroupUpdateRequest
                || request instanceof GroupRemoveRequest) {
            GroupStorage repository = new GroupStorage(context);
            repository.clearGroups();
        } else if (request instanceof DeviceAddRequest
                || request instanceof DeviceUpdateRequest
                || request instanceof DeviceDeleteRequest) {
            DeviceRepositoryImpl repository = new DeviceRepositoryImpl(context);
            repository.clearDevices();
        } else if (request instanceof SensorRequest) {
            SensorLinkRepository repository = new SensorLinkRepository(context);
            repository.resetSensors();
        } else if (request instanceof ScheduleAddRequest
                || request instanceof ScheduleDeleteRequest) {
            ScheduleStore repository = new ScheduleStore(context);
            repository.clearSchedules();
        } else if (request instanceof ScheduleAssociationRequest) {
            ScheduleAssociationStorage repository = new ScheduleAssociationStorage(context);
            repository.clearAllScheduleAssociations();
        }

    }

    private void runOfflineSync() {
        Logger.debug(LOG_TAG, "OFFLINE SYNC STARTED .....");
        // Both flags come from the preferences built by the start method. is_skipped_log_in
        // refuses the pass even when is_logged_in is true.
        boolean isSkipped = preferences.getBoolean("is_skipped_log_in");
        boolean isLoggedIn = preferences.getBoolean("is_logged_in");
        boolean isNetwork = NetworkUtils.isNetworkAvailable(this.context);
        // Queue size of the shared CloudClient at this moment. A pass refused because the queue is
        // full does not retry by itself; it needs another start or callback.
        int queCount = CloudClient.getInstance().getQueueSize();
        // The pass is refused when login was skipped, the user is not logged in, there is no
        // network, the manager is paused, or the queue size is above 30. A value of exactly
        // 30 still passes.
        if (isSkipped || queCount > 30 || isSkipped || !isLoggedIn || !isNetwork || syncPaused) {
            // Only refusals without syncPending are reported: listeners and the broadcast get code
            // 101 with the message shown. A pending start ends with just the debug log.
            if (!syncPending) {
                notifyListenersException(new CloudError(101, "Que is pending"));
            }
            Logger.debug(LOG_TAG, "OFFLINE SYNC No Started ..... isSkip" + isSkipped + " count" + queCount + " isLogin" + isLoggedIn + " isNetwork" + isNetwork);
            return;
        }
        // Listeners hear the start before any store is read. Every later step runs from here, from
        // a store callback or from a cloud callback.
        notifyListenersSyncStarted();
        uploadIcons();
    }

    private void uploadIcons() {
        WiSeIconStore repository = new WiSeIconStore(context);
        // Icons run first. onSuccess rewrites the temporary icon ids in groups and organizations,
        // so those rows carry the cloud icon id by the time their own steps send them.
        WiSeIcon file = repository.getFirstIcon();
        if (file != null) {
            Logger.info(LOG_TAG, "UPLOADING ICONS : " + file.getUrl());
            try {
                // This method returns right after start. The chain continues from onSuccess or
                // onError, not from here.
                new IconUploader(context, file, this).start();
            } catch (Exception e) {
                // If start throws, the message is logged and nothing else happens. No callback
                // follows, so the pass stops at icons.
                Logger.warn(LOG_TAG, "THREAD POOLL EXCPETIon called more than 10 times" + e.getMessage());
            }
        }else {
            Logger.info(LOG_TAG, "No newly added Icons to sync to cloud so calling syncAddedOrganizationDetails");
            syncAddedOrganizations();
        }
    }

    /**
     * The organization steps call loadOrgAsync for this step, loadOrgsByKindAsync for edited rows and
     * loadOrgsByRankAsync for deleted rows, each with page size valueB. The rows come back through
     * the callback.
     */
    private void syncAddedOrganizations() {
        WiSeOrganizationDao organizationDao = new OrganizationRepository(context);
        final CloudOrganizationManager organizationManager = new CloudOrganizationManager(context);
        ResultCallback<ArrayList<WiSeOrganization>> listener = new ResultCallback<ArrayList<WiSeOrganization>>() {
            @Override
            public void onSuccess(ArrayList<WiSeOrganization> wiSeOrganizations) {
                // A non-empty list goes out in one request, and the step waits for onResponse.
                // Null or empty moves straight to edited organizations.
                if (wiSeOrganizations != null && wiSeOrganizations.size() > 0) {
                    organizationManager.sendOrganizationList(wiSeOrganizations, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No newly added organisations to sync to cloud so calling syncEditedOrganizationDetails");
                    syncEditedOrganizations();
                }
            }

            // A store error is ignored: no request is sent and no next step is called, so the pass
            // ends here without any notice. The same holds for every store callback in this chain.
            @Override
            public void onError(UseCaseError error) {

            }
        };
        organizationDao.loadOrgAsync(AppConstants.Defaults.valueB, listener);
    }

    private void syncEditedOrganizations() {
        Logger.info(LOG_TAG, "syncEditedOrganizationDetails function called");
        WiSeOrganizationDao organizationDao = new OrganizationRepository(this.context);
        ResultCallback<ArrayList<WiSeOrganization>> listener = new ResultCallback<ArrayList<WiSeOrganization>>() {
            @Override
            public void onSuccess(ArrayList<WiSeOrganization> wiSeOrganizations) {
                if (wiSeOrganizations != null && wiSeOrganizations.size() > 0) {
                    CloudOrganizationManager organizationManager = new CloudOrganizationManager(context);
                    // Edited organizations go out together in one update request. An empty result
                    // moves on to deleted ones.
                    organizationManager.sendOrganizationUpdate(wiSeOrganizations, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No edited organisation details to sync to cloud so calling syncAddedGroupDetails");
                    syncDeletedOrganizations();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        organizationDao.loadOrgsByKindAsync(AppConstants.Defaults.valueB, listener);
    }

    private void syncDeletedOrganizations() {
        Logger.info(LOG_TAG, "syncDeletedGroupDetails function called");
        WiSeOrganizationDao organizationDao = new OrganizationRepository(this.context);
        ResultCallback<ArrayList<WiSeOrganization>> listener = new ResultCallback<ArrayList<WiSeOrganization>>() {
            @Override
            public void onSuccess(ArrayList<WiSeOrganization> wiSeOrganizations) {
                if (wiSeOrganizations != null && wiSeOrganizations.size() > 0) {
                    CloudOrganizationManager organizationManager = new CloudOrganizationManager(context);
                    // Deleted organizations go out together. Only when none are left does the
                    // chain reach the preference step.
                    organizationManager.sendOrganizationDelete(wiSeOrganizations, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No delete organization details to sync to cloud so stopping offline sync");
                    syncSubOrganizationPreference();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        organizationDao.loadOrgsByRankAsync(AppConstants.Defaults.valueB, listener);
    }

    private void syncSubOrganizationPreference() {
        PreferenceStore store = new PreferenceStore(context);
        // The flag stays true until applyOrganizationPreferenceResponse sees status 1 and clears
        // it. Example: a send answered with status 0 keeps the flag, so the next pass sends
        // sub_org again before any group is synced.
        if (store.getBoolean("IS_SYNCED_PREFERENCE_API")) {
            // sub_org is read from a fresh PreferenceStore built from the same context, not from
            // the preferences field.
            long subOrganizationId = store.getLong("sub_org");
            CloudSettingsManager settingsManager = new CloudSettingsManager(context);
            settingsManager.sendSelectedOrganization(subOrganizationId, this);
        }else {
            Logger.info(LOG_TAG, "No preference to details to sync to cloud so stopping offline sync");
            syncAddedGroups();
        }
    }

    private void syncAddedGroups() {
        WiSeGroupDao repository = new GroupStorage(context);
        final CloudGroupManager groupManager = new CloudGroupManager(context);
        ResultCallback<ArrayList<WiSeGroup>> listener = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> wiSeGroups) {
                if (wiSeGroups != null && wiSeGroups.size() > 0) {
                    // All added groups go in one request. The later group and scene steps wait
                    // until this read comes back empty.
                    groupManager.sendGroupList(wiSeGroups, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No newly added groups to sync to cloud so calling syncEditedGroupDetails");
                    syncEditedGroups();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        repository.loadGroupAsync(AppConstants.Defaults.valueB, listener);
    }

    private void syncEditedGroups() {
        Logger.info(LOG_TAG, "syncEditedGroupDetails function called");
        WiSeGroupDao repository = new GroupStorage(context);
        final CloudGroupManager groupManager = new CloudGroupManager(context);
        ResultCallback<ArrayList<WiSeGroup>> listener = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> wiSeGroups) {
                if (wiSeGroups != null && wiSeGroups.size() > 0) {
                    // Batched like added groups, but the rows come from loadGroupsByRankAsync and
                    // go through sendGroupUpdate.
                    groupManager.sendGroupUpdate(wiSeGroups, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No edited group details to sync to cloud so calling syncEditedGroupDetails");
                    syncDeletedGroups();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        repository.loadGroupsByRankAsync(AppConstants.Defaults.valueB, listener);
    }

    private void syncDeletedGroups() {
        Logger.info(LOG_TAG, "syncDeletedGroupDetails function called");
        WiSeGroupDao repository = new GroupStorage(context);
        final CloudGroupManager groupManager = new CloudGroupManager(context);
        ResultCallback<ArrayList<WiSeGroup>> listener = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> wiSeGroups) {
                if (wiSeGroups != null && wiSeGroups.size() > 0) {
                    // sendGroupRemoval takes the whole list. An empty read moves on to scenes,
                    // which read the same GroupStorage.
                    groupManager.sendGroupRemoval(wiSeGroups, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No delete group details to sync to cloud so calling syncDeletedOrganizationDetails");
                    syncAddedScenes();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        repository.loadGroupsOfOrgAsync(AppConstants.Defaults.valueB, listener);
    }

    /**
     * Scenes read GroupStorage like groups but through loadGroupsByTypeAsync and
     * loadGroupsOfTypeAsync. They go to the cloud through
     * CloudGroupManager's scene (group version) calls.
     */
    private void syncAddedScenes() {
        Logger.info(LOG_TAG, "Calling syncAddedSceneDetails");
        WiSeGroupDao groupRepository = new GroupStorage(this.context);
        final CloudGroupManager groupManager = new CloudGroupManager(this.context);
        ResultCallback<ArrayList<WiSeGroup>> listener = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> wiSeGroups) {
                if (wiSeGroups != null && wiSeGroups.size() > 0) {
                    // Added scenes go in one request through the group-version create call. An
                    // empty read moves on to edited scenes.
                    groupManager.sendGroupVersionCreate(wiSeGroups, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No newly added groups to sync to cloud so calling syncEditedSceneDetails");
                    syncEditedScenes();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        groupRepository.loadGroupsByTypeAsync(AppConstants.Defaults.valueB, listener);
    }

    private void syncEditedScenes() {
        Logger.info(LOG_TAG, "syncEditedSceneDetails");
        WiSeGroupDao groupRepository = new GroupStorage(this.context);
        final CloudGroupManager groupManager = new CloudGroupManager(this.context);
        ResultCallback<ArrayList<WiSeGroup>> listener = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> wiSeGroups) {
                if (wiSeGroups != null && wiSeGroups.size() > 0) {
                    // Edited scenes use the group-version sync call. An empty read goes to group
                    // settings, not straight to devices.
                    groupManager.sendGroupVersionSync(wiSeGroups, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No newly added groups to sync to cloud so calling syncAddedDeviceDetails");
                    syncGroupSettings();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        groupRepository.loadGroupsOfTypeAsync(AppConstants.Defaults.valueB, listener);
    }


    private void syncSensorDeLinkingData() {
        Logger.info(LOG_TAG, "syncSensorDeLinkingData function called");

        // Unlike the store steps above, the sensor reads return directly. The rows are read and
        // the next step is called in the same call, with no callback.
        SensorLinkRepository sensorAssociationRepository = new SensorLinkRepository(this.context);
        ArrayList<WiSeSensorAssociation> sensorDelinkStack = sensorAssociationRepository.listSensorAssociations();

        SensorControl sensorManager = new SensorControl(this.context);
        if (sensorDelinkStack != null && sensorDelinkStack.size() > 0) {
            // The whole de-link list goes out in one request. Beacons start only when this list is
            // null or empty.
            sensorManager.updateSensorAssociations(sensorDelinkStack, this);
            return;
        }
        Logger.info(LOG_TAG, "No sensor de-linking data to sync to cloud so calling syncSensorDeLinkingData");
        this.syncBeaconConfigurationData();
    }

    /**
     * Linking rows (getSensorAssociations, sent with addSensorAssociations) go before de-linking
     * rows (listSensorAssociations). Beacons
     * follow only when both come back empty.
     */
    private void syncSensorLinkingData() {
        Logger.info(LOG_TAG, "syncSensorLinkingData function called");
        WiSeSensorAssociationDao sensorAssociationRepository = new SensorLinkRepository(this.context);
        SensorControl sensorManager = new SensorControl(this.context);
        ArrayList<WiSeSensorAssociation> sensorLinkStack = sensorAssociationRepository.getSensorAssociations();
        if (sensorLinkStack != null && sensorLinkStack.size() > 0) {
            // The whole link list goes out in one request. The de-link step waits until a later
            // pass finds no link rows.
            sensorManager.addSensorAssociations(sensorLinkStack, this);
            return;
        }
        Logger.info(LOG_TAG, "No sensor linking data to sync to cloud so calling nothing syncSensorDelinkingData");
        syncSensorDeLinkingData();
    }

    /**
     * Only items with a schedule id above 0 move their schedule and schedule associations from the
     * id they were sent under (updatedTime) to that id. An item with an id of 0 or less is skipped
     * and nothing is recorded for it.
     */
    private void updateLocalScheduleIds(ApiResponse response) {
        Logger.info(LOG_TAG, "updateLocalScheduleIds function called");
        if (response instanceof ScheduleAddResponse) {
            final ArrayList<ScheduleItem> responseItems = ((ScheduleAddResponse) response).getItems();
            // A null or empty item list changes nothing.
            if (responseItems != null && responseItems.size() > 0) {
                WiSeScheduleDao scheduleRepository = new ScheduleStore(context);
                WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(context);
                for (ScheduleItem scheduleItem : responseItems) {
                    if (scheduleItem.getScheduleId() > 0L) {
                        // Example: an item with updatedTime 555 and schedule id 42 gives the
                        // schedule row sent under 555 the id 42, and associations that point at
                        // 555 move to 42.
                        scheduleRepository.setScheduleCloudId(scheduleItem.getUpdatedTime(), scheduleItem.getScheduleId());
                        scheduleAssociationRepository.replaceScheduleCloudId(scheduleItem.getUpdatedTime(), scheduleItem.getScheduleId());
                    }
                }
            }
        }
    }

    /**
     * Each result becomes a new association with priority4 set to 0, priority 1 and flags 0 before
     * syncScheduleAssociation marks it synced. setStatus is called twice with the same value.
     */
    private void applyScheduleAssociationResponse(ApiResponse response) {
        // The cast has no instanceof guard, so this method depends on onResponse calling it only
        // for a ScheduleAssociationResponse. Null or empty items change nothing.
        final ArrayList<ScheduleAssociationItem> associationItemArrayList = ((ScheduleAssociationResponse) response).getItems();
        if (associationItemArrayList != null && associationItemArrayList.size() > 0) {
            WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(context);
            for (ScheduleAssociationItem associationItem : associationItemArrayList) {
                WiSeScheduleAssociation scheduleAssociation = new WiSeScheduleAssociation();

                scheduleAssociation.setScheduleId(associationItem.getScheduleId());
                scheduleAssociation.setGroupId(associationItem.getGroupId());
                scheduleAssociation.setDeviceId(associationItem.getDeviceId());
                scheduleAssociation.setStartTime(associationItem.getStartTime());
                scheduleAssociation.setPriority4(0);
                scheduleAssociation.setPriority(1);
                scheduleAssociation.setStatus(associationItem.getStatus());
                ((WiSeBaseModel) scheduleAssociation).setFlags(0);
                scheduleAssociation.setLevel(associationItem.getLevel());
                scheduleAssociation.setStatus(associationItem.getStatus());
                scheduleAssociationRepository.syncScheduleAssociation(scheduleAssociation);
            }
        }
    }

    /**
     * Only a null list moves on to syncBeaconLibraryData. An empty list still calls
     * addConfiguredBeacons.
     */
    private void syncBeaconConfigurationData() {
        Logger.info(LOG_TAG, "syncBeaconConfigurationData function called");
        BeaconRepository beaconsRepository = new BeaconRepository(this.context);
        ArrayList<BeaconModel> beaconsList = beaconsRepository.getNonSyncedConfiguredBeacons();

        // If the store gives an empty list instead of null when nothing is pending, every pass
        // stops at this send, and the later beacon and schedule steps are not reached.
        if (beaconsList != null) {
            ArrayList<WiseCloudBeacon> beaconsArray = new ArrayList<>();
            for (BeaconModel beaconModel : beaconsList) {
                // The beacon status goes out twice, as beaconStatus and as configStatus. The
                // cloud id is not sent.
                WiseCloudBeacon beacon = new WiseCloudBeacon();

                beacon.setMeshId(beaconModel.getMeshId());
                beacon.setBeaconName(beaconModel.getBeaconName());
                beacon.setUuid(beaconModel.getUuid());
                // The slot is sent as the beacon index. editLocalConfiguredBeaconsLongIds later
                // finds the local row by the device id and the index the cloud returns.
                beacon.setBeaconIndex(beaconModel.getSlot());
                beacon.setMeshDeviceId(beaconModel.getDeviceMeshId());
                // The device's cloud id is sent here. Device steps run earlier in the chain, so
                // the ids written by applyDeviceUpdateResponse in earlier passes are what goes
                // out.
                beacon.setDeviceId(beaconModel.getDeviceCloudId());
                beacon.setPrefix(beaconModel.getBeaconPrefix());

                beacon.setMajor(beaconModel.getMajor());
                beacon.setMinor(beaconModel.getMinor());
                beacon.setTxPower(beaconModel.getTxPower());
                beacon.setBeaconCode(beaconModel.getBeaconCode());
                beacon.setAdvertisingInterval(beaconModel.getAdvertiseInterval());
                beacon.setTxPowerLevel(beaconModel.getRssiLevel());
                beacon.setBeaconStatus(beaconModel.getBeaconStatus());
                beacon.setConfigStatus(beaconModel.getBeaconStatus());

                beacon.setEddystoneUuid(beaconModel.getEddystoneUuid());
                beacon.setNamespace(beaconModel.getNameSpaceId());
                beacon.setInstance(beaconModel.getInstanceId());
                beacon.setEncodedUrl(beaconModel.getEncodedUrl());
                beacon.setReservedFutureUse(beaconModel.getReservedFutureUse());

                beacon.setRssi(beaconModel.getRssi());
                beacon.setDeviceConfigType(beaconModel.getDeviceConfigType());
                beacon.setAltBeaconAdType(beaconModel.getAltBeaconAdType());
                beacon.setManufactureId(beaconModel.getManufactureId());
                beacon.setDeviceUuid(beaconModel.getDeviceUuid());
                beacon.setAltBeaconId(beaconModel.getAltBeaconId());
                beacon.setMfgReserved(beaconModel.getMfgReserved());
                beacon.setDeviceCapability(beaconModel.getDeviceCapability());
                beaconsArray.add(beacon);
            }
            CloudBeaconManager cloudBeaconManager = new CloudBeaconManager(this.context);
            cloudBeaconManager.addConfiguredBeacons(beaconsArray, this);
            // Logged once the request is handed to CloudBeaconManager, before any reply. The
            // result arrives later through onResponse or onError.
            Logger.info(LOG_TAG, "De-linking sensor API success");
        } else {
            // If there is no beacon configuration data to sync, then call the further code.
            // It will start syncing the data from the very next API
            this.syncBeaconLibraryData();
        }
    }

    /**
     * Sends getNonSyncedAddedLibraryBeacons through addLibraryBeacons. Only null moves on; an empty
     * list is still sent.
     */
    private void syncBeaconLibraryData() {
        Logger.info(LOG_TAG, "syncBeaconLibraryData function called");
        BeaconRepository beaconsRepository = new BeaconRepository(this.context);
        ArrayList<WiseCloudBeacon> beaconsList = beaconsRepository.getNonSyncedAddedLibraryBeacons();
        if (beaconsList != null) {
            ArrayList<WiseCloudBeacon> modifiedBeaconsArray = new ArrayList<>();
            for (WiseCloudBeacon beacon : beaconsList) {
                // Only the mesh id, name, uuid, prefix, major and minor are copied into a fresh
                // object, so no other field of the stored beacon is sent.
                WiseCloudBeacon modifiedBeacon = new WiseCloudBeacon();
                modifiedBeacon.setMeshId(beacon.getMeshId());
                modifiedBeacon.setBeaconName(beacon.getBeaconName());
                modifiedBeacon.setUuid(beacon.getUuid());
                modifiedBeacon.setPrefix(beacon.getPrefix());
                modifiedBeacon.setMajor(beacon.getMajor());
                modifiedBeacon.setMinor(beacon.getMinor());
                modifiedBeaconsArray.add(modifiedBeacon);
            }
            CloudBeaconManager cloudBeaconManager = new CloudBeaconManager(this.context);
            cloudBeaconManager.addLibraryBeacons(modifiedBeaconsArray, this);
            Logger.info(LOG_TAG, "syncBeaconLibraryData API success");
        } else {
            // If there is no beacon library data to sync, then call the further code. It will start syncing the data from the very next API
            this.syncEditBeaconName();
        }
    }

    /**
     * Each item carries a beacon from getBeacon() and a status from getStatus(); code 1 counts as success. On
     * success, a response that is also a BeaconCloudResponse only marks the beacon id synced. Any other
     * response passes the beacon id, the mesh id and the uuid to saveLibraryBeaconCloudId. Failures store the code by
     * mesh id.
     */
    private void editLibraryBeaconLongId(ApiResponse response) {
        Logger.info(LOG_TAG, "editLibraryBeaconLongId function called");
        if (response != null) {
            ArrayList<BeaconBatch.Entry> beaconsArray = ((BeaconLibraryResponse) response).getEntries();
            BeaconRepository beaconsRepository = new BeaconRepository(this.context);
            // The entries are walked by index. Each entry pairs the beacon the cloud returned with
            // its own status.
            for (int index = 0; index < beaconsArray.size(); index++) {
                BeaconBatch.Entry beaconDetails = beaconsArray.get(index);
                WiseCloudBeacon beacon = beaconDetails.getBeacon();
                StatusInfo statusInfo = beaconDetails.getStatus();
                if (statusInfo.getCode() == 1) {
                    // In the library branch of onResponse, the same response is then passed to
                    // editLibraryBeaconLongIdFromListenedTable, so success and failure are
                    // recorded in both tables.
                    if (response instanceof BeaconCloudResponse) {
                        beaconsRepository.markLibraryBeaconSynced(beacon.getBeaconId());
                    } else {
                        beaconsRepository.saveLibraryBeaconCloudId(beacon.getBeaconId(), beacon.getMeshId(), beacon.getUuid());
                    }
                    Logger.info(LOG_TAG, "Add library beacon cloud id update status====>2131690321");
                } else {
                    // Failures are keyed by mesh id, while successes are keyed by beacon id.
                    beaconsRepository.setLibraryBeaconErrorCode(beacon.getMeshId(), statusInfo.getCode());
                }
            }
        }
    }

    /**
     * Reads the same items as editLibraryBeaconLongId. On code 1 the link state is reset from the
     * beacon id, mesh id, uuid, beacon status and major; otherwise the code is stored by mesh id.
     */
    private void editLibraryBeaconLongIdFromListenedTable(ApiResponse response) {
        Logger.info(LOG_TAG, "editLibraryBeaconLongIdFromListenedTable function called");
        if (response != null) {
            ArrayList<BeaconBatch.Entry> beaconsArray = ((BeaconLibraryResponse) response).getEntries();
            BeaconRepository beaconsRepository = new BeaconRepository(this.context);
            for (int index = 0; index < beaconsArray.size(); index++) {
                BeaconBatch.Entry beaconDetails = beaconsArray.get(index);
                WiseCloudBeacon beacon = beaconDetails.getBeacon();
                StatusInfo statusInfo = beaconDetails.getStatus();
                if (statusInfo.getCode() == 1) {
                    // Unlike the library table, success here also passes the returned beacon
                    // status and major.
                    beaconsRepository.saveListenedBeaconCloudId(beacon.getBeaconId(), beacon.getMeshId(), beacon.getUuid(), beacon.getBeaconStatus(), beacon.getMajor());
                } else {
                    beaconsRepository.updateListenedBeaconErrorCode(beacon.getMeshId(), statusInfo.getCode());
                }
            }
        }
    }

    /**
     * Success updates by the beacon id together with the device id and beacon index pair. Failure
     * stores the code against the same pair.
     */
    private void editLocalConfiguredBeaconsLongIds(ApiResponse response) {
        Logger.info(LOG_TAG, "editLocalConfiguredBeaconsLongIds function called");
        if (response != null) {
            ArrayList<BeaconBatch.Entry> beaconsArray = ((BeaconConfigResponse) response).getEntries();
            BeaconRepository beaconsRepository = new BeaconRepository(this.context);
            for (int index = 0; index < beaconsArray.size(); index++) {
                BeaconBatch.Entry beaconDetails = beaconsArray.get(index);
                WiseCloudBeacon beacon = beaconDetails.getBeacon();
                StatusInfo statusInfo = beaconDetails.getStatus();
                if (statusInfo.getCode() == 1) {
                    Logger.info(LOG_TAG, "Beacon slot cloud API response====>" + beacon.getBeaconIndex());
                    // The device id and beacon index form the pair that
                    // syncBeaconConfigurationData sent from getDeviceCloudId and getSlot, so the
                    // returned pair points at the same local row.
                    beaconsRepository.saveConfiguredBeaconCloudId(beacon.getBeaconId(), beacon.getDeviceId(), beacon.getBeaconIndex());
                    Logger.info(LOG_TAG, "Configure beacon cloud id update status====>2131690321");
                } else {
                    // The error is stored under the same device id and index pair used on success.
                    beaconsRepository.updateConfiguredBeaconErrorCode(beacon.getDeviceId(), beacon.getBeaconIndex(), statusInfo.getCode());
                }
            }
        }
    }

    /**
     * Sends the beacons from getNonSyncedEditedLibraryBeacons through deleteBeaconLinks. Null moves
     * on; an empty list is still sent.
     */
    private void syncEditBeaconName() {
        Logger.info(LOG_TAG, "syncEditBeaconName function called");
        BeaconRepository beaconsRepository = new BeaconRepository(this.context);
        ArrayList<WiseCloudBeacon> beaconsList = beaconsRepository.getNonSyncedEditedLibraryBeacons();
        if (beaconsList != null) {
            ArrayList<WiseCloudBeacon> modifiedBeaconsArray = new ArrayList<>();
            for (WiseCloudBeacon beacon : beaconsList) {
                WiseCloudBeacon modifiedBeacon = new WiseCloudBeacon();
                // Only the cloud id and the new name are sent.
                modifiedBeacon.setBeaconId(beacon.getBeaconId());
                modifiedBeacon.setBeaconName(beacon.getBeaconName());
                modifiedBeaconsArray.add(modifiedBeacon);
            }
            CloudBeaconManager cloudManager = new CloudBeaconManager(this.context);
            // The renamed beacons go out through deleteBeaconLinks with this object as callback.
            // Which apply method runs depends on the response type onResponse receives.
            cloudManager.deleteBeaconLinks(modifiedBeaconsArray, this);
            Logger.info(LOG_TAG, "syncBeaconLibraryData API success");
        } else {
            // If there is no beacon library data to sync, then call the further code. It will start syncing the data from the very next API
            syncListenAssociationData();
        }
    }

    /**
     * Sends getNonSyncedUnlinkedBeacons through addBeaconLinks. Null moves on; an empty list is still
     * sent.
     */
    private void syncListenAssociationData() {
        Logger.info(LOG_TAG, "syncListenAssociationData function called for listen only");
        BeaconRepository beaconsRepository = new BeaconRepository(this.context);
        ArrayList<WiseCloudBeacon> beaconsList = beaconsRepository.getNonSyncedUnlinkedBeacons();
        if (beaconsList != null) {
            ArrayList<WiseCloudBeacon> modifiedBeaconsArray = new ArrayList<>();
            for (WiseCloudBeacon beacon : beaconsList) {
                WiseCloudBeacon modifiedBeacon = new WiseCloudBeacon();
                // Six link fields are copied: beacon id, mesh id, device id, beacon status, device
                // uuid and mesh device id.
                modifiedBeacon.setBeaconId(beacon.getBeaconId());
                modifiedBeacon.setMeshId(beacon.getMeshId());
                modifiedBeacon.setDeviceId(beacon.getDeviceId());
                modifiedBeacon.setBeaconStatus(beacon.getBeaconStatus());
                modifiedBeacon.setDeviceUuid(beacon.getDeviceUuid());
                modifiedBeacon.setMeshDeviceId(beacon.getMeshDeviceId());
                modifiedBeaconsArray.add(modifiedBeacon);
            }
            CloudBeaconManager cloudManager = new CloudBeaconManager(this.context);
            cloudManager.addBeaconLinks(modifiedBeaconsArray, this);
            Logger.info(LOG_TAG, "syncBeaconLibraryData API success");
        } else {
            //If there is no beacon library data to sync, then call the further code. It will start syncing the data from the very next API
            syncDeletedLibraryBeacons();
        }
    }

    /**
     * This is the last beacon step. A null id list moves the chain on to schedules; an empty one
     * still goes to deleteLibraryBeacons.
     */
    private void syncDeletedLibraryBeacons() {
        BeaconRepository beaconsRepository = new BeaconRepository(this.context);
        Logger.info(LOG_TAG, "syncDeletedLibraryBeacons function called");
        ArrayList<Integer> cloudBeaconIdsList = beaconsRepository.getNonSyncedDeletedBeaconIds();
        if (cloudBeaconIdsList != null) {
            CloudBeaconManager beaconClient = new CloudBeaconManager(this.context);
            // Cloud ids are sent as Integer values. The reply goes through onResponse like the
            // other beacon steps.
            beaconClient.deleteLibraryBeacons(cloudBeaconIdsList, this);
        } else {
            Logger.info(LOG_TAG, "No delete beacon details to sync to cloud so calling syncDeletedDeviceDetails");
            //If there is no beacon library data to sync, then call the further code. It will start syncing the data from the very next API
            syncAddedSchedules();
        }
    }

    /**
     * Applies device update results. For each successful device, the id from getOldId() is replaced by
     * getDeviceId() in the device, group-association, sensor-association and schedule-association stores.
     * Beacons receive getDeviceId() with getChannel().
     */
    private void applyDeviceUpdateResponse(ApiResponse response) {
        if (response instanceof DeviceUpdateResponse) {
            WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(this.context);
            final WiSeGroupAssociationDao groupAssociationRepository = new GroupAssociationStore(this.context);
            WiSeSensorAssociationDao sensorAssociationRepository = new SensorLinkRepository(this.context);
            WiSeGroupDao groupRepository = new GroupStorage(context);
            WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(context);
            // Counts successful devices whose setChildDevicesSyncStatus call changed at least one
            // row.
            int parentCount = 0;
            BeaconRepository beaconsRepository = new BeaconRepository(this.context);
            ArrayList<CloudDevice> responseItems = ((DeviceUpdateResponse) response).getDevices();
            for (CloudDevice deviceItem : responseItems) {
                int statusCode = deviceItem.getStatus();
                // Statuses 1, 20096 and 0 are all handled as success. Example: status 20096 for
                // old id 7 and device id 900 moves every reference from 7 to 900, while status 5
                // stores 5 against 7 instead.
                if (statusCode == 1 || statusCode == 20096 || statusCode == 0) {
                    // The device row's own id is replaced first. The child reset below still looks
                    // children up by getOldId, so it must run before moveChildDevices moves them
                    // to the new id.
                    deviceRepository.setDeviceCloudId(deviceItem.getOldId(), deviceItem.getDeviceId());
                    // Any positive count from setChildDevicesSyncStatus(getOldId(), 0) anywhere in the response starts
                    // syncChildDevices after the loop.
                    long updateCount = deviceRepository.setChildDevicesSyncStatus(deviceItem.getOldId(), 0);
                    Log.e("Sync update debug", "updatedCount" + updateCount);
                    if (updateCount > 0L) {
                        parentCount++;
                    }
                    deviceRepository.moveChildDevices(deviceItem.getOldId(), deviceItem.getDeviceId());
                    groupAssociationRepository.replaceDeviceCloudId(deviceItem.getOldId(), deviceItem.getDeviceId());
                    sensorAssociationRepository.replaceDeviceCloudId(deviceItem.getOldId(), deviceItem.getDeviceId());
                    scheduleAssociationRepository.replaceDeviceCloudId(deviceItem.getOldId(), deviceItem.getDeviceId());
                    // getDeviceId() is narrowed to int here. A value above Integer.MAX_VALUE wraps:
                    // 2147483648 becomes -2147483648.
                    beaconsRepository.saveMeshDeviceCloudId((int) deviceItem.getDeviceId(), deviceItem.getChannel());
                    if (deviceItem.getGroups() != null && deviceItem.getGroups().size() > 0) {
                        for (CloudDeviceGroup deviceGroup : deviceItem.getGroups()) {
                            // Groups are looked up by the node id with type 0. A group not found locally gets
                            // no association and no error.
                            WiSeGroup group = groupRepository.getGroupByCloudId(deviceGroup.getNodeId(), 0);
                            if (group != null) {
                                // The association is built from the device id and channel, the
                                // node id, the local group's location id, sub_org from the
                                // preferences field and the group value from the response.
                                WiSeGroupAssociation groupAssociation = new WiSeGroupAssociation(deviceItem.getDeviceId(), deviceItem.getChannel(), deviceGroup.getNodeId(), group.getLocationId(), this.preferences.getLong("sub_org"), deviceGroup.getValue());
                                groupAssociation.setPriority(1);
                                groupAssociation.setGroupMask(deviceGroup.getSequence());
                                groupAssociation.setThreshold(deviceGroup.getThreshold());
                                // A threshold (link type) of 1 goes to insertGroupLink; any other value goes to
                                // removeGroupLink. Both carry priority 1.
                                if (deviceGroup.getThreshold() == 1) {
                                    groupAssociationRepository.insertGroupLink(groupAssociation);
                                } else {
                                    groupAssociationRepository.removeGroupLink(groupAssociation);
                                }
                            }
                        }
                    }
                } else {
                    // Any other status is stored against getOldId() on the device and, through setDeviceLinksErrorCode and
                    // setSensorErrorCode, on sensor associations.
                    deviceRepository.setDeviceErrorCode(deviceItem.getOldId(), statusCode);
                    sensorAssociationRepository.setDeviceLinksErrorCode(deviceItem.getOldId(), statusCode);
                    sensorAssociationRepository.setSensorErrorCode(deviceItem.getOldId(), statusCode);
                }
            }
            // Child devices are synced once per response, however many parents had children reset.
            if (parentCount > 0) {
                Log.e("Sync update debug", "Going to sync child device details");
                syncChildDevices();
            }
        }
    }

    /**
     * Also started from applyDeviceUpdateResponse. That call runs inside onResponse, which
     * then restarts the chain too, so the child-device request and a fresh pass can both be
     * outstanding.
     */
    private void syncChildDevices() {
        Logger.info(LOG_TAG, "ff function called");
        WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(this.context);
        final CloudDeviceManager deviceManager = new CloudDeviceManager(this.context);
        ResultCallback<ArrayList<WiSeDevice>> listener = new ResultCallback<ArrayList<WiSeDevice>>() {
            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDevices) {
                // An empty read moves on to edited devices; otherwise the child list goes out in
                // one request.
                if (wiSeDevices == null || wiSeDevices.size() <= 0) {
                    Logger.info(LOG_TAG, "No newly added devices to sync to cloud so calling nothing syncEditedDeviceDetails");
                    syncEditedDeviceDetails();
                    return;
                }
                deviceManager.sendDeviceList(wiSeDevices, OfflineSyncManager.this);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        // loadDeviceListAsync is the read for child devices; added devices use loadDeviceAsync.
        deviceRepository.loadDeviceListAsync(AppConstants.Defaults.valueB, listener);

    }

    private void syncEditedDeviceDetails() {
        Logger.info(LOG_TAG, "syncEditedDeviceDetails function called");
        WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(this.context);
        final CloudDeviceManager deviceManager = new CloudDeviceManager(this.context);
        ResultCallback<ArrayList<WiSeDevice>> listener = new ResultCallback<ArrayList<WiSeDevice>>() {
            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDevices) {
                if (wiSeDevices != null && wiSeDevices.size() > 0) {
                    // Only the first edited device is sent per request. Example: three edited
                    // devices take three passes, each started by the response to the previous one.
                    deviceManager.updateDevice(wiSeDevices.get(0), OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No edited devices to sync to cloud so calling syncGroupLinkingData");
                    syncDeletedDeviceDetails();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        // Edited devices are read with loadDevicesByTypeAsync and deleted ones with
        // loadDevicesByKindAsync.
        deviceRepository.loadDevicesByTypeAsync(AppConstants.Defaults.valueB, listener);
    }

    private void syncDeletedDeviceDetails() {
        Logger.info(LOG_TAG, "syncDeletedDeviceDetails function called");
        WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(this.context);
        final CloudDeviceManager deviceManager = new CloudDeviceManager(this.context);
        ResultCallback<ArrayList<WiSeDevice>> listener = new ResultCallback<ArrayList<WiSeDevice>>() {
            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDevices) {
                if (wiSeDevices != null && wiSeDevices.size() > 0) {
                    // Deletes also go one device per request. With none left, sensor links come
                    // next.
                    deviceManager.deleteDevice(wiSeDevices.get(0), OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No delete device details to sync to cloud so calling syncDeletedSceneDetails");
                    syncSensorLinkingData();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        deviceRepository.loadDevicesByKindAsync(AppConstants.Defaults.valueB, listener);
    }

    /**
     * Success gives the group its cloud id with type 3, the same type applyDeletedSceneResponse
     * passes, and moves device, schedule and schedule-association references from getOldId to
     * getGroupId. Failure stores the code on the group by getGroupId, but on devices and schedules
     * by getOldId.
     */
    private void applyEditedSceneResponse(ApiResponse response) {
        if (response instanceof SceneEditResponse) {
            WiSeGroupDao groupRepository = new GroupStorage(this.context);
            WiSeDeviceDao devicesRepository = new DeviceRepositoryImpl(this.context);
            WiSeScheduleDao scheduleRepository = new ScheduleStore(this.context);
            WiSeGroupAssociationDao groupAssociationRepository = new GroupAssociationStore(this.context);
            WiSeSensorAssociationDao sensorAssociationRepository = new SensorLinkRepository(this.context);
            ArrayList<GroupItem> responseItems = ((SceneEditResponse) response).getItems();
            WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(this.context);
            for (GroupItem groupItem : responseItems) {
                int statusCode = groupItem.getStatus();
                if (statusCode == 1) {
                    groupRepository.setGroupCloudId(groupItem.getOldId(), groupItem.getGroupId(), 3);
                    devicesRepository.replaceGroupCloudId(groupItem.getOldId(), groupItem.getGroupId());
                    scheduleRepository.replaceSceneCloudId(groupItem.getOldId(), groupItem.getGroupId());
                    scheduleAssociationRepository.replaceSceneCloudId(groupItem.getOldId(), groupItem.getGroupId());
                } else {
                    groupRepository.setGroupErrorCode(groupItem.getGroupId(), statusCode);
                    devicesRepository.setGroupDevicesErrorCode(groupItem.getOldId(), statusCode);
                    scheduleRepository.setSceneSchedulesErrorCode(groupItem.getOldId(), statusCode);
                }
                // These two calls run after either branch, so group and sensor associations move
                // to getGroupId even when the status was a failure.
                groupAssociationRepository.replaceGroupCloudId(groupItem.getOldId(), groupItem.getGroupId());
                sensorAssociationRepository.replaceGroupCloudId(groupItem.getOldId(), groupItem.getGroupId());
            }
        }
    }

    /**
     * Successful items are stored as new WiSeGroup rows built from the response item. Failures
     * keep the code against getGroupId().
     */
    private void applyAddedSceneResponse(ApiResponse response) {
        if (response instanceof SceneAddResponse) {
            WiSeGroupDao groupRepository = new GroupStorage(this.context);
            for (GroupItem groupItem : ((SceneAddResponse) response).getItems()) {
                int statusCode = groupItem.getStatus();
                if (statusCode == 1) {
                    groupRepository.insertGroup(new WiSeGroup(context, groupItem));
                } else {
                    groupRepository.setGroupErrorCode(groupItem.getGroupId(), statusCode);
                }
            }
        }
    }

    /**
     * Every returned id is passed to deleteGroupWithLinks whatever deletedItem.getStatus() returns. The
     * second argument is 3 here and 0 for group deletes; keep the two distinct. A null getId() throws
     * on unboxing and stops
     * the rest of the loop.
     */
    private void applyDeletedSceneResponse(ApiResponse response) {
        if (response instanceof SceneDeleteResponse) {
            WiSeGroupDao groupRepository = new GroupStorage(this.context);
            for (DeletedIdItem deletedItem : ((SceneDeleteResponse) response).getItems()) {
                deletedItem.getStatus();
                groupRepository.deleteGroupWithLinks(deletedItem.getId().longValue(), 3);
            }
        }
    }

    /**
     * This step sends groups from GroupStorage.loadAllGroupsAsync through setGroupSettings; it never sends devices.
     * Devices start in syncAddedDeviceDetails once loadAllGroupsAsync returns nothing.
     */
    private void syncGroupSettings() {
        WiSeGroupDao groupRepository = new GroupStorage(this.context);
        final GroupControl groupManager = new GroupControl(this.context);
        ResultCallback<ArrayList<WiSeGroup>> listener = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> wiSeGroups) {
                if (wiSeGroups != null && wiSeGroups.size() > 0) {
                    // Group settings go in one request through GroupControl, not
                    // CloudGroupManager. An empty read starts the device steps.
                    groupManager.setGroupSettings(wiSeGroups, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No newly added groups to sync to cloud so calling syncDeletedGroupDetails");
                    syncAddedDeviceDetails();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        groupRepository.loadAllGroupsAsync(AppConstants.Defaults.valueB, listener);
    }


    /**
     * Added and edited schedules are both sent with pushSchedules. They differ only in the read:
     * loadScheduleAsync here, loadSchedulesByOrgAsync for edits.
     */
    private void syncAddedSchedules() {
        final WiSeScheduleDao scheduleRepository = new ScheduleStore(this.context);
        Logger.info(LOG_TAG, "syncAddedScheduleDetails function called");
        ResultCallback<ArrayList<WiSeSchedule>> listener = new ResultCallback<ArrayList<WiSeSchedule>>() {
            @Override
            public void onSuccess(ArrayList<WiSeSchedule> wiSeSchedules) {
                if (wiSeSchedules != null && wiSeSchedules.size() > 0) {
                    ScheduleControl scheduleManager = new ScheduleControl(context);
                    // The list goes out in one pushSchedules request. A ScheduleAddResponse reply
                    // is applied by updateLocalScheduleIds.
                    scheduleManager.pushSchedules(wiSeSchedules, OfflineSyncManager.this);
                } else {
                    Logger.info(LOG_TAG, "No add schedule data to sync to cloud so calling syncEditedScheduleDetails");
                    syncEditedSchedules();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        scheduleRepository.loadScheduleAsync(AppConstants.Defaults.valueB, listener);
    }

    /**
     * Applies organization list results. On code 1, the pair getOldId() and getId() is applied to the
     * organization and to each dependent store in turn. Otherwise the code is recorded against
     * getOldId() in the stores listed in the else branch.
     */
    private void applyAddedOrganizationIds(ApiResponse response) {
        if (response instanceof OrganizationListResponse) {
            WiSeOrganizationDao organizationRepository = new OrganizationRepository(this.context);
            WiSeGroupDao groupRepository = new GroupStorage(this.context);
            WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(this.context);
            WiSeScheduleDao scheduleRepository = new ScheduleStore(this.context);
            WiSeGroupAssociationDao groupAssociationRepository = new GroupAssociationStore(this.context);
            WiSeSensorAssociationDao sensorAssociationRepository = new SensorLinkRepository(this.context);
            ArrayList<CloudModel> responseItems = ((OrganizationListResponse) response).getOrganizations();
            WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(this.context);

            for (CloudModel cloudModel : responseItems) {
                int responseCode = cloudModel.getStatus();
                // Code 1 moves everything owned by the temporary id. Example: old id 3 and cloud
                // id 812 move the organization, its groups, devices, schedules, both association
                // kinds and sensor links from 3 to 812.
                if (responseCode == 1) {
                    organizationRepository.setOrganizationCloudId(cloudModel.getOldId(), cloudModel.getId());
                    groupRepository.moveGroupsToOrganization(cloudModel.getOldId(), cloudModel.getId());
                    deviceRepository.moveDevicesToOrganization(cloudModel.getOldId(), cloudModel.getId());
                    scheduleRepository.moveSchedulesToOrganization(cloudModel.getOldId(), cloudModel.getId());
                    scheduleAssociationRepository.moveAssociationsToOrganization(cloudModel.getOldId(), cloudModel.getId());
                    groupAssociationRepository.moveAssociationsToOrganization(cloudModel.getOldId(), cloudModel.getId());
                    sensorAssociationRepository.moveLinksToOrganization(cloudModel.getOldId(), cloudModel.getId());
                } else {
                    // Failures are recorded in six stores. Schedule associations get no error
                    // code.
                    organizationRepository.setOrgErrorCode(cloudModel.getOldId(), responseCode);
                    groupRepository.setOrgGroupsErrorCode(cloudModel.getOldId(), responseCode);
                    deviceRepository.setOrgDevicesErrorCode(cloudModel.getOldId(), responseCode);
                    scheduleRepository.setOrgSchedulesErrorCode(cloudModel.getOldId(), responseCode);
                    groupAssociationRepository.setOrgLinksErrorCode(cloudModel.getOldId(), responseCode);
                    sensorAssociationRepository.setOrgLinksErrorCode(cloudModel.getOldId(), responseCode);
                }
            }
        }

    }


    /**
     * Success builds a fresh organization from getId(), getName() and getType(), stamped with the current time and
     * priority 1, and stores it through saveOrganization. Failure stores the code against getId().
     */
    private void applyAddedOrganizationResponse(ApiResponse response) {
        if (response instanceof OrganizationAddResponse) {

            WiSeOrganizationDao organizationRepository = new OrganizationRepository(this.context);
            ArrayList<CloudModel> responseItems = ((OrganizationAddResponse) response).getOrganizations();
            for (CloudModel cloudModel : responseItems) {
                int responseCode = cloudModel.getStatus();
                // The stored organization is a new object, so only the id, name, icon id taken
                // from getType(), time and priority set here have values from the response.
                if (responseCode == 1) {
                    WiSeOrganization organization = new WiSeOrganization();
                    organization.setOrganizationId(cloudModel.getId());
                    organization.setName(cloudModel.getName());
                    organization.setIconId(cloudModel.getType());
                    organization.setLastUpdated(System.currentTimeMillis());
                    organization.setPriority(1);
                    organizationRepository.saveOrganization(organization);
                } else {
                    // Failure is keyed by getId() here, whereas applyAddedOrganizationIds keys it
                    // by getOldId().
                    organizationRepository.setOrgErrorCode(cloudModel.getId(), responseCode);
                }
            }
        }
    }

    /**
     * Every returned item goes to deleteOrganization by getId(), whatever its getStatus() code.
     */
    private void applyDeletedOrganizationResponse(ApiResponse response) {
        if (response instanceof OrganizationDeleteResponse) {

            WiSeOrganizationDao organizationRepository = new OrganizationRepository(this.context);
            ArrayList<CloudItem> responseItems = ((OrganizationDeleteResponse) response).getItems();
            for (CloudItem cloudModel : responseItems) {
                cloudModel.getStatus();
                organizationRepository.deleteOrganization(cloudModel.getId());
            }
        }
    }

    private void applyOrganizationPreferenceResponse(ApiResponse response) {
        if (response instanceof OrganizationPreferenceResponse) {
            PreferenceStore preferenceRepository = new PreferenceStore(this.context);
            ArrayList<SettingsItem> responseItems = ((OrganizationPreferenceResponse) response).getItems();
            for (SettingsItem preferenceItem : responseItems) {
                int responseCode = preferenceItem.getStatus();
                // Only status 1 changes anything: it clears IS_SYNCED_PREFERENCE_API, so
                // syncSubOrganizationPreference goes straight to groups on later passes. Any other
                // status leaves the flag set, and the preference is sent again on the next pass.
                if (responseCode == 1) {
                    long preferenceOrganizationId = preferenceItem.getData().optLong("selectedOrganization");
                    long currentGroupId = preferenceRepository.getLong("sub_org");
                    preferenceRepository.putBoolean("IS_SYNCED_PREFERENCE_API", false);
                }
            }
        }
    }

    /**
     * Unlike edited scenes, success uses the item's own type for setGroupCloudId and moves
     * references in the device, schedule, schedule-association, group-association and
     * sensor-association stores. Failure moves nothing.
     */
    private void applyGroupUpdateResponse(ApiResponse response) {
        if (response instanceof GroupEditResponse) {
            WiSeGroupDao groupRepository = new GroupStorage(this.context);
            WiSeDeviceDao devicesRepository = new DeviceRepositoryImpl(this.context);
            WiSeScheduleDao scheduleRepository = new ScheduleStore(this.context);
            WiSeGroupAssociationDao groupAssociationRepository = new GroupAssociationStore(this.context);
            WiSeSensorAssociationDao sensorAssociationRepository = new SensorLinkRepository(this.context);
            ArrayList<GroupCommand> responseItems = ((GroupEditResponse) response).getItems();
            WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(this.context);
            for (final GroupCommand groupItem : responseItems) {
                int responseCode = groupItem.getStatus();
                if (responseCode == 1) {
                    groupRepository.setGroupCloudId(groupItem.getOldId(), groupItem.getGroupId(), groupItem.getType());

                    devicesRepository.replaceGroupCloudId(groupItem.getOldId(), groupItem.getGroupId());
                    scheduleRepository.replaceSceneCloudId(groupItem.getOldId(), groupItem.getGroupId());

                    scheduleAssociationRepository.replaceSceneCloudId(groupItem.getOldId(), groupItem.getGroupId());
                    groupAssociationRepository.replaceGroupCloudId(groupItem.getOldId(), groupItem.getGroupId());
                    sensorAssociationRepository.replaceGroupCloudId(groupItem.getOldId(), groupItem.getGroupId());
                } else {
                    boolean result;
                    // Codes 20006, 20010 and 20026 send the group to deleteGroupWithLinks(getOldId(), getType())
                    // instead of recording an error. Any other failure code is stored against getOldId() in the group, device,
                    // schedule, group-association and sensor-association stores.
                    int[] responseCodes = new int[]{20006, 20010, 20026};

                    // True when the response code is one of the listed codes
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // IntStream needs API 24 (N). Older devices use a binary search, which
                        // needs the sorted array. Example: getStatus() = 20010 finds index 1, so result is
                        // true; getStatus() = 20000 gives a negative index and false. Keep both paths on
                        // the same code list.
                        result = IntStream.of(responseCodes).anyMatch(val -> val == groupItem.getStatus());
                    } else {
                        result = true;
                        Arrays.sort(responseCodes);
                        int index = Arrays.binarySearch(responseCodes, groupItem.getStatus());
                        if (index < 0) result = false;
                    }

                    if (result) {
                        groupRepository.deleteGroupWithLinks(groupItem.getOldId(), groupItem.getType());
                    } else {
                        groupRepository.setGroupErrorCode(groupItem.getOldId(), responseCode);
                        devicesRepository.setGroupDevicesErrorCode(groupItem.getOldId(), responseCode);
                        scheduleRepository.setSceneSchedulesErrorCode(groupItem.getOldId(), responseCode);
                        groupAssociationRepository.setGroupLinksErrorCode(groupItem.getOldId(), responseCode);
                        sensorAssociationRepository.setGroupLinksErrorCode(groupItem.getOldId(), responseCode);
                    }
                }
            }
        }
    }

    /**
     * Success stores a new WiSeGroup built from the record. Failure stores the code against getGroupId();
     * scene adds use it too.
     */
    private void applyGroupCreateResponse(ApiResponse response) {
        if (response instanceof GroupCreateResponse) {
            WiSeGroupDao groupRepository = new GroupStorage(this.context);
            for (GroupCommand groupItem : ((GroupCreateResponse) response).getItems()) {
                int responseCode = groupItem.getStatus();
                if (responseCode == 1) {
                    groupRepository.insertGroup(new WiSeGroup(context, groupItem));
                } else {
                    groupRepository.setGroupErrorCode(groupItem.getGroupId(), responseCode);
                }
            }
        }
    }

    /**
     * Every returned id is passed to deleteGroupWithLinks with 0, whatever deletedItem.getStatus()
     * returns. A null getId() throws
     * on unboxing.
     */
    private void applyGroupDeleteResponse(ApiResponse response) {
        if (response instanceof GroupDeleteResponse) {
            WiSeGroupDao groupRepository = new GroupStorage(this.context);
            for (DeletedIdItem deletedItem : ((GroupDeleteResponse) response).getItems()) {
                deletedItem.getStatus();
                groupRepository.deleteGroupWithLinks(deletedItem.getId().longValue(), 0);
            }
        }
    }

    /**
     * Added devices go first. With none left, the chain goes to syncChildDevices, which reads
     * DeviceRepositoryImpl.loadDeviceListAsync.
     */
    private void syncAddedDeviceDetails() {
        Logger.info(LOG_TAG, "syncAddedDeviceDetails function called");
        WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(this.context);
        final CloudDeviceManager deviceManager = new CloudDeviceManager(this.context);
        ResultCallback<ArrayList<WiSeDevice>> listener = new ResultCallback<ArrayList<WiSeDevice>>() {
            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDevices) {
                // Null or empty moves to child devices; a non-empty list goes out in one
                // sendDeviceList request.
                if (wiSeDevices == null || wiSeDevices.size() <= 0) {
                    Logger.info(LOG_TAG, "No newly added devices to sync to cloud so calling nothing syncEditedDeviceDetails");
                    syncChildDevices();

                    return;
                }
                deviceManager.sendDeviceList(wiSeDevices, OfflineSyncManager.this);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        deviceRepository.loadDeviceAsync(AppConstants.Defaults.valueB, listener);
    }

    /**
     * Every device in the response is stored through insertDevice; no status is tested here. Its
     * groups are then linked as in applyDeviceUpdateResponse, with setFlags(0) as well.
     */
    private void applyAddedDeviceResponse(ApiResponse response) {
        if (response instanceof DeviceAddResponse) {
            WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(this.context);
            DeviceAddResponse addResponse = (DeviceAddResponse) response;
            WiSeGroupAssociationDao groupAssociationRepository = new GroupAssociationStore(this.context);
            WiSeGroupDao groupRepository = new GroupStorage(this.context);
            for (CloudDevice deviceItem : addResponse.getItems()) {
                deviceItem.getStatus();
                deviceRepository.insertDevice(new WiSeDevice(context, deviceItem));
                for (CloudDeviceGroup deviceGroup : deviceItem.getGroups()) {
                    // Group lookup uses type 0, as in applyDeviceUpdateResponse. A group missing
                    // locally gives no association.
                    WiSeGroup group = groupRepository.getGroupByCloudId(deviceGroup.getNodeId(), 0);
                    if (group != null) {
                        WiSeGroupAssociation groupAssociation = new WiSeGroupAssociation(deviceItem.getDeviceId(), deviceItem.getChannel(), deviceGroup.getNodeId(), group.getLocationId(), this.preferences.getLong("sub_org"), deviceGroup.getValue());
                        groupAssociation.setPriority(1);
                        ((WiSeBaseModel) groupAssociation).setFlags(0);
                        groupAssociation.setGroupMask(deviceGroup.getSequence());
                        groupAssociation.setThreshold(deviceGroup.getThreshold());
                        // Threshold 1 inserts the link and any other threshold removes it,
                        // matching the update path.
                        if (deviceGroup.getThreshold() == 1) {
                            groupAssociationRepository.insertGroupLink(groupAssociation);
                        } else {
                            groupAssociationRepository.removeGroupLink(groupAssociation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each returned id is passed to deleteDeviceWithLinks. A null getId() throws on unboxing.
     */
    private void applyDeviceDeleteResponse(ApiResponse response) {
        if (response instanceof DeviceDeleteResponse) {
            WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(this.context);
            for (DeletedIdItem deletedItem : ((DeviceDeleteResponse) response).getItems()) {
                deletedItem.getStatus();
                deviceRepository.deleteDeviceWithLinks(deletedItem.getId().longValue());
            }
        }
    }

    /**
     * Status 1 marks the link synced by sensor id and source id. Anything else deletes it by
     * sensor id, source id, group id, event type and operator.
     */
    private void applySensorAssociationResponse(ApiResponse response) {
        if (response instanceof SensorResponse) {
            ArrayList<SensorItem> responseItems = ((SensorResponse) response).getItems();
            WiSeSensorAssociationDao sensorAssociationRepository = new SensorLinkRepository(this.context);
            for (SensorItem sensorItem : responseItems) {
                WiSeSensorAssociation sensorAssociation = new WiSeSensorAssociation(context, sensorItem);
                sensorAssociation.setPriority(1);
                // Status 1 keeps the link. Any other status drops it from the local store instead
                // of recording an error code.
                if (sensorItem.getStatus() == 1) {
                    ((WiSeBaseModel) sensorAssociation).setFlags(1);
                    sensorAssociationRepository.markSensorLinkDirty(sensorItem.getSensorId(), sensorItem.getSourceId());
                } else {
                    ((WiSeBaseModel) sensorAssociation).setFlags(2);
                    sensorAssociationRepository.deleteSensorLink(sensorItem.getSensorId(), sensorItem.getSourceId(), sensorItem.getGroupId(), sensorItem.getEventType(), sensorItem.getOperator());
                }
            }
        }
    }

    private void syncEditedSchedules() {
        final WiSeScheduleDao repository = new ScheduleStore(this.context);
        ResultCallback<ArrayList<WiSeSchedule>> listener = new ResultCallback<ArrayList<WiSeSchedule>>() {
            @Override
            public void onSuccess(ArrayList<WiSeSchedule> wiSeSchedules) {
                if (wiSeSchedules != null && wiSeSchedules.size() > 0) {
                    ScheduleControl manager = new ScheduleControl(context);
                    // Edited schedules go out in one request. An empty read moves on to schedule
                    // associations.
                    manager.pushSchedules(wiSeSchedules, OfflineSyncManager.this);
                } else {
                    syncScheduleAssociations();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        repository.loadSchedulesByOrgAsync(AppConstants.Defaults.valueB, listener);
    }

    /**
     * Association pushes and de-links both call getAssociationsOfKind with sub_org from
     * preferences. Only the first
     * argument differs: 51 here, 53 in syncScheduleDelinking.
     */
    private void syncScheduleAssociations() {
        WiSeScheduleAssociationDao associationRepository = new ScheduleAssociationStorage(this.context);
        ArrayList<WiSeScheduleAssociation> associationPushStack = associationRepository.getAssociationsOfKind(51, this.preferences.getLong("sub_org"));
        if (associationPushStack != null && associationPushStack.size() > 0) {
            ScheduleControl scheduleManager = new ScheduleControl(this.context);
            // Kind 51 rows go out in one addAssociations request. When none remain, kind 53 rows
            // are de-linked next.
            scheduleManager.addAssociations(associationPushStack, this);
        } else {
            syncScheduleDelinking();
        }
    }

    private void syncScheduleDelinking() {
        WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(this.context);
        ArrayList<WiSeScheduleAssociation> scheduleAssociations = scheduleAssociationRepository.getAssociationsOfKind(53, this.preferences.getLong("sub_org"));
        if (scheduleAssociations != null && scheduleAssociations.size() > 0) {
            ScheduleControl scheduleManager = new ScheduleControl(this.context);
            // Kind 53 rows go through updateAssociations. With none left, the chain reaches
            // deleted schedules.
            scheduleManager.updateAssociations(scheduleAssociations, this);
        } else {
            syncDeletedSchedules();
        }
    }

    /**
     * This is the last step. With nothing to delete, the pass ends by having DeviceEventLogger
     * sync its queued operations, with this object as callback, and that happens again on every
     * pass that gets this far.
     */
    private void syncDeletedSchedules() {
        WiSeScheduleDao scheduleRepository = new ScheduleStore(this.context);
        ResultCallback<ArrayList<WiSeSchedule>> listener = new ResultCallback<ArrayList<WiSeSchedule>>() {
            @Override
            public void onSuccess(ArrayList<WiSeSchedule> wiSeSchedules) {
                if (wiSeSchedules != null && wiSeSchedules.size() > 0) {
                    ScheduleControl manager = new ScheduleControl(context);
                    // The whole deleted list goes out in one request. A ScheduleDeleteResponse
                    // reply is applied by updateDeleteWiSeScheduleDetails.
                    manager.deleteSchedules(wiSeSchedules, OfflineSyncManager.this);
                } else {
                    OfflineSyncManager.this.syncQueuedOperations();
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        scheduleRepository.loadSchedulesByRankAsync(AppConstants.Defaults.valueB, listener);
    }


    private void syncQueuedOperations() {
        // If the logger replies through this object's onResponse, a reply whose request is a
        // SyncStopRequest ends the pass with a cancellation, and any other reply restarts it from
        // icons.
        DeviceEventLogger.getInstance(this.context).syncWithCloud(this);
    }

    /**
     * Code 1 deletes the mesh details keyed by the beacon id. Any other code is stored against it.
     */
    private void applyDeletedBeaconsResponse(ApiResponse response) {
        Logger.info(LOG_TAG, "updateLocalBeaconLongIds function called");
        if (response != null) {
            // The cast has no type guard, so onResponse must call this only for a
            // BeaconLinkResponse.
            BeaconLinkResponse beaconDetailsResponse = (BeaconLinkResponse) response;
            BeaconRepository beaconsRepository = new BeaconRepository(this.context);
            for (BeaconLinkItem beaconDetails : beaconDetailsResponse.getItems()) {
                int statusCode = beaconDetails.getStatus();

                if (statusCode == 1) {
                    beaconsRepository.removeLibraryBeacon(beaconDetails.getBeaconId());
                } else {
                    beaconsRepository.updateLibraryBeaconErrorCode(beaconDetails.getBeaconId(), statusCode);
                }
            }
        }
    }

    /**
     * Every item updates schedules through setSceneSchedulesErrorCode and associations through
     * deleteAssociationsOfSchedule, using its schedule id and status. No status is tested here.
     */
    private void updateDeleteWiSeScheduleDetails(ApiResponse response) {
        Logger.info(LOG_TAG, "updateDeleteWiSeScheduleDetails function called");
        if (response != null) {
            ScheduleDeleteResponse deleteResponse = (ScheduleDeleteResponse) response;
            ArrayList<ScheduleDeleteItem> deleteResponseStack = deleteResponse.getItems();

            WiSeScheduleDao scheduleRepository = new ScheduleStore(this.context);
            WiSeScheduleAssociationDao scheduleAssociationRepository = new ScheduleAssociationStorage(this.context);
            for (ScheduleDeleteItem deleteItem : deleteResponseStack) {
                // The status is handed unchanged to both calls, so any handling of success or
                // failure is left to the two stores.
                scheduleRepository.setSceneSchedulesErrorCode(deleteItem.getScheduleId(), deleteItem.getStatus());
                scheduleAssociationRepository.deleteAssociationsOfSchedule(deleteItem.getScheduleId(), deleteItem.getStatus());
            }
        }
    }

}
