/*
 * Lets the user switch a mesh multi-sensor between PIR, LDR and no-sensor modes, pick LDR minimum
 * or maximum intensity, or set the PIR timer. onCreate takes the device from the intent, converts
 * it to a WiSeMeshMultiSensor and syncs the radio buttons and settings sections to its mode. A
 * click records selectedMode and previousMode, then confirmModeChange asks for confirmation before
 * applyMode sends the command with a callback. On success the mode is reduced to base PIR or LDR,
 * saved to storage and shown on the UI thread; on failure previousMode is restored. The mode
 * fields are static, so every instance of the activity shares them.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;

/**
 * Several ProgressView callbacks are empty; progress for mode changes goes through the
 * progressDialog field via showProgress and dismissProgress.
 */
public class MultiSensorOptionActivity extends BaseActivity implements View.OnClickListener, ProgressView {

    private static final String LOG_TAG = "SensorOptionsActivity";
    Context context;
    CustomAlertDialog loadingDialog;
    RadioButton rbLdr, rbPir, rbNone;
    RadioGroup modeGroup;
    TextView minValue, maxValue, currentModeText, changeConfigText;
    EditText timerInput;
    LinearLayout ldrModeLayout, sensorSettingsLayout;
    RelativeLayout timerLayout;
    Button changeModeButton;
    /**
     * Captured in onClick before each new selection so that onFailure can put the sensor back into
     * this mode.
     */
    static int previousMode;
    /**
     * currentMode is reloaded from meshSensor by updateModeView and applyMode, so it follows the
     * sensor, not the last click.
     */
    static int selectedMode, currentMode;

    // Declare progress bar
    ProgressDialog progressDialog;

    // Hold the mesh object
    WiSeMeshMultiSensor meshSensor;

    // Hold the device object
    WiSeDevice device;
    /**
     * Logged and compared with -1 in onCreate before the sensor is set up.
     */
    long deviceLongId;
    WiSeDeviceDao deviceDao;
    int configCount;
    int configFlag;
    CoordinatorLayout coordinatorLayout;

    @Override
    public void showProgressDialog(ProgressDialog progressDialog) {

    }

    @Override
    public void dismissDialog(CustomAlertDialog mDialog) {
        if (mDialog != null) mDialog.dismiss();
    }

    @Override
    public void showDialog(CustomAlertDialog mDialog) {
        if (mDialog != null) mDialog.show();
    }

    @Override
    public void showDialogContent(CustomAlertDialog mDialog, String dialogMessage) {
        // The dialog is shown first and its message set afterwards; a null dialog is ignored.
        if (mDialog != null) {
            mDialog.show();
            mDialog.setMessageText(dialogMessage);
        }
    }

    @Override
    public void hideProgressDialog(ProgressDialog progressDialog) {

    }

    @Override
    public void showProgressText(String message) {

    }

    @Override
    public void onClick(View v) {

        // Each control maps to one mode code, as the case comments say; previousMode is saved
        // before selectedMode changes.
        int id = v.getId();
        switch (id) {

            case R.id.rb_sensor_pir:

                // PIR mode
                selectedMode = 30;
                previousMode = currentMode;
                break;

            case R.id.rb_sensor_ldr:

                // LDR mode
                previousMode = currentMode;
                selectedMode = 31;
                break;

            case R.id.rb_sensor_none:

                // No sensor mode
                previousMode = currentMode;
                selectedMode = 29;
                break;

            case R.id.tv_min_value:

                // LDR with minimum intensity
                previousMode = currentMode;
                selectedMode = 33;
                break;

            case R.id.tv_max_value:

                // LDR with maximum intensity
                previousMode = currentMode;
                selectedMode = 32;
                break;

            case R.id.btn_change_mode:

                // PIR timer
                previousMode = currentMode;
                selectedMode = 34;
                // parseTimer falls back to the sensor's stored timer for text that isn't a number,
                // so "abc" reuses the current value, while "300" or "0" reaches the range check
                // and is rejected with a toast.
                final int timer = parseTimer(timerInput);
                // The timer is sent as one unsigned byte, so only 1 to 255 is accepted.
                if (timer <= 0 || timer > 255) {
                    ToastUtils.showToast(this, "Enter a value between 1-255");
                    return;
                } else {

                    // Returns so the mode-only call below, with -1, is not also made.
                    confirmModeChange(selectedMode, timer);
                    return;
                }

            default:
                // Clicks from any other view send nothing.
                return;
        }

        // -1 tells applyMode to send a mode change rather than a timer.
        confirmModeChange(selectedMode, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_sensor_options);
        setupToolbarTitle(getString(R.string.multi_sensor_options));
        // Must be set before initViews, which builds the ProgressDialog from this context.
        context = this;
        initViews();
        deviceDao = new DeviceRepositoryImpl(this);
        // Retrieve the device passed from the previous activity
        device = getIntent().getParcelableExtra("device");

        // Lets check. If we do not have the Mesh device Object in hand then no
        // point in doing anything.
        if (device != null && deviceLongId != -1) {

            device.setSignalStrength(device.getSignalStrength() + 1);

            Logger.info(LOG_TAG, "Device Long ID = " + deviceLongId);

            // The stored mode comes from the device's motionSensitivity field, which applyMode
            // writes after each successful change.
            currentMode = device.getMotionSensitivity();

            // Convert the WiSeDevice to WiSeMeshMultiSensor type, so that we can perform mesh functions
            // like, changing mode on it.
            meshSensor = (WiSeMeshMultiSensor) device.toMeshDevice(this);
            // setupModeView and bindListeners need meshSensor, so they run only after the
            // conversion above.
            setupModeView();
            bindListeners();
        } else {

            Logger.error(LOG_TAG, "Error.... Error... mDevice is NULL");
            // Returning here keeps updateModeView from running without a mesh sensor.
            finish();
            return;
        }

        updateModeView();
    }

    /**
     * Maps the sensor's mode code to a label: 31, 32 and 33 give LDR, 30 and 34 give PIR, anything
     * else (such as 29) gives NONE. The matching radio button is checked and set bold italic, the
     * others reset; the label goes into currentModeText and is returned.
     */
    private String updateModeView() {
        String mode;
        currentMode = meshSensor.getSensorMode();
        if (currentMode == 31 || currentMode == 33 || currentMode == 32) {

            mode = "LDR";
            rbLdr.setTypeface(null, Typeface.BOLD_ITALIC);
            rbLdr.setChecked(true);

            rbPir.setTypeface(null, Typeface.NORMAL);
            rbPir.setChecked(false);

            rbNone.setTypeface(null, Typeface.NORMAL);
            rbNone.setChecked(false);

        } else if (currentMode == 30 || currentMode == 34) {

            mode = "PIR";
            rbLdr.setTypeface(null, Typeface.NORMAL);
            rbLdr.setChecked(false);

            rbPir.setTypeface(null, Typeface.BOLD_ITALIC);
            rbPir.setChecked(true);

            rbNone.setTypeface(null, Typeface.NORMAL);
            rbNone.setChecked(false);

        } else {

            mode = "NONE";
            rbLdr.setTypeface(null, Typeface.NORMAL);
            rbLdr.setChecked(false);

            rbPir.setTypeface(null, Typeface.NORMAL);
            rbPir.setChecked(false);

            rbNone.setTypeface(null, Typeface.BOLD_ITALIC);
            rbNone.setChecked(true);

        }

        currentModeText.setText(mode);
        return mode;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    /**
     * Cancels and dismisses only a dialog that is showing; called from onPause and from both
     * callback paths.
     */
    private ProgressDialog dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.cancel();
            progressDialog.dismiss();
        }
        return progressDialog;
    }

    /**
     * Returns the trimmed text as an int. With no EditText, or text that doesn't parse (an empty
     * field throws NumberFormatException), it returns the sensor's current timer. A negative entry
     * such as "-5" parses and is left for the caller's range check.
     */
    private int parseTimer(EditText timerInput2) {

        try {

            if (timerInput2 != null) {
                String str = timerInput2.getText().toString().trim();
                return Integer.valueOf(str);
            } else {
                // Return present timeout from sensor
                return meshSensor.getTimerValue();
            }

        } catch (NumberFormatException e) {
            Logger.error("SensorOptionsActivity", "number format exception \n\n" + e.getLocalizedMessage());
            // Return present timeout from sensor
            return meshSensor.getTimerValue();
        }
    }

    /**
     * Changes the mode of the sensor, or its timer when a timer value is given.
     * <p/>
     * The timer value is an unsigned byte value; the sensor switches the lights off when the
     * timer runs out. Passing -1 changes the mode without setting a timer.
     *
     * @param mode       The mode to be changed to
     * @param timerValue The timer value. Send -1 if no timer value is to be set.
     */
    private void applyMode(final int mode, final int timerValue) {
        // Refreshed before sending so the callbacks start from the sensor's present mode.
        currentMode = meshSensor.getSensorMode();
        DeviceOperationCallback callback = new DeviceOperationCallback() {

            @Override
            public void onSuccess(WiSeMeshDevice meshDevice, final int statusCode, long timeStamp) {
                Logger.info(LOG_TAG, "Sensor Mode Changed Successfully  " + timeStamp);
                final WiSeMeshMultiSensor sensor = (WiSeMeshMultiSensor) meshDevice;
                sensor.setSequenceNumber(meshDevice.getSequenceNumber());
                sensor.setTimestamp(timeStamp);
                // The timer is recorded only when this call was a timer change.
                if (timerValue != -1) {
                    sensor.setTimerValue(timerValue);
                }
                meshSensor = sensor;
                // Variants are reduced to the base mode: a PIR timer change (34) is stored as 30,
                // and LDR maximum or minimum (32, 33) as 31. For example, choosing maximum
                // intensity leaves 31, so reopening the screen shows the plain LDR layout. Other
                // codes keep the mode the sensor reports.
                if(mode == 34 || mode == 30)
                {
                    meshSensor.setSensorMode(30);
                }
                else if(mode == 31 || mode == 32 || mode == 33)
                {
                    meshSensor.setSensorMode(31);
                }
                currentMode = sensor.getSensorMode();

                //update DB as well.
                device.setMotionSensitivity(currentMode);
                deviceDao.updateDevice(device);
                deviceDao.insertDeviceWithFlag(device, statusCode);
                // Passes the requested mode, not the reduced one, so onModeChanged can pick the
                // intensity or timer message.
                onModeChanged(meshDevice, mode);
            }

            @Override
            public void onComplete(WiSeMeshDevice deviceMesh, long deviceId) {

            }

            /**
             * Called when the mode change failed; restores the previous mode.
             */
            @Override
            public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError errorCode, final int statusCode) {
                // The sensor object is reset to previousMode and the settings block is shown again
                // before updateLayoutForMode hides sections for that mode; view changes run on the
                // UI thread.
                dismissProgress();
                Logger.info(LOG_TAG, "Sensor Mode Changing Failed  " + errorCode);
                WiSeMeshMultiSensor sensor = (WiSeMeshMultiSensor) meshDevice;
                sensor.setSensorMode(previousMode);
                meshSensor = sensor;
                deviceDao.insertDeviceWithFlag(device, statusCode);
                runOnUiThread(() -> {
                    setVisible(sensorSettingsLayout, true);
                    currentModeText.setText(updateModeView());
                    updateLayoutForMode(previousMode);
                });
                ToastUtils.showToast(MultiSensorOptionActivity.this, "Sensor Mode Not Changed");
                Logger.error(LOG_TAG, "Failed.... Failed... Failed...Sensor Mode Not Changed");
            }

            @Override
            public void onStatus(WiSeMeshDevice deviceMesh, int statusCode) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long nodeId, final int statusCode) {

                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice deviceMesh, Object objectData, int statusCode, long deviceId) {

            }

        };

        // Each call builds a fresh mesh object from the stored device, replacing whatever a
        // previous callback left in meshSensor.
        device.setSignalStrength(device.getSignalStrength() + 1);
        meshSensor = (WiSeMeshMultiSensor) device.toMeshDevice(this);
        OperationResult changeModeTask = null;
        // Without a timer value the mode is changed,
        // otherwise only the timer value is sent.
        if (timerValue == -1) {

            changeModeTask = meshSensor.changeSensorMode(context, mode, callback);
        } else {

            changeModeTask = meshSensor.changeTimer(context, timerValue, callback);
        }

        // Progress is shown only when the operation returns status 0; a callback dismisses it
        // later. A null result or another status shows nothing here.
        if (changeModeTask != null && changeModeTask.getStatusCode() == 0) {

            // Show progress while the change is in progress
            showProgress(R.string.pd_msg);
        }
    }

    private void setVisible(View timerLayout, boolean b) {
        // GONE rather than INVISIBLE, so hidden sections take no space.
        timerLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the UI thread. The default message comes from resources and is replaced for
     * intensity (32, 33) and timer (34) changes. Only real mode switches append the new label to
     * the sensor name, so a sensor named "Hall" switched to PIR becomes "Hall-PIR", and each later
     * switch adds another suffix.
     */
    private void onModeChanged(final WiSeMeshDevice meshDevice, final int mode) {
        runOnUiThread(() -> {
            dismissProgress();
            String sensorMode = updateModeView();
            currentModeText.setText(sensorMode);
            String message = getString(R.string.msg_multiSensorModeChanged);
            if (mode == 32) {
                message = "Sensor intensity changed to maximum";
            }
            if (mode == 33) {
                message = "Sensor intensity changed to minimum";
            }
            if (mode == 34) {
                message = "Pir timer has been changed successfully";
            }
            if(mode != 32 && mode != 33 && mode != 34) {
                meshSensor.setDeviceName(meshSensor.getDeviceName() + "-" + sensorMode);
            }
            // Uses the field, which after success holds the reduced mode (30 or 31, or another
            // reported code), not 32 to 34.
            updateLayoutForMode(currentMode);
            // Show toast with success message
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Nothing is sent until the user confirms. Cancel calls updateModeView to recheck the radio
     * button for the sensor's real mode, since the click already checked the new one. Both choices
     * dismiss the dialog; other ids return without dismissing it.
     */
    private void confirmModeChange(final int mode, final int timerValue) {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int id = v.getId();

                switch (id) {

                    case R.id.ll_ok:
                        applyMode(mode, timerValue);
                        break;

                    case R.id.ll_cancel:
                        updateModeView();
                        break;

                    default:
                        return;
                }

                dismissDialog(loadingDialog);

            }
        };

        // Stored in a field so the listener above can dismiss it.
        loadingDialog = Utility.createDialog(this, getString(R.string.warning), getString(R.string.multi_sensor_configure_warning), null, listener, this);
    }

    /**
     * Each case shows some sections and assigns visibleLayout, which the last line then hides. For
     * 30, the timer and its button are shown and ldrModeLayout is hidden; for 31, the LDR section
     * is shown and changeModeButton hidden; for 32, 33 and 34 the timer section is hidden. Any
     * other code hides the whole settings block.
     */
    private void updateLayoutForMode(int currentMode) {
        View visibleLayout;
        switch (currentMode) {
            case 31:
                setVisible(changeConfigText, true);
                setVisible(sensorSettingsLayout, true);
                setVisible(ldrModeLayout, true);
                setVisible(timerLayout, false);
                visibleLayout = changeModeButton;
                break;
            case 30:
                setVisible(changeConfigText, false);
                setVisible(changeModeButton, true);
                setVisible(sensorSettingsLayout, true);
                setVisible(ldrModeLayout, false);
                setVisible(timerLayout, true);
                visibleLayout = ldrModeLayout;
                break;
            case 33:
            case 32:
                setVisible(changeConfigText, true);
                setVisible(changeModeButton, false);
                setVisible(sensorSettingsLayout, true);
                setVisible(ldrModeLayout, true);
                visibleLayout = timerLayout;
                break;
            case 34:
                setVisible(changeConfigText, true);
                setVisible(changeModeButton, true);
                setVisible(sensorSettingsLayout, true);
                setVisible(ldrModeLayout, false);
                visibleLayout = timerLayout;
                break;
            default:
                visibleLayout = sensorSettingsLayout;
        }
        setVisible(visibleLayout, false);
    }

    /**
     * Needs initViews to have created progressDialog.
     */
    private ProgressDialog showProgress(int message) {
        String mMsg = getString(message);
        progressDialog.setMessage(mMsg);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupModeView() {

        // Apply the stored mode to the sensor.
        if (currentMode != 34 || currentMode != 32 || currentMode != 33) {
            // Pushes the stored mode into the fresh mesh object so updateModeView below reads the
            // same value.
            meshSensor.setSensorMode(currentMode);
        }
        updateLayoutForMode(currentMode);
        currentModeText.setText(updateModeView());
        // Prefills the timer field with the sensor's current timer value.
        timerInput.setText(String.valueOf(meshSensor.getTimerValue()));
    }

    /**
     * Used to initialize the views
     */
    private void initViews() {

        // The dialog is built here, so initViews has to run after context is set and before any
        // progress is shown.
        progressDialog = new ProgressDialog(context);
        rbLdr = (RadioButton) findViewById(R.id.rb_sensor_ldr);
        rbPir = (RadioButton) findViewById(R.id.rb_sensor_pir);
        rbNone = (RadioButton) findViewById(R.id.rb_sensor_none);
        modeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        minValue = (TextView) findViewById(R.id.tv_min_value);
        maxValue = (TextView) findViewById(R.id.tv_max_value);
        currentModeText = (TextView) findViewById(R.id.tv_current_mode);
        changeConfigText = (TextView) findViewById(R.id.tv_change_configuration);
        timerInput = (EditText) findViewById(R.id.et_timer);
        timerLayout = (RelativeLayout) findViewById(R.id.rl_timer);
        ldrModeLayout = (LinearLayout) findViewById(R.id.ll_ldr_mode);
        sensorSettingsLayout = (LinearLayout) findViewById(R.id.ll_sensor_settings);
        changeModeButton = (Button) findViewById(R.id.btn_change_mode);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
    }

    /**
     * Called only on the success path of onCreate, after meshSensor exists, because these handlers
     * lead to parseTimer and applyMode, which use it. Each radio button gets its own listener; the
     * RadioGroup has none.
     */
    private void bindListeners() {
        rbPir.setOnClickListener(this);
        rbNone.setOnClickListener(this);
        rbLdr.setOnClickListener(this);
        maxValue.setOnClickListener(this);
        minValue.setOnClickListener(this);
        changeModeButton.setOnClickListener(this);
    }
}
