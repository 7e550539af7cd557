/*
 * Edits two lock-out timer values of one stored device, kept in its colour-temperature min and max
 * fields, plus an ambient-light flag, and sends them to the device. onCreate loads the device from
 * the repository using IDs in the launching intent. initViews then binds the views, fills them
 * from the device and wires listeners that keep each text field, seek bar and timer switch in
 * step. The update button and the switch-off actions re-read the stored device, copy the new
 * values onto it and pass it to DeviceOperations.performCodedOperation. The outcome arrives later
 * through onActionResult or onSettingsResult, which refresh the saved baseline or report failure.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.DeviceActionView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.interactor.DeviceOperations;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.util.ToastUtils;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;

public class DeviceLightStatusActivity extends BaseActivity implements View.OnFocusChangeListener, DeviceActionView {

    /**
     * Parent firmware threshold, checked in supportsLightSensorLock only when the device's own
     * firmware is below SENSOR_FIRMWARE_VERSION.
     */
    private static final String LIGHT_FIRMWARE_VERSION = "1.0.12";
    private static final String SENSOR_FIRMWARE_VERSION = "2.2.93";
    Context context;
    WiSeDevice device;
    Toolbar titleToolbar;
    SwitchCompat ambientLightSwitch, ldrTimerSwitch, pirTimerSwitch;
    EditText pirValueInput, ldrValueInput;
    SeekBar seekBarPir, seekBarLdr;
    TextView updateButton, deviceNameText, pirTimerText;
    DeviceOperations controller;
    RelativeLayout ambientLayout;
    /**
     * Baseline timer values in stored units, set at load and after each confirmed update;
     * isSettingChanged compares against them.
     */
    int savedPirValue, savedLdrValue;

    /**
     * True when the device's own firmware reaches SENSOR_FIRMWARE_VERSION; otherwise the parent's
     * firmware must reach LIGHT_FIRMWARE_VERSION, and with no parent the answer is false. A true
     * result switches the motion timer to seconds mode, where the field shows five times the
     * stored value.
     */
    private boolean supportsLightSensorLock() {
        int value = VersionComparator.compare(device.getFirmwareVersion(), SENSOR_FIRMWARE_VERSION);
        if (value >= 0) {
            return true;
        } else {
            return device.getParentDevice() != null && VersionComparator.compare(device.getParentDevice().getFirmwareVersion(), LIGHT_FIRMWARE_VERSION) >= 0;
        }
    }

    /**
     * Marks the first failing field with an error and returns false. Empty fields fail, and the
     * light value must be at most 254. The motion value is capped at 254 only in minutes mode, so
     * in seconds mode 600 passes and is later stored as 120.
     */
    private boolean validateInputs() {
        boolean valid = false;
        if (TextUtils.isEmpty(pirValueInput.getText())) {
            pirValueInput.setError(getString(R.string.invalid_data));
            return false;
        }

        pirValueInput.setError(null);

        if (TextUtils.isEmpty(ldrValueInput.getText())) {
            ldrValueInput.setError(getString(R.string.invalid_data));
            return false;
        } else {
            ldrValueInput.setError(null);
        }
        int lightSensorVal = Integer.parseInt(ldrValueInput.getText().toString());
        int pirSensorVal = Integer.parseInt(pirValueInput.getText().toString());
        if (lightSensorVal > 254) {
            ldrValueInput.setError(getString(R.string.invalid_sensor_data));
            return false;
        }
        ldrValueInput.setError(null);
        // In seconds mode any parsed motion value is accepted, and valid becomes true without a
        // range check.
        if (!supportsLightSensorLock()) {
            if (pirSensorVal > 254) {
                pirValueInput.setError(getString(R.string.invalid_sensor_data));
                return false;
            } else {
                valid = true;
            }
            pirValueInput.setError(null);

        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * In seconds mode the motion value is divided by 5 with integer division before comparing, so
     * both 300 and 302 become 60 and count as unchanged against a baseline of 60.
     */
    private boolean isSettingChanged(int pirValue, int ldrValue) {
        if (supportsLightSensorLock()) {
            pirValue = pirValue / 5;
        }
        return savedPirValue != pirValue || savedLdrValue != ldrValue;
    }

    /**
     * Compares with no unit conversion, so in seconds mode the argument must already be in stored
     * units.
     */
    private boolean hasPirChanged(int pirValue) {
        return savedPirValue != pirValue;
    }

    /**
     * Only an ambient value of 1 counts as on. setChecked from code also fires the switch
     * listener, but that listener ignores changes that are not presses.
     */
    private void setAmbientLightState(WiSeDevice device) {
        boolean isChecked = device.getAmbientLight() == 1;
        ambientLightSwitch.setChecked(isChecked);

    }

    /**
     * Intent IDs use -1 as the absent marker. With both IDs present, the device is looked up
     * within the parent group. With only the parent ID, the screen shows a toast and closes.
     * Otherwise the lookup uses the device ID alone, even when it is -1.
     */
    private void loadDevice() {
        WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
        long deviceCloudId = getIntent().getLongExtra("DEVICE_CLOUD_ID", -1);
        long parentCloudId = getIntent().getLongExtra("PARENT_DEVICE_CLOUD_ID", -1);
        if (deviceCloudId != -1 && parentCloudId != -1)
            device = deviceDao.getDeviceInGroup(deviceCloudId, parentCloudId);
        else if (parentCloudId != -1) {
            ToastUtils.showToast(context, getString(R.string.invalid_information));
            // finish() only schedules closing, so onCreate still calls initViews with device null,
            // which is why that method checks for null.
            finish();
        } else
            device = deviceDao.getDeviceById(deviceCloudId);
    }

    private void initViews() {
        titleToolbar = setupToolbarTitle(getString(R.string.text_sensor_lock_out));
        ambientLightSwitch = (SwitchCompat) findViewById(R.id.sw_ambient_light);
        pirTimerSwitch = (SwitchCompat) findViewById(R.id.sw_pir_timer);
        ldrTimerSwitch = (SwitchCompat) findViewById(R.id.sw_ldr_timer);
        pirValueInput = (EditText) findViewById(R.id.edt_pir_value);
        ldrValueInput = (EditText) findViewById(R.id.edt_ldr_value);
        seekBarPir = (SeekBar) findViewById(R.id.seekBar_pir);
        seekBarLdr = (SeekBar) findViewById(R.id.seekBar_ldr);
        ambientLayout = (RelativeLayout) findViewById(R.id.ll_abmbient);
        updateButton = (TextView) findViewById(R.id.txt_update);
        deviceNameText = (TextView) findViewById(R.id.txt_deviceName);
        pirTimerText = (TextView) findViewById(R.id.txtPirTimerText);

        // The controller is created before the null check, with this activity as the
        // DeviceActionView that receives results.
        controller = new DeviceOperations(context, this);
        if (device == null) return;
        deviceNameText.setText(device.getName());
        // Both seek bars hold stored units in either mode; only the motion text is scaled in
        // seconds mode.
        seekBarLdr.setProgress(device.getColorTempMin());
        seekBarPir.setProgress(device.getColorTempMax());
        setAmbientLightState(device);

        if (supportsLightSensorLock()) {
            pirValueInput.setEnabled(false);
            // Seconds mode example: a stored 12 shows 60 in a read-only field, while the seek bar
            // keeps 12.
            pirValueInput.setText(String.valueOf(device.getColorTempMax() * 5));

        } else {
            pirValueInput.setText(String.valueOf(device.getColorTempMax()));
        }
        ldrValueInput.setText(String.valueOf(device.getColorTempMin()));
        seekBarPir.setProgress(device.getColorTempMax());
        seekBarLdr.setProgress(device.getColorTempMin());


        if (device.getColorTempMax() > 0) pirTimerSwitch.setChecked(true);
        if (device.getColorTempMin() > 0) ldrTimerSwitch.setChecked(true);

        // The text watchers are attached only below, so filling the fields above runs none of
        // their logic before the baseline is taken.
        savedPirValue = device.getColorTempMax();
        savedLdrValue = device.getColorTempMin();

        if (supportsLightSensorLock()) {
            pirValueInput.setEnabled(false);
            pirTimerText.setText("Motion sensor lock timer(Seconds)");
        } else {
            pirTimerText.setText("Motion sensor lock timer(Minutes)");
            pirValueInput.setEnabled(true);
        }


        // A nonzero typed light value moves the bar, turns the switch on and shows Update. Zero
        // resets the bar and switch, and hides Update only when the motion field is also empty or
        // zero.
        ldrValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ldrValueInput.setError(null);
                // On an empty field the bar, switch and button keep their previous state.
                if (TextUtils.isEmpty(ldrValueInput.getText())) return;
                int value = Integer.parseInt(ldrValueInput.getText().toString());
                if (value == 0) {
                    if (
                            (
                                    (TextUtils.isEmpty(pirValueInput.getText().toString()) || Integer.parseInt(pirValueInput.getText().toString()) == 0)
                                            && value == 0
                            )
                                    ) {
                        updateButton.setVisibility(View.INVISIBLE);
                    }
                    seekBarLdr.setProgress(0);
                    ldrTimerSwitch.setChecked(false);

                } else {
                    seekBarLdr.setProgress(value);
                    ldrTimerSwitch.setChecked(true);
                    updateButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // A typed motion value maps one to one onto the bar, which holds only in minutes mode.
        pirValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                pirValueInput.setError(null);
                // The field holds scaled seconds in this mode, so without this return a shown 60
                // would move the bar to 60 instead of 12.
                if (supportsLightSensorLock()) return;
                if (TextUtils.isEmpty(pirValueInput.getText())) return;
                int value = Integer.parseInt(pirValueInput.getText().toString());
                if (
                        (
                                (TextUtils.isEmpty(ldrValueInput.getText().toString()) || Integer.parseInt(ldrValueInput.getText().toString()) == 0)
                                        && value == 0
                        )
                        ) {
                    updateButton.setVisibility(View.INVISIBLE);
                }

                if (value == 0) {
                    seekBarPir.setProgress(0);
                    pirTimerSwitch.setChecked(false);

                } else {
                    seekBarPir.setProgress(value);
                    pirTimerSwitch.setChecked(true);
                    updateButton.setVisibility(View.VISIBLE);
                }
            }
        });


        // Ignored when both bars are at zero. Re-reads the stored device, by ID alone or within
        // its group, passing getCreatedTime where loadDevice passes the parent ID. It then
        // validates, copies both fields onto the device and sends code 548 only when
        // isSettingChanged is true. A null result or a nonzero result code ends the click
        // silently; on success a progress indicator waits for a callback.
        updateButton.setOnClickListener(v -> {
            if (seekBarLdr.getProgress() <= 0 && seekBarPir.getProgress() <= 0)
                return;
            WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
            WiSeDevice storedDevice;
            if (device.getParentDevice() == null) {
                storedDevice = deviceDao.getDeviceById(device.getDeviceId());
            } else {
                storedDevice = deviceDao.getDeviceInGroup(device.getDeviceId(), device.getCreatedTime());
            }
            if (!validateInputs()) return;

            storedDevice.setPriority(0);
            // The flags depend on the sign of the device ID: 26 for a negative ID, 27 otherwise.
            storedDevice.setFlags(storedDevice.getDeviceId() < 0 ? 26 : 27);
            int min, max;
            try {
                if (supportsLightSensorLock()) {
                    storedDevice.setColorTempMin(Integer.parseInt(ldrValueInput.getText().toString()));
                    // Converts the shown seconds back to stored units by integer division, so 62
                    // typed is stored as 12.
                    storedDevice.setColorTempMax(Integer.parseInt(pirValueInput.getText().toString()) / 5);
                } else {
                    storedDevice.setColorTempMin(Integer.parseInt(ldrValueInput.getText().toString()));
                    storedDevice.setColorTempMax(Integer.parseInt(pirValueInput.getText().toString()));

                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return;
            }
            // min and max stay as raw field values because isSettingChanged does its own divide;
            // passing converted values would divide twice.
            min = Integer.parseInt(ldrValueInput.getText().toString());
            max = Integer.parseInt(pirValueInput.getText().toString());
            if (supportsLightSensorLock()) {
                if (isSettingChanged(max, min)) {
                    OperationResult or = controller.performCodedOperation(storedDevice, 548);
                    if (or == null || or.getResultCode() != 0)
                        return;
                    ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
                } else {
                    ToastUtils.showToast(context, getString(R.string.msg_nothing_edited));
                }
            } else {
                if (isSettingChanged(max, min)) {
                    OperationResult or = controller.performCodedOperation(storedDevice, 548);
                    if (or == null || or.getResultCode() != 0)
                        return;
                    ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
                } else {
                    ToastUtils.showToast(context, getString(R.string.msg_nothing_edited));
                }
            }
        });

        // Acts only on presses, because the watchers and seek bars also call setChecked. Turning
        // it off clears the light value and at once sends 548 with the re-read device's min at 0,
        // without waiting for Update. Turning it on only sets 1 in the bar and the field, and
        // waits for Update.
        ldrTimerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            if (!isChecked) {
                seekBarLdr.setProgress(0);
                // setText fires the light watcher, which repeats the bar and switch reset and may
                // hide Update.
                ldrValueInput.setText(String.valueOf(0));
                if (seekBarPir.getProgress() <= 0 && seekBarLdr.getProgress() <= 0) {
                    updateButton.setVisibility(View.INVISIBLE);
                }
                WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
                WiSeDevice storedDevice;
                if (device.getParentDevice() == null) {
                    storedDevice = deviceDao.getDeviceById(device.getDeviceId());
                } else {
                    storedDevice = deviceDao.getDeviceInGroup(device.getDeviceId(), device.getCreatedTime());
                }

                storedDevice.setPriority(0);
                storedDevice.setFlags(storedDevice.getDeviceId() < 0 ? 26 : 27);
                // Only the light value changes on the re-read device; its motion value stays as
                // stored, not as currently shown.
                storedDevice.setColorTempMin(seekBarLdr.getProgress());
                OperationResult or = controller.performCodedOperation(storedDevice, 548);

                if (or == null || or.getResultCode() != 0) {
                    ToastUtils.showToast(context, context.getString(R.string.invalid_data));
                } else {
                    ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
                }
            } else {
                seekBarLdr.setProgress(1);
                ldrValueInput.setText(String.valueOf(1));
                updateButton.setVisibility(View.VISIBLE);
            }

        });

        // Turning on always sets bar 1 and text 5. In minutes mode the watcher then moves the bar
        // to 5; in seconds mode the watcher returns early and text 5 matches bar 1.
        pirTimerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (!buttonView.isPressed())
                return;

            if (!isChecked) {
                seekBarPir.setProgress(0);
                pirValueInput.setText(String.valueOf(0));

                if (seekBarPir.getProgress() <= 0 && seekBarLdr.getProgress() <= 0) {
                    updateButton.setVisibility(View.INVISIBLE);
                }
                WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
                WiSeDevice storedDevice;
                if (device.getParentDevice() == null) {
                    storedDevice = deviceDao.getDeviceById(device.getDeviceId());
                } else {
                    storedDevice = deviceDao.getDeviceInGroup(device.getDeviceId(), device.getCreatedTime());
                }
                storedDevice.setPriority(0);
                storedDevice.setFlags(storedDevice.getDeviceId() < 0 ? 26 : 27);
                if (supportsLightSensorLock()) {
                    // The progress was just set to 0, so both branches store 0.
                    storedDevice.setColorTempMax(seekBarPir.getProgress() / 5);
                } else {
                    storedDevice.setColorTempMax(seekBarPir.getProgress());
                }
                OperationResult or = controller.performCodedOperation(storedDevice, 548);

                // Unlike the light switch, a failed result here shows no message.
                if (or != null && or.getResultCode() == 0) {
                    ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
                }
            } else {
                seekBarPir.setProgress(1);
                pirValueInput.setText(String.valueOf(5));
                updateButton.setVisibility(View.VISIBLE);
            }
        });


        // Sets the ambient flag on the re-read device and sends 549 when turned on or 550 when
        // turned off. An immediate failure shows a not-supported toast; a later failure callback
        // flips the switch back through onSettingsResult.
        ambientLightSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;
            WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
            WiSeDevice storedDevice;
            if (device.getParentDevice() == null) {
                storedDevice = deviceDao.getDeviceById(device.getDeviceId());
            } else {
                storedDevice = deviceDao.getDeviceInGroup(device.getDeviceId(), device.getCreatedTime());
            }

            storedDevice.setPriority(0);
            storedDevice.setFlags(storedDevice.getDeviceId() < 0 ? 26 : 27);
            OperationResult or;
            if (isChecked) {
                storedDevice.setAmbientLight(1);
                or = controller.performCodedOperation(storedDevice, 549);
            } else {
                storedDevice.setAmbientLight(0);
                or = controller.performCodedOperation(storedDevice, 550);
            }

            if (or == null || or.getResultCode() != 0) {
                ToastUtils.showToast(context, getString(R.string.operation_not_supported));
            } else {
                ToastUtils.showProgress(context, getString(R.string.pd_msg));
            }
        });

        // While dragging in seconds mode, the text shows progress times 5 and the motion watcher
        // returns early. In minutes mode the watcher sets the same progress, which arrives here
        // with fromUser false, so the two never loop.
        seekBarPir.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (supportsLightSensorLock()) {
                        progress = progress * 5;
                    }
                    pirValueInput.setText(String.valueOf(progress));
                    if (seekBar.getProgress() > 0)
                        pirTimerSwitch.setChecked(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release the text is rewritten in the current unit. Update appears when progress
            // is above zero; at zero its visibility is left unchanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (supportsLightSensorLock()) {
                    pirValueInput.setText(String.valueOf(seekBar.getProgress() * 5));
                } else {
                    pirValueInput.setText(String.valueOf(seekBar.getProgress()));
                }
                if (seekBar.getProgress() > 0) {
                    updateButton.setVisibility(View.VISIBLE);
                    pirTimerSwitch.setChecked(true);
                } else {

                    pirTimerSwitch.setChecked(false);
                }

            }
        });

        // The light bar and field always share one unit, so progress is copied unchanged in both
        // directions.
        seekBarLdr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    ldrValueInput.setText(String.valueOf(progress));
                    if (seekBar.getProgress() > 0) ldrTimerSwitch.setChecked(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // At zero the switch turns off, but Update keeps its visibility; the light watcher
                // hides it only if the motion field is also empty or zero.
                ldrValueInput.setText(String.valueOf(seekBar.getProgress()));
                if (seekBar.getProgress() > 0) {
                    updateButton.setVisibility(View.VISIBLE);
                    ldrTimerSwitch.setChecked(true);
                } else
                    ldrTimerSwitch.setChecked(false);

            }
        });

        // Update starts hidden when both stored timers are zero, matching the click handler's own
        // guard.
        if (seekBarPir.getProgress() <= 0 && seekBarLdr.getProgress() <= 0) {
            updateButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews finds views, and loadDevice must run first
        // because initViews reads the device.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_device_status);
        context = this;
        loadDevice();
        initViews();
    }

    /**
     * The only DeviceActionView callbacks with a body are onActionResult, onSettingsResult and
     * finishView, so the other events leave this screen unchanged.
     */
    @Override
    public void onDeviceOnline(WiSeDevice device) {

    }

    /**
     * Posts to the UI thread, replaces the held device with the reported one and resets both
     * baselines. The next isSettingChanged then compares against the confirmed values.
     */
    @Override
    public void onActionResult(WiSeDevice device, int dataTypeID) {
        runOnUiThread(() -> {
            this.device = device;
            savedLdrValue = device.getColorTempMin();
            savedPirValue = device.getColorTempMax();
            ToastUtils.hideProgress(context);
            ToastUtils.showToast(context, getString(R.string.updated_successfully));
        });
    }

    @Override
    public void onLevelReceived(WiSeDevice device, byte[] values, int length) {

    }

    @Override
    public void onDeviceRemoved(WiSeDevice device) {

    }

    /**
     * For codes 549 and 550, flips the reported device's ambient flag and shows the result on the
     * switch. For every code it hides progress and shows a failure toast; the baselines stay
     * untouched.
     */
    @Override
    public void onSettingsResult(WiSeDevice device, int dataTypeID) {
        runOnUiThread(() -> {
            if (dataTypeID == 549 || dataTypeID == 550) {
                device.setAmbientLight(device.getAmbientLight() == 0 ? 1 : 0);
                setAmbientLightState(device);
            }
            ToastUtils.hideProgress(context);
            ToastUtils.showToast(context, getString(R.string.updated_failed));
        });
    }

    @Override
    public void onDeviceUpdated(WiSeDevice device) {

    }

    @Override
    public void onDeviceStateChanged(WiSeDevice device, int resultCode) {

    }

    @Override
    public void showMessage(String statusMessage) {

    }

    @Override
    public void onDeviceAdded(WiSeDevice device) {

    }

    @Override
    public void showError(String statusMessage) {

    }

    @Override
    public void onDeviceAction(WiSeDevice device) {

    }

    @Override
    public void onDeviceError(WiSeDevice device) {

    }

    /**
     * Closes this screen when the operations layer calls back through the view interface.
     */
    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void hideKeyboardIfShown() {
    }
}
