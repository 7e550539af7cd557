/*
 * Lists nearby mesh devices found by a Bluetooth scan and pairs the one the user taps, showing a
 * progress dialog while pairing runs. Each onResume creates a new AddDeviceInteractor. The
 * interactor reports back through the ScanResultView callbacks: onScanResults hands over the list,
 * and updateProgress, showFailure and onDevicePaired drive the pairing dialog. A tap stops
 * scanning, reads the security code field as hex, starts a 140 s pairing timeout, and then either
 * pairs at once or asks first when the scan result is stale. Scanning stops in onStop. Both sync
 * managers are paused from onStart to onStop, and a broadcast receiver keeps a Bluetooth-off
 * banner current while the screen is resumed.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ScanResultView;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.interactor.AddDeviceInteractor;
import com.samsung.lighting.presentation.ui.adapter.ScanResultAdapter;
import com.samsung.lighting.qr_bar_scanner.QrCodeScannerActivity;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.configuration.BehaviourDialog;
import com.evrabex.wiseconnect.configuration.ConfigurationViewHolder;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.VersionComparator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the scan-result view for the interactor and as the click listener for the scan list
 * adapter.
 */
public class DeviceCommissioningActivity extends BaseActivity implements ScanResultView, ItemClickListener {
    private final String TAG_NAME = this.getClass().getSimpleName();
    CheckBox connectableCheckBox;
    /**
     * Holds the interactor's own list object, stored by reference in onScanResults, so clear()
     * here empties that same list. It stays null until the first scan callback.
     */
    ArrayList<WiSeScanResult> scanResults;
    ScanResultAdapter deviceAdapter;
    RecyclerView recyclerView;
    /**
     * Replaced with a new instance on every onResume and set to null in finish and onDestroy, so
     * code that can run outside that window checks it for null.
     */
    AddDeviceInteractor commissioningPresenter;
    TextInputLayout securityCodeLayout;
    TextView tvProgress, tvProgressByHundred, tvPairingDetails;
    /**
     * The builder and the dialog are reset together; a non-null builder tells showProgress that a
     * pairing dialog has already been built and only its views need updating.
     */
    Dialog progressDialog;
    AlertDialog.Builder progressDialogBuilder;
    ContentLoadingProgressBar progressBar;
    private WiSeOrganizationDao organizationStorage;
    /**
     * At most one countdown exists at a time, because startPairingTimeout cancels any previous one
     * first.
     */
    private CountDownTimer pairingTimeoutTimer;
    /**
     * A non-null refreshTimer means the periodic list refresh is running; startRefreshTimer relies
     * on this to avoid starting a second timer.
     */
    Timer refreshTimer;
    TimerTask refreshTimerTask;

    /**
     * Set to true just before each call that starts pairing and passed to commissionDevice.
     */
    boolean pairingRequested = false;

    /**
     * Handles only ACTION_STATE_CHANGED: STATE_OFF shows the banner and STATE_ON hides it.
     * Intermediate states such as turning on or off, and any other action, leave the banner
     * unchanged.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {

                    findViewById(R.id.tv_ble).setVisibility(View.VISIBLE);

                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {

                    findViewById(R.id.tv_ble).setVisibility(View.GONE);

                } else {
                    return;
                }
            } else {
                return;
            }

        }
    };

    /**
     * Needed on resume because the receiver is unregistered while paused, so a state change during
     * that time would otherwise leave the banner out of date.
     */
    private void updateBleVisibility() {
        if (BleMStatusChecker.isBleEnabled())
            findViewById(R.id.tv_ble).setVisibility(View.GONE);
        else
            findViewById(R.id.tv_ble).setVisibility(View.VISIBLE);

    }

    /**
     * Runs once from onCreate. An organization missing for the stored "sub_org" id shows an empty
     * location name rather than failing.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        organizationStorage = new OrganizationRepository(this);

        WiSeOrganization subOrganization = organizationStorage.getOrganizationById(preferences.getLong("sub_org"));
        String locationName = subOrganization != null ? subOrganization.getName() : "";

        TextView tvLocation = findViewById(R.id.tv_location_name);
        tvLocation.setText(locationName);

        securityCodeLayout = findViewById(R.id.til_security_code);
        deviceAdapter = new ScanResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(deviceAdapter);
        deviceAdapter.setClickListener(this);
        // The security code is entered through showSecurityCodeDialog, which formats it before
        // writing it back into this field.
        securityCodeLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecurityCodeDialog();
            }
        });
        connectableCheckBox = findViewById(R.id.cb_connectableEnabled);

        int versionCode = VersionComparator.getConnectableMode(DeviceCommissioningActivity.this);

        // Only a mode value of 2 leaves the connectable option unchecked; any other value checks
        // it.
        if (versionCode == 2) {
            connectableCheckBox.setChecked(false);
        } else {
            connectableCheckBox.setChecked(true);
        }

        // scanResults is still null at this point, so the adapter starts with no results.
        refreshDeviceList();

        SwipeRefreshLayout refreshLayout = findViewById(R.id.srl_view);
        refreshLayout.setRefreshing(false);
        // Pull-to-refresh is turned off; refreshing is handled by the scan button and the timer.
        refreshLayout.setEnabled(false);

    }

    /**
     * Posts to the UI thread because this is also called from the Timer thread and from interactor
     * callbacks. scanResults may still be null before the first onScanResults call.
     */
    private void refreshDeviceList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.setScanResults(scanResults);
            }
        });
    }

    /**
     * Called on every onScanResults, but the null check means only the first call creates a timer,
     * which then runs until onDestroy stops it.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) {
            Logger.d(TAG_NAME, "Timer already running....");
            return;
        }
        refreshTimer = new Timer();

        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.log(TAG_NAME, "Refresh timer pinged....Refresh timer pinged....");
                refreshDeviceList();
            }
        };
        // First fires 12 s after scheduling and then every 12 s on the Timer's own thread, which
        // is why refreshDeviceList posts to the UI thread.
        refreshTimer.schedule(refreshTimerTask, 12000, 12000);
    }

    private boolean isProgressDialogShowing() {
        return (progressDialog != null && progressDialog.isShowing());
    }

    /**
     * Gives pairing 140 s in total. Only onFinish does work; the one-second ticks are ignored.
     */
    private void startPairingTimeout() {

        cancelPairingTimeout();
        pairingTimeoutTimer = new CountDownTimer(140000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // If the dialog is already gone because progress reached 100 or a failure closed
                // it, the timeout only clears itself.
                if (isProgressDialogShowing()) {
                    commissioningPresenter.stopScanning();
                    ToastUtils.showToast(DeviceCommissioningActivity.this, getString(R.string.pairing_timed_out));
                    dismissProgressDialog();
                }
                cancelPairingTimeout();
            }
        }.start();
    }

    private void cancelPairingTimeout() {
        if (pairingTimeoutTimer != null) {
            pairingTimeoutTimer.cancel();
            pairingTimeoutTimer = null;
        }
    }

    /**
     * Clears both fields only when the dialog is showing, so the next showProgress call builds a
     * fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            progressDialogBuilder = null;
        }
    }

    /**
     * Called on the UI thread by updateProgress. The first call inflates and shows the dialog, and
     * later calls reuse its views. The bar animates from its current value to the target over
     * duration ms. The status text changes only at exactly 30, 50 or 70; other values keep the
     * previous text.
     */
    private void showProgress(int progress, int duration) {

        if (isDestroyed())
            return;

        if (progressDialogBuilder == null) {

            progressDialogBuilder = new AlertDialog.Builder(this);

            LayoutInflater layoutInflater = getLayoutInflater();
            View view11 = layoutInflater.inflate(R.layout.layout_pairing_progress, null);
            progressDialogBuilder.setView(view11);
            // The dialog cannot be closed by the user, so it ends only at 100 %, on failure, on
            // timeout or in onDestroy.
            progressDialogBuilder.setCancelable(false);

            // Showing a dialog on a finishing activity is skipped, which leaves progressDialog
            // null.
            if (this != null && !isFinishing())
                progressDialog = progressDialogBuilder.show();


            progressBar = view11.findViewById(R.id.pb_progress);
            tvProgress = view11.findViewById(R.id.tv_progress);
            tvProgressByHundred = view11.findViewById(R.id.tv_progress_by_100);
            tvPairingDetails = view11.findViewById(R.id.tv_pairing_details);

            progressDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (DeviceCommissioningActivity.this != null && !isFinishing())
                        progressDialog.dismiss();
                    progressDialog = null;
                    progressDialogBuilder = null;
                }
            });

        }

        Logger.e(DeviceCommissioningActivity.class.getSimpleName(), "progress: " + progress);
        // Animates the bar's "progress" property through its setter, so the bar moves smoothly
        // instead of jumping to the new value.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        // For example, progress 50 shows "50%" and "50/100".
        tvProgress.setText(progress + "%");
        tvProgressByHundred.setText(progress + "/100");

        if (progress == 30) {
            tvPairingDetails.setText(R.string.connecting_to_device);
        } else if (progress == 50) {
            tvPairingDetails.setText(R.string.fetching_pairing_key);
        } else if (progress == 70) {
            tvPairingDetails.setText(R.string.pairing_device);
        }

        // Reaching 100 means pairing is complete, so the dialog closes and the timeout is no
        // longer needed.
        if (progress == 100) {
            progressDialog.dismiss();
            progressDialog = null;
            progressDialogBuilder = null;
            cancelPairingTimeout();
        }
    }

    /**
     * Interactor callbacks may arrive off the main thread, so the dialog work is posted to the UI
     * thread.
     */
    @Override
    public void updateProgress(final int progress, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(progress, duration);
            }
        });
    }

    /**
     * Ends a pairing attempt: the timeout stops, both the generic progress and the pairing dialog
     * close, and the message is shown as a toast.
     */
    @Override
    public void showFailure(int errorCode, String message) {

        cancelPairingTimeout();

        dismissProgress();
        runOnUiThread(() -> dismissProgressDialog());


        showError(message);
    }

    /**
     * Also reached through showDevice. Clears the shown list in place and restarts scanning so
     * another device can be paired. invalidateOptionsMenu then updates the scan button label.
     */
    @Override
    public void onDevicePaired(WiSeMeshDevice wiSeMeshDevice) {

        cancelPairingTimeout();

        dismissProgress();

        showError("Device Paired Successfully");
        if (scanResults != null)
            scanResults.clear();
        refreshDeviceList();
        commissioningPresenter.startCommissioning();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });


    }

    /**
     * Stops scanning and rebuilds the menu; the parse reads the security code field as a decimal
     * number.
     */
    public void onSecurityCodeEntered(WiSeScanResult wiSeScanResult) {

        commissioningPresenter.stopCommissioning();

        invalidateOptionsMenu();

        int code = Integer.parseInt(securityCodeLayout.getEditText().getText().toString());
    }

    /**
     * Shown when a tapped scan result is older than its freshness window. Pair follows the same
     * secured/unsecured branch as onItemClick. No restarts scanning, because onItemClick has
     * already stopped it.
     */
    private void showScanValidationDialog(final WiSeScanResult wiSeScanResult) {

        if (isDestroyed())
            return;

        final CustomAlertDialog securityCodeDialog = new CustomAlertDialog(this);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(securityCodeDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The width and height are applied after show() so the window takes the full screen width.
        securityCodeDialog.show();
        securityCodeDialog.getWindow().setAttributes(layoutParams);

        securityCodeDialog.setTitleText(getString(R.string.pair));

        View view = getLayoutInflater().inflate(R.layout.dialog_alert_window, null);
        securityCodeDialog.setView(view);

        ((TextView) view.findViewById(R.id.tv_dialog_text)).setText(getString(R.string.invalidScanResult));

        securityCodeDialog.setOkText(getString(R.string.pair));

        securityCodeDialog.setCancelText(getString(R.string.no));

        View.OnClickListener listener = view1 -> {

            if (view1.getId() == R.id.ll_ok) {

                if (wiSeScanResult.isSecured()) {
                    commissioningPresenter.enterSecurityCode(wiSeScanResult);
                } else {
                    pairingRequested = true;
                    commissioningPresenter.commissionDevice(wiSeScanResult, pairingRequested);
                }


                securityCodeDialog.dismiss();

            } else if (view1.getId() == R.id.ll_cancel) {
                securityCodeDialog.dismiss();

                if (commissioningPresenter != null)
                    commissioningPresenter.startCommissioning();
                invalidateOptionsMenu();

            }


        };


        securityCodeDialog.setOkListener(listener);
        securityCodeDialog.setCancelListener(listener);


    }

    public void onBleData(WiSeScanResult wiSeScanResult, boolean b, byte[] bytes, int i) {

    }

    /**
     * The security code text has its spaces removed and is parsed as hex, and an empty field
     * counts as 0; for example "12 34" becomes 0x1234 = 4660. Scanning is stopped before the
     * pairing decision is made.
     */
    @Override
    public void onItemClick(Object o, View view, int i, int i1) {
        WiSeScanResult scanResult = (WiSeScanResult) o;

        int pairingStatus = Integer.parseInt(TextUtils.isEmpty(securityCodeLayout.getEditText().getText().toString()) ? "0" :
                securityCodeLayout.getEditText().getText().toString().replace(" ", ""), 16);
        scanResult.setPairingStatus(pairingStatus);

        commissioningPresenter.stopCommissioning();
        invalidateOptionsMenu();

        // The timeout starts before the branch, so it also runs during the security-code and
        // stale-result dialogs. It only acts if the progress dialog is showing when it ends.
        startPairingTimeout();

        long currentTimeStamp = System.currentTimeMillis();
        long nodeScanTimeStamp = scanResult.getLastSeenTime();
        // The connectable flag is passed to the interactor before any pairing call, so the pairing
        // uses the current checkbox state.
        commissioningPresenter.setConnectible(connectableCheckBox.isChecked());
        // Devices of type 1023 with configuration version 3 stay valid for 180 s after the scan, others for 70 s
        if (currentTimeStamp - nodeScanTimeStamp <= (scanResult.getDeviceType() == 1023 && (scanResult.getConfigurationSettings() != null && scanResult.getConfigurationSettings().getVersion() == 3) ? 180 : 70) * 1000) {
            // Fresh results end up here. For example, a type 1023 device with configuration
            // version 3 seen 100 s ago passes (100000 <= 180000), while any other device seen 100
            // s ago fails (100000 > 70000) and goes to the validation dialog.
            boolean isSecure = scanResult.isSecured();
            WiSeDeviceConfigurationSettings configSettings = scanResult.getConfigurationSettings();
            if (configSettings != null) {
                configSettings.getBehaviour();
            }
            Utility.isSupportedScanResult(scanResult);
            // Secured devices go through the interactor's security-code step; unsecured ones are
            // commissioned directly.
            if (isSecure) {
                commissioningPresenter.enterSecurityCode(scanResult);
            } else {
                pairingRequested = true;
                commissioningPresenter.commissionDevice(scanResult, pairingRequested);
            }
        } else {

            showScanValidationDialog(scanResult);
        }

    }

    /**
     * Every scan update replaces the stored list and redraws the list at once. The refresh timer
     * then keeps redrawing it every 12 s.
     */
    @Override
    public void onScanResults(ArrayList<WiSeScanResult> list) {
        this.scanResults = list;
        refreshDeviceList();
        startRefreshTimer();

    }

    @Override
    public void showBehaviourSettings(WiSeScanResult scanResult) {
        showBehaviourDialog(scanResult);
    }

    /**
     * Skip and select both go on to startPairingFlow. Select first stores the chosen behaviour on
     * the scan result's configuration settings. The scan result must carry configuration settings,
     * because they are read here without a null check.
     */
    private void showBehaviourDialog(final WiSeScanResult result) {

        BehaviourDialog behaviourDialog = new BehaviourDialog(this, new BehaviourDialog.Listener() {
            @Override
            public void onSkipped() {
                proceedWithPairing();
            }

            private void proceedWithPairing() {
                pairingRequested = true;
                commissioningPresenter.startPairingFlow(result);
            }

            @Override
            public void onBehaviourSelected(BehaviourSettings behaviourSettings) {
                result.getConfigurationSettings().setBehaviour(behaviourSettings);
                proceedWithPairing();
            }
        });

        behaviourDialog.setBehaviour(result.getConfigurationSettings().getBehaviour());
        behaviourDialog.show();

        ConfigurationViewHolder viewHolder = behaviourDialog.getViewHolder();

        // Both dialog buttons get the same background and text colour.
        viewHolder.configContinueButton.setBackgroundColor(ContextCompat.getColor(DeviceCommissioningActivity.this, R.color.buttonPressed));
        viewHolder.configContinueButton.setTextColor(ContextCompat.getColor(DeviceCommissioningActivity.this, R.color.white));
        viewHolder.cancelContinueButton.setBackgroundColor(ContextCompat.getColor(DeviceCommissioningActivity.this, R.color.buttonPressed));
        viewHolder.cancelContinueButton.setTextColor(ContextCompat.getColor(DeviceCommissioningActivity.this, R.color.white));

        //Working only Behaviour Related Settings.
        viewHolder.configurationIndexLayout.setVisibility(View.GONE);
        viewHolder.independentChannelLayout.setVisibility(View.GONE);
        viewHolder.linkedIntensityLayout.setVisibility(View.GONE);
        viewHolder.numberChannelLayout.setVisibility(View.GONE);
        viewHolder.relayPresentLayout.setVisibility(View.GONE);
        viewHolder.overrideZeroIntensityLayout.setVisibility(View.GONE);

        // The device name is compared as a version string with "2.2.89". A result of zero or more,
        // together with configuration version 3, shows the DALI section; every other case hides
        // it.
        String firmwareV = result.getName();
        int versionResult = VersionComparator.compareVersions(firmwareV, "2.2.89");
        if(versionResult >= 0) {
            if (result.getConfigurationSettings()!= null && result.getConfigurationSettings().getVersion() == 3) {
                viewHolder.addDaliLayout.setVisibility(View.VISIBLE);
            }else {
                viewHolder.addDaliLayout.setVisibility(View.GONE);
            }
        }else {
            viewHolder.addDaliLayout.setVisibility(View.GONE);
        }
    }

    public void onBleDataReceived(WiSeScanResult wiSeScanResult, boolean b, byte[] bytes, int i) {

    }

    @Override
    public void onItemLongClick(Object o, View view, int i, int i1) {

    }

    /**
     * Unlike onItemClick, this path does not read the security code, start a timeout or check the
     * age of the result before pairing starts.
     */
    @Override
    public void onItemSecondaryClick(Object o, View view, int i, int i1) {
        WiSeScanResult scanResult = (WiSeScanResult) o;

        commissioningPresenter.stopCommissioning();

        commissioningPresenter.startPairing(scanResult);
    }

    /**
     * Show message to user
     *
     * @param message text to be shown
     */
    @Override
    public void showMessage(String message) {

        // Calls that arrive after the activity is destroyed are dropped.
        if (isDestroyed())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(DeviceCommissioningActivity.this, message);
            }
        });
    }

    /**
     * Show short toast to user
     *
     * @param message text to be shown
     */
    @Override
    public void showError(String message) {

        if (isDestroyed())
            return;

        runOnUiThread(() -> ToastUtils.showToast(this, message));

    }

    /**
     * Scanning is stopped here as well as in onStop, and the interactor is dropped. The null check
     * covers a finish that comes after onDestroy or a second finish call.
     */
    @Override
    public void finish() {
        super.finish();

        if (commissioningPresenter != null)
            commissioningPresenter.stopCommissioning();
        commissioningPresenter = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_commissioning);
        setupToolbarTitle(getString(R.string.device_commissioning));
        initViews();
    }

    /**
     * The scan action's button toggles scanning itself. Starting a scan clears the shown list
     * first. After each toggle, invalidateOptionsMenu rebuilds the menu so that the label below
     * shows Stop or Scan.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_scan, menu);

        MenuItem item = menu.findItem(R.id.action_menuScan);
        menu.findItem(R.id.actionMenuQrCode).setVisible(true);

        Button tv = item.getActionView().findViewById(R.id.btnOpeartionItem);
        tv.setText(getString(R.string.scan));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (commissioningPresenter != null) {
                    if (!commissioningPresenter.getCommissioning().isScanning()) {

                        if (scanResults != null) {
                            scanResults.clear();
                        }

                        refreshDeviceList();
                        commissioningPresenter.startCommissioning();
                    } else {
                        commissioningPresenter.stopCommissioning();
                    }
                    invalidateOptionsMenu();
                }


            }
        });

        // Before the first onResume there is no interactor, so the label stays Scan.
        if (commissioningPresenter != null) {
            tv.setText(getString(commissioningPresenter.getCommissioning().isScanning() ? R.string.stop : R.string.scan));
        }

        return true;
    }

    /**
     * Both the timer and its task are cancelled and cleared, so startRefreshTimer can create a new
     * one later.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimerTask.cancel();
            refreshTimer = null;
            refreshTimerTask = null;
        }
    }

    /**
     * Stops the list refresh, detaches this activity from both sync managers and closes any
     * pairing dialog still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopRefreshTimer();

        OfflineSyncManager.getInstance().removeListener(this);
        SyncManager.getInstance().removeListener(this);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        progressDialogBuilder = null;

        commissioningPresenter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The QR scanner is opened with deviceType 1. Any other item is treated as the scan toggle
        // when its action view is the scan button.
        if (item.getItemId() == R.id.actionMenuQrCode) {

            startActivity(new Intent(this, QrCodeScannerActivity.class).putExtra("deviceType", 1));
        } else if (item.getActionView().getId() == R.id.btnOpeartionItem) {

            if (commissioningPresenter != null) {
                if (!commissioningPresenter.getCommissioning().isScanning())
                    commissioningPresenter.startCommissioning();
                else
                    commissioningPresenter.stopCommissioning();

                invalidateOptionsMenu();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registerReceiver call in onResume; the banner is refreshed by
        // updateBleVisibility when the screen returns.
        unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * Each resume starts from an empty list. It also creates a new interactor, after onStop has
     * stopped scanning on the previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBleVisibility();
        if (scanResults != null) {
            scanResults.clear();
            refreshDeviceList();
        }
        commissioningPresenter = new AddDeviceInteractor(this, this);
        // Rebuilds the menu so the scan label reflects the new interactor's state.
        invalidateOptionsMenu();
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Syncing is paused while the screen is visible and resumed in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        OfflineSyncManager.getInstance().pauseSync();
        SyncManager.getInstance().pause();


    }

    @Override
    protected void onStop() {
        // Scanning stops and both sync managers resume whenever the screen is no longer visible.
        super.onStop();

        if (commissioningPresenter != null)
            commissioningPresenter.stopCommissioning();
        OfflineSyncManager.getInstance().resumeSync();
        SyncManager.getInstance().resume();
    }

    /**
     * The field is pre-filled with the current code. OK validates the input: an error is shown
     * inside the dialog and keeps it open, while valid input is padded and written back to the
     * main field, where onItemClick reads it as hex.
     */
    public void showSecurityCodeDialog() {

        if (isDestroyed())
            return;

        final CustomAlertDialog securityCodeDialog = new CustomAlertDialog(this);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(securityCodeDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        securityCodeDialog.show();
        securityCodeDialog.getWindow().setAttributes(layoutParams);

        securityCodeDialog.setTitleText("Enter security code");

        View view = getLayoutInflater().inflate(R.layout.dialog_security_code, null);
        final TextInputLayout layout = view.findViewById(R.id.til_security_code);
        layout.getEditText().setText(securityCodeLayout.getEditText().getText().toString());
        securityCodeDialog.setView(view);

        final InputValidator validator = new InputValidator(this);

        View.OnClickListener listener = new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_ok) {

                    String error = validator.validateSecurityCode(layout.getEditText().getText().toString());
                    if (error != null) {
                        layout.setError(error);
                        return;
                    }

                    String code = layout.getEditText().getText().toString();

                    // Left-pad the code with zeros to four characters
                    if (code.length() < 4) {
                        // Left-pads with zeros: "7" uses format "%03d%s" and gives "0007", and
                        // "1A" uses "%02d%s" and gives "001A". Codes of four or more characters
                        // are left as they are.
                        code = String.format("%0" + (4 - code.length()) + "d%s", 0, code);
                    }

                    securityCodeLayout.getEditText().setText(code);

                    securityCodeDialog.dismiss();

                } else if (view.getId() == R.id.ll_cancel) {
                    securityCodeDialog.dismiss();
                }
            }
        };

        securityCodeDialog.setOkListener(listener);
        securityCodeDialog.setCancelListener(listener);


    }

    /**
     * Hides the generic progress indicator from ToastUtils, not the pairing dialog.
     */
    @Override
    public void dismissProgress() {

        if (isDestroyed())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(DeviceCommissioningActivity.this);
            }
        });

    }

    @Override
    public void showProgress(String message) {
        runOnUiThread(() -> ToastUtils.showProgress(this, message));
    }

    /**
     * A device reported by the interactor is handled the same way as a successful pairing.
     */
    @Override
    public void showDevice(WiSeMeshDevice device) {
        onDevicePaired(device);
    }

    @Override
    public void finishView() {
        finish();
    }
}
