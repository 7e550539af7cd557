/*
 * Lets the user view, write and read back a daylight sensor's day minimum, day maximum and ambient
 * values for one device taken from the local repository. onCreate loads the device from the intent
 * extras. initViews then binds the views, fills them from the stored device, and wires the
 * buttons, sliders and ambient switch. Each write or read re-fetches a fresh device record from
 * DeviceRepositoryImpl, sets its priority and flags, and passes it to DeviceValueManager. A
 * progress dialog is shown when that call returns status 0. Results come back through the
 * DeviceOperationView callbacks, which move to the UI thread to hide progress and show a toast.
 * The minimum value is carried in the device's colorMode field and the maximum in daylightMax.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.DeviceOperationView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.interactor.DeviceValueManager;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ToastUtils;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;

/*This daylight sensor range activity allows the user to configure the minimum and maximum range of the day light sensor.*/
public class DaylightSensorRangeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener, DeviceOperationView {
    WiSeDevice selectedDevice;
    Context context;
    LinearLayout ambientLayout;
    SeekBar maxSeekBar, minSeekBar, ambientSeekBar;
    Button setDayMaxButton, setAmbientButton, setDayMinButton, readAmbientButton, readDayMinButton, readDayMaxButton;
    TextView dayMaxText, dayMinText, ambientText, deviceNameText;
    SwitchCompat ambientSwitch;
    /**
     * Created in initViews only after the views are bound. It stays null when no device was found,
     * so the click and switch paths that call it rely on initViews having run past its null check.
     */
    DeviceValueManager deviceController;
    Toolbar titleToolbar;
    LinearLayout dayLightLayout;
    /**
     * Firmware gate compared with VersionComparator. A device reporting this version or later gets
     * the daylight layout and ambient controls; an older one has them hidden.
     */
    private static final String MIN_SUPPORTED_VERSION = "2.2.93";

    WiSeDeviceDao deviceStore;
    /**
     * Holds the device last reported by onDeviceUpdated or onDeviceWritten.
     */
    WiSeDevice lastUpdatedDevice;
    boolean isBusy = false, isReadOnly = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_light_sensor_values);

        context = this;
        loadDeviceFromIntent();
        initViews();
    }

    /**
     * Posts the hide to the UI thread, so controller callbacks arriving on another thread can call
     * it.
     */
    public void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtils.hideProgress(DaylightSensorRangeActivity.this);
            }
        });
    }
    /*Retrieves the Device details from the Intent received*/
    private void loadDeviceFromIntent() {
        WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
        long cloudId = getIntent().getLongExtra("DEVICE_CLOUD_ID", -1);
        long deviceKey = getIntent().getLongExtra("PARENT_DEVICE_CLOUD_ID", -1);

        if (cloudId != -1 && deviceKey != -1) {
            selectedDevice = deviceDao.getDeviceInGroup(cloudId, deviceKey);
        }
        else if (deviceKey != -1) {
            ToastUtils.showToast(context, getString(R.string.invalid_information));
            // finish() does not end onCreate. initViews still runs and returns early
            // because selectedDevice stays null.
            finish();
            return;
        }
        else {
            selectedDevice = deviceDao.getDeviceById(cloudId);
        }
    }

    @Override public void onFocusChange(View view, boolean b) {
    }

    /**
     * Reloads the device so the write starts from stored values rather than the selectedDevice
     * held since onCreate. A device without a parent is found by id; one with a parent is found in
     * its group, with createdTime as the second key.
     */
    private void applyAmbientSetting() {
        WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
        WiSeDevice device;
        if (selectedDevice.getParentDevice() == null)
            device = deviceDao.getDeviceById(selectedDevice.getDeviceId());
        else
            device = deviceDao.getDeviceInGroup(selectedDevice.getDeviceId(), selectedDevice.getCreatedTime());

        device.setPriority(0);
        // Priority 0, and flags 26 for a negative device id or 27 otherwise. The read, range-write
        // and switch paths set the same values.
        device.setFlags(device.getDeviceId() < 0 ? 26 : 27);
        device.setAmbientLight(1);
        // The value sent is the slider position, the same as in the switch path.
        device.setPowerState(ambientSeekBar.getProgress());

        // Operation 549 is the same code the switch sends when turned on. Status 0 only shows the
        // progress dialog; a later callback hides it.
        OperationResult operationResult = deviceController.runAdvancedOperation(device, 549);
        if (operationResult != null && operationResult.getStatus() == 0)
            ToastUtils.showProgress(context, getString(R.string.pd_msg));

    }

    private void updateAmbientSwitch(WiSeDevice device) {
        // The switch is checked only when ambientLight equals 1; any other stored value shows it
        // off.
        ambientSwitch.setChecked(device.getAmbientLight() == 1);
    }

    /**
     * readParameter selects which value the device reports: onClick passes 2 for day max, 1 for
     * day min and 3 for ambient. The reply arrives later in onOperationSuccess, which opens a
     * value dialog.
     */
    private void readSensorValue(int readParameter) {
        WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
        WiSeDevice device;
        if (selectedDevice.getParentDevice() == null)
            device = deviceDao.getDeviceById(selectedDevice.getDeviceId());
        else
            device = deviceDao.getDeviceInGroup(selectedDevice.getDeviceId(), selectedDevice.getCreatedTime());

        device.setPriority(0);
        device.setFlags(device.getDeviceId() < 0 ? 26 : 27);

        OperationResult operationResult = deviceController.readDeviceData(device, readParameter);
        if (operationResult != null && operationResult.getStatus() == 0)
            ToastUtils.showProgress(context, getString(R.string.pd_msg));
    }

    /**
     * setParameter 2 writes the minimum; any other value writes the maximum (onClick passes 1).
     */
    private void setSensorRange(int setParameter) {
        WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
        WiSeDevice device;
        if (selectedDevice.getParentDevice() == null)
            device = deviceDao.getDeviceById(selectedDevice.getDeviceId());
        else
            device = deviceDao.getDeviceInGroup(selectedDevice.getDeviceId(), selectedDevice.getCreatedTime());

        // Each bound is checked against the stored value of the other bound. For example, with a
        // stored max of 60 and the min slider at 70, a toast is shown and nothing is sent. Equal
        // values pass.
        if (setParameter == 2) {
            if (minSeekBar.getProgress() > device.getDaylightMax()) {
                ToastUtils.showToast(context, getString(R.string.max_greaterthan_min));
                return;
            }
        } else {
            // The max slider must not be below the stored minimum in colorMode. With a stored min
            // of 30 and the max slider at 20, the write is refused.
            if (maxSeekBar.getProgress() < device.getColorMode()) {
                ToastUtils.showToast(context, getString(R.string.minvalue_lessthan_max));
                return;
            }
        }
        device.setPriority(0);
        device.setFlags(device.getDeviceId() < 0 ? 26 : 27);

        // Only the edited bound takes the slider value. The other is written back unchanged, so
        // the request always carries both bounds.
        if (setParameter == 2) {
            device.setColorMode(minSeekBar.getProgress());
            device.setDaylightMax(device.getDaylightMax());
        } else {
            device.setDaylightMax(maxSeekBar.getProgress());
            device.setColorMode(device.getColorMode());
        }

        OperationResult operationResult = deviceController.writeDeviceValues(device, setParameter);
        if (operationResult != null && operationResult.getStatus() == 0)
            ToastUtils.showProgress(context, getString(R.string.pd_msg));
    }

    private void initViews() {
        // The toolbar is set before the null check, so the screen keeps its title even when no
        // device was loaded.
        titleToolbar = setupToolbarTitle(getString(R.string.day_light_sensor_range));
        setToolbarSubtitleText(getString(R.string.day_light_sensor));

        // With no device, no views are bound and no listeners are attached.
        if (selectedDevice == null)
            return;
        ambientLayout = (LinearLayout) findViewById(R.id.ll_ambient);
        maxSeekBar = (SeekBar) findViewById(R.id.seekBar_max);
        minSeekBar = (SeekBar) findViewById(R.id.seekBar_min);
        ambientSeekBar = (SeekBar) findViewById(R.id.seekBar_ambient);
        setDayMaxButton = (Button) findViewById(R.id.bt_set_day_max);
        readDayMaxButton = (Button) findViewById(R.id.bt_read_day_max);
        setDayMinButton = (Button) findViewById(R.id.bt_set_day_min);
        readDayMinButton = (Button) findViewById(R.id.bt_read_day_min);
        setAmbientButton = (Button) findViewById(R.id.bt_set_ambient);
        readAmbientButton = (Button) findViewById(R.id.bt_read_ambient);
        dayMaxText = (TextView) findViewById(R.id.txt_day_max);
        dayMinText = (TextView) findViewById(R.id.txt_day_min);
        ambientText = (TextView) findViewById(R.id.txt_ambient);
        dayLightLayout = (LinearLayout) findViewById(R.id.ll_dayLight);
        ambientSwitch = (SwitchCompat) findViewById(R.id.sw_ambient_light);
        deviceNameText = (TextView) findViewById(R.id.txt_deviceName);
        // Runs before the seek bar listeners are attached, so the initial setProgress calls reach
        // no listener.
        populateViews();

        setDayMaxButton.setOnClickListener(this);
        setDayMinButton.setOnClickListener(this);
        setAmbientButton.setOnClickListener(this);
        readDayMaxButton.setOnClickListener(this);
        readDayMinButton.setOnClickListener(this);
        readAmbientButton.setOnClickListener(this);
        minSeekBar.setOnSeekBarChangeListener(this);
        maxSeekBar.setOnSeekBarChangeListener(this);
        ambientSeekBar.setOnSeekBarChangeListener(this);

        if (VersionComparator.compare(selectedDevice.getFirmwareVersion(), MIN_SUPPORTED_VERSION) >= 0) {
            dayLightLayout.setVisibility(View.VISIBLE);
        }

        // Firmware at or above MIN_SUPPORTED_VERSION shows the daylight layout and ambient
        // controls. Older firmware removes the daylight layout (GONE) and makes the ambient
        // controls INVISIBLE, so they still keep their space.
        if (VersionComparator.compare(selectedDevice.getFirmwareVersion(), MIN_SUPPORTED_VERSION) >= 0) {
            dayLightLayout.setVisibility(View.VISIBLE);
            ambientSeekBar.setVisibility(View.VISIBLE);
            ambientText.setVisibility(View.VISIBLE);
            setAmbientButton.setVisibility(View.VISIBLE);
            readAmbientButton.setVisibility(View.VISIBLE);
        } else {
            dayLightLayout.setVisibility(View.GONE);
            ambientSeekBar.setVisibility(View.INVISIBLE);
            ambientText.setVisibility(View.INVISIBLE);
            setAmbientButton.setVisibility(View.INVISIBLE);
            readAmbientButton.setVisibility(View.INVISIBLE);
        }
        deviceController = new DeviceValueManager(context, this);
        // Ambient controls are enabled, and the switch listener is attached, only when the
        // controller reports a sensor linked to this device id.
        if (deviceController.isSensorLinked(selectedDevice.getDeviceId())) {
            ambientLayout.setEnabled(true);
            ambientSwitch.setEnabled(true);
            ambientSeekBar.setEnabled(true);
            readAmbientButton.setEnabled(true);
            setAmbientButton.setEnabled(true);
            ambientSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ignores programmatic changes, such as setChecked from updateAmbientSwitch in
                    // populateViews or onDeviceFailed. Reverting the switch after a failure
                    // therefore sends no new command.
                    if (!compoundButton.isPressed())
                        return;
                    WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
                    WiSeDevice device;
                    if (selectedDevice.getParentDevice() == null)
                        device = deviceDao.getDeviceById(selectedDevice.getDeviceId());
                    else
                        device = deviceDao.getDeviceInGroup(selectedDevice.getDeviceId(), selectedDevice.getCreatedTime());

                    device.setPriority(0);
                    device.setFlags(device.getDeviceId() < 0 ? 26 : 27);

                    if (b) {
                        device.setAmbientLight(1);
                        // Turning on sends the current slider position as powerState with
                        // operation 549, the same request as the ambient Set button.
                        if (ambientSeekBar != null && ambientSeekBar.getProgress() > -1)
                            device.setPowerState(ambientSeekBar.getProgress());
                        OperationResult operationResult = deviceController.runAdvancedOperation(device, 549);
                        if (operationResult != null && operationResult.getStatus() == 0)
                            ToastUtils.showProgress(context, getString(R.string.pd_msg));
                    } else {
                        // Turning off clears ambientLight, resets the slider, shows the auto label
                        // and sends operation 550.
                        device.setAmbientLight(0);
                        ambientSeekBar.setProgress(-1);
                        ambientText.setText(getString(R.string.auto));
                        OperationResult operationResult = deviceController.runAdvancedOperation(device, 550);
                        if (operationResult != null && operationResult.getStatus() == 0)
                            ToastUtils.showProgress(context, getString(R.string.pd_msg));
                    }
                }
            });
        } else {
            // Without a linked sensor the ambient controls stay disabled and the switch has no
            // listener, so toggling it sends nothing.
            ambientSwitch.setEnabled(false);
            ambientSeekBar.setEnabled(false);
            readAmbientButton.setEnabled(false);
            setAmbientButton.setEnabled(false);
        }
    }

    /*Map the data from the selected Device to the UI Screen*/
    private void populateViews() {
        // The min slider comes from colorMode, the max from daylightMax and the ambient slider
        // from powerState. The ambient label shows the auto text until the user moves that slider.
        if (selectedDevice != null) {
            updateAmbientSwitch(selectedDevice);
            maxSeekBar.setProgress(selectedDevice.getDaylightMax());
            minSeekBar.setProgress(selectedDevice.getColorMode());
            ambientSeekBar.setProgress(selectedDevice.getPowerState());
            dayMaxText.setText(selectedDevice.getDaylightMax() + "");
            dayMinText.setText(selectedDevice.getColorMode() + "");
            selectedDevice.getPowerState();
            ambientText.setText(getString(R.string.auto));
            deviceNameText.setText(selectedDevice.getName());
        } else {
            finish();
        }
    }

    /**
     * Treats an update the same as a write: it hides progress, toasts and remembers the reported
     * device.
     */
    @Override public void onDeviceUpdated(final WiSeDevice wiSeDevice, int i) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtils.hideProgress(context);
                ToastUtils.showToast(context, getString(R.string.updated_successfully));
                lastUpdatedDevice = wiSeDevice;
            }
        });
    }

    /**
     * Shows the value the controller read, passing value and i2 on to showValueDialog.
     */
    @Override public void onOperationSuccess(final WiSeDevice wiSeDevice, final int value, final int i2) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                hideProgressOnUiThread();
                ToastUtils.showToast(context, getString(R.string.operation_success));
                deviceController.showValueDialog(wiSeDevice, value, i2);
            }
        });
    }

    @Override public void onDeviceWritten(final WiSeDevice wiSeDevice, int i) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtils.hideProgress(context);
                ToastUtils.showToast(context, getString(R.string.updated_successfully));
                lastUpdatedDevice = wiSeDevice;
            }
        });
    }

    @Override public void onDeviceFailed(final WiSeDevice wiSeDevice, final int operationCode) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtils.hideProgress(context);

                // For the ambient operations 549 and 550, the reported device's ambientLight is
                // flipped back and the switch is redrawn. For example, a failed turn-on carries 1,
                // which becomes 0 and unchecks the switch. Other operation codes leave the switch
                // alone.
                if (operationCode == 549
                    || operationCode == 550) {
                    int value = 0;
                    if (wiSeDevice.getAmbientLight() == 0)
                        value = 1;
                    wiSeDevice.setAmbientLight(value);
                    updateAmbientSwitch(wiSeDevice);
                }
                ToastUtils.showToast(context, getString(R.string.updated_failed));
            }
        });
    }

    @Override public void showProgress(String msg) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // The msg argument is ignored; the please_wait string is always shown.
                ToastUtils.showProgress(DaylightSensorRangeActivity.this, getString(R.string.please_wait));
            }
        });
    }

    @Override public void showMessage(String message) {
        // Messages are shown the same way as errors, as a toast.
        showError(message);
    }

    @Override public void finishView() {
        finish();
    }

    @Override public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtils.showToast(DaylightSensorRangeActivity.this, message);
            }
        });
    }

    /**
     * Only user drags update the labels. Max and min get a leading space, and a negative ambient
     * value shows the auto text.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (!fromUser)
            return;
        switch (seekBar.getId()) {
            case R.id.seekBar_max:
                dayMaxText.setText(" " + seekBar.getProgress());
                break;
            case R.id.seekBar_min:
                dayMinText.setText(" " + seekBar.getProgress());
                break;
            case R.id.seekBar_ambient:
                if (seekBar.getProgress() >= 0)
                    ambientText.setText(seekBar.getProgress() + "");
                else
                    ambientText.setText(getString(R.string.auto));
                break;
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * On release the labels are refreshed with the same rules as onProgressChanged, whatever the
     * fromUser state was.
     */
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekBar_max:
                dayMaxText.setText(" " + seekBar.getProgress());
                break;
            case R.id.seekBar_min:
                dayMinText.setText(" " + seekBar.getProgress());
                break;
            case R.id.seekBar_ambient:
                if (seekBar.getProgress() >= 0)
                    ambientText.setText(seekBar.getProgress() + "");
                else
                    ambientText.setText(getString(R.string.auto));
                break;
        }
    }

    /**
     * The Set and Read codes differ for the same bound: set max is 1 and set min is 2, while read
     * max is 2 and read min is 1.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            /*When the user clicks on the "Set" button under "DAY MAXIMUM" ID, the maximum Threshold
            Value is set to the mesh light */
            case R.id.bt_set_day_max:
                setSensorRange(1);
                break;
			/*When the user clicks on the "Set" button under "DAY MINIMUM" ID, the minimum Threshold
            Value is set to the mesh light sensor*/
            case R.id.bt_set_day_min:
                setSensorRange(2);
                break;
			/*When the user clicks on the "Set" button under "AMBIENT" ID, the Ambient Threshold
            Value is set to the mesh light sensor*/
            case R.id.bt_set_ambient:
                applyAmbientSetting();
                break;
			/*When the user clicks on the "Read" button under "DAY MAXIMUM" ID, the Current Maximum
            Threshold Value read from the mesh light sensor */
            case R.id.bt_read_day_max:
                readSensorValue(2);
                break;
			/*When the user clicks on the "Read" button under "DAY MINIMUM" ID, the Current Minimum
            Threshold Value read from the mesh light sensor */
            case R.id.bt_read_day_min:
                readSensorValue(1);
                break;
			/*When the user clicks on the "Read" button under "AMBIENT" ID, the Current Ambient Threshold
            Value read from the mesh light sensor */
            case R.id.bt_read_ambient:
                readSensorValue(3);
                break;
        }

    }
}
