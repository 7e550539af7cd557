/*
 * Runs a timed diagnostic session against one mesh bridge and shows the status it reports.
 * onCreate looks up the stored device from the intent's uuid and cloud id and turns it into a
 * WiSeMeshBridge. Through initViews it starts a scan when Bluetooth is on, and startScan hands the
 * bridge the network info and bridgeListener and starts a two-minute countdown. When
 * bridgeListener reports completion or success it asks the bridge for status, and
 * operationCallback decodes the returned payload into an error code, description and IP address;
 * failure reports open a dialog that can restart diagnostics or ask for status again. The state
 * field is shared by the menu button, the back key and onDestroy to decide whether a session must
 * be stopped, and the timer's finish step or a confirmed stop returns it to STATE_STOPPED.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ConnectivityHelper;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.diagnostics.BridgeErrorCodes;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.model.WiseLogger;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;

import java.util.concurrent.TimeUnit;

public class BridgeDiagnosticsActivity extends BaseActivity implements ProgressView {

    /**
     * Hours, minutes and seconds, each zero-padded to two digits, for the countdown display.
     */
    private static final String TIME_FORMAT = "%02d:%02d:%02d";
    private static final String TAG = "BridgeDiagnosticsActivity";
    /**
     * Status code that onAdvancedResult treats as success: when byte 5 of the payload equals it,
     * the code and its label are hidden.
     */
    public static final int NO_ERROR_CODE = 117;
    /**
     * Values of the state field; the menu, the back key and onDestroy only distinguish
     * STATE_STOPPED from any other value.
     */
    public static int STATE_STOPPED = 0;
    public static int STATE_SCANNING = 1;
    public static int STATE_FAILED = 2;
    public static int STATE_IN_NETWORK = 3;
    /**
     * Length of one diagnostic session: 2 * 60 * 1000 = 120000 ms, two minutes.
     */
    final long scanDurationMillis = 2 * 60 * 1000;
    /**
     * Set to STATE_SCANNING when a scan starts, STATE_IN_NETWORK once a status payload arrives,
     * and back to STATE_STOPPED by resetUi or stopScan.
     */
    public int state = STATE_STOPPED;
    /**
     * The stored record; findBridge rebuilds meshDevice and bridge from it, so bridge can be a
     * different object between calls.
     */
    WiSeDevice device = null;
    WiSeMeshDevice meshDevice = null;
    WiSeMeshBridge bridge;
    Context context;
    /**
     * Non-null only while the operation-failed dialog is open.
     */
    CustomAlertDialog operationDialog = null;
    CountDownTimer countDownTimer;
    CustomAlertDialog stopDialog;
    TextView timeView, timeDescView;
    TextView descriptionView;
    TextView errorCodeView;
    TextView errorCodeLabelView;
    TextView uuidView;
    TextView scanningView;
    TextView ipView;
    LinearLayout wap2DetailsLayout;
    WiSeDeviceDao deviceRepository;

    /**
     * Receives the bridge's reply to requestStatus; only onAdvancedResult changes the screen, the
     * other callbacks log or do nothing.
     */
    AdvancedOperationCallback operationCallback = new AdvancedOperationCallback() {
        @Override
        public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
            return new byte[0];
        }

        @Override
        public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
            // A null payload means nothing could be decoded, so the views stay as they were and
            // only an error is logged.
            if (wiSeAdvancedOperationResult.getDecodedPayload() != null) {
                state = STATE_IN_NETWORK;
                WiseLogger.i(TAG, "GOT ApiStatus WITH IN NETWORK ||GOT ApiStatus WITH IN NETWORK ||GOT ApiStatus WITH IN NETWORK ||:" + wiSeAdvancedOperationResult.getDecodedPayload()[5]);
                for (int i = 0; i < wiSeAdvancedOperationResult.getDecodedPayload().length; i++) {
                    WiseLogger.v(TAG, "decrypted data>>" + i + ">>" + wiSeAdvancedOperationResult.getDecodedPayload()[i]);
                }
                // Byte 5 of the payload holds the bridge status code
                byte statusCode = wiSeAdvancedOperationResult.getDecodedPayload()[5];
                BridgeErrorCodes errorCodes = new BridgeErrorCodes();
                // getDescription may return null for an unknown code; the description is then
                // hidden and the IP view is left unchanged.
                String status = errorCodes.getDescription(statusCode);
                wap2DetailsLayout.setVisibility(View.VISIBLE);
                errorCodeView.setText("" + statusCode);
                if (status != null) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(status);
                    ipView.setVisibility(View.VISIBLE);
                    // Bytes 12 to 15 hold the IPv4 address as unsigned values
                    String ip = "IP : ";
                    for (int i = 12; i < 16; i++) {
                        int ipPart = wiSeAdvancedOperationResult.getDecodedPayload()[i];
                        if (ipPart < 0) ipPart += 256;
                        ip = (i == 12 ? ip : ip + ".") + ipPart;
                    }
                    ipView.setText(ip);
                    WiseLogger.d(TAG, "IP address ::"
                            + wiSeAdvancedOperationResult.getDecodedPayload()[12] + ":"
                            + wiSeAdvancedOperationResult.getDecodedPayload()[13] + ":"
                            + wiSeAdvancedOperationResult.getDecodedPayload()[14] + ":"
                            + wiSeAdvancedOperationResult.getDecodedPayload()[15]);
                } else {
                    descriptionView.setVisibility(View.INVISIBLE);
                }
                // Only the success code hides the code and its label; any other value, including
                // one without a description, shows them.
                if (statusCode == NO_ERROR_CODE) {
                    errorCodeView.setVisibility(View.GONE);
                    errorCodeLabelView.setVisibility(View.GONE);
                } else {
                    errorCodeView.setVisibility(View.VISIBLE);
                    errorCodeLabelView.setVisibility(View.VISIBLE);
                }
            } else {
                Logger.e(TAG, "onOperationSuccess>>>>>>>>>>>>>>>> Failed");
            }
        }

        @Override
        public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

        }

        @Override
        public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
            Logger.e(TAG, "onOperationFailed>>>>> Failed");
        }

        @Override
        public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long i) {
            Logger.e(TAG, "onOperationFailed>>>>>>>>>> " + advertiseError.getErrorMessage());
        }
    };

    /**
     * Receives the outcome of startDiagnostics. onComplete, onSuccess, onFailure and onStatus each
     * save the device with the same flag first; completion and success then ask the bridge for
     * status through operationCallback, while onFailure and onStatus open the failure dialog.
     */
    DeviceOperationCallback bridgeListener = new DeviceOperationCallback() {

        @Override
        public byte[] onScanRecord(BluetoothDevice device, long deviceUid, int RSSI) {
            return new byte[0];
        }

        @Override
        public void onData(WiSeMeshDevice wiSeMeshDevice, Object event, int acctionId, long timestamp) {

        }

        @Override
        public void onComplete(WiSeMeshDevice wiSeMeshDevice, long timestamp) {
            deviceRepository.insertDeviceWithFlag(device, 223);
            // Checked because startScan and the dialog handlers assign findBridge's result, which
            // can be null.
            if (bridge != null) {
                bridge.requestStatus(context, operationCallback);
            }
        }

        @Override
        public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int operationId) {
            deviceRepository.insertDeviceWithFlag(device, 223);

            // Posted with runOnUiThread so the dialog is created on the main thread whichever
            // thread delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOperationFailedDialog();
                }
            });
        }

        @Override
        public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int timestamp, long i) {
            deviceRepository.insertDeviceWithFlag(device, 223);
            if (bridge != null) {
                bridge.requestStatus(context, operationCallback);
            }
        }

        @Override
        public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
            deviceRepository.insertDeviceWithFlag(device, 223);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOperationFailedDialog();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_diagonstic);
        context = this;
        // The cloud id defaults to 0 when the extra is absent; the lookup uses both the uuid and
        // the cloud id.
        String deviceUuid = getIntent().getStringExtra("DEVICE_UUID");
        long deviceCloudId = getIntent().getLongExtra("DEVICE_CLOUD_ID", 0L);
        finishIfMissing(deviceUuid);
        deviceRepository = new DeviceRepositoryImpl(this);
        device = deviceRepository.getDeviceByAddressAndOrg(deviceUuid, deviceCloudId);
        // Only checked when a uuid was given, so a missing uuid produces one toast rather than
        // two.
        if (deviceUuid != null) finishIfMissing(device);
        if (device == null) {
            finish();
            return;
        }
        meshDevice = device.toMeshDevice(this);
        // Only a bridge can run diagnostics; any other device type closes the screen.
        if (meshDevice instanceof WiSeMeshBridge) {
            bridge = (WiSeMeshBridge) meshDevice;
        } else finish();
        // This call binds the views, and it must run before resetStatusViews(), which uses
        // scanningView, wap2DetailsLayout, ipView and uuidView.
        initViews();
        resetStatusViews();
    }

    private void startScan() {
        // Rebuilds the bridge from the record before every scan so the session uses a fresh
        // object.
        bridge = findBridge();
        if (bridge == null) {
            finish();
            return;
        }
        int startScanResult = 0;
        if (bridge != null) {
            bridge.setNetworkInfo(buildNetworkInfo());
            startScanResult=bridge.startDiagnostics(context, bridgeListener);
        }
        // The countdown starts only when startDiagnostics returns 0; any other result leaves the
        // time display as it was while state stays STATE_SCANNING.
        if (startScanResult==0&&countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Each call raises the stored signal strength by one, then converts the record again; a bridge
     * result replaces the field, and otherwise null is returned with the field untouched.
     */
    private WiSeMeshBridge findBridge() {
        device.setSignalStrength(device.getSignalStrength() + 1);
        meshDevice = device.toMeshDevice(this);
        if (meshDevice instanceof WiSeMeshBridge) {
            bridge = (WiSeMeshBridge) meshDevice;
            return bridge;
        }
        return null;
    }

    /**
     * Collects source id, network id and key from ConnectivityHelper; startScan sets this on the
     * bridge before startDiagnostics.
     */
    private WiseNetworkInfo buildNetworkInfo() {
        int branch = ConnectivityHelper.getInstance(context).getSourceId();
        long netId = ConnectivityHelper.getInstance(context).getNetworkId();
        byte[] netKey = ConnectivityHelper.getInstance(context).getNetworkKey();
        return new WiseNetworkInfo(netId, netKey, branch);
    }

    /**
     * Used by the confirmed stop dialog. cancelTimer calls the timer's onFinish, so resetUi also
     * runs and hides the details layout, and countDownTimer is cleared, so the next scan creates a
     * new timer.
     */
    private void stopScan() {
        state = STATE_STOPPED;
        if (countDownTimer != null)
            countDownTimer.cancel();
        timeView.setText("00:00:00");
        timeDescView.setText(getString(R.string.msg_bridgeStoppedTimeDesc));
        scanningView.setVisibility(View.INVISIBLE);
        bridge.stopDiagnostics();
        cancelTimer();
        invalidateOptionsMenu();
    }

    private void createCountdownTimer() {
        // Ticks once per second for scanDurationMillis; a new timer is made for each scan because
        // cancelTimer discards the old one.
        countDownTimer = new CountDownTimer(scanDurationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Subtracts the whole hours and minutes already counted: 119500 ms gives 0 h, 1
                // min (1 - 0) and 59 s (119 - 60), displayed as 00:01:59.
                timeView.setText("" + String.format(TIME_FORMAT,
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                // Runs on natural expiry and also when cancelTimer calls it directly.
                resetUi();
                bridge.stopDiagnostics();
            }
        };
    }

    private void resetUi() {
        state = STATE_STOPPED;
        // Rebuilds the menu so onCreateOptionsMenu sees STATE_STOPPED and labels the button for a
        // new scan.
        invalidateOptionsMenu();
        timeView.setText("00:00:00");
        timeDescView.setText(getString(R.string.msg_bridgeStoppedTimeDesc));
        scanningView.setVisibility(View.INVISIBLE);
        wap2DetailsLayout.setVisibility(View.INVISIBLE);
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    private void showOperationFailedDialog() {
        // Returns while a failure dialog is still open so repeated failures do not stack dialogs.
        if (operationDialog != null) return;

        try {
            // Shows the dialog without replacing its message
            ProgressView progressView = new ProgressView() {
                @Override
                public void showProgressDialog(ProgressDialog dialog) {

                }

                @Override
                public void dismissDialog(CustomAlertDialog dialog) {
                    if (dialog != null)
                        dialog.dismiss();
                }

                @Override
                public void showDialog(CustomAlertDialog dialog) {
                    if (dialog != null)
                        dialog.show();
                }

                @Override
                public void showDialogContent(CustomAlertDialog dialog, String message) {
                    if (dialog != null)
                        dialog.show();
                }

                @Override
                public void hideProgressDialog(ProgressDialog dialog) {

                }

                @Override
                public void showProgressText(String message) {

                }
            };

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // ll_cancel carries the retry text and ll_ok the continue text set below;
                    // retry and ll_reset rebuild the bridge and start diagnostics again, while
                    // continue asks the current bridge for status.
                    if (view1.getId() == R.id.ll_cancel) {
                        bridge = findBridge();
                        // Returning here skips the dismissal below, so the dialog stays open and
                        // operationDialog keeps its value.
                        if (bridge == null) return;
                        bridge.startDiagnostics(context, bridgeListener);
                    } else if (view1.getId() == R.id.ll_ok) {
                        if (bridge != null)
                            bridge.requestStatus(context, operationCallback);
                    } else if (view1.getId() == R.id.ll_reset) {
                        bridge = findBridge();
                        if (bridge == null) return;
                        bridge.startDiagnostics(context, bridgeListener);
                    } else {
                        // Clicks on any other view leave the dialog open.
                        return;
                    }
                    // Clearing the field afterwards lets the next failure open a new dialog.
                    progressView.dismissDialog(operationDialog);
                    operationDialog = null;
                }
            };

            // Built with the local progressView rather than the activity, whose showDialogContent
            // would also replace the message.
            operationDialog = Utility.createDialog(context, context.getString(R.string.operation_failed), context.getString(R.string.operation_fail_msg),
                    null, onClickListener, progressView);
            operationDialog.setOkText(context.getString(R.string.btn_continue));
            operationDialog.setCancelText(context.getString(R.string.retry));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Toasts and calls finish when value is null; finish only schedules closing, so the caller's
     * code keeps running.
     */
    private void finishIfMissing(Object value) {
        if (value == null) {
            ToastUtils.showToast(this, getString(R.string.invalid_information));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While a session is active the back key asks for confirmation instead of leaving;
        // confirming stops the scan and finishes.
        if (bridge != null && state != STATE_STOPPED) {
            showStopDialog(true);
            return;
        }
        super.onBackPressed();
    }

    private void showStopDialog(boolean finishActivity) {
        // Reads stopDialog at click time, after it has been assigned below.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ll_ok) {
                    stopScan();
                    stopDialog.dismiss();
                    // True only from the back key; the menu's stop button keeps the screen open.
                    if (finishActivity) {
                        finish();
                    }

                } else if (v.getId() == R.id.ll_cancel) {
                    stopDialog.dismiss();
                }
            }
        };
        // Passes the activity as ProgressView, whose showDialogContent also sets the message.
        stopDialog = Utility.createDialog(this, context.getString(R.string.stopDiagnostic),
                context.getString(R.string.diagnostic_stop_message), null, onClickListener, this);
    }

    /**
     * Hides the status views until onAdvancedResult shows them again, and shows meshDevice's uuid.
     */
    public void resetStatusViews() {
        scanningView.setVisibility(View.INVISIBLE);
        wap2DetailsLayout.setVisibility(View.INVISIBLE);
        ipView.setVisibility(View.INVISIBLE);
        uuidView.setText(meshDevice.getUuid());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        MenuItem item = menu.findItem(R.id.action_menuScan);
        final Button btn = (Button) item.getActionView().findViewById(R.id.btnOpeartionItem);
        // The label follows state: STATE_STOPPED gives the scan text, any other state the stop
        // text.
        btn.setText(getString(state != STATE_STOPPED ? R.string.stop : R.string.scan));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by the label rather than by state, so the action matches what the user
                // saw: the scan text starts a session, otherwise a stop dialog opens without
                // finishing.
                if (btn.getText().toString().equals(getString(R.string.scan))) {
                    startScanIfEnabled();
                    invalidateOptionsMenu();
                } else if (bridge != null) {
                    showStopDialog(false);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The scan label asks for status and any other label offers to stop; the menu is then
        // rebuilt and false returned.
        if (item.getActionView().getId() == R.id.btnOpeartionItem) {
            Button btn = (Button) item.getActionView().findViewById(R.id.btnOpeartionItem);
            String text = btn.getText().toString();
            if (text.equals(getString(R.string.scan)))
                bridge.requestStatus(context, operationCallback);
            else if (bridge != null) {
                showStopDialog(false);
            }
            invalidateOptionsMenu();
            return false;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int currentPhoneLevel = VersionComparator.getPhoneLevel(context);

        // Only warns: on Marshmallow or above a phone level other than 2 gets a toast, but
        // scanning is not blocked.
        if (BleMStatusChecker.isMarshmallowOrAbove() && currentPhoneLevel != 2)
            ToastUtils.showToast(this, getString(R.string.msg_phoneNotSupportedBridgeDiagnostic));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, which would otherwise write to the views of a destroyed
        // screen.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // The cancelled timer no longer ends the diagnostics, so a running scan turns the bridge's
        // listener off here.
        if (bridge != null && state != STATE_STOPPED)
            bridge.stopDiagnostics();
        super.onDestroy();
    }

    @Override
    public void showProgressDialog(ProgressDialog dialog) {

    }

    @Override
    public void dismissDialog(CustomAlertDialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void showDialog(CustomAlertDialog dialog) {
        if (dialog != null)
            dialog.show();
    }

    /**
     * Unlike the ProgressView in showOperationFailedDialog, this one replaces the message after
     * showing.
     */
    @Override
    public void showDialogContent(CustomAlertDialog dialog, String message) {
        if (dialog != null) {
            dialog.show();
            dialog.setMessage(message);
        }
    }

    @Override
    public void hideProgressDialog(ProgressDialog dialog) {

    }

    @Override
    public void showProgressText(String message) {

    }


    /**
     * When Bluetooth is off only the hint text and a zero time are shown, and state is unchanged.
     */
    private void startScanIfEnabled() {
        if (BleMStatusChecker.isBluetoothEnabled(this)) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Order matters: state is set first so the rebuilt menu shows stop, and the
                    // timer is created before startScan, which starts it only if it exists.
                    state = STATE_SCANNING;
                    timeDescView.setText(getString(R.string.msg_bridgeTimeDesc));
                    createCountdownTimer();
                    startScan();
                    invalidateOptionsMenu();
                }
            });
        } else {
            timeDescView.setText(getString(R.string.msg_bridgeStartTimeDesc));
            timeView.setText("00:00:00");
        }
    }

    public void initViews() {
        setupToolbarTitle(getString(R.string.activity_title_bridge_diagnostic));
        uuidView = (TextView) findViewById(R.id.tv_uuid);
        TextView nameView = (TextView) findViewById(R.id.tv_deviceName);
        // An empty or null device name hides the name view instead of showing a blank line.
        if (!TextUtils.isEmpty(meshDevice.getDeviceName())) {
            nameView.setText(meshDevice.getDeviceName());
        } else nameView.setVisibility(View.GONE);
        timeView = (TextView) findViewById(R.id.tv_time);
        timeDescView = (TextView) findViewById(R.id.tv_timeDesc);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        errorCodeView = (TextView) findViewById(R.id.tv_error_code);
        scanningView = (TextView) findViewById(R.id.tv_scanning);
        ipView = (TextView) findViewById(R.id.tv_ip);
        wap2DetailsLayout = (LinearLayout) findViewById(R.id.ll_wap2_details);
        errorCodeLabelView = (TextView) findViewById(R.id.tv_errorCodeLabel);
        // Called last, after the views used by the scan path are bound, so opening the screen
        // starts a session right away when Bluetooth is on.
        startScanIfEnabled();
    }

}
