/*
 * Runs a firmware update of one mesh device, using either firmware checked and downloaded from the
 * cloud or a file the user picks. onCreate looks up the stored device by uuid and cloud id and
 * builds an OtaUpdater with this activity as its callback. In cloud mode startUpdate leads through
 * onUpdateAvailable, startDownload and onFileReady to showStatus(12), which flashes the file after
 * 3 s; in local mode openFilePicker flashes the chosen file at once. Status codes go through
 * showStatus, which stores the code in state; retry and onBackPressed branch on it. A connectivity
 * receiver reports lost network as code 19, and onDestroy cancels the pending timer.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.domain.controller.FilePicker;
import com.samsung.lighting.domain.ota.OtaContract;
import com.samsung.lighting.domain.ota.OtaUpdater;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.CircleProgressBar;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OTA related functions
 */

public class OtaFromCloudActivity extends BaseActivity implements OtaContract.OtaCallback {
    /**
     * Log tag used by onProgress and onProgressUpdate.
     */
    String TAG = OtaFromCloudActivity.class.getName();
    //Devices at or above this firmware version use OTA sequence 1
    public static final String MIN_FIRMWARE_VERSION = "2.2.80";

    /**
     * Created in onCreate and used there once, to find the stored device record.
     */
    WiSeDeviceDao deviceStore;
    String deviceUuid;
    /**
     * Together with deviceUuid, the lookup key read from the intent; it is 0 when the extra is
     * absent.
     */
    long deviceCloudId;

    /**
     * Set by onUpdateAvailable. Case 12 of showStatus reads a null value as "no firmware
     * available" and then schedules no flashing.
     */
    String firmwareName = null;
    /**
     * Stored from onUpdateAvailable; startDownload takes the version from the callback argument,
     * not from this field.
     */
    String firmwareVersion;
    AnimationDrawable progressAnimation;
    ConnectivityReceiver connectivityReceiver;
    /**
     * Holds the most recently scheduled Timer (case 12 or case 8 of showStatus). Each new schedule
     * overwrites it, and onDestroy cancels whichever one is held at that moment.
     */
    Timer timer;
    TextView dataWriteText, retryText, deviceNameText;
    /**
     * Starts at 11 (completed). Neither retry nor onBackPressed acts on 11, so until the first
     * status arrives, back just closes the screen and retry does nothing.
     */
    int state = 11;
    /**
     * Set by onFileReady; in cloud mode retry flashes again from this file.
     */
    File firmwareFile;
    CircleProgressBar progressBar;
    /**
     * To check if the activity is launched from cloud and perform downloading and check for update
     */
    boolean fromCloud;


    /**
     * mesh device received from intent
     */
    WiSeMeshDevice device;


    /**
     * The file path to access firmware file
     */
    String filePath = null;

    //Passed to flashFirmware but not used there
    byte[] otaBuffer = new byte[8];

    /**
     * Built in onCreate only after the device record is found. Every use is null-guarded because
     * onCreate can finish before creating it.
     */
    OtaUpdater otaController;


    /**
     * Sets up the progress bar and the status views
     */
    public void initViews() {

        // The same bar shows both download percentage and flashing percentage.
        progressBar = (CircleProgressBar) findViewById(R.id.cp_otaProgress);
        progressBar.setFinishedStrokeColor(R.color.colorPrimary);

        dataWriteText = (TextView) findViewById(R.id.tv_dataWrite);

        dataWriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only in local mode while no path is set. Once filePath is
                // filled, by the picker or by case 12, tapping the text does nothing.
                if (TextUtils.isEmpty(filePath) && !fromCloud) {
                    openFilePicker();
                }
            }
        });

        // showStatus makes this visible only for error and stopped states; a tap acts on whatever
        // state was stored last.
        retryText = (TextView) findViewById(R.id.txt_retry);

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });


        deviceNameText = (TextView) findViewById(R.id.tv_deviceName);

        // A multi sensor always shows "Multi Sensor", because its whole name is replaced; other
        // devices show their own name.
        deviceNameText.setText(device instanceof WiSeMeshMultiSensor ?
                device.getDeviceName().replace(device.getDeviceName(), "Multi Sensor") : device.getDeviceName());

    }


    /**
     * Picks an action from the last stored state. Flash-phase states (1, 2, 4, 5, 8, 101) flash
     * the same file again: cloud mode uses the downloaded firmwareFile, local mode the picked
     * filePath. States 12 to 21 restart the whole flow: cloud mode checks for an update again,
     * local mode reopens the picker. Example: after onOtaStopped sets 2 in cloud mode, retry
     * copies firmwareFile's absolute path into filePath and calls flashFirmware.
     */
    private void retry() {
        String activeFilePath = null;
        switch (state) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 8:
            case 101:
                if (fromCloud) {
                    activeFilePath = firmwareFile != null ? firmwareFile.getAbsolutePath() : null;
                } else {
                    activeFilePath = filePath;
                }

                // Without any file, retry does nothing. flashFirmware would otherwise build a File
                // from a null path, and that throws a NullPointerException.
                if (activeFilePath != null) {
                    filePath = activeFilePath;
                    flashFirmware(otaBuffer);
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                if (device != null) {

                    if (fromCloud) {
                        startUpdate(device);
                    } else {
                        openFilePicker();
                    }
                }


                break;

            default:
                break;
        }

    }

    /**
     * state is written at once on the calling thread, so retry and onBackPressed see the new code
     * before the views change. Only the view work is posted to the UI thread. Each call first
     * hides retry and shows the status text, so retry stays visible only when the new case turns
     * it back on. Codes with no case, such as 3 or 6, just record state and reset those two views.
     */
    private void showStatus(final int status, final String message) {
        this.state = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryText.setVisibility(View.INVISIBLE);
                dataWriteText.setVisibility(View.VISIBLE);


                switch (status) {
                    // error
                    case 4:
                    case 101:
                        // The message comes from onStatusError or from the OTA start result in
                        // flashFirmware. A null or empty message falls back to the generic text.
                        if (message == null || TextUtils.isEmpty(message)) {
                            dataWriteText.setText("Something went wrong. Please try again");
                        } else {
                            dataWriteText.setText(message);
                        }

                        retryText.setVisibility(View.VISIBLE);
                        dataWriteText.setTextColor(Color.RED);
                        // On error the bar drops to 0, so a retry starts from an empty bar.
                        progressBar.setProgress(0);

                        break;
                    // OTA in progress
                    case 1:
                        dataWriteText.setText("Device is getting updated, please wait...");
                        dataWriteText.setVisibility(View.VISIBLE);
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.buttonPressed));
                        break;
                    // downloading firmware
                    case 13:
                        dataWriteText.setText(getString(R.string.downloading));

                        break;
                    // firmware downloaded
                    case 12:
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.blue));
                        dataWriteText.setText(getString(R.string.downloading_completed));
                        // onFileReady reports 12 without checking firmwareName. If no update name
                        // was recorded, the text switches to "no firmware available" and no flash
                        // is scheduled.
                        if (firmwareName == null) {
                            dataWriteText.setText(getString(R.string.no_firmware_available));
                        } else {
                            // On the onFileReady route firmwareFile is non-null whenever 12 is
                            // reported. A 12 that comes from onProgress, onStateChanged or
                            // onPhaseChanged relies on a file having been delivered earlier.
                            File file = firmwareFile;

                            String path = file.getAbsolutePath();

                            if (path != null) {
                                filePath = path;
                                // Flashing starts 3 s later on the timer's own thread.
                                // flashFirmware reports status 5 or 4 through showStatus, which
                                // goes back to the UI thread. The timer is kept in the field so
                                // onDestroy can cancel it, and it ends its thread once it runs.
                                final Timer flashTimer = new Timer();
                                timer = flashTimer;
                                flashTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        flashTimer.cancel();
                                        flashFirmware(otaBuffer);

                                    }
                                }, 3000);
                            }
                        }

                        break;
                    // unzipping file
                    case 20:
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.buttonPressed));
                        dataWriteText.setText(getString(R.string.unzipping_file));
                        break;

                    // scanning for the device
                    case 5:
                        dataWriteText.setText(getString(R.string.scanning_ota_device));
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.buttonPressed));
                        break;

                    // completed
                    case 11:
                        // Completion forces the bar to 100 whatever the last progress report was.
                        progressBar.setProgress(100);
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.buttonPressed));
                        break;

                    // checking the device version
                    case 9:
                        dataWriteText.setVisibility(View.VISIBLE);
                        dataWriteText.setText("Checking software version .... ");
                        // The version-check phase also shows a full bar, because flashing has
                        // finished by then.
                        progressBar.setProgress(100);
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.buttonPressed));

                        break;

                    // OTA file not available
                    case 21:
                        if (message == null || TextUtils.isEmpty(message)) {

                            // The toast appears only when no message is supplied; a given message
                            // replaces just the text.
                            ToastUtils.showToast(OtaFromCloudActivity.this, getString(R.string.ota_no_file));
                            dataWriteText.setText(getString(R.string.ota_no_file));
                        } else {
                            dataWriteText.setText(message);
                        }
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.blue));
                        retryText.setVisibility(View.VISIBLE);

                        break;
                    // OTA file available
                    case 15:
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.blue));
                        dataWriteText.setText(getString(R.string.ota_file_available));
                        break;

                    // download stopped
                    case 17:
                        if (message == null || TextUtils.isEmpty(message)) {
                            dataWriteText.setText(getString(R.string.download_stoped));
                        } else {
                            dataWriteText.setText(message);
                        }
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.orange));
                        retryText.setVisibility(View.VISIBLE);

                        break;
                    // checking for new firmware
                    case 14:
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.blue));
                        dataWriteText.setText(getString(R.string.checking_for_new_firmware));
                        break;
                    // OTA stopped
                    case 2:
                        if (message == null || TextUtils.isEmpty(message)) {
                            dataWriteText.setText(getString(R.string.ota_stoped));
                        } else {
                            dataWriteText.setText(message);
                        }
                        progressBar.setProgress(0);
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.orange));
                        retryText.setVisibility(View.VISIBLE);
                        break;
                    // no firmware available
                    case 16:
                        if (message == null || TextUtils.isEmpty(message)) {
                            dataWriteText.setText(getString(R.string.no_firmware_available));
                        } else {
                            dataWriteText.setText(message);
                        }

                        retryText.setVisibility(View.VISIBLE);
                        break;
                    // no firmware file
                    case 18:
                        // With no message, the previous text and colour stay as they are and only
                        // retry appears. onFileReady always passes a message here;
                        // onDownloadFailed may pass an empty one.
                        if (message != null && !TextUtils.isEmpty(message)) {
                            dataWriteText.setText(message);
                            dataWriteText.setTextColor(Color.RED);
                        }
                        retryText.setVisibility(View.VISIBLE);

                        break;
                    // version check failed
                    case 10:
                        dataWriteText.setText("Software version check failed !!!");
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.orange));
                        break;
                    // no network connection
                    case 19:
                        if (message == null || TextUtils.isEmpty(message)) {
                            dataWriteText.setText(getString(R.string.network_connection_error));
                        } else {
                            dataWriteText.setText(message);
                        }

                        retryText.setVisibility(View.VISIBLE);
                        dataWriteText.setTextColor(Color.RED);
                        break;

                    // device rebooting after the update
                    case 8:
                        dataWriteText.setVisibility(View.VISIBLE);
                        dataWriteText.setText("Device is rebooting. Please hold on...");
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.buttonPressed));
                        progressBar.setProgress(100);
                        // After 5 s this reconnects the device, reports completion and closes the
                        // screen. The timer is kept in the field so onDestroy can cancel it if the
                        // screen goes first; the toast is posted to the UI thread, which has a looper.
                        timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Reconnects only when the controller exists. The screen closes
                                // either way.
                                if (otaController != null) {
                                    otaController.connectDevice(device);
                                }
                                runOnUiThread(() -> ToastUtils.showToast(OtaFromCloudActivity.this, getString(R.string.ota_completed)));
                                finish();
                            }
                        };
                        timer.schedule(timerTask, 5000);
                        break;
                }
            }
        });
    }


    /**
     * onBackPressed shows this while scanning (5), while the downloaded firmware waits to be
     * flashed (12) or while OTA is running (1). "Yes" stops OTA and closes the screen, and
     * onDestroy then cancels any pending flash timer. "Not now" does nothing and the update
     * continues.
     */
    private void showStopDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(getString(R.string.stop_ota_msg));
        alertBuilder.setTitle(getString(R.string.stop_ota_title));
        alertBuilder.setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (otaController != null) {
                    otaController.stopOta(false);
                }
                finish();
            }
        });
        alertBuilder.setNegativeButton(getString(R.string.alert_button_notNow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertBuilder.create();
        alertBuilder.show();
    }

    /**
     * With a network, the check is requested first and status 14 is shown after it. Offline, no
     * check is made and 19 is shown, which enables retry.
     */
    private void startUpdate(WiSeMeshDevice device) {

        // A callback that reports before showStatus runs below has its state overwritten by 14 or
        // 19.
        int status = 0;
        if (NetworkUtils.isNetworkAvailable(this)) {

            status = 14;

            if (otaController != null) {
                otaController.checkForUpdate(device);
            }

        } else {
            status = 19;

        }
        showStatus(status, null);
    }

    /**
     * filePath must already be set; every caller sets it first. Settings are reset and the mesh
     * network is set up again from saved network info before OTA starts. A result code of 0 maps
     * to state 5 (scanning) and any other code to 4 with the result's message. On the case 12
     * route this runs on the timer thread.
     */
    private void flashFirmware(byte[] buffer) {

        File file = new File(filePath);
        Utility.resetSettings();
        WiseConnect.initializeNetwork(Utility.loadNetworkInfo(this));


        if (otaController != null) {
            // Without a controller or device, settings are still reset, but no status is shown and
            // state stays unchanged.
            if (device != null) {
                OperationResult meshResult = otaController.startOta(device, file);
                showStatus(meshResult.getResultCode() == 0 ? 5 : 4, meshResult.getMessage());
            }
        }


    }

    /**
     * Mirrors startUpdate. Status 13 is what lets onBackPressed cancel the download, and 19 sends
     * retry back to startUpdate.
     */
    private void startDownload(String version) {
        int status = 0;
        if (NetworkUtils.isNetworkAvailable(this)) {

            status = 13;
            if (otaController != null) {
                otaController.downloadFirmware(version);

            }
        } else {

            status = 19;
        }
        showStatus(status, null);
    }

    @Override
    public void onDownloadComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(20, null);
            }
        });


    }

    @Override
    public void onVersionChecked(String version, int globalSequence) {

    }

    @Override
    public void onCancelled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(17, null);
            }
        });

    }

    @Override
    public void onProgress(final float percentage, final int status) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) percentage);
                Logger.i(TAG, "OTA COMPLETED OTA COMPLETED OTA COMPLETED");
                showStatus(status, null);
            }
        });

    }

    @Override
    public void onProgressUpdate(final float percentage, final String elapsedTime, final String remainingTime, final int status) {

        if (percentage != 0 && percentage < 100 && !TextUtils.isEmpty(elapsedTime)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress((int) percentage);
                    Logger.d(TAG, " SETTING THE ELAPSED TIME || SETTING THE ELAPSED TIME" + elapsedTime);
                    showStatus(status, null);

                }
            });
        }

    }


    @Override
    public void onCheckFailed(int statusCode) {

    }

    @Override
    public void onDownloadPercentage(final int percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percentage);
            }
        });

    }

    @Override
    public void onStatusError(final int code, final String error, final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 1013: Bluetooth disconnected
                if (code == 1013) {
                    showStatus(state, getString(R.string.bluetooth_diconnected));
                } else {
                    showStatus(state, error);

                }

            }
        });

    }

    @Override
    public void onFileReady(File file) {
        firmwareFile = file;
        int states = 0;
        String message = null;

        if ((firmwareFile != null)) {
            states = 12;
        } else {
            message = getString(R.string.ota_no_file);

            states = 18;
        }
        showStatus(states, message);
    }

    @Override
    public void onDownloadFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(18, message);
            }
        });

    }

    @Override
    public void onUpdateAvailable(String firmwareMsg, String releaseNotes, final String version) {
        firmwareName = firmwareMsg;
        firmwareVersion = version;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(15, null);
                startDownload(version);
            }
        });
    }

    @Override
    public void onErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(16, message);
            }
        });

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onStateChanged(final int oldState) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(oldState, null);
                invalidateOptionsMenu();
            }
        });
    }


    @Override
    public void onNoUpdateAvailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(21, null);
            }
        });
    }

    @Override
    public void onPhaseChanged(final int state) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(state, null);

                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onOtaStopped(int stop) {
        if (this != null) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(0);
                        showStatus(2, null);
                        invalidateOptionsMenu();
                    }
                });
            } catch (Exception e) {
                // Exceptions raised while posting to the UI thread are only printed.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (state == 13) {
            if (otaController != null) {
                otaController.cancelDownload();
            }
        } else if (state == 5 || state == 12 || state == 1) {
            showStopDialog();
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_update);

        deviceCloudId = getIntent().getLongExtra("DEVICE_CLOUD_ID", 0L);
        deviceUuid = getIntent().getStringExtra("DEVICE_UUID");
        // This intent device is replaced below by one built from the stored record.
        device = getIntent().getParcelableExtra("EXTRA_WISE_DEVICE");
        fromCloud = getIntent().getBooleanExtra("otaFromCloud", false);
        deviceStore = new DeviceRepositoryImpl(this);
        WiSeDevice wiSeDevice = deviceStore.getDeviceByAddressAndOrg(deviceUuid, deviceCloudId);

        // A missing record ends the screen before the controller and receiver exist; onDestroy's
        // null check on the receiver covers this case.
        if (wiSeDevice == null) {
            ToastUtils.showToast(this, getString(R.string.invalid_information));
            finish();
            return;
        }

        // The device used from here on is built from the stored record.
        device = wiSeDevice.toMeshDevice(this);
        otaController = new OtaUpdater(this, this, wiSeDevice);
        if (!fromCloud) {
            // The versions are compared part by part as numbers, so "2.10.0" counts as above
            // "2.2.80" and "2.2.9" as below it. Only a locally picked file gets sequence 1;
            // cloud mode keeps the updater's default.
            if (VersionComparator.compare(wiSeDevice.getFirmwareVersion(), MIN_FIRMWARE_VERSION) >= 0) {
                otaController.setSequence(1);
            }
        }
        initViews();

        // Starts the cloud check or opens the picker; a null device leaves the screen idle in
        // state 11.
        if (device != null) {

            if (fromCloud) {
                startUpdate(device);
            } else {
                openFilePicker();
            }

        }

        // Registered only on the full path through onCreate; each connectivity change goes to
        // ConnectivityReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        connectivityReceiver = new ConnectivityReceiver();

        registerReceiver(connectivityReceiver, intentFilter);
        setupToolbarTitle(getString(R.string.ota_update));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which can happen after the early finish in onCreate.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        // Stops a pending delayed flash or finish so it cannot run after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        OfflineSyncManager.getInstance().removeListener(this);
        SyncManager.getInstance().removeListener(this);
    }

    /**
     * Opens the picker. A chosen file is flashed at once, without the 3 s delay of the cloud
     * route; cancelling leaves a red prompt that reopens the picker when tapped.
     */
    public void openFilePicker() {

        new FilePicker(this).setListener(new FilePicker.Listener() {
            @Override
            public void onFileSelected(File file) {

                try {
                    // Setting filePath also turns off the tap-to-pick listener from initViews.
                    filePath = file.getAbsolutePath();
                    String path;

                    String[] pathSegments = filePath.split("/");
                    path = filePath;
                    if (pathSegments.length > 3) {
                        path = "../";
                        for (int i = pathSegments.length - 3; i < pathSegments.length; i++) {
                            if (i == pathSegments.length - 1) {
                                path += "" + pathSegments[i];
                            } else {
                                path += "" + pathSegments[i] + "/";
                            }
                        }
                    }


                    if (filePath == null) {
                        dataWriteText.setVisibility(View.VISIBLE);
                        dataWriteText.setTextColor(Color.RED);
                        dataWriteText.setText("No file selected. Tap here to select file");
                    } else {
                        // This text shows until flashFirmware's showStatus replaces it with 5 or
                        // 4.
                        dataWriteText.setText("Scanning for device...");
                        dataWriteText.setTextColor(ContextCompat.getColor(OtaFromCloudActivity.this, R.color.buttonPressed));
                    }

                    flashFirmware(otaBuffer);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onNoFileSelected() {
                try {
                    dataWriteText.setVisibility(View.VISIBLE);
                    dataWriteText.setTextColor(Color.RED);
                    // Tapping this text reopens the picker through the listener set in
                    // initViews, as long as no file path is set.
                    dataWriteText.setText("No file selected. Tap here to select file");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).open();
    }

    /**
     * Reports 19 on every connectivity change that leaves no network. Getting the network back
     * changes nothing, so the user taps retry; state 19 then restarts the check or the picker.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isNetworkAvailable(context)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showStatus(19, null);
                    }
                });

            }
        }
    }

}
