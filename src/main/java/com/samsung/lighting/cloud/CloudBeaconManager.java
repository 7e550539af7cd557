/*
 * Sends beacon requests to the cloud for the stored session. Each method builds a request, fills
 * in the token, phone id and organization, and sets its own fields from the arguments. It then
 * hands the request, with the caller's ResponseCallback, to WiSeCloudManager's beacon service or
 * to a new ArchiveServiceImpl. The fetch methods turn a decimal start string and an int limit into
 * two numeric request fields and return the send result's code. Three of them return -1 without
 * sending when offline. The list methods send a batch of beacons and return nothing.
 */
package com.samsung.lighting.cloud;

import android.content.Context;

import com.samsung.lighting.storage.repository.WiSeSettingDao;
import com.samsung.lighting.storage.database2.ApiSyncStore;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.archive.ArchiveServiceImpl;
import com.jaldevex.cloud.archive.beacon.ArchiveBeaconRequest;
import com.jaldevex.cloud.archive.beacon.restore.RestoreBeaconRequest;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.jaldevex.cloud.beacon.add.AddBeaconRequest;
import com.jaldevex.cloud.beacon.add.AddBeaconsRequest;
import com.jaldevex.cloud.beacon.batch.BeaconBatchRequest;
import com.jaldevex.cloud.beacon.ids.BeaconIdsRequest;
import com.jaldevex.cloud.beacon.power.BeaconPowerRequest;
import com.jaldevex.cloud.beacon.remove.multiple.RemoveBeaconsRequest;
import com.jaldevex.cloud.beacon.remove.single.RemoveBeaconRequest;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CloudBeaconManager extends BaseCloudManager {

    private static final String TAG = "CloudBeaconManagement";
    /**
     * prefs and appContext hold the same context and store as the base class's context and
     * preferences fields.
     */
    PreferenceStore prefs;
    WiSeSettingDao logStore;
    BeaconRepository beaconStore;
    Context appContext;

    public CloudBeaconManager(Context context) {
        super(context);
        appContext = context;
        prefs = new PreferenceStore(context);
        beaconStore = new BeaconRepository(context);
        logStore = new ApiSyncStore(context);
    }

    // Returns -1 when there is no network.
    public int fetchConfiguredBeacons(String start, int limit,
                                 ResponseCallback callback) {
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            // fillCommonParams returns the request it was given, so this downcast always succeeds.
            BeaconPowerRequest request = (BeaconPowerRequest) fillCommonParams(new BeaconPowerRequest());
            // start must be a decimal number string, otherwise BigDecimal throws
            // NumberFormatException.
            request.setPower(new BigDecimal(start).doubleValue());
            // Here the start goes into the power field and the limit into the beacon id: start
            // "20" and limit 50 send power 20.0 and beacon id 50.
            request.setBeaconId(limit);
            return WiSeCloudManager.getInstance().createBeaconService()
                    .sendRequest(request, callback).getCode();
        }
        return -1;
    }

    public void deleteLibraryBeacons(ArrayList<Integer> beaconIds,
                              ResponseCallback callback) {
        // Nothing is sent for a skipped sign-in or without network, and in either case the
        // callback is not called here.
        if (!prefs.getBoolean("is_skipped_log_in")) {
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                // Filled by hand instead of through fillCommonParams, so no sequence is set on
                // this request.
                BeaconIdsRequest request = new BeaconIdsRequest();
                request.setToken(prefs.getString("web_token"));
                request.setPhoneId(prefs.getLong("phone_long_id"));
                request.setBeaconIds(beaconIds);
                request.setOrganizationId(prefs.getLong("root_org"));
                WiSeCloudManager.getInstance().createBeaconService()
                        .sendRequest(request, callback);
            }
        }
    }

    // Returns -1 when there is no network.
    public int fetchBeaconLibrary(String start, int limit, ResponseCallback callback) {
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            AddBeaconRequest request = (AddBeaconRequest) fillCommonParams(new AddBeaconRequest());
            // The start travels as a double. Integer values above 2^53 are not represented
            // exactly.
            request.setBeaconId(new BigDecimal(start).doubleValue());
            // Here start goes to the beacon id and limit to the group id: start "100" and limit 25
            // send 100.0 and 25.
            request.setGroupId(limit);
            return WiSeCloudManager.getInstance().createBeaconService()
                    .sendRequest(request, callback).getCode();
        }
        return -1;
    }

    public void addConfiguredBeacons(ArrayList<WiseCloudBeacon> beacons,
                           ResponseCallback callback) {
        // Unlike deleteLibraryBeacons, this sends without checking the network or the skipped
        // sign-in flag.
        AddBeaconsRequest request = (AddBeaconsRequest) fillCommonParams(new AddBeaconsRequest());
        request.setBeacons(beacons);
        WiSeCloudManager.getInstance().createBeaconService()
                .sendRequest(request, callback);
    }

    // Returns -1 when there is no network.
    public int fetchBeaconLinks(String start, int limit,
                            ResponseCallback callback) {
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            // Built as a RemoveBeaconRequest, with the same start and limit mapping as
            // fetchBeaconLibrary.
            RemoveBeaconRequest request = (RemoveBeaconRequest) fillCommonParams(new RemoveBeaconRequest());
            request.setBeaconId(new BigDecimal(start).doubleValue());
            request.setGroupId(limit);
            return WiSeCloudManager.getInstance().createBeaconService()
                    .sendRequest(request, callback).getCode();
        }
        return -1;
    }

    public void addLibraryBeacons(ArrayList<WiseCloudBeacon> beacons,
                              ResponseCallback callback) {
        // Built as a RemoveBeaconsRequest carrying the given list.
        RemoveBeaconsRequest request = (RemoveBeaconsRequest) fillCommonParams(new RemoveBeaconsRequest());
        request.setBeacons(beacons);
        WiSeCloudManager.getInstance().createBeaconService()
                .sendRequest(request, callback);
    }

    public int fetchArchivedBeacons(String start, int limit,
                             ResponseCallback callback) {
        // No network check here, so -1 is never returned; the code comes from the archive
        // service's result.
        ArchiveBeaconRequest request = (ArchiveBeaconRequest) fillCommonParams(new ArchiveBeaconRequest());
        request.setBeaconId(new BigDecimal(start).doubleValue());
        request.setGroupId(limit);
        return new ArchiveServiceImpl().handle(request, callback).getCode();
    }

    public void addBeaconLinks(ArrayList<WiseCloudBeacon> beacons,
                               ResponseCallback callback) {
        BeaconBatchRequest request = (BeaconBatchRequest) fillCommonParams(new BeaconBatchRequest());
        request.setBeacons(beacons);
        WiSeCloudManager.getInstance().createBeaconService()
                .sendRequest(request, callback);
    }

    /**
     * Uses the same request type as addBeaconLinks, but sends it through sendDeleteRequest.
     */
    public void deleteBeaconLinks(ArrayList<WiseCloudBeacon> beacons,
                              ResponseCallback callback) {
        BeaconBatchRequest request = (BeaconBatchRequest) fillCommonParams(new BeaconBatchRequest());
        request.setBeacons(beacons);
        WiSeCloudManager.getInstance().createBeaconService()
                .sendDeleteRequest(request, callback);
    }

    /**
     * Goes through the archive service, with no network check.
     */
    public int fetchArchivedBeaconStatuses(String start, int limit,
                             ResponseCallback callback) {
        RestoreBeaconRequest request = (RestoreBeaconRequest) fillCommonParams(new RestoreBeaconRequest());
        // Same mapping as fetchArchivedBeacons, but on a RestoreBeaconRequest: a start of "7"
        // sends beacon id 7.0, and the limit goes in as the group id.
        request.setBeaconId(new BigDecimal(start).doubleValue());
        request.setGroupId(limit);
        return new ArchiveServiceImpl().handle(request, callback).getCode();
    }
}
