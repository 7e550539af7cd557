/*
 * Shows live beacon sightings in an expandable list. There is one group per beacon id that has a
 * stored name, and one row for each path the beacon was heard on: directly by the phone or relayed
 * through a mesh node. onResume loads the beacon list from BeaconRepository, starts a one-second
 * cleanup timer and starts the scanner with that list. Scan results reach scanCallback, which
 * moves to the UI thread and then creates a group, adds a row or refreshes an existing row. The
 * timer marks rows unseen for over 10 seconds as out of range and drops them after 15, removing a
 * group once it is empty. Both paths change the shared beaconGroups list, which BeaconListAdapter
 * reads directly, and redraws are limited to one per second through lastRefreshTime.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiseBeaconDetection;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.DeviceIconSetter;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.beacon.BeaconScanCallback;
import com.evrabex.wiseconnect.scan.beacon.BeaconScanner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ProgressView. Only the CustomAlertDialog callbacks do anything, each running its work
 * on the UI thread; the progress-dialog and progress-text callbacks are empty.
 */
public class BeaconTrackingActivity extends BaseActivity implements ProgressView {

    public static final String TAG = "BeaconTrackingActivity";
    /**
     * Timer and task for the cleanup loop. startCleanupTimer cancels both and replaces them,
     * because a cancelled java.util.Timer or TimerTask cannot be scheduled again.
     */
    Timer timer;
    TimerTask timerTask;
    BeaconListAdapter adapter = null;
    ExpandableListView list;
    /**
     * Beacons passed to scanner.startScan, reloaded from beaconStorage in onResume. When this list
     * is empty, no scan or timer starts and the error text is shown instead.
     */
    ArrayList<WiSeMeshBeacon> meshBeacons = new ArrayList<WiSeMeshBeacon>();
    BeaconScanner scanner;
    CustomAlertDialog bleDialog;
    TextView errorText;
    WiSeDeviceDao deviceRepository;
    TextView noBeaconsText;
    Context context;
    BeaconRepository beaconStorage;
    /**
     * Shared model for the list: each BeaconGroup holds the rows of one beacon id. Only the UI
     * thread changes it, and the adapter reads it live, so a change shows only after
     * notifyDataSetChanged or notifyDataSetInvalidated.
     */
    ArrayList<BeaconGroup> beaconGroups = new ArrayList<>();
    /**
     * Maps a beacon id to its display name, filled by beaconStorage.getBeaconNamesByMeshId(). A
     * scan result whose id has no entry here is ignored.
     */
    HashMap<Long, String> headers = new HashMap<Long, String>();
    /**
     * Stored as a row's rssi once the row has been unseen for over 10 seconds. colorSignalBars and
     * getChildView test for it to grey the bars and show an out-of-range message.
     */
    int OUT_OF_RANGE = 10001;
    /**
     * Scan result callback
     */
    BeaconScanCallback scanCallback = new BeaconScanCallback() {

        @Override
        public void onScanStarted() {
        }

        @Override
        public void onScanFailed(int errCode) {
        }

        // Called by the scanner for each result, and all work is moved to the UI thread so it
        // never overlaps the timer's changes. Example: beacon id 7, named Lobby, is first heard
        // directly, which creates a group with one phone row. A mesh node then relays it, adding a
        // second row. A repeat on the same path within a second of that row's last update changes
        // nothing.
        @Override
        public void onBeaconFound(final WiSeBeaconScanResult scanResult) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // An empty name drops the result before any group is touched. This covers both
                    // a missing header entry and an empty stored name.
                    String groupName = getHeaderName(scanResult.getBeaconId());

                    if (TextUtils.isEmpty(groupName)) return;

                    int index = findGroupIndex(scanResult.getBeaconId());
                    boolean isViaMesh = false;
                    // Source type 0 marks a result relayed through the mesh. Any other value is
                    // handled as heard directly by the phone.
                    if (scanResult.getSourceType() == 0) {
                        isViaMesh = true;

                    }

                    // No group exists for this beacon yet. createGroup can still add nothing if it
                    // cannot build a row.
                    if (index == -1) {
                        try {
                            createGroup(scanResult, groupName, isViaMesh);
                            // Resetting to -1 lets the refreshList call below pass the one-second
                            // limit, so the new group appears at once.
                            lastRefreshTime = -1;
                        } catch (InterruptedException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    } else {
                        // Mesh rows and phone rows are matched by different keys, so one beacon
                        // can hold a phone row plus one row per relaying node. A match refreshes
                        // that row; otherwise a new row is appended.
                        if (isViaMesh) {
                            int i = findMeshDetectionIndex(index, scanResult);
                            if (i != -1) {
                                updateDirectDetection(index, i, scanResult.getRssi());
                            } else {
                                addDetectionToGroup(index, scanResult, groupName, isViaMesh);
                            }

                        } else {
                            int i = findDirectDetectionIndex(index, scanResult);
                            if (i != -1) {
                                updateDirectDetection(index, i, scanResult.getRssi());
                            } else {
                                addDetectionToGroup(index, scanResult, groupName, isViaMesh);
                            }
                        }
                    }

                    // If updateDirectDetection already redrew within this second, the one-second
                    // limit makes this call do nothing.
                    refreshList();
                }
            });
        }
    };

    /**
     * Replaces meshBeacons with the stored list. It uses beaconStorage, which initViews creates,
     * so it must run after initViews.
     */
    private void loadMeshBeacons() {

        meshBeacons = beaconStorage.getMeshBeacons();
    }

    private void setupToolbar() {

        setupToolbarTitle("Beacon Tracking");
        // The navigation arrow goes through onBackPressed, so the timer and scan stop just as they
        // do for the back key.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the enable-Bluetooth prompt and keeps it in bleDialog for the click handler to
     * dismiss. It is called from onResume when Bluetooth is off and from the receiver when
     * Bluetooth turns off, and each call replaces bleDialog.
     */
    private void showBluetoothDialog() {

        // The buttons are told apart by view id. Cancel only dismisses; OK opens the system
        // Bluetooth settings screen and then dismisses.
        View.OnClickListener onClickListener = dialog -> {

            if (dialog.getId() == R.id.ll_cancel) {

                dismissDialog(bleDialog);
            } else if (dialog.getId() == R.id.ll_ok) {

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                dismissDialog(bleDialog);
            }
        };

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_alert_window, null);
        bleDialog = Utility.createDialog(this, getString(R.string.warning_title_enableBle), getString(R.string.warning_msg_enableBle), view, onClickListener, this);
    }

    /**
     * Redraws at most once per second. Example: with lastRefreshTime 5000, a call at 5800 is
     * skipped because 800 is not over 1000. A call at 6001 sets lastRefreshTime to 6001 and
     * notifies the adapter. Skipped calls are not replayed later.
     */
    private void refreshList() {

        long currentTime = System.currentTimeMillis();

        if (currentTime - lastRefreshTime > 1000) {
            lastRefreshTime = currentTime;
            // The empty-state text is hidden first and shown again only when no group remains, so
            // both states are handled by this one path.
            noBeaconsText.setVisibility(View.GONE);

            if (beaconGroups.size() <= 0) {
                noBeaconsText.setVisibility(View.VISIBLE);
            }
            // runOnUiThread runs the notify at once when already on the UI thread, and every
            // caller in this class is on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Called from onResume before each scan start. Cancelling any earlier timer and task first
     * keeps a single cleanup loop running across repeated pause and resume cycles.
     */
    private void startCleanupTimer() {

        if (timer != null) {
            timer.cancel();
        }

        if (timerTask != null) {
            timerTask.cancel();
        }

        // Runs every second and hops to the UI thread. beaconGroups is therefore only changed on
        // the main thread, just as in onBeaconFound. Every group is examined on each tick.
        timerTask = new TimerTask() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // One clock reading serves the whole tick, so every row is aged against
                        // the same instant.
                        long time = System.currentTimeMillis();
                        // The outer loop stops at the first null group, and the inner loop stops
                        // at a null detections list or a null row.
                        for (int g = 0; beaconGroups != null && g < beaconGroups.size() && beaconGroups.get(g) != null; g++) {

                            for (int i = 0; beaconGroups.get(g).getDetections() != null && i < beaconGroups.get(g).getDetections().size(); i++) {

                                if ((beaconGroups.get(g).getDetections()) == null || beaconGroups.get(g).getDetections().get(i) == null)
                                    break;

                                // The node type is read here only to choose the log message below.
                                int n = beaconGroups.get(g).getDetections().get(i).getNodeType();
                                long beaconUpdatedTime = beaconGroups.get(g).getDetections().get(i).getLastSeen();
                                int index = i;

                                // The longer threshold is tested first, so a row unseen for 16
                                // seconds is removed without being marked first. Example: a row
                                // last seen at 0 shows as out of range from the first tick after
                                // 10 s and is removed on the first tick after 15 s.
                                if ((time - beaconUpdatedTime) > 15 * 1000) {
                                    beaconGroups.get(g).getDetections().remove(index);

                                    // A group left with no rows is dropped as well, so no empty
                                    // header stays in the list.
                                    if (beaconGroups.get(g).getDetections().size() <= 0) {
                                        beaconGroups.remove(g);
                                    }

                                    if (n == 1) {
                                        Log.e(TAG, "TIMER ANALYSIS ||  BEACON VIA MESH REMOVED ||" + time);
                                    } else {
                                        Log.e(TAG, "TIMER ANALYSIS ||  BEACON DIRECT REMOVED ||" + time);
                                    }

                                    // Invalidating the adapter and setting it again rebuilds the
                                    // list after a removal, because row positions have moved.
                                    adapter.notifyDataSetInvalidated();
                                    list.setAdapter(adapter);
                                    // This local variable shadows the noBeaconsText field and is
                                    // looked up by the same view id.
                                    TextView noBeaconsText = (TextView) findViewById(R.id.tv_noBeacons);
                                    noBeaconsText.setVisibility(View.GONE);

                                    if (beaconGroups.size() <= 0) {
                                        noBeaconsText.setVisibility(View.VISIBLE);
                                    }
                                    // Stops after a single removal because the list has shifted
                                    // and the rest of that group is re-read on the next tick. At
                                    // most one detection per group is removed per second.
                                    break;
                                }

                                // Between 10 and 15 seconds the row keeps its place, but its rssi
                                // becomes OUT_OF_RANGE, which the row view turns into grey bars
                                // and a red message. A fresh packet through updateDirectDetection
                                // replaces it with a real reading.
                                if ((time - beaconUpdatedTime) > 10 * 1000) {

                                    beaconGroups.get(g).getDetections().get(i).setRssi(OUT_OF_RANGE);

                                    if (n == 1) {
                                        Log.e(TAG, "TIMER ANALYSIS ||  BEACON VIA MESH DUMMY ||" + time);
                                    } else {
                                        Log.e(TAG, "TIMER ANALYSIS ||  BEACON DIRECT DUMMY ||" + time);
                                    }

                                    // This runs on every tick while the row stays stale, but the
                                    // one-second limit lets at most one redraw through per second.
                                    refreshList();
                                }
                            }
                        }
                    }
                });
            }
        };

        timer = new Timer();
        // The first run comes one second after scheduling, then one every second. Each run only
        // posts work to the UI thread, so the Timer's own thread never touches the list.
        timer.schedule(timerTask, 1000, 1000);//start time =1000; repeat = 1000
    }

    /**
     * Only ever shows the empty-state text. Hiding it is done by refreshList and the timer.
     */
    private void updateEmptyView() {

        if (beaconGroups != null && beaconGroups.size() <= 0) {

            noBeaconsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the position of the row relayed by the same mesh node as scanResult, or -1. index
     * must be a valid group position.
     */
    private int findMeshDetectionIndex(int index, WiSeBeaconScanResult scanResult) {

        // Matches on mesh id and on the isViaMesh() flag being true, so a direct detection never
        // matches here.
        int meshId = scanResult.getMeshDetails().getMeshId();
        // The loop ends when the group at index is null or its rows run out. The group's
        // detections list must not be null.
        for (int mark = 0; beaconGroups.get(index) != null && mark < beaconGroups.get(index).getDetections().size(); mark++) {
            int nodeId = beaconGroups.get(index).getDetections().get(mark).getNodeId();

            boolean isViaMesh = beaconGroups.get(index).getDetections().get(mark).isMesh();

            if (meshId == nodeId && isViaMesh) {
                return mark;
            }
        }
        return -1;
    }

    /**
     * Looks up meshId in headers by walking every entry in turn. Returns the stored name, or an
     * empty string when there is no match, which onBeaconFound treats as an unknown beacon.
     */
    private String getHeaderName(long meshId) {

        Iterator iterator = headers.entrySet().iterator();
        Map.Entry entry;
        String name = "";

        while (iterator.hasNext()) {

            entry = (Map.Entry) iterator.next();

            Logger.verbose(TAG, "HEADER DATA >> " + entry.getKey() + " :" + (String) entry.getValue());

            // The key is unboxed so the comparison is by value rather than by Long object
            // identity.
            if (((Long) entry.getKey()).longValue() == meshId) {
                name = (String) entry.getValue();
                return name;
            }
        }

        return name;
    }

    /**
     * Formats a millisecond timestamp with the given SimpleDateFormat pattern, using the default
     * time zone and locale. A new formatter is built on every call.
     */
    private String formatTime(long timeStamp, String str) {

        SimpleDateFormat sdf = new SimpleDateFormat(str);
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(timeStamp);
        return sdf.format(timeCal.getTime());
    }

    /**
     * Time of the last redraw in milliseconds. -1 lets the next refreshList call through at once,
     * since any current time minus -1 is over 1000.
     */
    long lastRefreshTime = -1;

    /**
     * Refreshes an existing row in place with a new rssi and timestamp, for both mesh and phone
     * rows; out-of-range indexes are ignored. Updates less than a second apart are dropped.
     * Example: with lastSeen 10000, a call at 10400 leaves the row unchanged. A call at 11000
     * gives a gap of 1000, which meets the threshold, so the row takes the new rssi and lastSeen
     * becomes 11000.
     */
    private void updateDirectDetection(int groupIndex, int detectionIndex, final int rssi) {

        if (groupIndex >= beaconGroups.size()) return;

        ArrayList<WiseBeaconDetection> detections = beaconGroups.get(groupIndex).getDetections();

        if (detectionIndex >= detections.size()) return;

        long lastSeen = detections.get(detectionIndex).getLastSeen();
        final long currentTime = System.currentTimeMillis();

        final long minThresholdInMillis = 1000;

        if (currentTime - lastSeen >= minThresholdInMillis) {

            detections.get(detectionIndex).setRssi(rssi);
            // Status 0 is the same value every new row is given when it is created.
            detections.get(detectionIndex).setStatus(0);

            Log.i(TAG, "TIMER ANALYSIS || DIRECT BEACON UPDATED ||" + currentTime);

            // Moving lastSeen forward is what keeps the cleanup timer from marking or removing
            // this row.
            detections.get(detectionIndex).setLastSeen(currentTime);

            // detections is the group's own list, so the changes are already in place; this stores
            // the same reference back.
            beaconGroups.get(groupIndex).setDetections(detections);

            refreshList();
        }
    }

    /**
     * Appends a row to a beacon id that already has a group, and index must be a valid position. A
     * mesh row takes its name, model and type from the device found by mesh id; a phone row gets
     * -1 and empty strings. Any exception while building the row is printed and the row is
     * skipped.
     */
    private void addDetectionToGroup(int index, WiSeBeaconScanResult scanResult, String name, boolean isViaMesh) {

        // Obtained by reference, so the add() below changes the group in place without a
        // setDetections call.
        ArrayList<WiseBeaconDetection> detections = beaconGroups.get(index).getDetections();
        Logger.debug(TAG, "BEFORE ADD BEACON TO NODE VIA MESH:" + detections.size());

        try {

            WiseBeaconDetection detection = null;

            long lastAPacketPickedTime = System.currentTimeMillis();


            // The device looked up by mesh id supplies the name, model and cluster id for the row.
            // A mesh detection whose device has an empty model id or name is not added.
            if (scanResult != null && scanResult.getMeshDetails() != null && isViaMesh) {

                int meshId = scanResult.getMeshDetails().getMeshId();
                WiSeDevice device = deviceRepository.getDeviceByMeshId(meshId);
                String deviceName = device.getName();
                String modelId = device.getModelName();
                int clusterId = device.getDeviceType();

                if (!TextUtils.isEmpty(modelId) && !TextUtils.isEmpty(deviceName) && isViaMesh) {

                    detection = new WiseBeaconDetection(
                            clusterId, lastAPacketPickedTime,
                            scanResult.getUuid(), scanResult.getMajor()
                            , scanResult.getMinor(),
                            meshId, modelId
                            , scanResult.getRssi(), deviceName
                            , isViaMesh);

                    detection.setStatus(0);
                    Logger.info(TAG, "ADD BEACON TO NODE VIA MESH:" + isViaMesh);

                    detections.add(detection);
                }
            } else if (!isViaMesh) {
                // A phone row carries -1 for type and node and empty strings for model and name.
                // The adapter labels it Via phone instead of showing a name.
                detection = new WiseBeaconDetection(-1,
                        lastAPacketPickedTime,
                        scanResult.getUuid(),
                        scanResult.getMajor(),
                        scanResult.getMinor(), -1
                        , ""
                        , scanResult.getRssi(), ""
                        , isViaMesh);
                detection.setStatus(0);
                Logger.info(TAG, "ADD BEACON TO NODE VIA PHONE :" + isViaMesh);
                detections.add(detection);
                return;
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Paints a row's five signal bars from its rssi, with unlit bars in light_ash. Above -45, all
     * five are ref1. From -45 down to just above -50, four are ref1. From -50 down to just above
     * -65, three are orange. From -65 down to just above -80, two are orange. At -80 or below, one
     * is ref4. Example: -55 falls in the third band, giving three orange bars and two light_ash.
     */
    private void colorSignalBars(View parent, int rssi) {

        View v1 = parent.findViewById(R.id.v1);
        View v2 = parent.findViewById(R.id.v2);
        View v3 = parent.findViewById(R.id.v3);
        View v4 = parent.findViewById(R.id.v4);
        View v5 = parent.findViewById(R.id.v5);

        if (rssi > (-45)) {
            v1.setBackgroundColor(getResources().getColor(R.color.ref1));
            v2.setBackgroundColor(getResources().getColor(R.color.ref1));
            v3.setBackgroundColor(getResources().getColor(R.color.ref1));
            v4.setBackgroundColor(getResources().getColor(R.color.ref1));
            v5.setBackgroundColor(getResources().getColor(R.color.ref1));
        } else if (rssi <= (-45) && rssi > (-50)) {
            v1.setBackgroundColor(getResources().getColor(R.color.ref1));
            v2.setBackgroundColor(getResources().getColor(R.color.ref1));
            v3.setBackgroundColor(getResources().getColor(R.color.ref1));
            v4.setBackgroundColor(getResources().getColor(R.color.ref1));
            v5.setBackgroundColor(getResources().getColor(R.color.light_ash));
        } else if (rssi <= (-50) && rssi > (-65)) {
            v1.setBackgroundColor(getResources().getColor(R.color.orange));
            v2.setBackgroundColor(getResources().getColor(R.color.orange));
            v3.setBackgroundColor(getResources().getColor(R.color.orange));
            v4.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v5.setBackgroundColor(getResources().getColor(R.color.light_ash));
        } else if (rssi <= (-65) && rssi > (-80)) {
            v1.setBackgroundColor(getResources().getColor(R.color.orange));
            v2.setBackgroundColor(getResources().getColor(R.color.orange));
            v3.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v4.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v5.setBackgroundColor(getResources().getColor(R.color.light_ash));
        } else {
            v1.setBackgroundColor(getResources().getColor(R.color.ref4));
            v2.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v3.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v4.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v5.setBackgroundColor(getResources().getColor(R.color.light_ash));
        }

        // OUT_OF_RANGE is greater than -45, so the first branch has already painted every bar
        // ref1. This check must stay after the ladder so it can repaint all five light_ash.
        if (rssi == OUT_OF_RANGE) {

            v1.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v2.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v3.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v4.setBackgroundColor(getResources().getColor(R.color.light_ash));
            v5.setBackgroundColor(getResources().getColor(R.color.light_ash));
        }
    }

    /**
     * Builds the first row for a beacon id and adds a new BeaconGroup holding only that row. The
     * group takes its id from the scan result and its name from the header.
     */
    private void createGroup(WiSeBeaconScanResult scanResult, String name, boolean isViaMesh) throws InterruptedException {

        int meshId;
        String modelId;
        String deviceName;

        WiseBeaconDetection viaMesh = null;

        ArrayList<WiseBeaconDetection> detections = new ArrayList<>();
        long lastAPacketPickedTime = System.currentTimeMillis();

        // A mesh result without mesh details matches neither branch, so no group is created for
        // it.
        if (scanResult.getMeshDetails() != null && isViaMesh) {


            meshId = scanResult.getMeshDetails().getMeshId();
            WiSeDevice device = deviceRepository.getDeviceByMeshId(meshId);
            deviceName = device.getName();
            modelId = device.getModelName();
            int clusterId = device.getDeviceType();

            // A mesh detection is created only for a positive mesh id and a device with a
            // non-empty model id and name. When neither branch builds a detection, no group is added.
            if (meshId > 0 && !TextUtils.isEmpty(modelId) && !TextUtils.isEmpty(deviceName) && isViaMesh) {

                viaMesh = new WiseBeaconDetection(
                        clusterId, lastAPacketPickedTime
                        , scanResult.getUuid()
                        , scanResult.getMajor(), scanResult.getMinor(),
                        meshId, modelId, scanResult.getRssi()
                        , deviceName, isViaMesh);
                viaMesh.setStatus(0);
                Logger.info(TAG, "ADD BEACON TO NODE VIA MESH:" + isViaMesh);
            }
        } else if (!isViaMesh) {
            // Phone rows use -1 for mesh id and empty strings for model and name, the same values
            // as in addDetectionToGroup.
            meshId = -1;
            modelId = "";
            deviceName = "";
            viaMesh = new WiseBeaconDetection(-1
                    , lastAPacketPickedTime
                    , scanResult.getUuid()
                    , scanResult.getMajor()
                    , scanResult.getMinor()
                    , meshId, modelId
                    , scanResult.getRssi(), deviceName
                    , isViaMesh);
            viaMesh.setStatus(0);
            Logger.info(TAG, "ADD BEACON TO NODE VIA PHONE :" + isViaMesh);
        }

        if (viaMesh == null) {
            return;
        } else {
            viaMesh.setStatus(0);
            detections.add(viaMesh);
            // The group id is the beacon id that findGroupIndex later matches on. New groups start
            // collapsed, because expanded defaults to false.
            BeaconGroup group = new BeaconGroup();
            group.setId(scanResult.getBeaconId());
            group.setName(name);
            group.setDetections(detections);
            beaconGroups.add(group);
        }
    }

    private byte[] toBytes(String s) {
        return ByteUtils.stringToBytes(s);
    }

    /**
     * Returns the position of the phone row with the same beacon identity as scanResult, or -1.
     * index must be a valid group position.
     */
    private int findDirectDetectionIndex(int index, WiSeBeaconScanResult scanResult) {

        for (int grpCnt = 0; beaconGroups.get(index) != null && grpCnt < beaconGroups.get(index).getDetections().size(); grpCnt++) {

            BeaconGroup group = beaconGroups.get(index);
            // The match key is the uuid bytes together with major and minor, and only detections
            // whose isViaMesh() is false are considered.
            long detectionMajor = group.getDetections().get(grpCnt).getMajor();
            long detectionMinor = group.getDetections().get(grpCnt).getMinor();
            byte detectionUuid[] = group.getDetections().get(grpCnt).getUuid();
            boolean isViaMesh = group.getDetections().get(grpCnt).isMesh();

            // Arrays.equals compares the uuid contents, and a null stored uuid never matches.
            if (detectionUuid != null && scanResult != null && Arrays.equals(detectionUuid, scanResult.getUuid())
                    && detectionMajor == scanResult.getMajor() && detectionMinor == scanResult.getMinor()
                    && !isViaMesh) {
                return grpCnt;
            }
        }

        return -1;
    }

    /**
     * Finds a group by id, checking each group in turn. An id of zero or below never matches, so
     * such a result always takes the new-group path in onBeaconFound.
     */
    private int findGroupIndex(long meshId) {

        for (int i = 0; beaconGroups != null && i < beaconGroups.size(); i++) {
            long groupId = beaconGroups.get(i).getId();
            Log.d(TAG, "BEACON ID CHECK:" + groupId + ":" + meshId);
            if (groupId > 0 && meshId > 0 && meshId == groupId) {
                Log.i(TAG, "BEACON ID CHECK:" + groupId + ":" + meshId);
                return i;
            }
        }
        return -1;
    }

    /**
     * Finishes through super.onBackPressed and also stops the timer and the scan. onPause and
     * onDestroy repeat the same stops.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        if (timer != null) {
            timer.cancel();
        }

        if (timerTask != null) {
            timerTask.cancel();
        }


        if (scanner != null) scanner.stopScan(scanCallback);

    }

    /**
     * Order matters here: initViews creates beaconStorage and the adapter, which loadMeshBeacons
     * and loadHeaders then use. Headers are read only here, so names stored while the screen is
     * open are not seen until the activity is recreated.
     */
    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_beacon_detection);

        setupToolbar();
        context = this;
        /**
         * Get scanner object
         */

        scanner = WiseConnect.getScanner(context);

        // Source of the device names, models and types used for mesh rows.
        deviceRepository = new DeviceRepositoryImpl(this);

        initViews();
        loadMeshBeacons();
        loadHeaders();
    }

    @Override
    protected void onDestroy() {

        if (timer != null) timer.cancel();

        if (timerTask != null) timerTask.cancel();


        if (scanner != null) scanner.stopScan(scanCallback);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (timer != null) timer.cancel();

        if (timerTask != null) timerTask.cancel();


        if (scanner != null) scanner.stopScan(scanCallback);

        // Paired with the registerReceiver at the end of onResume. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Restarts tracking each time the screen returns. It reloads the beacons, then starts the
     * timer and the scan only when Bluetooth is on and at least one beacon is stored; if Bluetooth
     * is off it shows the Bluetooth dialog instead. Groups from before the pause are kept and aged
     * by the new timer.
     */
    @Override
    protected void onResume() {

        super.onResume();

        loadMeshBeacons();

        boolean bleAvailable = BleMStatusChecker.isBluetoothOn();

        if (bleAvailable) {

            scanner = WiseConnect.getScanner(context);

            if (scanner != null && meshBeacons != null && meshBeacons.size() > 0 && this != null) {

                boolean bluetoothAvailable = BleMStatusChecker.isBluetoothOn();

                if (bluetoothAvailable) {
                    // The timer starts before the scan, so rows added by the first results are
                    // aged from the start.
                    startCleanupTimer();

                    scanner.startScan(meshBeacons, scanCallback);
                }
            }
        } else {

            showBluetoothDialog();
        }

        // An empty beacon list hides the list and shows the no-beacon error. Otherwise the list is
        // shown and the error is hidden.
        if (scanner != null && meshBeacons != null && meshBeacons.size() <= 0) {

            list.setVisibility(View.GONE);
            noBeaconsText.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.error_msg_noBeacon));
        } else {

            list.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        }

        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private void initViews() {

        beaconStorage = new BeaconRepository(context);

        adapter = new BeaconListAdapter();
        list = (ExpandableListView) findViewById(R.id.list);
        errorText = (TextView) findViewById(R.id.tv_error);

        noBeaconsText = (TextView) findViewById(R.id.tv_noBeacons);

        setupGroupExpandListeners();
        // Starts from no groups before the adapter is attached.
        beaconGroups.clear();
        list.setAdapter(adapter);
    }

    /**
     * Keeps each BeaconGroup.expanded in step with the list, so getGroupView can pick the arrow
     * icon and the toggle direction. It must run after list is assigned.
     */
    public void setupGroupExpandListeners() {

        // expand a group of list
        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Called when a new group gets expanded
            @Override
            public void onGroupExpand(int groupPosition) {
                Logger.debug(TAG, "GROUP EXPANDED");
                beaconGroups.get(groupPosition).setExpanded(true);
            }
        });

        list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                Logger.debug(TAG, "GROUP COLLAPSED");
                beaconGroups.get(groupPosition).setExpanded(false);
            }
        });
    }

    /**
     * Reacts to Bluetooth turning off or on while the screen is shown. It does not restart the
     * scan itself; that happens on the next onResume.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the fallback when the extra is missing; it matches no case, so nothing
                // happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        showBluetoothDialog();
                        noBeaconsText.setVisibility(View.GONE);
                        break;
                    // Only restores the empty-state text when there are no groups. Transitional
                    // states such as turning on are ignored.
                    case BluetoothAdapter.STATE_ON:

                        if (beaconGroups != null && beaconGroups.size() <= 0) {
                            noBeaconsText.setVisibility(View.VISIBLE);
                        }

                        break;
                }
            }
        }
    };

    /**
     * Fills headers from beaconStorage and returns the same map.
     */
    private HashMap<Long, String> loadHeaders() {

        // Creates the repository if it is missing, so this works even if called before
        // initViews.
        if (beaconStorage == null) {
            beaconStorage = new BeaconRepository(context);
        }
        headers = beaconStorage.getBeaconNamesByMeshId();

        return headers;
    }

    @Override
    public void hideProgressDialog(ProgressDialog progressDialog) {

    }

    @Override
    public void showProgressDialog(ProgressDialog progressDialog) {

    }

    /**
     * Dismisses on the UI thread, so it can be called from any thread. A null dialog is ignored.
     */
    @Override
    public void dismissDialog(CustomAlertDialog customAlertDialog) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (customAlertDialog != null) {
                    customAlertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the dialog and then sets its message, both on the UI thread. A null dialog is ignored.
     */
    @Override
    public void showDialogContent(CustomAlertDialog customAlertDialog, String s) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (customAlertDialog != null) {
                    customAlertDialog.show();
                    customAlertDialog.setMessageText(s);
                }
            }
        });
    }

    @Override
    public void showProgressText(String s) {

    }

    /**
     * Requires a non-null dialog. The method reference is bound when this line runs, so a null
     * argument throws NullPointerException on the calling thread.
     */
    @Override
    public void showDialog(CustomAlertDialog customAlertDialog) {
        runOnUiThread(customAlertDialog::show);
    }

    /**
     * Adapter over beaconGroups, where groups are beacons and children are rows. It reads the live
     * list on every call, so it belongs on the UI thread with the code that changes that list.
     */
    private class BeaconListAdapter extends BaseExpandableListAdapter {

        /**
         * Fetched again each time a row view is inflated.
         */
        LayoutInflater inflater;

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return getDetection(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return 0;
        }

        /**
         * Reuses the convertView when one is given, filling it through the DetectionHolder stored
         * in its tag; otherwise it inflates detected_beacon and caches its views. The row shows
         * the uuid in hex, a Via label and icon, the rssi or an out-of-range message, the signal
         * bars and the last-seen time.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View v, final ViewGroup parent) {

            DetectionHolder holder = new DetectionHolder();

            if (v == null) {

                inflater = (LayoutInflater) BeaconTrackingActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.detected_beacon, parent, false);

                holder.uuidText = (TextView) v.findViewById(R.id.tv_deviceUUID);
                holder.rssiText = (TextView) v.findViewById(R.id.tv_rssi);
                holder.updatedText = (TextView) v.findViewById(R.id.tv_lastUpdatedOn);
                holder.nameText = (TextView) v.findViewById(R.id.tv_deviceName);
                holder.container = (RelativeLayout) v.findViewById(R.id.rl_main);
                holder.iconView = (ImageView) v.findViewById(R.id.iv_icon1);
                holder.includeView = v.findViewById(R.id.include);
                v.setTag(holder);
            }

            WiseBeaconDetection detection = getDetection(groupPosition, childPosition);

            if (detection == null) {
                return null;
            }
            holder = (DetectionHolder) v.getTag();

            // Hex form of the uuid bytes. The line is hidden when it comes out empty.
            if (!TextUtils.isEmpty(ByteUtils.toHexString(detection.getUuid()))) {
                holder.uuidText.setText((ByteUtils.toHexString(detection.getUuid())));
                holder.uuidText.setVisibility(View.VISIBLE);
            } else {

                holder.uuidText.setVisibility(View.GONE);
            }

            int rssi = detection.getRssi();

            // Mesh rows are labelled with the relaying device's name and get a type icon. Phone
            // rows get a fixed label and the phone icon.
            if (detection.isMesh() && !TextUtils.isEmpty(detection.getViaName())) {
                holder.nameText.setText("Via " + detection.getViaName());
                holder.nameText.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.iconView.setImageResource(R.drawable.mesh_icon);
                DeviceIconSetter deviceIconSetter = new DeviceIconSetter(getApplicationContext());
                deviceIconSetter.setDeviceIcon(holder.iconView, detection.getNodeType(), 0, 0);
            } else if (!detection.isMesh()) {
                holder.nameText.setText("Via phone.");
                holder.nameText.setTextColor(getResources().getColor(R.color.text_color_dark));
                holder.iconView.setImageResource(R.drawable.phone_icon);
            } else {
                return null;
            }

            if (rssi == OUT_OF_RANGE) {

                holder.rssiText.setText("Beacon out of range ");
                holder.rssiText.setTextColor(Color.RED);
            } else {

                holder.rssiText.setText("RSSI: " + rssi);

                // In-range readings are shown in black for node type 1 and in blue otherwise.
                if (detection.getNodeType() == 1) {
                    holder.rssiText.setTextColor(Color.BLACK);
                } else {
                    holder.rssiText.setTextColor(Color.BLUE);
                }
            }

            colorSignalBars(holder.includeView, rssi);

            long lastUpdatedOn = detection.getLastSeen();
            // Uses a 12-hour clock with an AM/PM marker, in the default time zone.
            String lastTxnTime = formatTime(lastUpdatedOn, "dd MMM yyyy hh:mm:ss a");
            holder.updatedText.setText("Updated on:" + lastTxnTime);

            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // The count is the size of the group's detections list.
            if (beaconGroups.size() > 0 && beaconGroups.get(groupPosition) != null) {
                return beaconGroups.get(groupPosition).getDetections().size();
            }

            return 0;
        }

        /**
         * Returns the row at these positions if it is a phone row, or a mesh row with a non-empty
         * via name; otherwise null. Also returns null when there are no groups.
         */
        public WiseBeaconDetection getDetection(int groupPosition, int childPosition) {

            WiseBeaconDetection detection;
            if (beaconGroups.size() > 0 && beaconGroups.get(groupPosition) != null) {
                detection = beaconGroups.get(groupPosition).getDetections().get(childPosition);

                if (detection.isMesh() && !TextUtils.isEmpty(detection.getViaName())) {
                    return detection;
                }
                if (!detection.isMesh()) {
                    return detection;
                }
            }
            return null;

        }

        @Override
        public Object getGroup(int groupPosition) {
            return beaconGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return beaconGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return 0;
        }

        /**
         * Shows the beacon name and its row count. Tapping the header toggles the group through
         * the parent ExpandableListView, whose listeners then update expanded.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View v, final ViewGroup group) {
            GroupHolder holder = new GroupHolder();

            if (v == null) {

                inflater = (LayoutInflater) BeaconTrackingActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.detected_beacon_group, group, false);

                holder.nameText = (TextView) v.findViewById(R.id.tv_beaconName);
                holder.childCountText = (TextView) v.findViewById(R.id.btn_childCount);
                holder.arrowIcon = (ImageView) v.findViewById(R.id.iv_up);
                holder.container = (RelativeLayout) v.findViewById(R.id.rl_main);

                v.setTag(holder);
            }

            holder = ((GroupHolder) v.getTag());
            holder.nameText.setText(beaconGroups.get(groupPosition).getName());
            // Appending an empty string turns the count into text. Passing the int alone to
            // setText would be read as a string resource id.
            holder.childCountText.setText(getChildrenCount(groupPosition) + "");

            getChildrenCount(groupPosition);
            // The arrow icon and the click toggle both read BeaconGroup.expanded, which the
            // listeners set in setupGroupExpandListeners keep in step with the list.
            if (beaconGroups.get(groupPosition).isExpanded()) {
                holder.arrowIcon.setImageResource(R.drawable.up);
            } else {
                holder.arrowIcon.setImageResource(R.drawable.down);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (beaconGroups.get(groupPosition).isExpanded()) {
                        ((ExpandableListView) group).collapseGroup(groupPosition);
                    } else {
                        ((ExpandableListView) group).expandGroup(groupPosition, true);
                    }
                }
            });

            return v;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private class DetectionHolder {

            private TextView uuidText;
            private TextView rssiText;
            private TextView updatedText;
            private TextView nameText;

            RelativeLayout container;

            View includeView;
            ImageView iconView;
        }

        private class GroupHolder {

            private TextView nameText;
            TextView childCountText;
            ImageView arrowIcon;

            RelativeLayout container;

        }
    }

    /**
     * One beacon id with its display name and rows. expanded mirrors the list's open or closed
     * state for this group.
     */
    public class BeaconGroup {

        /**
         * Beacon id taken from the scan result and matched by findGroupIndex.
         */
        long id;
        String name;

        /**
         * Held by reference: getDetections returns this same list, and callers change it in place.
         */
        ArrayList<WiseBeaconDetection> detections;
        boolean expanded;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public boolean isExpanded() {

            return expanded;
        }

        public ArrayList<WiseBeaconDetection> getDetections() {

            return detections;
        }

        public void setName(String nm) {
            name = nm;
        }

        public void setDetections(ArrayList<WiseBeaconDetection> det) {

            detections = det;
        }

        public void setExpanded(boolean exp) {
            expanded = exp;
        }
    }
}
