/*
 * Shows and edits the stored settings of one mesh lighting device. onCreate assigns context and
 * then calls initViews, which loads the device named by the DEVICE_UUID and DEVICE_CLOUD_ID intent
 * extras, binds the views and sets each row's visibility from device type, parent link, capability
 * value and software version. Each edit re-reads the stored record through refreshDevice, stamps
 * priority 0 with flag 26 for a negative id or 27 otherwise, and hands it to DeviceOperations or
 * to an advanced mesh operation. Results arrive through the DeviceActionView and ProgressView
 * callbacks, which post to the UI thread to hide progress, update fields, revert a switch or
 * finish the screen.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.AppConfig;
import com.samsung.lighting.callback.DeviceActionView;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.bridgeManagement.BridgeCommissioningActivity;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.interactor.DeviceOperations;
import com.samsung.lighting.list.ChildDeviceListActivity;
import com.samsung.lighting.presentation.ui.menu.MenuOperationManagement;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.user.PrivilegeCallback;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.UserPrivilegeManager;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.configuration.ConfigurationDialog;
import com.evrabex.wiseconnect.configuration.ConfigurationViewHolder;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.devices.WiSeMeshOperatableDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as both the DeviceActionView and the ProgressView passed to DeviceOperations, so one
 * instance receives operation results and progress requests for every command it sends.
 */
public class DeviceDetailsActivity extends BaseActivity implements DeviceActionView, ProgressView {
    public static String BASE_VERSION = "2.2.37";
    /**
     * Bound in initViews; the level, fade, minute and seconds fields are parsed on save into the
     * matching *Input fields below, and their error state is what hasInputErrors checks.
     */
    EditText deviceNameEdit, maxLevelEdit, minLevelEdit, fadeTimeEdit, securityCodeEdit, softwareVersionEdit,
            hardwareVersionEdit, firmwareVersionEdit, secondsEdit, minuteEdit;
    Spinner sensitivitySpinner, baudRateSpinner;
    TextView deviceNameText, readSoftwareVersionText, editSecurityCodeText, pirTriggerSettingsText,capabilityText, setMaxText, setMinText;
    LinearLayout ldrModeLayout, minLevelLayout, maxLevelLayout, fadeTimeLayout;
    MenuOperationManagement privilegeDialog;
    /**
     * Parallel to sensitivityLabels: the spinner shows label i and the code sends value i, so both
     * resource arrays must have the same length and order.
     */
    int[] sensitivityValues;
    /**
     * Parallel to baudRateLabels in the same way; isTimingChanged and saveDevice index it by the
     * spinner's selected position.
     */
    int[] baudRateValues;
    /**
     * Mesh-side view of the loaded device, built once in initViews; openBridgeReconfigure reads
     * its pairing key, type and uuid.
     */
    WiSeMeshDevice meshDevice;
    List<String> sensitivityLabels;
    List<String> baudRateLabels;

    /**
     * The one dialog slot shared by the firmware source, power recycle and firmware warning
     * dialogs; each new dialog replaces the reference, and startOta dismisses whatever it holds.
     */
    CustomAlertDialog actionDialog;
    PreferenceStore prefs;
    LinearLayout deviceVersionLayout, securityCodeLayout;

    TextView lightStatusText, slmaConfigText;

    SwitchCompat dimCurveSwitch;

    TextView fadeTimeValueText, fadeRateValueText;

    TextView readFirmwareVersionText;

    /**
     * Log tag used when reporting how many schedules were deleted.
     */
    private final String TAG = DeviceDetailsActivity.class.getSimpleName();
    private final int flagOne = 1;
    private final int flagTwo = 1;
    /**
     * Captured from the name field in initViews before any change, so enableEditing can put the
     * same background back on every edit field.
     */
    private Drawable defaultBackground;
    Toolbar titleToolbar;
    /*
* UI Elements
* */
    Button okButton;
    Button otaUpdateButton;
    /**
     * The plain fields without Input hold values loaded from the device in initViews; the *Input
     * fields hold values parsed from the edit fields at save time. Change checks compare the two
     * sets, and onResume does not reload the loaded set.
     */
    String deviceName = "";
    String editedName = "";
    int maxLevel = 0;
    int maxLevelInput = 0;
    int minLevel = 0;
    int minLevelInput = 0;
    /**
     * Loaded fade time, fadeTimeMs divided by ten; for example a stored 25 becomes 2.5 here and is
     * shown in the fade field.
     */
    double fadeTime = 0;
    double fadeTimeInput = 0;
    /**
     * Stored ledMode in seconds, split by initViews into minutes and seconds for display.
     */
    int totalSeconds = 0;
    int minutes = 0;
    int seconds = 0;
    int sensitivity = 0, sensitivityInput = 0;
    int minutesInput = 0, baudRate = 0, baudRateInput = 0;
    int secondsInput = 0;
    /**
     * Chosen in the firmware source dialog (Cloud sets true, Local File sets false) and passed to
     * the OTA screen as the otaFromCloud extra.
     */
    private boolean otaFromCloud = false;
    /**
     * Recomputed on each save from the validators; saveDevice receives them to decide which parts
     * of the record it changes and which configuration it sends.
     */
    boolean timingChanged = false, levelChanged = false, reservedFlag, nameChanged, reservedState;
    LinearLayout sensitivityLayout, minLayout, boardRateLayout, lightEnableLayout;
    // Creating a generic Device object for referencing
    WiSeDevice device;
    /**
     * Storage access for device records, created in initViews before loadDeviceFromIntent because
     * that lookup goes through it.
     */
    WiSeDeviceDao deviceStore;
    ConfigurationDialog behaviourDialog;
    /**
     * Sends configuration, version reads and sensor commands; built with this activity as both of
     * its views, so its replies come back to the callback methods at the end of this class.
     */
    DeviceOperations deviceCommander;

    AlertDialog infoDialog;
    SwitchCompat lightSwitch;
    int unusedCount = 0;

    /**
     * Minimum software version for the retain-state row and the light status link.
     */
    private final static String RETAIN_STATE_MIN_VERSION = "2.2.71";
    /**
     * From this software version on, the set max and set min links send operation 32 or 33 through
     * sendOperation and wait for onLevelReceived instead of configuring the sensor directly.
     */
    private final static String LEVEL_MIN_VERSION = "2.3.9";

    private LinearLayout retainStateLayout;
    private SwitchCompat retainStateSwitch;

    private LinearLayout errorStatusLayout;
    private TextView errorStatusText, lampErrorText, systemErrorText, sensorText,maxUpdateText,minUpdateText,fadeTimeUpdateText,fadeRateUpdateText;
    /**
     * Set to this activity in onCreate before super.onCreate, so initViews and the dialogs can use
     * it from the start.
     */
    private Context context;

    private AppCompatSeekBar fadeTimeSeekBar;
    private AppCompatSeekBar fadeRateSeekBar;



    /**
     * Extra layout for devices that have a parent: fade time and fade rate seek bars, the dim
     * curve switch and the light status link take the place of the fade text field and the rows
     * hidden by hideOptionalViews. Root devices leave this method without changing anything.
     */
    private void showDeviceDetails() {

        if (device == null) {
            return;
        }

        if (device.getParentDevice() != null) {
            showFadeTimeLayout();
            fadeTimeLayout.setVisibility(View.GONE);
            showFadeRateLayout();
            showDimCurveLayout();
            // Listeners are attached before the progress is set, but programmatic setProgress
            // reports fromUser as false, so the value labels are filled in explicitly below.
            setFadeTimeSeekListener();
            setFadeTimeProgress();
            setFadeRateSeekListener();
            setFadeRateProgress();
            fadeTimeValueText.setText("" + device.getFadeTimeMs());
            fadeRateValueText.setText("" + device.getFadeRate());
            lightStatusText.setVisibility(View.VISIBLE);
            updateDimCurve();
            //hide unused
            hideOptionalViews();
        }

    }

    /**
     * Hides the security code, sensitivity, baud rate, OTA and capability rows, which the
     * parent-linked layout does not offer.
     */
    private void hideOptionalViews() {
        securityCodeLayout.setVisibility(View.GONE);
        sensitivityLayout.setVisibility(View.GONE);
        boardRateLayout.setVisibility(View.GONE);
        otaUpdateButton.setVisibility(View.GONE);
        findViewById(R.id.ll_capability).setVisibility(View.GONE);
    }

    /**
     * Dimming curve 1 shows the switch checked as logarithmic and 0 unchecked as linear; any other
     * value leaves the switch as it is. setChecked here is not a press, so setDimCurveListener
     * ignores it.
     */
    private void updateDimCurve() {
        if(device.getDimmingCurve() == 1) {
            dimCurveSwitch.setText("Logarithmic ");
            dimCurveSwitch.setChecked(true);
        } else if(device.getDimmingCurve() == 0) {
            dimCurveSwitch.setText("Linear ");
            dimCurveSwitch.setChecked(false);
        }
    }

    private void showFadeTimeLayout() {
        findViewById(R.id.fadeTimeLinearLayout).setVisibility(View.VISIBLE);
    }

    private void showFadeRateLayout() {
        findViewById(R.id.fadeRateLinearLayout).setVisibility(View.VISIBLE);
    }

    private void showDimCurveLayout() {
        findViewById(R.id.dimCurveLinearLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Looks the seek bar up by id instead of using the fadeTimeSeekBar field; both refer to the
     * same view once initViews has run.
     */
    private void setFadeTimeProgress() {
        ((AppCompatSeekBar) findViewById(R.id.fadeTimeSeekBar)).setProgress(device.getFadeTimeMs());
    }

    private void setFadeRateProgress() {
        ((AppCompatSeekBar) findViewById(R.id.fadeRateSeekBar)).setProgress(device.getFadeRate());

    }

    /**
     * Labels follow only user drags; on release a value below 1 is raised to 1, for example a drag
     * to 0 ends with progress 1 and the label 1, so a zero fade time is never left on the bar.
     */
    private void setFadeTimeSeekListener() {
        ((AppCompatSeekBar) findViewById(R.id.fadeTimeSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    fadeTimeValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The clamping setProgress call is not from the user, so onProgressChanged skips
                // the label and the next line writes it.
                if (seekBar.getProgress() < 1) {
                    seekBar.setProgress(1);
                }
                fadeTimeValueText.setText("" + seekBar.getProgress());
            }
        });
    }

    /**
     * Same pattern as the fade time bar: live label while dragging and a minimum of 1 applied on
     * release.
     */
    private void setFadeRateSeekListener() {
        ((AppCompatSeekBar) findViewById(R.id.fadeRateSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    fadeRateValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() < 1) {
                    seekBar.setProgress(1);
                }
                fadeRateValueText.setText("" + seekBar.getProgress());
            }
        });

    }

    /**
     * This method initializes variables
     */
    private void initViews() {
        // Binds every view, builds the spinner adapters, creates storage and DeviceOperations,
        // loads the device and then configures rows by device kind. Steps that read device come
        // after the null check at the load, and setupButtons needs okButton and otaUpdateButton
        // assigned first.
        titleToolbar = setupToolbarTitle(getString(R.string.device_settings));
        setToolbarTitleText(getString(R.string.device_settings));
        deviceNameEdit = (EditText) findViewById(R.id.edt_deviceName);
        maxLevelEdit = (EditText) findViewById(R.id.edtMaxLevel);
        minLevelEdit = (EditText) findViewById(R.id.edtMinLevel);
        fadeTimeEdit = (EditText) findViewById(R.id.edtFadeTime);
        softwareVersionEdit = (EditText) findViewById(R.id.edt_device_software_version);
        hardwareVersionEdit = (EditText) findViewById(R.id.edt_device_hardware_version);
        firmwareVersionEdit = (EditText) findViewById(R.id.edt_device_firmware_version);
        readSoftwareVersionText = (TextView) findViewById(R.id.tv_read_software_version);
        deviceNameText = (TextView) findViewById(R.id.txt_dev_name);
        securityCodeLayout = (LinearLayout) findViewById(R.id.ll_securityCode);
        dimCurveSwitch = (SwitchCompat)findViewById(R.id.dimCurveSwitchCompat);
        readFirmwareVersionText = (TextView) findViewById(R.id.tv_read_firmware_version);
        maxUpdateText  = (TextView) findViewById(R.id.txt_max_update);
        minUpdateText = (TextView) findViewById(R.id.txt_min_update);
        fadeTimeUpdateText = (TextView) findViewById(R.id.txt_fadetime_update);
        fadeRateUpdateText = (TextView) findViewById(R.id.txt_faderate_update);


        setMaxText = (TextView) findViewById(R.id.tv_set_max);
        setMinText = (TextView) findViewById(R.id.tv_set_min);
        ldrModeLayout = (LinearLayout) findViewById(R.id.ll_ldr_mode_properties);
        slmaConfigText = (TextView) findViewById(R.id.tv_slma_config);

        // Long press on the name shows the raw device info dialog only when
        // AppConfig.ENABLE_ANALYTICS is on; returning false leaves the long click unconsumed.
        deviceNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(AppConfig.ENABLE_ANALYTICS) {
                    showDeviceInfo(device);
                }
                return false;
            }
        });

        capabilityText = (TextView) findViewById(R.id.tv_capability);
        editSecurityCodeText = (TextView) findViewById(R.id.tv_edit_securitycode);
        pirTriggerSettingsText = (TextView) findViewById(R.id.txt_pir_trigger_settings);
        securityCodeEdit = (EditText) findViewById(R.id.edt_device_security_code);
        maxLevelLayout = (LinearLayout) findViewById(R.id.ll_max_level);
        minLevelLayout = (LinearLayout) findViewById(R.id.ll_min_level);
        fadeTimeLayout = (LinearLayout) findViewById(R.id.ll_fadeTime);
        sensitivityLayout = (LinearLayout) findViewById(R.id.ll_sensitivity);
        minLayout = (LinearLayout) findViewById(R.id.ll_min);
        boardRateLayout = (LinearLayout) findViewById(R.id.ll_boardRate);
        sensitivitySpinner = (Spinner) findViewById(R.id.sp_sensitivity);
        baudRateSpinner = (Spinner) findViewById(R.id.sp_board_rate);
        minuteEdit = (EditText) findViewById(R.id.edtMinute);
        secondsEdit = (EditText) findViewById(R.id.edtSeconds);
        deviceVersionLayout = (LinearLayout) findViewById(R.id.ll_deviceVersionDetails);
        lightStatusText = (TextView) findViewById(R.id.device_light_status);
        lightSwitch = (SwitchCompat) findViewById(R.id.sw_light);
        lightEnableLayout = (LinearLayout) findViewById(R.id.ll_light_enable);

        // Labels and values come from separate resource arrays and are matched by index, as noted
        // on the fields.
        sensitivityLabels = Arrays.asList(context.getResources().getStringArray(R.array.sensitivity_data));
        sensitivityValues = context.getResources().getIntArray(R.array.sensitivity_value);

        baudRateLabels = Arrays.asList(context.getResources().getStringArray(R.array.baud_rate));
        baudRateValues = context.getResources().getIntArray(R.array.baud_rate_value);

        ArrayAdapter<String> sensitivityAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, sensitivityLabels);
        ArrayAdapter<String> baudRateAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, baudRateLabels);

        sensitivitySpinner.setAdapter(sensitivityAdapter);
        baudRateSpinner.setAdapter(baudRateAdapter);

        // Saved before enableEditing can change anything, so it always holds the field's original
        // background.
        defaultBackground = deviceNameEdit.getBackground();
        deviceStore = new DeviceRepositoryImpl(this);
        deviceCommander = new DeviceOperations(this, this);
        fadeTimeSeekBar = (AppCompatSeekBar) findViewById(R.id.fadeTimeSeekBar);
        fadeRateSeekBar = (AppCompatSeekBar) findViewById(R.id.fadeRateSeekBar);
        fadeRateValueText = (TextView) findViewById(R.id.txt_fade_rate_value);
        fadeTimeValueText = (TextView) findViewById(R.id.txt_fade_time_value);


        // loadDeviceFromIntent may already have shown a toast and called finish; finish does not
        // stop this method, so the null check and return here keep the rest of initViews from
        // touching a null device.
        loadDeviceFromIntent();
        if (device == null) {
            ToastUtils.showToast(context, getString(R.string.invalid_information));
            finish();
            return;
        }

        // These helpers all read device and bind their own views, so they run only after loading
        // succeeded.
        updateLightSwitch(device);

        initErrorViews();
        setupRetainState();
        setDimCurveListener();
        setupLevelButtons();

        // A root device hides the firmware read link, both seek bars and the per-field update
        // links; a child device shows them and preloads the bars with its stored fade time and
        // fade rate.
        if (device.getParentDevice() == null) {
            readFirmwareVersionText.setVisibility(View.GONE);
            findViewById(R.id.fadeTimeLinearLayout).setVisibility(View.GONE);
            findViewById(R.id.fadeRateLinearLayout).setVisibility(View.GONE);
            findViewById(R.id.fadeTimeUpdateLayout).setVisibility(View.GONE);
            findViewById(R.id.fadeRateUpdateLayout).setVisibility(View.GONE);
            findViewById(R.id.txt_max_update).setVisibility(View.GONE);
            findViewById(R.id.txt_min_update).setVisibility(View.GONE);
        } else {

             readFirmwareVersionText.setVisibility(View.VISIBLE);

            findViewById(R.id.fadeTimeLinearLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.fadeRateLinearLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.fadeTimeUpdateLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.fadeRateUpdateLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_max_update).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_min_update).setVisibility(View.VISIBLE);

            fadeRateSeekBar.setProgress(device.getFadeRate());
            fadeTimeSeekBar.setProgress(device.getFadeTimeMs());

        }

        // A root device whose capability value is 3 has no level or fade fields.
        if (device.getParentDevice() == null && device.getSensorThreshold() == 3) {
            maxLevelLayout.setVisibility(View.GONE);
            minLevelLayout.setVisibility(View.GONE);
            fadeTimeLayout.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the config link's space in the layout when
        // Utility.supportsFirmwareVersion rejects the type and version.
        if (Utility.supportsFirmwareVersion(device.getDeviceType(),device.getSoftwareVersion())) {
            slmaConfigText.setVisibility(View.VISIBLE);
        } else {
            slmaConfigText.setVisibility(View.INVISIBLE);
        }

        slmaConfigText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBehaviourSettings(device);
            }
        });

        prefs = new PreferenceStore(this);
        meshDevice = device.toMeshDevice(this);

        // The security code field is read-only here; changes go through showSecurityCodeDialog.
        setEditEnabled(securityCodeEdit, false);
        // The stored security code is a decimal string shown as four hex digits. If formatHexWord
        // returns 1F, the format becomes %02d%s and yields 001F. If parsing fails, secHex keeps
        // its initial fallback text.
        if (!TextUtils.isEmpty(device.getSecCode())) {
            String secHex = "0000";
            try {
                secHex = Utility.formatHexWord(Integer.parseInt(device.getSecCode()));

            } catch (NumberFormatException ne) {
            }

            if (secHex != null) {
                if (secHex.length() < 4) {
                    final String format = "%0" + (4 - secHex.length()) + "d%s";
                    secHex = String.format(format, 0, secHex);
                }
                securityCodeEdit.setText(secHex);
            }
        }

        // Snapshot of the stored values used later by isLevelChanged, isTimingChanged,
        // isNameChanged and the min and max checks.
        if (device != null) {
            deviceName = device.getModelName();
            maxLevel = device.getMaxLevel();
            minLevel = device.getMinLevel();
            sensitivity = device.getLedState();
            totalSeconds = device.getLedMode();
            baudRate = device.getFlagA();

            // A zero or negative fadeTimeMs leaves fadeTime at 0; otherwise it is divided by ten,
            // for example 25 becomes 2.5.
            if (device.getFadeTimeMs() > 0) {
                fadeTime = device.getFadeTimeMs() / 10.0;
            }

            // Splits stored seconds into minutes and seconds: 45 gives 0 and 45, 125 gives 2 and 5
            // through positiveModulo, and 0 leaves both at 0.
            if (totalSeconds > 0 && totalSeconds < 60) {
                seconds = totalSeconds;
                minutes = 0;
            } else if (totalSeconds > 0) {
                minutes = totalSeconds / 60;
                seconds = Utility.positiveModulo(totalSeconds, 60);
            }

            // A stored value missing from the value array falls back to the first entry; a value
            // of zero leaves the spinner at its default position.
            if (sensitivity > 0) {
                int sensitivityIndex = Utility.indexOfValue(sensitivity, sensitivityValues);
                if (sensitivityIndex == -1) {
                    sensitivityIndex = 0;
                }
                sensitivitySpinner.setSelection(sensitivityIndex);
            }
            // Same lookup for the baud rate spinner; the local is named for sensitivity but holds
            // the baud rate index.
            if (baudRate > 0) {
                int sensitivityIndex = Utility.indexOfValue(baudRate, baudRateValues);
                if (sensitivityIndex == -1) {
                    sensitivityIndex = 0;
                }
                baudRateSpinner.setSelection(sensitivityIndex);
            }
            if (!isLightDevice(device)) {
                editSecurityCodeText.setVisibility(View.INVISIBLE);
                readSoftwareVersionText.setVisibility(View.INVISIBLE);
            }

            // The capability value picks the capability label; values 1 and 3 also make it a link,
            // 4 shows the double rocker label for device type 2018, and anything else shows none.
            switch (device.getSensorThreshold()) {
                case 1:
                    capabilityText.setText(getString(R.string.uwb));
                    capabilityText.setTextColor(ContextCompat.getColor(context, R.color.buttonPressed));
                    capabilityText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (device != null) {
                                Intent intent = new Intent(DeviceDetailsActivity.this, UWBConfigActivity.class);
                                intent.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
                                startActivity(intent);
                            }

                        }
                    });
                    break;
                case 2:
                    capabilityText.setText(getString(R.string.single_listener));
                    break;
                case 3:

                    capabilityText.setText(getString(R.string.dali_devices));
                    capabilityText.setTextColor(ContextCompat.getColor(context, R.color.buttonPressed));
                    capabilityText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The record is re-read first so the child count and the extras use
                            // stored data; refreshDevice finishes the screen when the record is
                            // gone.
                            device = refreshDevice(device);
                            if (hasChildDevices(device.getDeviceId())) {
                                Intent intent = new Intent(DeviceDetailsActivity.this, ChildDeviceListActivity.class);
                                intent.putExtra("parentDeviceId", device.getDeviceId());
                                intent.putExtra("parentDeviceName", device.getModelName());
                                startActivity(intent);
                            } else {
                                ToastUtils.showToast(context, getString(R.string.no_child_devices_available));
                            }
                        }
                    });
                    break;
                case 4:
                    String twoListener = getString(R.string.dual_listener);
                    if(2018 == device.getDeviceType()) {
                        twoListener = getString(R.string.double_rocker);
                    }
                    capabilityText.setText(twoListener);
                    break;
                default:
                    capabilityText.setText(getString(R.string.none));

                    break;
            }

            deviceNameEdit.setText(deviceName);
            softwareVersionEdit.setText(device.getSoftwareVersion());
            firmwareVersionEdit.setText(device.getFirmwareVersion());
            hardwareVersionEdit.setText(device.getHardwareVersion());
            maxLevelEdit.setText("" + maxLevel);
            minLevelEdit.setText("" + minLevel);
            fadeTimeEdit.setText("" + fadeTime);
            minuteEdit.setText("" + minutes);
            secondsEdit.setText("" + seconds);

            editSecurityCodeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSecurityCodeDialog(device);
                }
            });

            // Version reads go to the re-read record with priority 0 and flag 26 or 27; command
            // 111 asks for the software version and 113 for the firmware version, and
            // onDeviceStateChanged picks its message by that command.
            readSoftwareVersionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device == null) {
                        return;
                    }

                    WiSeDevice mappedDevice = refreshDevice(device);
                    if (mappedDevice != null) {
                        mappedDevice.setPriority(0);
                        if (mappedDevice.getDeviceId() < 0) {
                            mappedDevice.setFlags(26);
                        } else {
                            mappedDevice.setFlags(27);
                        }

                        deviceCommander.readVersion(mappedDevice, 111);
                    }
                }
            });

            readFirmwareVersionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device == null) {
                        return;
                    }

                    WiSeDevice mappedDevice = refreshDevice(device);
                    if (mappedDevice != null) {
                        mappedDevice.setPriority(0);
                        if (mappedDevice.getDeviceId() < 0) {
                            mappedDevice.setFlags(26);
                        } else {
                            mappedDevice.setFlags(27);
                        }

                        deviceCommander.readVersion(mappedDevice, 113);
                    }
                }
            });

            // Sensors, bridges, non-sensor models and bulb types lose the level and fade fields
            // even when the capability check above kept them.
            if (device.toMeshDevice(context) instanceof WiSeMeshSensor || device.toMeshDevice(context) instanceof WiSeMeshBridge
                    || !Utility.isSensorModel(device.getDeviceType()) || DeviceTypes.isBulbType(device.getDeviceType())) {
                maxLevelLayout.setVisibility(View.GONE);
                minLevelLayout.setVisibility(View.GONE);
                fadeTimeLayout.setVisibility(View.GONE);
            }

            if (isLightDevice(device)) {

                // The PIR trigger link appears only for light devices that
                // Utility.requiresFirmwareUpdate accepts, and it hands the device uuid to the next
                // screen.
                if (Utility.requiresFirmwareUpdate(device)) {
                    pirTriggerSettingsText.setVisibility(View.VISIBLE);
                    pirTriggerSettingsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DeviceDetailsActivity.this,
                                    PirTriggerLevelConfigActivity.class);
                            intent.putExtra("DEVICE_UUID", device.getName());
                            startActivity(intent);
                        }
                    });

                }
            }

            /*
* Initialize the button widgets
* */
            okButton = (Button) findViewById(R.id.btn_ok);
            // setupButtons attaches listeners to both buttons, so they are bound immediately
            // before it.
            otaUpdateButton = (Button) findViewById(R.id.btn_otaUpdate);
            setupButtons();
            // Bridge types get no OTA button or security code edit, and disableEditing hides the
            // level inputs and the software read link.
            if (DeviceTypes.isBridgeRangeType(device.getDeviceType())) {
                otaUpdateButton.setVisibility(View.GONE);
                editSecurityCodeText.setVisibility(View.INVISIBLE);
                disableEditing();
            }

            if (2018 == device.getDeviceType()) {
                otaUpdateButton.setVisibility(View.GONE);
                deviceVersionLayout.setVisibility(View.GONE);
                securityCodeLayout.setVisibility(View.GONE);
            }

            // Only device type 1503 keeps the sensitivity, timing and baud rate rows;
            // validateTiming also works only for that type.
            if (device.getDeviceType() != 1503) {
                sensitivityLayout.setVisibility(View.GONE);
                minLayout.setVisibility(View.GONE);
                boardRateLayout.setVisibility(View.GONE);
            }

            if (DeviceTypes.isRange11000(device.getDeviceType())) {
                securityCodeLayout.setVisibility(View.GONE);
            }

            if (device.getDeviceType() == 1505) {
                otaUpdateButton.setVisibility(View.GONE);
            }

            setupLightStatus();

            // Light enable row: always for type 1502, and for type 2009 only from software version
            // 2.1.20 on.
            if (device.getDeviceType() == 1502 || (device.getDeviceType() == 2009 &&
                    VersionComparator.compare(device.getSoftwareVersion(), "2.1.20") >= 0)) {
                showLightEnableLayout();
            }
        }
    }

    private void showLightEnableLayout() {
        lightEnableLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a dimming curve change as soon as the user flips the switch; only child devices accept
     * it, with configuration code 5.
     */
    private void setDimCurveListener() {
        dimCurveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // isPressed filters out programmatic setChecked calls, such as the one in
                // updateDimCurve, so loading the screen sends nothing.
                if(!compoundButton.isPressed()) {
                    return;
                }

                // Looks the record up by id and parent, using createdTime as the parent id the way
                // refreshDevice does for child devices.
                WiSeDevice mappedDevice = deviceStore.getDeviceInGroup(device.getDeviceId()
                        , device.getCreatedTime());

                mappedDevice.setPriority(0);
                if (mappedDevice.getDeviceId() < 0) {
                    mappedDevice.setFlags(26);
                } else {
                    mappedDevice.setFlags(27);
                }

                // The label changes before the command is sent; a root device then only gets the
                // not-supported toast.
                if(isChecked) {
                    mappedDevice.setDimmingCurve(1);
                    dimCurveSwitch.setText(getString(R.string.logarithmic));
                } else {
                    mappedDevice.setDimmingCurve(0);
                    dimCurveSwitch.setText(getString(R.string.linear));
                }

                if(mappedDevice.getParentDevice() != null) {
                    OperationResult result = deviceCommander.applyConfig(mappedDevice, 5);
                    if (result != null && result.getStatus() == 0) {
                        ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
                    }
                } else {
                    ToastUtils.showToast(context, getString(R.string.operation_not_supported));
                }
            }
        });
    }

    /**
     * Posts the dialog to the UI thread, so it can be shown from any thread; the only button
     * dismisses it.
     */
    private void showMultiSensorWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailsActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.multi_sensor_configure_warning));
                builder.setPositiveButton(R.string.ok1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * The lamp error link runs a fault check with code 553 and the system error link with 556. The
     * whole row shows only for root devices whose capability value is 3.
     */
    private void initErrorViews() {
        errorStatusLayout = (LinearLayout) findViewById(R.id.ll_errorStatus);
        errorStatusText = (TextView) findViewById(R.id.tv_errorStatus);
        lampErrorText = (TextView) findViewById(R.id.tv_lampError);
        systemErrorText = (TextView) findViewById(R.id.tv_systemError);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int errorCode;
                if (view.getId() == R.id.tv_lampError) {
                    errorCode = 553;
                } else {
                    errorCode = 556;
                }

                runFaultCheck(errorCode);
            }
        };

        lampErrorText.setOnClickListener(clickListener);
        systemErrorText.setOnClickListener(clickListener);

        if (device.getParentDevice() != null || device.getSensorThreshold() != 3) {
            errorStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The LDR mode row shows for multi sensors and device types 1502, 1503 and 1504. Set max uses
     * code 32 and set min code 33 on both paths below.
     */
    private void setupLevelButtons() {
        if (device.toMeshDevice(context) instanceof WiSeMeshMultiSensor || device.getDeviceType() == 1503
                || device.getDeviceType() == 1502 || device.getDeviceType() == 1504) {
            ldrModeLayout.setVisibility(View.VISIBLE);
        } else {
            ldrModeLayout.setVisibility(View.GONE);
        }

        setMaxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New enough software: send code 32 and wait; onLevelReceived then opens
                // showMinMaxDialog with the reported levels.
                if (VersionComparator.compare(device.getSoftwareVersion(), LEVEL_MIN_VERSION) >= 0) {

                    WiSeDevice mappedDevice = null;
                    if (device.getParentDevice() == null) {
                        mappedDevice = deviceStore.getRootDeviceByUuid(device.getName());
                    } else {
                        mappedDevice = deviceStore.getDeviceInGroup(device.getDeviceId(),
                                device.getCreatedTime());
                    }

                    if (mappedDevice == null) {
                        return;
                    }

                    mappedDevice.setPriority(0);
                    if (mappedDevice.getDeviceId() < 0) {
                        mappedDevice.setFlags(26);
                    } else {
                        mappedDevice.setFlags(27);
                    }

                    deviceCommander.sendOperation(32, mappedDevice);
                    return;
                }

                // Older multi sensors get only the warning dialog; any other older device is
                // configured directly and shows progress or a not-supported message.
                if (device.toMeshDevice(context) instanceof WiSeMeshMultiSensor) {
                    showMultiSensorWarning();
                    return;
                }

                WiSeDevice mappedDevice = null;
                if (device.getParentDevice() == null) {
                    mappedDevice = deviceStore.getRootDeviceByUuid(device.getName());
                } else {
                    mappedDevice = deviceStore.getDeviceInGroup(device.getDeviceId(),
                            device.getCreatedTime());
                }

                if (mappedDevice == null) {
                    return;
                }

                mappedDevice.setPriority(0);
                if (mappedDevice.getDeviceId() < 0) {
                    mappedDevice.setFlags(26);
                } else {
                    mappedDevice.setFlags(27);
                }

                OperationResult result = deviceCommander.configureSensor(32, mappedDevice);
                if (result != null && result.getStatus() == 0) {
                    showProgressMessage(getString(R.string.pd_msg));
                } else {
                    showMessage(getString(R.string.operation_not_supported));
                }
            }
        });

        // Mirror of the set max link with code 33 for the minimum level.
        setMinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VersionComparator.compare(device.getSoftwareVersion(), LEVEL_MIN_VERSION) >= 0) {

                    WiSeDevice mappedDevice = null;
                    if (device.getParentDevice() == null) {
                        mappedDevice = deviceStore.getRootDeviceByUuid(device.getName());
                    } else {
                        mappedDevice = deviceStore.getDeviceInGroup(device.getDeviceId(),
                                device.getCreatedTime());
                    }

                    if (mappedDevice == null) {
                        return;
                    }

                    mappedDevice.setPriority(0);
                    if (mappedDevice.getDeviceId() < 0) {
                        mappedDevice.setFlags(26);
                    } else {
                        mappedDevice.setFlags(27);
                    }

                    deviceCommander.sendOperation(33, mappedDevice);
                    return;
                }

                if (device.toMeshDevice(context) instanceof WiSeMeshMultiSensor) {
                    showMultiSensorWarning();
                    return;
                }

                WiSeDevice mappedDevice = null;
                if (device.getParentDevice() == null) {
                    mappedDevice = deviceStore.getRootDeviceByUuid(device.getName());
                } else {
                    mappedDevice = deviceStore.getDeviceInGroup(device.getDeviceId(),
                            device.getCreatedTime());
                }

                if (mappedDevice == null) {
                    return;
                }

                mappedDevice.setPriority(0);
                if (mappedDevice.getDeviceId() < 0) {
                    mappedDevice.setFlags(26);
                } else {
                    mappedDevice.setFlags(27);
                }

                OperationResult result = deviceCommander.configureSensor(33, mappedDevice);
                if (result != null && result.getStatus() == 0) {
                    showProgressMessage(getString(R.string.pd_msg));
                } else {
                    showMessage(getString(R.string.operation_not_supported));
                }
            }
        });
    }

    /**
     * Dialog for a new minimum (code 33) or maximum (code 32) ambient light value, filled from a
     * payload of at least eight bytes received in onLevelReceived.
     */
    private void showMinMaxDialog(int operationCode, byte[] payload) {

        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width and height are applied after show(), once the dialog window is displayed.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        String title = getString(R.string.set_max) + "(in lux)";
        if (operationCode == 33) {
            title = getString(R.string.set_min) + "(in lux)";
        }

        dialog.setTitleText(title);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_dialog_minmax, null);

        TextView currentAmbinetLightText = (TextView) view.findViewById(R.id.tv_current_ambinet_value);
        TextView currentAmbinetLightValueText = (TextView) view.findViewById(R.id.tv_ambient_light_value);
        TextView ambientLightLabelText = (TextView) view.findViewById(R.id.tv_ambient);
        TextView newAmbientLightLabelText = (TextView) view.findViewById(R.id.tv_new_ambient);
        final EditText newAmbientInput = (EditText) view.findViewById(R.id.edt_new_ambient);

        // Each two-byte value is read from the payload with its byte pair swapped: max from bytes
        // 7 and 6, min from 5 and 4, current from 3 and 2, before ByteUtils.toInt converts it.
        byte[] maxBytes = new byte[]{payload[7], payload[6]};
        byte[] minBytes = new byte[]{payload[5], payload[4]};
        byte[] currentBytes = new byte[]{payload[3], payload[2]};

        int maxValue = ByteUtils.toInt(maxBytes, maxBytes.length);
        int minValue = ByteUtils.toInt(minBytes, minBytes.length);
        final int currentValue = ByteUtils.toInt(currentBytes, currentBytes.length);

        Log.e("Value","Max: "+ maxValue + " MIn: "+ minValue+ " current: "+ currentValue);
        if (operationCode == 33) {
            ambientLightLabelText.setText(getString(R.string.min_ambient_light));
            newAmbientLightLabelText.setText(getString(R.string.set_new_min));
            currentAmbinetLightText.setText("" + currentValue);
            currentAmbinetLightValueText.setText(minValue + "");
        } else {
            ambientLightLabelText.setText(getString(R.string.max_ambient_light));
            newAmbientLightLabelText.setText(getString(R.string.set_new_max));
            currentAmbinetLightText.setText("" + currentValue);
            currentAmbinetLightValueText.setText(maxValue + "");
        }

        // The input starts at the current reading, so OK without typing tries to set the current
        // ambient value.
        newAmbientInput.setText("" + (currentValue));
        dialog.setView(view);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK leaves the dialog open, so a rejected value can be corrected; only cancel
                // dismisses it.
                if (view.getId() == R.id.ll_ok) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (device.toMeshDevice(context) instanceof WiSeMeshMultiSensor) {
                                showMultiSensorWarning();
                                return;
                            }

                            WiSeDevice mappedDevice = null;
                            if (device.getParentDevice() == null) {
                                mappedDevice = deviceStore.getRootDeviceByUuid(device.getName());
                            } else {
                                mappedDevice = deviceStore.getDeviceInGroup(device.getDeviceId(),
                                        device.getCreatedTime());
                            }

                            if (mappedDevice == null) {
                                return;
                            }

                            mappedDevice.setPriority(0);
                            if (mappedDevice.getDeviceId() < 0) {
                                mappedDevice.setFlags(26);
                            } else {
                                mappedDevice.setFlags(27);
                            }

                            // An empty field is rejected before validateInput, which would
                            // otherwise fail in Integer.parseInt.
                            if (TextUtils.isEmpty(newAmbientInput.getText().toString())) {
                                if (operationCode == 33) {
                                    newAmbientInput.setError(getString(R.string.min_intensity_not_empty));
                                } else {
                                    newAmbientInput.setError(getString(R.string.max_intensity_not_empty));
                                }
                                return;
                            }

                            // A passing code 33 value goes to sensorFlags (minimum) and any other
                            // to sensorPower (maximum) before configureSensor sends it.
                            if (validateInput(newAmbientInput, operationCode)) {
                                if (operationCode == 33) {
                                    mappedDevice.setSensorFlags(Integer.parseInt(newAmbientInput.getText().toString()));
                                } else {
                                    mappedDevice.setSensorPower(Integer.parseInt(newAmbientInput.getText().toString()));
                                }

                                OperationResult result = deviceCommander.configureSensor(operationCode, mappedDevice);
                                if (result != null && result.getStatus() == 0) {
                                    showProgressMessage(getString(R.string.pd_msg));
                                } else {
                                    showMessage(getString(R.string.operation_not_supported));
                                }
                            }
                        }
                    });
                } else if (view.getId() == R.id.ll_cancel) {
                    dialog.dismiss();
                }
            }
        };

        dialog.setOkListener(clickListener);
        dialog.setCancelListener(clickListener);
    }

    /**
     * Loads every record sharing the device id and marks each one from one bit of errorFlag:
     * element 0 from bit 1, element 1 from bit 2, and so on. With errorFlag 5 (binary 101),
     * elements 0 and 2 get mode 1 and element 1 gets 0. Code 553 writes rgbMode and 556 writes
     * cctMode.
     */
    private void applyErrorFlags(final long errorFlag, final int errorType) {
        ResultCallback<ArrayList<WiSeDevice>> callback = new ResultCallback<ArrayList<WiSeDevice>>() {
            @Override
            public void onError(UseCaseError result) {
            }

            @Override
            public void onSuccess(ArrayList<WiSeDevice> array) {
                long current = 1;
                for (int i = 0; i < array.size(); i++) {
                    WiSeDevice mappedDevice = array.get(i);
                    if ((errorFlag & current) == current) {
                        if (errorType == 553) {
                            mappedDevice.setRgbMode(1);
                        } else if (errorType == 556) {
                            mappedDevice.setCctMode(1);
                        }
                    } else {
                        if (errorType == 553) {
                            mappedDevice.setRgbMode(0);
                        } else if (errorType == 556) {
                            mappedDevice.setCctMode(0);
                        }
                    }

                    current = current * 2;
                    mappedDevice.setPriority(0);
                    if (mappedDevice.getDeviceId() < 0) {
                        mappedDevice.setFlags(26);
                    } else {
                        mappedDevice.setFlags(27);
                    }

                    deviceStore.updateDevice(mappedDevice);
                }
            }
        };

        deviceStore.loadDeviceByIdAsync(device.getDeviceId(), callback);
    }

    /**
     * Hides every optional item first and then turns items back on by device kind; the two
     * firmware update items stay hidden.
     */
    private void updateMenu(Menu menu) {
        if (device == null) {
            return;
        }

        MenuItem moreMenu = menu.findItem(R.id.action_moreOptions);
        moreMenu.setVisible(false);
        menu.findItem(R.id.action_action_bridge_reconfigure).setVisible(false);
        menu.findItem(R.id.action_action_bridge_diagnostic).setVisible(false);
        menu.findItem(R.id.action_action_fm_update).setVisible(false);
        menu.findItem(R.id.action_action_fm_update_bridge).setVisible(false);
        menu.findItem(R.id.action_sensorOptions).setVisible(false);

        // More options for operable devices outside range 11000 and the bridge range; sensor
        // options too when createdTime is 0.
        if (device.toMeshDevice(this) instanceof WiSeMeshOperatableDevice
                && !DeviceTypes.isRange11000(device.getDeviceType()) && !DeviceTypes.isBridgeRangeType(device.getDeviceType())) {
            menu.findItem(R.id.action_moreOptions).setVisible(true);
            menu.findItem(R.id.action_sensorOptions).setVisible(device.getCreatedTime() == 0);
        }

        VersionComparator.loadAppVersion(context);

        if (DeviceTypes.isBridgeRangeType(device.getDeviceType())) {

            menu.findItem(R.id.action_action_bridge_reconfigure).setVisible(true);
            menu.findItem(R.id.action_action_bridge_diagnostic).setVisible(true);

        }

        // Multi sensor types in the sensor or 11000 range always get sensor options, overriding
        // the createdTime rule above.
        if ((DeviceTypes.isSensorRangeType(device.getDeviceType())
                || DeviceTypes.isRange11000(device.getDeviceType())) && DeviceTypes.isMultiSensorType(device.getDeviceType())) {
            menu.findItem(R.id.action_sensorOptions).setVisible(true);
        }
    }

    /**
     * Focus is requested only when enabling, so disabling does not pull focus away from another
     * field.
     */
    private void setEditEnabled(EditText editText, boolean enable) {
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
        editText.setClickable(enable);
        if (enable) {
            editText.requestFocus();
        }
    }

    /**
     * Removes the child records of the given device through whichever store the caller passes.
     */
    private void deleteDevice(WiSeDevice mappedDevice, WiSeDeviceDao deviceStore) {
        deviceStore.deleteChildDevices(mappedDevice);
    }

    /**
     * Builds the configuration from the *Input fields and sends it to the mesh. Nothing is sent
     * when neither timing nor level changed, and the new name is applied only alongside such a
     * change.
     */
    private void saveDevice(boolean timingChanged, boolean levelChanged, boolean nameChanged) {

        WiSeDevice mappedDevice = refreshDevice(device);
        if (mappedDevice == null) {
            return;
        }

        mappedDevice.setPriority(0);
        if (device.getDeviceId() < 0) {
            mappedDevice.setFlags(26);
        } else {
            mappedDevice.setFlags(27);
        }

        mappedDevice.setMaxLevel(maxLevelInput);
        mappedDevice.setMinLevel(minLevelInput);
        // The fade field is stored in tenths: 2.5 becomes 25, and the int cast truncates, so 2.55
        // also becomes 25.
        mappedDevice.setFadeTimeMs((int) (fadeTimeInput * 10));

        if (timingChanged) {
            // Minutes and seconds are sent as total seconds, for example 2 and 5 become 125; the
            // spinners send the value at their selected index.
            mappedDevice.setLedMode(minutesInput * 60 + secondsInput);
            sensitivityInput = sensitivityValues[sensitivitySpinner.getSelectedItemPosition()];
            baudRateInput = baudRateValues[baudRateSpinner.getSelectedItemPosition()];
            mappedDevice.setLedState(sensitivityInput);
            mappedDevice.setFlagA(baudRateInput);
        }

        if (timingChanged || levelChanged) {
            if (nameChanged) {
                mappedDevice.setModelName(editedName.trim());
            }

            // Child devices take fade rate and fade time from the seek bars, replacing the fade
            // field value written above.
            if(mappedDevice.getParentDevice() != null) {
                mappedDevice.setFadeRate(fadeRateSeekBar.getProgress());
                mappedDevice.setFadeTimeMs(fadeTimeSeekBar.getProgress());
            }

            OperationResult result = deviceCommander.connectAndConfigure(mappedDevice, timingChanged, levelChanged);
            if (result != null && result.getStatus() == 0) {
                ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
            }
        }
    }

    /**
     * True when at least one record names this device id as its parent.
     */
    private boolean hasChildDevices(long deviceId) {
        List<WiSeDevice> deviceList = deviceStore.getDevicesInGroup(deviceId);
        if (deviceList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks a new ambient value against the stored pair, sensorPower as maximum and sensorFlags
     * as minimum, and rejects it unless it changes the value, keeps min at or below max, stays
     * within 0xFFFF and keeps a gap of at least 15. With a minimum of 100, a new maximum of 110
     * fails the gap check and 115 passes.
     */
    private boolean validateInput(EditText editText, int operationCode) {
        // The caller has rejected empty text, and the layout is expected to allow digits only;
        // other text would make parseInt throw.
        int input = Integer.parseInt(editText.getText().toString());
        if (operationCode == 33) {
            if (input > device.getSensorPower()) {
                editText.setError(getString(R.string.minvalue_lessthan_max));
                return false;
            }
        } else if (operationCode == 32) {
            if (input > 0xFFFF) {
                editText.setError(getString(R.string.max_should_be_lessthan));
                return false;
            }
        }

        if (operationCode == 33 && input == device.getSensorFlags()) {
            ToastUtils.showToast(context, getString(R.string.nothing_to_edit));
            return false;
        }

        if (operationCode == 32) {
            if (input < device.getSensorFlags()) {
                editText.setError(getString(R.string.max_greaterthan_min));
                return false;
            }

            if (input > 0xFFFF) {
                editText.setError(getString(R.string.max_should_be_lessthan));
                return false;
            }
        }

        if (operationCode == 32 && input == device.getSensorPower()) {
            ToastUtils.showToast(context, getString(R.string.nothing_to_edit));
            return false;
        }

        if (operationCode == 32 && (input - device.getSensorFlags() < 15)) {
            ToastUtils.showToast(context, getString(R.string.min_max_diff_error));
            return false;
        }

        if (operationCode == 33
                && (device.getSensorPower() - input < 15)) {
            ToastUtils.showToast(context, getString(R.string.min_max_diff_error));
            return false;
        }

        return true;
    }

    /**
     * The retain-state row shows from software version 2.2.71 on, and never for child devices or
     * for capability value 3. The switch starts checked when warmth is 1.
     */
    private void setupRetainState() {
        retainStateLayout = (LinearLayout) findViewById(R.id.ll_retainState);
        retainStateSwitch = (SwitchCompat) findViewById(R.id.sw_retainState);

        if (VersionComparator.compare(device.getSoftwareVersion(), RETAIN_STATE_MIN_VERSION) >= 0) {
            retainStateLayout.setVisibility(View.VISIBLE);
        } else {
            retainStateLayout.setVisibility(View.GONE);
        }

        if (device.getParentDevice() != null || device.getSensorThreshold() == 3) {
            retainStateLayout.setVisibility(View.GONE);
        }

        retainStateSwitch.setChecked(device.getWarmth() == 1);
        retainStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only presses send the command; setChecked calls from setRetainState's failure
                // path do not re-trigger it.
                if (compoundButton.isPressed()) {
                    setRetainState(isChecked);
                }
            }
        });
    }

    /**
     * Light status link for light devices without capability 3, from the same minimum version as
     * retain state but compared with MeshIdValidator.
     */
    private void setupLightStatus() {
        if (isLightDevice(device) && device.getSensorThreshold() != 3) {

            if (MeshIdValidator.compareVersions(device.getSoftwareVersion(), RETAIN_STATE_MIN_VERSION) >= 0) {
                lightStatusText.setVisibility(View.VISIBLE);
            } else {
                lightStatusText.setVisibility(View.GONE);
            }

            lightStatusText.setOnClickListener(view -> {
                Intent intent = new Intent(DeviceDetailsActivity.this, DeviceLightStatusActivity.class);

                // Root devices pass -1 as the parent id; child devices pass createdTime, which
                // this code uses as the parent id throughout.
                if (device.getParentDevice() == null) {
                    intent.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
                    intent.putExtra("PARENT_DEVICE_CLOUD_ID", -1);
                } else {
                    intent.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
                    intent.putExtra("PARENT_DEVICE_CLOUD_ID", device.getCreatedTime());
                }

                startActivity(intent);
            });

        }
    }

    /**
     * DEVICE_UUID is required and DEVICE_CLOUD_ID defaults to 0; the lookup can still return null,
     * which initViews handles.
     */
    private void loadDeviceFromIntent() {
        String deviceAddress = getIntent().getStringExtra("DEVICE_UUID");
        long deviceID = getIntent().getLongExtra("DEVICE_CLOUD_ID", 0);
        if (deviceAddress == null) {
            ToastUtils.showToast(context, getString(R.string.invalid_information));
            finish();
            return;
        }

        device = deviceStore.getDeviceByAddressAndOrg(deviceAddress, deviceID);
    }

    /*
     * This methods sets the listeners to the button elements
     * */
    private void setupButtons() {

        // One listener dispatches by view id; each branch except OK requires a loaded device. OTA
        // asks for the firmware source directly on operable devices and shows the power recycle
        // warning first on others.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (v.getId() == R.id.btn_ok) {
                    saveAll();
                } else if (v.getId() == R.id.btn_otaUpdate) {
                    if (device != null) {
                        if (device.toMeshDevice(DeviceDetailsActivity.this) instanceof WiSeMeshOperatableDevice) {
                            showFirmwareSourceDialog();
                        } else {
                            showFirmwareWarning();
                        }
                    }

                } else if (v.getId() == R.id.tv_delete) {
                    if (device != null) {
                        confirmDelete();
                    }
                } else if(v.getId() == R.id.txt_faderate_update) {
                    if(device != null) {
                        updateFadeRate();
                    }
                } else if(v.getId() == R.id.txt_fadetime_update) {
                    if(device != null) {
                        updateFadeTime();
                    }
                } else if(v.getId() == R.id.txt_min_update) {
                    if(device != null) {
                        updateMinLevel();
                    }
                } else if(v.getId() == R.id.txt_max_update) {
                    if(device != null) {
                        updateMaxLevel();
                    }
                }
            }
        };

        okButton.setOnClickListener(clickListener);
        otaUpdateButton.setOnClickListener(clickListener);
        fadeRateUpdateText.setOnClickListener(clickListener);
        fadeTimeUpdateText.setOnClickListener(clickListener);
        minUpdateText.setOnClickListener(clickListener);
        maxUpdateText.setOnClickListener(clickListener);

        // The light switch sends a sensor mode, 2 for on and 1 for off, through readSensor;
        // onSettingsResult and onDeviceError flip the mode back and reset the switch when it
        // fails.
        lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!compoundButton.isPressed()) {
                    return;
                }

                // Unlike the other edits this looks the record up by id alone, without parent or
                // uuid.
                WiSeDevice mappedDevice = deviceStore.getDeviceById(device.getDeviceId());

                if (mappedDevice == null) {
                    return;
                }

                mappedDevice.setPriority(0);
                if (mappedDevice.getDeviceId() < 0) {
                    mappedDevice.setFlags(26);
                } else {
                    mappedDevice.setFlags(27);
                }

                int mode = isChecked ? 2 : 1;
                mappedDevice.setSensorMode(mode);
                // Only micro sensors and multi sensors accept the command; other kinds get a
                // not-supported toast, and the switch keeps its new position.
                if (mappedDevice.toMeshDevice(context) instanceof WiSeMicroSensor || mappedDevice.toMeshDevice(context) instanceof WiSeMeshMultiSensor) {
                    OperationResult result = deviceCommander.readSensor(mappedDevice);
                    if (result != null && result.getStatus() == 0) {
                        ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
                    }
                } else {
                    ToastUtils.showToast(context, getString(R.string.operation_not_supported));
                }
            }
        });
    }

    /**
     * Sends both seek bar values with configuration code 4 when the fade rate differs from the
     * stored one; only child devices accept it.
     */
    private void updateFadeRate() {
        WiSeDevice mappedDevice = refreshDevice(device);
        if (mappedDevice == null) {
            return;
        }

        mappedDevice.setPriority(0);
        if (device.getDeviceId() < 0) {
            mappedDevice.setFlags(26);
        } else {
            mappedDevice.setFlags(27);
        }

        if (isFadeRateChanged()) {
            mappedDevice.setFadeRate(fadeRateSeekBar.getProgress());
            mappedDevice.setFadeTimeMs(fadeTimeSeekBar.getProgress());
        } else {
            ToastUtils.showToast(context, getString(R.string.nothing_to_edit));
            return;
        }

        if (mappedDevice.getParentDevice() != null) {
            OperationResult result = deviceCommander.applyConfig(mappedDevice, 4);
            if (result != null && result.getStatus() == 0) {
                ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.operation_not_supported));
        }
    }

    /**
     * Same as updateFadeRate, but gated by the fade time bar and sent with configuration code 3.
     */
    private void updateFadeTime() {

        WiSeDevice mappedDevice = refreshDevice(device);
        if (mappedDevice == null) {
            return;
        }

        mappedDevice.setPriority(0);
        if (device.getDeviceId() < 0) {
            mappedDevice.setFlags(26);
        } else {
            mappedDevice.setFlags(27);
        }

        if (isFadeTimeChanged()) {
            mappedDevice.setFadeRate(fadeRateSeekBar.getProgress());
            mappedDevice.setFadeTimeMs(fadeTimeSeekBar.getProgress());
        } else {
            ToastUtils.showToast(context, getString(R.string.nothing_to_edit));
            return;
        }

        if (mappedDevice.getParentDevice() != null) {
            OperationResult result = deviceCommander.applyConfig(mappedDevice, 3);
            if (result != null && result.getStatus() == 0) {
                ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.operation_not_supported));
        }
    }

    /**
     * Sends the minimum level with configuration code 2. An empty field keeps the previously
     * parsed minLevelInput, and isMinLevelValidAndChanged then reports the empty field.
     */
    private void updateMinLevel() {

        if (!TextUtils.isEmpty(minLevelEdit.getText())) {
            String min = minLevelEdit.getText().toString().trim();
            minLevelInput = Integer.parseInt(min);
        }

        WiSeDevice mappedDevice = refreshDevice(device);
        if (mappedDevice == null) {
            return;
        }

        mappedDevice.setPriority(0);
        if (device.getDeviceId() < 0) {
            mappedDevice.setFlags(26);
        } else {
            mappedDevice.setFlags(27);
        }

        if (isMinLevelValidAndChanged()) {
            mappedDevice.setMinLevel(minLevelInput);
        } else {
            ToastUtils.showToast(context, getString(R.string.nothing_to_edit));
            return;
        }

        if (mappedDevice.getParentDevice() != null) {
            OperationResult result = deviceCommander.applyConfig(mappedDevice, 2);
            if (result != null && result.getStatus() == 0) {
                ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.operation_not_supported));
        }
    }

    /**
     * Sends the maximum level with configuration code 1; priority and flags are stamped only after
     * the field passes isMaxLevelValid.
     */
    private void updateMaxLevel() {
        if (!TextUtils.isEmpty(maxLevelEdit.getText())) {
            String max = maxLevelEdit.getText().toString().trim();
            maxLevelInput = Integer.parseInt(max);
        }

        WiSeDevice mappedDevice = refreshDevice(device);
        if (mappedDevice == null) {
            return;
        }

        if (isMaxLevelValid()) {
            mappedDevice.setPriority(0);
            if (device.getDeviceId() < 0) {
                mappedDevice.setFlags(26);
            } else {
                mappedDevice.setFlags(27);
            }

            mappedDevice.setMaxLevel(maxLevelInput);
        } else {
            ToastUtils.showToast(context, getString(R.string.nothing_to_edit));
            return;
        }

        if (mappedDevice.getParentDevice() != null) {
            OperationResult result = deviceCommander.applyConfig(mappedDevice, 1);
            if (result != null && result.getStatus() == 0) {
                ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.operation_not_supported));
        }
    }

    /**
     * Name and timing save without the level fields: a name-only change on a light device is
     * checked for a clash with hasDeviceWithAddress and written locally, a timing change goes
     * through saveDevice, and a non-light device can only be renamed.
     */
    private void saveEditedName() {
        if (!TextUtils.isEmpty(deviceNameEdit.getText())) {
            editedName = deviceNameEdit.getText().toString();
        }

        if (!TextUtils.isEmpty(minuteEdit.getText())) {
            minutesInput = Integer.parseInt(minuteEdit.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(secondsEdit.getText())) {
            secondsInput = Integer.parseInt(secondsEdit.getText().toString().trim());
        }

        WiSeDevice mappedDevice = refreshDevice(device);
        if (mappedDevice == null) {
            return;
        }

        // validateTiming sets field errors, so it must run before hasInputErrors reads them.
        if(device.getDeviceType() == 1503) {
            timingChanged = validateTiming();
        }

        boolean nameValid = validateName(editedName);
        nameChanged = isNameChanged();
        boolean hasInputErrors = hasInputErrors();

        if (isLightDevice(mappedDevice)) {

            if (hasInputErrors) {
                return;
            }

            if (timingChanged || nameChanged) {

                mappedDevice.setPriority(0);
                if (device.getDeviceId() < 0) {
                    mappedDevice.setFlags(26);
                } else {
                    mappedDevice.setFlags(27);
                }

                if(nameValid && nameChanged && !timingChanged) {

                    WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
                    String message;
                    if (!deviceRepository.hasDeviceWithAddress(editedName.trim())) {
                        mappedDevice.setModelName(editedName.trim());
                        deviceRepository.updateDevice(mappedDevice);
                        message = getString(R.string.device_name_updated);
                    } else {
                        message = getString(R.string.message_name_exists);
                    }
                    ToastUtils.showToast(this, message);
                    finish();
                } else {
                    saveDevice(timingChanged, levelChanged, nameChanged);
                }
                return;
            }
        } else if(nameValid && nameChanged) {
            WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
            if(deviceRepository.hasDeviceWithAddress(editedName.trim())) {
                ToastUtils.showToast(this, getString(R.string.message_name_exists));
                return;
            }

            mappedDevice.setPriority(0);
            if (device.getDeviceId() < 0) {
                mappedDevice.setFlags(26);
            } else {
                mappedDevice.setFlags(27);
            }
            // The non-light path stores editedName as typed, while its clash check uses the
            // trimmed name.
            mappedDevice.setModelName(editedName);
            deviceRepository.updateDevice(mappedDevice);
            ToastUtils.showToast(this, getString(R.string.device_name_updated));
            finish();
            return;
        }

        ToastUtils.showToast(context, getString(R.string.msg_nothing_edited));
    }

    /**
     * Saves everything on OK: parses every field into the *Input fields, runs the validators, then
     * either renames locally or sends the whole configuration through saveDevice.
     */
    private void saveAll() {
        if (!TextUtils.isEmpty(deviceNameEdit.getText())) {
            editedName = deviceNameEdit.getText().toString();
        }

        if (!TextUtils.isEmpty(maxLevelEdit.getText())) {
            String max = maxLevelEdit.getText().toString().trim();
            maxLevelInput = Integer.parseInt(max);
        }

        if (!TextUtils.isEmpty(minLevelEdit.getText())) {
            String min = minLevelEdit.getText().toString().trim();
            minLevelInput = Integer.parseInt(min);
        }

        // A lone decimal point is skipped, since Double.parseDouble would throw on it;
        // fadeTimeInput then keeps its last value.
        if (!TextUtils.isEmpty(fadeTimeEdit.getText()) && !fadeTimeEdit.getText().toString().equals(".")) {
            String fade = fadeTimeEdit.getText().toString().trim();
            fadeTimeInput = Double.parseDouble(fade);
        }

        if (!TextUtils.isEmpty(minuteEdit.getText())) {
            minutesInput = Integer.parseInt(minuteEdit.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(secondsEdit.getText())) {
            secondsInput = Integer.parseInt(secondsEdit.getText().toString().trim());
        }

        WiSeDevice mappedDevice = refreshDevice(device);
        if (mappedDevice == null) {
            return;
        }

        if (device.getDeviceType() == 1503) {
            timingChanged = validateTiming();
        }

        // The validators run before hasInputErrors so the errors they set, or clear, are what it
        // sees.
        boolean nameValid = validateName(editedName);
        // Levels count only for child devices or when the fade row is visible, so hidden fields
        // cannot block or trigger a save.
        levelChanged = (device.getParentDevice() != null || fadeTimeLayout.getVisibility() == View.VISIBLE)
                && validateLevels();
        nameChanged = isNameChanged();
        boolean hasInputErrors = hasInputErrors();

        if (isLightDevice(mappedDevice) && !DeviceTypes.isRange11000(device.getDeviceType())) {

            if (hasInputErrors) {
                return;
            }

            if (!timingChanged && !levelChanged && !nameChanged) {
                ToastUtils.showToast(context, getString(R.string.msg_nothing_edited));
                return;
            }

            if (!timingChanged && !levelChanged && !nameChanged) {
                return;
            }

            mappedDevice.setPriority(0);
            if (device.getDeviceId() < 0) {
                mappedDevice.setFlags(26);
            } else {
                mappedDevice.setFlags(27);
            }

            // A name-only change on a light device is written locally when no stored device
            // already has that name, and the screen then closes either way with the matching
            // message.
            if (nameValid && nameChanged && !levelChanged && !timingChanged) {

                WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
                String message;
                if (!deviceRepository.hasDeviceWithAddress(editedName.trim())) {
                    mappedDevice.setModelName(editedName.trim());
                    deviceRepository.updateDevice(mappedDevice);
                    message = getString(R.string.device_name_updated);
                } else {
                    message = getString(R.string.message_name_exists);
                }
                ToastUtils.showToast(this, message);
                finish();

            } else {
                saveDevice(timingChanged, levelChanged, nameChanged);
            }
        } else {

            // Devices outside the light path can only be renamed, with the same clash check
            // against stored names.
            if (nameValid && nameChanged) {

                mappedDevice.setPriority(0);
                if (device.getDeviceId() < 0) {
                    mappedDevice.setFlags(26);
                } else {
                    mappedDevice.setFlags(27);
                }

                mappedDevice.setModelName(editedName.trim());
                String message;
                if (!deviceStore.hasDeviceWithAddress(editedName.trim())) {
                    mappedDevice.setModelName(editedName.trim());
                    deviceStore.updateDevice(mappedDevice);
                    message = getString(R.string.device_name_updated);
                } else {
                    message = getString(R.string.message_name_exists);
                }
                ToastUtils.showToast(this, message);
                finish();
            }
        }
    }

    /**
     * Passes the device id and uuid along with the source chosen in the firmware source dialog.
     */
    private void openOtaFromCloud() {
        Intent i = new Intent(new Intent(this, OtaFromCloudActivity.class));
        i.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
        i.putExtra("DEVICE_UUID", device.getName());
        i.putExtra("otaFromCloud", otaFromCloud);
        startActivity(i);
    }

    /**
     * Compares fade times as whole tenths, so a loaded 2.5 and an input 2.54 both give 25 and
     * count as unchanged.
     */
    private boolean isLevelChanged() {
        int fadeTimeTenFold = (int) (fadeTimeInput * 10);
        int loadedFadeTimeTenFold = (int) (fadeTime * 10);
        return !(maxLevel == maxLevelInput && minLevel == minLevelInput
                && loadedFadeTimeTenFold == fadeTimeTenFold
        );
    }

    /**
     * Child-device variant: levels against the loaded snapshot, fade values as seek bar positions
     * against the current record.
     */
    private boolean isFadeChanged() {

        return !(maxLevel == maxLevelInput && minLevel == minLevelInput
                && (fadeTimeSeekBar.getProgress() == device.getFadeTimeMs())
                && (fadeRateSeekBar.getProgress() == device.getFadeRate())
        );

    }

    /**
     * Any difference in minutes, seconds or either spinner's value counts as a timing change.
     */
    private boolean isTimingChanged() {
        if (minutes != minutesInput || seconds != secondsInput
                || sensitivity != sensitivityValues[sensitivitySpinner.getSelectedItemPosition()]
                || baudRate != baudRateValues[baudRateSpinner.getSelectedItemPosition()]
        ) {
            return true;
        }

        return false;
    }

    /**
     * After confirmation, sensors and vendor devices check for a stored pair key under the sub_org
     * preference; other devices check for sensor associations. Either link found leads to the
     * force-delete dialog, otherwise deletion starts on the mesh.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(DeviceDetailsActivity.this)
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.warn_msg_delete_device))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WiSeSensorAssociationDao repository = new SensorLinkRepository(context);
                                if (device.toMeshDevice(context) instanceof WiSeMeshSensor ||
                                        device.toMeshDevice(context) instanceof WiSeVendorDevice) {
                                    PreferenceStore store = new PreferenceStore(context);
                                    boolean available = repository.hasSensorPairKey(device.getDeviceId(),
                                            store.getLong("sub_org"));
                                    if (available) {
                                        showForceDeleteDialog(device, getString(R.string.sensor_linked_delete_msg));
                                    } else {
                                        deleteDeviceOnMesh();
                                    }
                                } else {
                                    ArrayList<WiSeSensorAssociation> associations = repository
                                            .getSensorAssociationsOfDevice(device.getDeviceId());

                                    if (associations != null && associations.size() > 0) {
                                        showForceDeleteDialog(device, getString(R.string.delete_alert_sensor_linked));
                                    } else {
                                        deleteDeviceOnMesh();
                                    }

                                }
                            }
                        }
                )
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * editedName keeps its last value when the field is emptied, so an empty field is compared
     * using that earlier value.
     */
    private boolean isNameChanged() {
        return !editedName.trim().equals(deviceName);
    }

    /**
     * Validators clear these errors on valid input, so a field error from an earlier attempt
     * blocks saving until the field is validated again.
     */
    private boolean hasInputErrors() {
        return (deviceNameEdit.getError() != null || maxLevelEdit.getError() != null
                || minLevelEdit.getError() != null || fadeTimeEdit.getError() != null
                || minuteEdit.getError() != null || secondsEdit.getError() != null);
    }

    private void dismissMeshProgress() {
        ToastUtils.hideProgress(this);
    }

    /**
     * Light devices are deleted through the mesh and removed locally only on success; other
     * devices are removed locally at once. The callback may run off the UI thread, so UI work is
     * posted with runOnUiThread.
     */
    private void deleteDeviceOnMesh() {
        // This callback will be registered on mesh to get status of OperationResult
        DeviceOperationCallback operationCallback = new DeviceOperationCallback() {
            @Override
            public void onStatus(WiSeMeshDevice meshDevice, int i) {
            }

            // Success removes the record and its schedules before the screen closes.
            @Override
            public void onSuccess(WiSeMeshDevice meshDevice, int operation, long command) {
                removeDeviceLocally(device);
                deleteSchedules(device);
                runOnUiThread(() -> {
                    dismissMeshProgress();
                    Toast.makeText(DeviceDetailsActivity.this, getString(R.string.delete_device_success), Toast.LENGTH_SHORT).show();
                    finish();
                });

            }

            @Override
            public void onComplete(WiSeMeshDevice bleMeshDevice, long l) {
            }

            // A failed delete offers retry, cancel or force delete through showDeleteFailedDialog.
            @Override
            public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError advertisementDataError,
                          int operation) {
                runOnUiThread(() -> {
                    try {
                        dismissMeshProgress();
                        showDeleteFailedDialog(device);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                });
            }

            @Override
            public void onData(WiSeMeshDevice meshDevice, Object o, int operation, long flag) {
                dismissMeshProgress();
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int operation) {
                return new byte[0];
            }
        };

        // The signal strength counter, which showDeviceInfo displays as the sequence number, is
        // raised by two before the delete is sent.
        if (device != null) {
            device.setSignalStrength(device.getSignalStrength() + 1);
            boolean isLightDevice = isLightDevice(device);
            device.setSignalStrength(device.getSignalStrength() + 1);
            if (device != null && isLightDevice) {
                // When isBleReady returns false, nothing is sent and no message is shown.
                if (BleMStatusChecker.isBleReady(this)) {
                    OperationResult result = device.toMeshDevice(this).operateOperation77(this, operationCallback);
                    if (result.getStatus() == 0) {
                        ToastUtils.showProgress(this, getString(R.string.pd_msg));
                    } else {
                        Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (device != null) {
                removeDeviceLocally(device);
                deleteSchedules(device);
                Toast.makeText(this, getString(R.string.delete_device_success), Toast.LENGTH_SHORT).show();
                ToastUtils.hideProgress(this);
                finish();
            }
        }
    }

    /**
     * For each edit field the current key listener is stored in its tag and installed again, the
     * field is enabled, and the original background captured in initViews is restored.
     */
    private void enableEditing() {
        deviceNameEdit.setTag(deviceNameEdit.getKeyListener());
        deviceNameEdit.setKeyListener((KeyListener) deviceNameEdit.getTag());
        deviceNameEdit.setEnabled(true);
        deviceNameEdit.setBackground(defaultBackground);

        maxLevelEdit.setTag(maxLevelEdit.getKeyListener());
        maxLevelEdit.setKeyListener((KeyListener) maxLevelEdit.getTag());
        maxLevelEdit.setEnabled(true);
        maxLevelEdit.setBackground(defaultBackground);

        minLevelEdit.setTag(minLevelEdit.getKeyListener());
        minLevelEdit.setKeyListener((KeyListener) minLevelEdit.getTag());
        minLevelEdit.setEnabled(true);
        minLevelEdit.setBackground(defaultBackground);

        fadeTimeEdit.setTag(fadeTimeEdit.getKeyListener());
        fadeTimeEdit.setKeyListener((KeyListener) fadeTimeEdit.getTag());
        fadeTimeEdit.setEnabled(true);
        fadeTimeEdit.setBackground(defaultBackground);

        minuteEdit.setTag(minuteEdit.getKeyListener());
        minuteEdit.setKeyListener((KeyListener) minuteEdit.getTag());
        minuteEdit.setEnabled(true);
        minuteEdit.setBackground(defaultBackground);

        secondsEdit.setTag(secondsEdit.getKeyListener());
        secondsEdit.setKeyListener((KeyListener) secondsEdit.getTag());
        secondsEdit.setEnabled(true);
        secondsEdit.setBackground(defaultBackground);
    }

    /**
     * Opens bridge commissioning in reconfigure mode with the mesh device's pairing key, type and
     * uuid; listener enabled is passed as true when sceneCount is 1.
     */
    private void openBridgeReconfigure() {
        Intent intent = new Intent(context, BridgeCommissioningActivity.class);

        Bundle extras = new Bundle();
        extras.putParcelable("scanResult", null);
        extras.putByteArray("pairingKey", meshDevice.getPairingKey());
        extras.putInt("deviceMeshId", meshDevice.getDeviceType());
        extras.putBoolean("isConnectible", false);
        extras.putBoolean("isReconfigure", true);
        extras.putString("deviceUUID", meshDevice.getUuid());
        if (device != null) {
            extras.putLong("deviceCloudID", device.getDeviceId());
            extras.putBoolean("isListenerEnabled", device.getSceneCount() == 1);
        }

        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /*
     * Validates the minutes and seconds fields; minutes may not exceed 1058
     * and the total time must be above zero.
     * */
    private boolean validateTiming() {
        new InputValidator(this);
        int min = 0;
        int sec = 0;
        try {
            min = Integer.parseInt(minuteEdit.getText().toString());
            sec = Integer.parseInt(secondsEdit.getText().toString());
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        String msg = null;
        if (TextUtils.isEmpty(minuteEdit.getText().toString())) {
            msg = getString(R.string.invalid_minutes);
            minuteEdit.setError(msg);
            return false;
        }
        if (device.getDeviceType() == 1503) {
            if (TextUtils.isEmpty(secondsEdit.getText().toString())) {
                msg = getString(R.string.invalid_seconds);
                secondsEdit.setError(msg);
                return false;
            }
            if (min > 1058 || (min == 1058 && sec > 0)) {
                msg = context.getString(R.string.invalid_minutes);
                minuteEdit.setError(msg);
                return false;
            } else if (sec > 59 || (min <= 0 && sec <= 0)) {
                msg = context.getString(R.string.invalid_seconds);
                secondsEdit.setError(msg);
                return false;
            } else {
                if (isTimingChanged()) {
                    return true;
                }
            }
            return false;
        }
        // Every other device type reports no timing change.
        return false;
    }

    /**
     * Used for bridge types: hides the level and fade inputs and the software read link and
     * disables the security code field.
     */
    private void disableEditing() {
        maxLevelEdit.setVisibility(View.GONE);
        minLevelEdit.setVisibility(View.GONE);
        fadeTimeEdit.setVisibility(View.GONE);
        readSoftwareVersionText.setVisibility(View.GONE);
        securityCodeEdit.setEnabled(false);
    }

    /**
     * Sensor range devices first see the power recycle warning, whose OK opens the OTA screen;
     * other devices open it directly.
     */
    private void startOta() {
        dismissDialog(actionDialog);
        if (DeviceTypes.isSensorRangeType(device.getDeviceType())) {
            showPowerRecycleDialog();
        } else {
            openOtaFromCloud();
        }
    }

    /**
     * Loads the user's privileges asynchronously and builds the more options menu only when they
     * arrive.
     */
    private void openUserPrivileges() {
        UserPrivilegeManager manager = new UserPrivilegeManager(this);
        manager.loadCurrentUserPrivileges(new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {
            @Override
            public void onResult(ArrayList<WiSeUserPrivilege> result) {
                privilegeDialog = new MenuOperationManagement(DeviceDetailsActivity.this, device, DeviceDetailsActivity.this);
                privilegeDialog.setUserPrivileges(result);
                privilegeDialog.showMoreOptions();
            }
        });
    }

    /**
     * InputValidator returns null for a valid name; otherwise the message goes on the name field,
     * which also takes focus, and hasInputErrors will block the save.
     */
    private boolean validateName(String name) {
        InputValidator validator = new InputValidator(this);
        String errorMessage = validator.validateDeviceName(name);
        if (errorMessage == null) {
            return true;
        } else {
            deviceNameEdit.setError(errorMessage);
            deviceNameEdit.setFocusable(true);
            deviceNameEdit.requestFocus();

            return false;
        }
    }

    /**
     * Decodes base64 and prints each byte as two uppercase hex digits followed by a space, so
     * bytes 10 and 27 give "0A 1B ". Null or undecodable input gives an empty string.
     */
    private String toHexString(String base64) {
        String result = "";
        if (base64 != null) {
            byte[] bytes = Base64Utils.decode(base64);
            if (bytes != null) {
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    builder.append(String.format("%02X ", b));
                }
                result = builder.toString();
            }
        }
        return result;
    }

    /**
     * Runs an advanced fault-check operation, 553 for lamp errors and 556 for system errors, and
     * shows and stores the result.
     */
    private void runFaultCheck(final int errorType) {
        AdvancedOperationCallback operationCallback = new AdvancedOperationCallback() {
            @Override
            public void onDeviceResult(WiSeMeshDevice meshDevice, AdvertiseError advertisementDataError, long l) {
                hideProgressOnUiThread();
                showMessage(getString(R.string.operation_failed));
                deviceStore.insertDeviceWithFlag(device, errorType);

            }

            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                hideProgressOnUiThread();
                byte[] payload = wiSeAdvancedOperationResult.getDecodedPayload();
                // Only a 16-byte payload is read; bytes 12 to 15 hold the error bits, and zero
                // means no failures.
                if (payload != null && payload.length == 16) {
                    byte[] errorBytes = new byte[]{payload[12], payload[13], payload[14], payload[15]};
                    long errorFlag = ByteUtils.toInt(errorBytes, 4);
                    String msg = getString(R.string.no_failures);
                    if (errorFlag != 0) {
                        if (errorType == 553) {
                            msg = getString(R.string.device_failure);
                        } else if (errorType == 556) {
                            msg = getString(R.string.system_failure);
                        }
                    }

                    // Spreads the bits over the records that share this device id, then stores the
                    // current record.
                    applyErrorFlags(errorFlag, errorType);
                    deviceStore.updateDevice(device);
                    showMessage(msg);

                } else {
                    showMessage(getString(R.string.operation_failed));
                }

                deviceStore.insertDeviceWithFlag(device, errorType);
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                hideProgressOnUiThread();
            }
        };

        // The counter is raised once before the operation; progress shows only when the send is
        // accepted with status 0.
        if (device != null) {
            device.setSignalStrength(device.getSignalStrength() + 1);
            OperationResult result = device.toMeshDevice(this).
                    performAdvancedOperation(this, errorType, operationCallback);
            if (result != null && result.getStatus() == 0) {
                showProgressMessage(getString(R.string.pd_msg));
            }
        }

    }

    /**
     * Sends opcode 555 to turn retain state on and 554 to turn it off. Warmth is set on the record
     * before sending, and the success callback stores it with flag 26 or 27.
     */
    private void setRetainState(final boolean retain) {
        final AdvancedOperationCallback operationCallback = new AdvancedOperationCallback() {
            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertisementDataError, long l) {
                // Any error puts the switch back; setChecked is not a press, so the switch
                // listener sends nothing again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        retainStateSwitch.setChecked(!retain);
                    }
                });


                // Error code 1000 returns right after reverting the switch, without hiding
                // progress, recording the device or showing a message.
                if (advertisementDataError != null && advertisementDataError.getErrorCode() == 1000) {
                    return;
                }

                hideProgressOnUiThread();
                deviceStore.insertDeviceWithFlag(device, -1);
                showMessage(getString(R.string.operation_failed));

            }

            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                hideProgressOnUiThread();
                device.setWarmth(retain ? 1 : 0);
                device.setPriority(0);
                if (device.getDeviceId() < 0) {
                    device.setFlags(26);
                } else {
                    device.setFlags(27);
                }
                deviceStore.updateDevice(device);

                deviceStore.insertDeviceWithFlag(device, -1);
                showMessage(getString(R.string.operation_success));
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }
        };

        device.setWarmth(retain ? 1 : 0);
        int opcode = retain ? 555 : 554;
        device.setSignalStrength(device.getSignalStrength() + 1);

        OperationResult result = device.toMeshDevice(this).performAdvancedOperation(this, opcode, operationCallback);
        if (result.getStatus() == 0) {
            showProgressMessage(getString(R.string.please_wait));
        }
    }

    /**
     * Sensor mode 2 shows the switch as on; every other value shows it as off.
     */
    private void updateLightSwitch(WiSeDevice device) {
        lightSwitch.setChecked(device.getSensorMode() == 2);
    }

    /**
     * Asks for a new security code in hex and sends it when it differs from the stored decimal
     * code. Entering 001F against a stored 31 gives 31 on both sides and reports nothing edited.
     */
    private void showSecurityCodeDialog(final WiSeDevice device) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        String title = "Enter security code";
        dialog.setTitleText(title);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_security_code, null);

        final TextInputLayout touchWaveTil = (TextInputLayout) view.findViewById(R.id.til_security_code);

        touchWaveTil.getEditText().setText(securityCodeEdit.getText().toString().trim());
        dialog.setView(view);

        final InputValidator validator = new InputValidator(context);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_ok) {
                    // Validation runs first, so the hex parse below receives text that
                    // validateSecurityCode accepted.
                    String errorMsg = validator.validateSecurityCode(touchWaveTil.getEditText().getText().toString());
                    if (errorMsg != null) {
                        touchWaveTil.setError(errorMsg);
                        return;
                    } else {

                        String editedSecCodeHex = touchWaveTil.getEditText().getText().toString().trim();
                        int editedSecCodeInt = 0;
                        if (!TextUtils.isEmpty(editedSecCodeHex)) {
                            editedSecCodeInt = Integer.parseInt(editedSecCodeHex, 16);
                        }

                        int securityCodeInt = 0;
                        if (!TextUtils.isEmpty(device.getSecCode())) {
                            securityCodeInt = Integer.parseInt(device.getSecCode());
                        }

                        if (editedSecCodeInt != securityCodeInt) {
                            // The last four characters of the mesh uuid are parsed as hex and sent
                            // with the new code; the uuid must have at least four characters.
                            String userSecurityCodeHex = device.toMeshDevice(context).getUuid();
                            userSecurityCodeHex = userSecurityCodeHex.substring(userSecurityCodeHex.length() - 4);
                            int userSecurityCodeInt = 0;
                            if (!TextUtils.isEmpty(userSecurityCodeHex)) {
                                userSecurityCodeInt = Integer.parseInt(userSecurityCodeHex, 16);
                            }
                            Logger.log(DeviceDetailsActivity.class.getName(), "Security code change requested");

                            WiSeDevice mappedDevice = refreshDevice(device);
                            if (mappedDevice != null) {
                                mappedDevice.setPriority(0);
                                if (mappedDevice.getDeviceId() < 0) {
                                    mappedDevice.setFlags(26);
                                } else {
                                    mappedDevice.setFlags(27);
                                }

                                OperationResult operationResult = deviceCommander.connectWithParams(mappedDevice,
                                        editedSecCodeInt, userSecurityCodeInt);

                                if (operationResult != null && operationResult.getStatus() == 0) {
                                    ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
                                }
                            }
                        } else {
                            showError(getString(R.string.msg_nothing_edited));
                        }

                    }
                } else if (view.getId() != R.id.ll_cancel) {
                    return;
                }

                dialog.dismiss();
            }
        };

        dialog.setOkListener(clickListener);
        dialog.setCancelListener(clickListener);
    }

    /**
     * Finds the root record by uuid; if none exists the screen just closes.
     */
    private void removeDeviceLocally(WiSeDevice device) {
        WiSeDeviceDao deviceStore = new DeviceRepositoryImpl(this);

        WiSeDevice mappedDevice = deviceStore.getRootDeviceByUuid(device.getName());
        if (mappedDevice == null) {
            finish();
            return;
        }

        // A negative id goes to deleteDevicesByAddress instead of being marked. An id of 0 or more
        // is marked with flag 28 and saved, and is also removed outright when its createdTime is
        // 0.
        if (mappedDevice.getDeviceId() < 0) {
            deviceStore.deleteDevicesByAddress(mappedDevice.getName(), mappedDevice.getDeviceId());
        } else {
            mappedDevice.setPriority(0);
            mappedDevice.setFlags(28);
            this.deviceStore.updateDevice(mappedDevice);

            if (mappedDevice.getCreatedTime() == 0) {
                deleteDevice(mappedDevice, deviceStore);
            }
        }
    }

    /**
     * Deletes only this uuid's schedules in the MODE_ALTERNATE category and logs how many were
     * removed; a device without a uuid keeps its schedules.
     */
    private void deleteSchedules(@NonNull WiSeDevice device) {
        WiSeScheduleDao scheduleStore = new ScheduleStore(this);
        if (device.getName() != null) {
            int deleted = scheduleStore.deleteByDeviceUuidAndCategory(device.getName(), WiSeSchedule.MODE_ALTERNATE);
            Logger.debug(TAG, "No of deleted schedules" + deleted);
        }
    }

    /**
     * Anything that is not a sensor, bridge or tag counts as a light device.
     */
    private boolean isLightDevice(WiSeDevice device) {
        WiSeMeshDevice meshDevice = device.toMeshDevice(this);
        return !(meshDevice instanceof WiSeMeshSensor) && !(meshDevice instanceof WiSeMeshBridge)
                && !(meshDevice instanceof WiSeMeshTag);
    }

    /**
     * Read-only dialog of raw identifiers. Numbers show in decimal and as four hex digits, so 18
     * reads 18 <0x0012>; the network key text is filled but its rows stay hidden.
     */
    private void showDeviceInfo(WiSeDevice device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.device_info));

        View view = LayoutInflater.from(this)
                .inflate(R.layout.activity_device_info, null);
        builder.setView(view);

        TextView deviceNameTV = (TextView) view.findViewById(
                R.id.tv_deviceName);
        TextView deviceLongIdTV = (TextView) view.findViewById(
                R.id.tv_device_long_id);
        TextView deviceIdTV = (TextView) view.findViewById(
                R.id.tv_deviceId);
        TextView networkIdTV = (TextView) view.findViewById(
                R.id.tv_netWorkID);
        final TextView networkKeyTV = (TextView) view.findViewById(
                R.id.tv_netWorkKey);
        TextView networkKeyTitleTV = (TextView) view.findViewById(
                R.id.tv_netWorkKeyTitle);
        TextView deviceTypeTV = (TextView) view.findViewById(
                R.id.tv_deviceType);

        networkKeyTV.setVisibility(View.GONE);
        networkKeyTitleTV.setVisibility(View.GONE);

        networkIdTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        TextView sNoTV = (TextView) view.findViewById(
                R.id.tv_sequenceNo);
        TextView softwareVersionTV = (TextView) view.findViewById(
                R.id.tv_softwareVersion);
        TextView hardwareVersionTV = (TextView) view.findViewById(
                R.id.tv_hardwareVersion);
        TextView firmWareVersionTV = (TextView) view.findViewById(
                R.id.tv_firmWareVersion);
        TextView mDeviceUUIDTV = (TextView) view.findViewById(
                R.id.tv_deviceUUID);

        deviceNameTV.setText(device.getModelName());
        deviceLongIdTV.setText(String.valueOf(device.getDeviceId()));
        deviceIdTV.setText(device.getCategoryId() + " <0x"
                + String.format("%04X", device.getCategoryId()) + ">");
        networkIdTV.setText(device.getOwnerId() + " <0x"
                + String.format("%04X", device.getOwnerId()) + ">");

        networkKeyTV.setText(toHexString(device.getNetworkKey()));

        sNoTV.setText(String.valueOf(device.getSignalStrength()));

        firmWareVersionTV.setText(device.getFirmwareVersion());
        softwareVersionTV.setText(device.getSoftwareVersion());
        hardwareVersionTV.setText(device.getHardwareVersion());

        mDeviceUUIDTV.setText(device.getName());

        deviceTypeTV.setText(device.getDeviceType() + " <0x"
                + String.format("%04X", device.getDeviceType()) + ">");

        infoDialog = builder.create();
        infoDialog.show();
    }

    /**
     * Re-reads the stored record: root devices by uuid, child devices by id and createdTime. A
     * missing record shows a toast, finishes the screen and returns null, so callers must check
     * for null.
     */
    private WiSeDevice refreshDevice(WiSeDevice device) {
        WiSeDevice mappedDevice = null;
        if (device != null) {
            if (device.getParentDevice() == null) {
                mappedDevice = deviceStore.getRootDeviceByUuid(device.getName());
            } else {
                mappedDevice = deviceStore.getDeviceInGroup(device.getDeviceId(),
                        device.getCreatedTime());
            }

            if (mappedDevice != null) {
                return mappedDevice;
            }
        }

        ToastUtils.showToast(context, getString(R.string.invalid_information));
        finish();

        return null;
    }

    /**
     * Opens the shared configuration dialog with the mesh device's behaviour settings and hides
     * the sections that do not apply here.
     */
    private void showBehaviourSettings(final WiSeDevice device) {

        final WiSeMeshDevice mappedDevice = device.toMeshDevice(this);
        behaviourDialog = new ConfigurationDialog(this, new ConfigurationDialog.ConfigurationListener() {
            @Override
            public void onCancel() {
                behaviourDialog.dismiss();
            }

            @Override
            public void onSave(BehaviourSettings settings) {
                // The new settings are copied into the mesh device's configuration before they are
                // compared or sent.
                mappedDevice.getDeviceConfigurationSettings().setBehaviourSettings(settings);
                applyBehaviour(settings);
            }

            private void applyBehaviour(BehaviourSettings settings) {
                WiSeDevice.Behaviour behaviour = new WiSeDevice.Behaviour();

                behaviour.setOffIntensity(settings.getOffIntensity());
                behaviour.setEnableFlag(settings.getEnableFlag());
                behaviour.setLowLevel(settings.getLowLevel());
                behaviour.setMotionEnabled(settings.getMotionEnabled());
                behaviour.setOffTime(settings.getOffTime());
                behaviour.setLightSensor(settings.getLightSensor());

                // A change is sent only when the enable flag differs from the stored behaviour;
                // changes to other fields alone report that nothing changed.
                if (behaviour.getEnableFlag() != device.getBehaviour().getEnableFlag()) {

                    WiSeDevice currentDevice = DeviceDetailsActivity.this.device;
                    WiSeDevice storedDevice = null;
                    if (currentDevice.getParentDevice() == null) {
                        storedDevice = deviceStore.getRootDeviceByUuid(currentDevice.getName());
                    } else {
                        storedDevice = deviceStore.getDeviceInGroup(currentDevice.getDeviceId(),
                                currentDevice.getCreatedTime());
                    }

                    if (storedDevice == null) {
                        return;
                    }

                    storedDevice.setPriority(0);
                    if (storedDevice.getDeviceId() < 0) {
                        storedDevice.setFlags(26);
                    } else {
                        storedDevice.setFlags(27);
                    }

                    storedDevice.setBehaviour(behaviour);
                    // The stored record carries the new behaviour into
                    // DeviceOperations.disconnect; progress shows only when it returns status 0.
                    OperationResult result = deviceCommander.disconnect(storedDevice);
                    if (result != null && result.getStatus() == 0) {
                        showProgressMessage(getString(R.string.pd_msg));
                        return;
                    }

                    ToastUtils.showToast(context, context.getString(R.string.something_went_wrong));
                } else {
                    ToastUtils.showToast(context, getString(R.string.no_edit_user_changes_found));
                }
            }
        });

        behaviourDialog.setSettings(mappedDevice.getDeviceConfigurationSettings().getBehaviourSettings());
        behaviourDialog.show();
        ConfigurationViewHolder holder = behaviourDialog.getViewHolder();

        holder.continueText.setVisibility(View.VISIBLE);
        holder.cancelContinueText.setVisibility(View.VISIBLE);
        holder.cancelContinueText.setText(getString(R.string.cancel));
        holder.configContinueButton.setVisibility(View.GONE);
        holder.cancelContinueButton.setVisibility(View.GONE);

        holder.continueText.setTextColor(ContextCompat.getColor(this,
                R.color.buttonPressed));
        holder.cancelContinueText.setTextColor(ContextCompat.getColor(this,
                R.color.buttonPressed));
        holder.configurationIndexLayout.setVisibility(View.GONE);
        holder.independentChannelLayout.setVisibility(View.GONE);
        holder.numberChannelLayout.setVisibility(View.GONE);
        holder.linkedIntensityLayout.setVisibility(View.GONE);
        holder.relayPresentLayout.setVisibility(View.GONE);
        holder.overrideZeroIntensityLayout.setVisibility(View.GONE);
        holder.addDaliLayout.setVisibility(View.GONE);
    }

    /**
     * Compares the bar with the current record; onResume and refreshDevice keep that record up to
     * date.
     */
    public boolean isFadeTimeChanged() {
        return !(fadeTimeSeekBar.getProgress() == device.getFadeTimeMs());
    }

    public boolean isFadeRateChanged() {
        return !(fadeRateSeekBar.getProgress() == device.getFadeRate());
    }

    /**
     * Checks the level and fade inputs and returns true only when they are valid and changed. Both
     * levels must be 1 to 100 with min below max, so 80 and 80 fails. Root devices also need a
     * fade of 0.2 to 12.5. Text that does not parse leaves its value at 0, which fails the range.
     */
    public boolean validateLevels() {
        String msg;
        if (TextUtils.isEmpty(maxLevelEdit.getText().toString())) {
            msg = getString(R.string.invalid_max_level);
            maxLevelEdit.setError(msg);
            return false;
        } else {
            maxLevelEdit.setError(null);
        }

        if (TextUtils.isEmpty(minLevelEdit.getText().toString())) {
            msg = getString(R.string.invalid_min_level);
            minLevelEdit.setError(msg);
            return false;
        } else {
            minLevelEdit.setError(null);
        }

        // Child devices do not check the fade text field; the seek bars supply their fade values.
        if (device.getParentDevice() == null) {
            if (TextUtils.isEmpty(fadeTimeEdit.getText().toString()) && !fadeTimeEdit.getText().toString().equals(".")) {
                msg = getString(R.string.invalid_fade_time);
                fadeTimeEdit.setError(msg);
                return false;
            } else {
                fadeTimeEdit.setError(null);
            }
        }


        new InputValidator(this);
        boolean isValid = true;
        int max = 0;
        int min = 0;
        double fade = 0;
        try {
            max = Integer.parseInt(maxLevelEdit.getText().toString());
            min = Integer.parseInt(minLevelEdit.getText().toString());
            fade = Double.parseDouble(fadeTimeEdit.getText().toString());
        } catch (Exception e) {
        }

        if (max > 100 || max < 1) {
            msg = getString(R.string.invalid_max_level);
            maxLevelEdit.setError(msg);
            isValid = false;
        } else {
            maxLevelEdit.setError(null);
        }

        if (min > 100 || min < 1) {
            msg = getString(R.string.invalid_min_level);
            minLevelEdit.setError(msg);
            isValid = false;
        } else {
            if (min < max) {
                minLevelEdit.setError(null);
            } else {
                msg = getString(R.string.min_should_be_less_than_max);
                minLevelEdit.setError(msg);
                isValid = false;
            }
        }

        if (device.getParentDevice() == null) {
            if (fade > 12.5 || fade < 0.2 || fadeTimeEdit.getText().toString().equals(".")) {
                msg = getString(R.string.invalid_fade_time);
                fadeTimeEdit.setError(msg);
                isValid = false;
            } else {
                fadeTimeEdit.setError(null);
            }
        }

        device.getFadeTimeMs();

        // Even valid input returns false when nothing changed, so saveAll treats the levels as
        // untouched.
        if (device.getParentDevice() != null) {
            if (!isFadeChanged()) {
                return false;
            }
        } else {
            if (!isLevelChanged()) {
                return false;
            }
        }

        return isValid;
    }

    /**
     * OK opens the OTA screen, cancel only dismisses, and other ids are ignored.
     */
    public void showPowerRecycleDialog() {
        String title = context.getString(R.string.warning);
        String message = context.getString(R.string.sensor_power_recycle);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_ok) {
                    openOtaFromCloud();
                } else if (view.getId() != R.id.ll_cancel) {
                    return;
                }

                dismissDialog(actionDialog);
            }
        };

        actionDialog = Utility.createDialog(context, title, message, null, clickListener, this);
    }

    /**
     * OK, labelled Cloud, and cancel, labelled Local File, set the source and start OTA; the reset
     * button, labelled cancel, only dismisses.
     */
    public void showFirmwareSourceDialog() {
        String title = context.getString(R.string.fm_update);
        String message = context.getString(R.string.fm_selection);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_ok) {
                    otaFromCloud = true;
                } else if (view.getId() == R.id.ll_cancel) {
                    otaFromCloud = false;
                } else {
                    if (view.getId() == R.id.ll_reset) {
                        dismissDialog(actionDialog);
                    }
                    return;
                }

                startOta();
            }
        };

        actionDialog = Utility.createDialog(context, title, message, null, clickListener, this);
        actionDialog.setOkListener(clickListener);
        actionDialog.setOkText("Cloud");

        // Users who skipped log-in are not offered the Local File button.
        if (prefs.getBoolean("is_skipped_log_in")) {
            actionDialog.setCancelVisibility(View.GONE);
        }

        actionDialog.setCancelListener(clickListener);
        actionDialog.setCancelText("Local File");

        actionDialog.setResetText(getString(R.string.cancel));
        actionDialog.setResetListener(clickListener);
        actionDialog.setResetVisibility(View.VISIBLE);
    }

    /**
     * OK moves on to the firmware source dialog and cancel just closes.
     */
    public void showFirmwareWarning() {
        String title = context.getString(R.string.warning);
        String message = context.getString(R.string.sensor_power_recycle);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_ok) {
                    actionDialog.dismiss();
                    showFirmwareSourceDialog();
                } else if (view.getId() == R.id.ll_cancel) {
                    actionDialog.dismiss();
                }
            }
        };

        actionDialog = Utility.createDialog(context, title, message, null, clickListener, this);
        actionDialog.setOkListener(clickListener);
        actionDialog.setOkText("OK");
        actionDialog.setResetVisibility(View.GONE);
    }

    /**
     * context must be set before super.onCreate and initViews, which use it; showDeviceDetails
     * needs the views and device that initViews sets.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_details);
        /*
         * Initialize the UI Views
         * */
        initViews();
        showDeviceDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_device_options, menu);
        updateMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (device == null) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_edit:
                enableEditing();
                return true;
            case R.id.action_delete:
                confirmDelete();
                return true;
            case R.id.action_moreOptions:
                openUserPrivileges();
                return true;

            case R.id.action_action_bridge_reconfigure:
                openBridgeReconfigure();
                return true;

            // Bridge types open bridge diagnostics and other devices device diagnostics, both
            // keyed by uuid and cloud id.
            case R.id.action_action_bridge_diagnostic:
                if (device == null) {
                    return true;
                }

                Intent intent = null;
                if (DeviceTypes.isBridgeRangeType(device.getDeviceType())) {
                    intent = new Intent(this, BridgeDiagnosticsActivity.class);
                } else {
                    intent = new Intent(this, DeviceDiagnosticActivity.class);
                }

                intent.putExtra("DEVICE_UUID", device.getName());
                intent.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
                startActivity(intent);
                return true;
            case R.id.action_sensorOptions:
                if (device == null) {
                    return true;
                }

                // Operable devices open sensor options by id and multi sensor types receive the
                // whole device object; other kinds do nothing.
                if (device.toMeshDevice(this) instanceof WiSeMeshOperatableDevice) {
                    intent = new Intent(this, SensorOptionsActivity.class);
                    intent.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
                } else if (DeviceTypes.isMultiSensorType(device.getDeviceType())) {
                    intent = new Intent(this, MultiSensorOptionActivity.class);
                    intent.putExtra("device", device);
                } else {
                    return true;
                }

                startActivity(intent);
                return true;
            case R.id.action_action_fm_update_bridge:
                if (device == null) {
                    return true;
                }

                privilegeDialog = new MenuOperationManagement(DeviceDetailsActivity.this, device, DeviceDetailsActivity.this);
                privilegeDialog.showFirmwareUpdateDialog();
                return true;
            // This item is consumed without any action.
            case R.id.action_action_fm_update:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
    * Reloads the device from storage when the screen is shown again.
    * */
    @Override
    protected void onResume() {
        // Only device is reloaded; the snapshot values taken in initViews stay as they were.
        super.onResume();
        if (device != null) {
            device = refreshDevice(device);
        }
    }

    /**
     * Checks the field is a number from 1 to 100, then reports whether minLevelInput, parsed by
     * the caller, differs from the loaded minimum.
     */
    public boolean isMinLevelValidAndChanged() {
        if (!TextUtils.isEmpty(minLevelEdit.getText().toString())) {
            minLevelEdit.setError(null);
        } else {
            minLevelEdit.setError(getString(R.string.invalid_min_level));
            return false;
        }
        int min = 0;
        try {
            min = Integer.parseInt(minLevelEdit.getText().toString());
        } catch (Exception e) {
        }

        if (min > 100 || min < 1) {
            minLevelEdit.setError(getString(R.string.invalid_min_level));
            return false;
        } else {
            minLevelEdit.setError(null);
        }
        return minLevel != minLevelInput;
    }

    public void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(DeviceDetailsActivity.this);
            }
        });
    }

    /**
     * Same as isMinLevelValidAndChanged but for the maximum level field and maxLevelInput.
     */
    public boolean isMaxLevelValid() {
        if (!TextUtils.isEmpty(maxLevelEdit.getText().toString())) {
            maxLevelEdit.setError(null);
        } else {
            maxLevelEdit.setError(getString(R.string.invalid_max_level));
            return false;
        }
        int max = 0;
        try {
            max = Integer.parseInt(maxLevelEdit.getText().toString());
        } catch (Exception e) {
        }

        if (max > 100 || max < 1) {
            maxLevelEdit.setError(getString(R.string.invalid_max_level));
            return false;
        } else {
            maxLevelEdit.setError(null);
        }
        return maxLevel != maxLevelInput;
    }

    /**
     * Success for a sent edit: keeps the returned record, hides progress and closes the screen.
     */
    @Override
    public void onDeviceUpdated(final WiSeDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceDetailsActivity.this.device = device;
                ToastUtils.hideProgress(DeviceDetailsActivity.this);
                Toast.makeText(DeviceDetailsActivity.this, getString(R.string.message_device_edited), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onActionResult(WiSeDevice wiSeDevice, int i) {
        onDeviceUpdated(wiSeDevice);
    }

    /**
     * Failure for the light switch command: flips sensor mode 1 to 2 and anything else to 1,
     * resets the switch and reports the failure.
     */
    @Override
    public void onSettingsResult(final WiSeDevice device, int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int reverseState = device.getSensorMode() == 1 ? 2 : 1;
                device.setSensorMode(reverseState);
                updateLightSwitch(device);
                ToastUtils.hideProgress(DeviceDetailsActivity.this);
                Toast.makeText(DeviceDetailsActivity.this, getString(R.string.device_edit_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the firmware version of the returned record and puts it in the firmware field.
     */
    @Override
    public void onDeviceAction(final WiSeDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.device_firmware_check_success) + "  Version : "+device.getFirmwareVersion();
                Toast.makeText(DeviceDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                firmwareVersionEdit.setText(device.getFirmwareVersion());
            }
        });
    }

    /**
     * Reply to a version read: command 113 reports the firmware version and any other the software
     * version; all three version fields are refreshed.
     */
    @Override
    public void onDeviceStateChanged(final WiSeDevice device, int command) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String message = getString(R.string.device_software_check_success) + "  Version : " + device.getSoftwareVersion();
                if (command == 113) {
                    message = getString(R.string.device_firmware_check_success) + "  Version : "+device.getFirmwareVersion();
                }

                Toast.makeText(DeviceDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                softwareVersionEdit.setText(device.getSoftwareVersion());
                hardwareVersionEdit.setText(device.getHardwareVersion());
                firmwareVersionEdit.setText(device.getFirmwareVersion());
            }
        });
    }

    @Override
    public void onDeviceOnline(WiSeDevice wiSeDevice) {

    }

    @Override
    public void onDeviceRemoved(WiSeDevice wiSeDevice) {

    }

    @Override
    public void onDeviceAdded(WiSeDevice wiSeDevice) {

    }

    @Override
    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(DeviceDetailsActivity.this, message);
            }
        });
    }

    public void showProgressMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showProgress(DeviceDetailsActivity.this, message);
            }
        });
    }

    /**
     * Progress text is shown as an ordinary toast.
     */
    @Override
    public void showProgressText(String message) {
        showMessage(message);
    }

    @Override
    public void onDeviceError(final WiSeDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int reverseState = device.getSensorMode() == 1 ? 2 : 1;
                device.setSensorMode(reverseState);
                updateLightSwitch(device);
                ToastUtils.hideProgress(DeviceDetailsActivity.this);
                Toast.makeText(DeviceDetailsActivity.this, getString(R.string.device_edit_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(DeviceDetailsActivity.this, message);
            }
        });
    }

    /**
     * The passed ProgressDialog is not shown; the shared progress indicator with the standard
     * message is used instead.
     */
    @Override
    public void showProgressDialog(final ProgressDialog pd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
            }
        });
    }

    @Override
    public void hideProgressDialog(final ProgressDialog pd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(DeviceDetailsActivity.this);
            }
        });
    }

    /**
     * Opens the min/max dialog only for codes 32 and 33 and ignores other replies.
     */
    @Override
    public void onLevelReceived(WiSeDevice device, byte[] payload, int operationCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressOnUiThread();
                if (operationCode == 32 ||
                        operationCode == 33) {
                    showMinMaxDialog(operationCode, payload);
                }
            }
        });
    }

    /**
     * Offers retry, cancel or force delete after a failed mesh delete; retry builds a new callback
     * that reopens this dialog if it fails again.
     */
    public void showDeleteFailedDialog(final WiSeDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailsActivity.this);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.force_delete_alert_msg));
                builder.setTitle(getString(R.string.delete));

                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceOperationCallback operationCallback = new DeviceOperationCallback() {
                            @Override
                            public void onStatus(WiSeMeshDevice meshDevice, int i) {
                            }

                            @Override
                            public void onSuccess(WiSeMeshDevice meshDevice, int operation, long command) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDeviceLocally(device);
                                        deleteSchedules(device);
                                        ToastUtils.hideProgress(DeviceDetailsActivity.this);
                                        Toast.makeText(DeviceDetailsActivity.this, getString(R.string.delete_device_success), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onComplete(WiSeMeshDevice bleMeshDevice, long l) {
                            }

                            @Override
                            public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError error, int commandId) {
                                dismissMeshProgress();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDeleteFailedDialog(device);
                                    }
                                });
                            }

                            @Override
                            public void onData(WiSeMeshDevice meshDevice, Object o, int operation, long flag) {
                            }

                            @Override
                            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int operation) {
                                return new byte[0];
                            }
                        };

                        if (device != null) {
                            device.setSignalStrength(device.getSignalStrength() + 1);
                            // Without fine location permission the retry returns quietly after the
                            // counter was already raised.
                            if (ActivityCompat.checkSelfPermission(DeviceDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }

                            OperationResult result = device.toMeshDevice(DeviceDetailsActivity.this).operateOperation77(DeviceDetailsActivity.this, operationCallback);
                            if (result.getStatus() == 0) {
                                ToastUtils.showProgress(DeviceDetailsActivity.this, getString(R.string.pd_msg));
                            } else {
                                Toast.makeText(DeviceDetailsActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtils.hideProgress(DeviceDetailsActivity.this);
                        dialog.dismiss();
                    }
                });

                // Force delete removes the record and its schedules locally without contacting the
                // mesh.
                builder.setNeutralButton(R.string.force_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtils.hideProgress(DeviceDetailsActivity.this);
                        removeDeviceLocally(device);
                        deleteSchedules(device);
                        Toast.makeText(DeviceDetailsActivity.this, getString(R.string.delete_device_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * Shown when sensor links exist; the positive button, labelled cancel, only closes the dialog.
     */
    public void showForceDeleteDialog(final WiSeDevice device, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailsActivity.this);
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setTitle(getString(R.string.delete));
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // This force delete marks the row without any mesh call: flag 28 for an id of 0 or
                // more, deleteDevicesByAddress for a negative id. Schedules are left in place.
                builder.setNegativeButton(R.string.force_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (device.getDeviceId() < 0) {
                            deviceStore.deleteDevicesByAddress(device.getName(), device.getDeviceId());
                        } else {

                            device.setPriority(0);
                            device.setFlags(28);
                            ToastUtils.hideProgress(DeviceDetailsActivity.this);
                            deviceStore.updateDevice(device);

                        }

                        Toast.makeText(DeviceDetailsActivity.this, getString(R.string.delete_device_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * Posted to the UI thread and null-safe, so callbacks on any thread can close a dialog that
     * may not exist.
     */
    @Override
    public void dismissDialog(final CustomAlertDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showDialog(final CustomAlertDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void finishView() {
        finish();
    }

    /**
     * Shows the dialog and uses the message as its title text.
     */
    @Override
    public void showDialogContent(final CustomAlertDialog dialog, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                    dialog.setTitleText(message);
                }
            }
        });
    }
}
