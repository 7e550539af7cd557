/*
 * Shows the beacon groups a scanner detects in an expandable list and keeps that list current
 * while the screen is in front. The BeaconScanner is built with this activity as both its list
 * view and its progress view. getBeaconGroups returns the same list the adapter draws, and
 * refreshBeaconList leads into a throttled adapter refresh. Scanning starts in onResume if
 * Bluetooth is on, and it stops on pause, back, destroy or Bluetooth power-off. A receiver that is
 * registered only between onResume and onPause watches the Bluetooth state and shows a dialog that
 * offers the Bluetooth settings when the radio is off.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.BeaconListView;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.model.BeaconGroup;
import com.samsung.lighting.interactor.BeaconScanner;
import com.samsung.lighting.presentation.ui.adapter.DetectedBeaconAdapter;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity which shows the detected beacons in an expandable list.
 */
public class BeaconTrackingActivityNew extends BaseActivity implements BeaconListView, ProgressView {

    ExpandableListView beaconList;
    DetectedBeaconAdapter adapter = null;
    /**
     * Replaced by the scanner's list in initViews and startScanIfEnabled, or by whatever
     * showBeacons receives. onResume uses its size to choose between the list and the error text.
     */
    ArrayList<WiSeMeshBeacon> beacons = new ArrayList<WiSeMeshBeacon>();
    /**
     * The same instance is handed to the adapter and returned by getBeaconGroups, so it is changed
     * in place (cleared, not reassigned); a new list here would no longer be the one the adapter
     * draws.
     */
    ArrayList<BeaconGroup> beaconGroups = new ArrayList<>();
    TextView errorText, noBeaconsText;
    private BeaconScanner beaconPresenter;
    TimerTask refreshTask;
    CustomAlertDialog enableBleDialog;
    Context context;
    long lastRefreshTime = -1;
    public static final String TAG = "BeaconTrackingActivity";

    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The -1 default matches neither STATE_OFF nor STATE_ON, so an intent without the
                // extra changes nothing. Turning-on and turning-off states are ignored too.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    showEnableBleDialog();
                    noBeaconsText.setVisibility(View.GONE);
                    stopScanning();
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    // Scanning restarts on power-on and the enable dialog goes. The empty message
                    // comes back only while no groups are listed yet.
                    startScanIfEnabled();
                    if (enableBleDialog != null) {
                        dismissDialog(enableBleDialog);
                    }
                    if (beaconGroups != null && beaconGroups.size() <= 0) {
                        noBeaconsText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    private void showEnableBleDialog() {
        // Cancel and OK both fall through to the dismiss below. Any other view id returns and
        // leaves the dialog open.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.ll_cancel:
                    break;
                case R.id.ll_ok:
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                    break;
                default:
                    return;
            }
            // Dismissing also sets enableBleDialog back to null on the UI thread.
            dismissDialog(enableBleDialog);
        };

        // A dialog is built only while the field is null. dismissDialog clears the field, so
        // the next call builds a fresh dialog.
        if (enableBleDialog == null) {
            View customView = LayoutInflater.from(this).inflate(R.layout.dialog_alert_window, null);
            enableBleDialog = Utility.createDialog(this, getString(R.string.warning_title_enableBle),
                    getString(R.string.warning_msg_enableBle), customView, listener, this);
        }
    }

    private void startScanIfEnabled() {
        if (BleMStatusChecker.isBleEnabled()) {
            // The scanner's own list is fetched and passed to startScan, which leaves beacons
            // pointing at that list.
            beacons = beaconPresenter.getBeacons();
            beaconPresenter.startScan(beacons);
        } else {
            showEnableBleDialog();

        }
    }


    /**
     * This can run several times in a row: onBackPressed calls it, and finishing then goes through
     * onPause and onDestroy, which call it again. The null checks and repeated cancel calls keep
     * those extra runs harmless.
     */
    private void stopScanning() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (beaconPresenter != null) {
            beaconPresenter.stopScan();
        }
    }

    /**
     * Refreshes at most once per second. With lastRefreshTime at 5000 ms, a call at 5800 is
     * dropped and one at 6001 goes through. The initial -1 lets the first call pass. A call that
     * finds rows the list was not told of (a group just added) always goes through.
     */
    private void refreshList() {
        long now = System.currentTimeMillis();
        // The second test compares the row count the list view last saw with the adapter's current
        // count. A mismatch forces a refresh even inside the one-second window.
        if (now - lastRefreshTime > 1000 || beaconList.getCount() != beaconList.getAdapter().getCount()) {
            lastRefreshTime = now;
            // The empty message is hidden first and shown again only when no group exists, so it
            // matches the group count after each accepted refresh.
            noBeaconsText.setVisibility(View.GONE);
            if (beaconGroups.size() <= 0) {
                noBeaconsText.setVisibility(View.VISIBLE);
            }
            // runOnUiThread runs the notify at once on the UI thread and posts it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Creates the scanner and the adapter and binds the list and message views.
     */
    private void initViews() {
        // This activity serves as both callbacks, so the scanner reports into getBeaconGroups,
        // refreshBeaconList and the dialog methods below.
        beaconPresenter = new BeaconScanner(this, this);
        adapter = new DetectedBeaconAdapter(this, beaconGroups);
        beaconList = (ExpandableListView) findViewById(R.id.list);
        errorText = (TextView) findViewById(R.id.tv_error);
        noBeaconsText = (TextView) findViewById(R.id.tv_noBeacons);
        beacons = beaconPresenter.getBeacons();

        setupGroupExpandListeners();

        // Cleared before the adapter is attached, so the list starts empty.
        beaconGroups.clear();
        beaconList.setAdapter(adapter);
    }

    /**
     * Keeps the expanded state of each beacon group in sync with the list.
     */
    public void setupGroupExpandListeners() {
        beaconList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                Logger.d(TAG, "GROUP EXPANDED");
                // groupPosition indexes beaconGroups directly. This holds because the adapter was
                // built over this same list.
                beaconGroups.get(groupPosition).setExpanded(true);
            }

        });

        beaconList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                Logger.d(TAG, "GROUP COLLAPSED");
                beaconGroups.get(groupPosition).setExpanded(false);
            }
        });
    }

    private void setupToolbar() {
        setupToolbarTitle("Beacon Tracking");
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * On Back Pressed of the Beacon List Screen.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // super.onBackPressed has already started finishing the activity, and the scan is then
        // stopped.
        stopScanning();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_detection);
        setupToolbar();
        context = this;
        // Must follow setContentView, since initViews looks up views in that layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        stopScanning();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScanning();
        // Pairs with the registration in onResume.
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanIfEnabled();

        // An empty beacon list shows the error text in place of the list. The list may have been
        // replaced just before by startScanIfEnabled or showBeacons.
        if (beacons != null && beacons.size() <= 0) {
            beaconList.setVisibility(View.GONE);
            noBeaconsText.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.error_msg_noBeacon));
        } else {
            beaconList.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        }
        // Registered after the first scan attempt, so power changes are seen only while the screen
        // is resumed.
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    }

    Timer refreshTimer;

    @Override
    public ArrayList<BeaconGroup> getBeaconGroups() {
        return beaconGroups;
    }

    @Override
    public void refreshBeaconList() {
        refreshList();
    }

    /**
     * The three progress callbacks are no-ops here.
     */
    @Override
    public void showProgressText(String msg) {

    }

    @Override
    public void showProgressDialog(ProgressDialog progressDialog) {

    }

    @Override
    public void hideProgressDialog(ProgressDialog progressDialog) {

    }

    @Override
    public void dismissDialog(final CustomAlertDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    // The field is cleared whichever dialog was passed. This lets
                    // showEnableBleDialog build a new one next time.
                    enableBleDialog = null;
                }
            }
        });
    }

    @Override
    public void showDialogContent(final CustomAlertDialog dialog, final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    // The title is set after show.
                    dialog.show();
                    dialog.setTitleText(title);
                }
            }
        });
    }

    @Override
    public void showDialog(CustomAlertDialog dialog) {
        runOnUiThread(dialog::show);
    }


    @Override
    public void showBeacons(ArrayList<WiSeMeshBeacon> beaconList) {
        // Only stores the reference. The list view is not refreshed here.
        beacons = beaconList;
    }

}
