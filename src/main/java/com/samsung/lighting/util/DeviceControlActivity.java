/*
 * Runs a control dialog for one lighting or fan device on top of the views supplied by
 * FanControlDialog. onCreate shows only the controls that suit the device type, wires the
 * listeners in bindViews, fills the controls from the current state, and only then creates the
 * DeviceOperationInteractor that sends commands. Each user action calls the interactor; in group
 * mode it also writes the value and a fixed buffer-size code into groupAssociation. Results come
 * back through deviceListener, which rebuilds meshDevice and updates the views on the UI thread.
 * setGroupMode and setGroupAssociation must be called before the dialog is created to affect its
 * layout and initial state.
 */
package com.samsung.lighting.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.DeviceDialogView;
import com.samsung.lighting.callback.MeshDeviceView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.interactor.DeviceOperationInteractor;
import com.samsung.lighting.presentation.ui.custom_views.VerticalSeekBar;
import com.samsung.lighting.rgb.ColorChangeListener;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeDCDDualChannelDimmer;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.devices.WiSeRGBCCTLamp;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.model.DeviceTypes;

/**
 * Dialog-based control interface for a single {@link WiSeDevice}.
 *
 * <p>This class supports two modes:</p>
 * <ul>
 *     <li><b>Device mode</b> — controls an individual mesh device directly.</li>
 *     <li><b>Group mode</b> — additionally records changes in a group association
 *     and shows the OK / Cancel buttons.</li>
 * </ul>
 *
 * <p>The dialog dynamically decides which controls to show depending on the
 * device type.</p>
 */
public class DeviceControlActivity extends FanControlDialog
{
    /**
     * device is the model that commands are sent for, while meshDevice is the library object
     * rebuilt from it; the runtime class of meshDevice decides which controls appear and which
     * getters refreshState reads.
     */
    private WiSeDevice device;
    private WiSeMeshDevice meshDevice;

    /**
     * Must be an Activity, because every interactor callback casts it in order to call
     * runOnUiThread.
     */
    private Context context;

    /**
     * Stays false, giving single-device behaviour, unless setGroupMode(true) is called before
     * onCreate reads it.
     */
    private boolean groupMode = false;

    /**
     * Created only at the end of onCreate; the control listeners read it only when the user acts,
     * by which point it exists.
     */
    private DeviceOperationInteractor deviceController;
    /**
     * In group mode this holds the pending group values. Mode is on/off, order is the upper
     * (intensity) bar, level is the lower (warm-cool) bar, status is the color, fanSpeed is the
     * fan speed and delay is the swing direction.
     */
    private WiSeGroupAssociation groupAssociation;
    /**
     * Handed to the interactor's constructor, so bindViews must build it before onCreate creates
     * deviceController.
     */
    private DeviceDialogView deviceListener;
    private MeshDeviceView groupListener;

    /**
     * Creates a device control dialog for one individual device.
     */
    public DeviceControlActivity(Context context, WiSeDevice device)
    {
        super(context);
        this.context = context;
        this.device = device;

        // Derived once here and rebuilt from the device object in most interactor callbacks, so it
        // reflects the latest reported state.
        meshDevice = this.device.toMeshDevice(this.context);
    }

    private void bindViews()
    {
        // The order among these calls is free, but all of them must run before onCreate constructs
        // deviceController, which needs deviceListener.
        setupButtonClicks();
        setupSeekBars();
        setupColorListener();
        createDeviceListener();
        setupFanControls();
    }

    /**
     * Listens to color wheel changes, records them in the group buffer when in
     * group mode and sends them to the device.
     */
    private void setupColorListener()
    {
        ColorChangeListener ccl = new ColorChangeListener()
        {
            @Override
            public void onColorChanged(int c)
            {
                //In Group Mode, also record the change in groupAssociation.
                if (groupMode && groupAssociation != null)
                {
                    groupAssociation.setStatus(c);
                    // Each control stores its value together with its own fixed buffer-size code;
                    // colour uses 516.
                    groupAssociation.setBufferSize(516);
                }
                // Sent for every colour the picker reports, in both modes.
                deviceController.setColorValue(device, c);
            }
        };
        colorPicker.setListener(ccl);
    }

    /**
     * Handles callbacks coming back from device operations.
     *
     * <p>Responsibilities:</p>
     * <ul>
     *     <li>Enable/disable controls depending on operation state.</li>
     *     <li>Refresh UI values from latest device state.</li>
     *     <li>Show success / failure messages.</li>
     *     <li>Show and dismiss alert dialogs.</li>
     * </ul>
     */
    private void createDeviceListener()
    {
        deviceListener = new DeviceDialogView()
        {
            @Override
            public void showDeviceError(WiSeDevice device, int status, String message)
            {
                // meshDevice is replaced before the UI work is posted, so later reads see the
                // reported state; the view updates go through runOnUiThread because callbacks may
                // arrive on another thread.
                DeviceControlActivity.this.meshDevice = device.toMeshDevice(DeviceControlActivity.this.context);
                ((Activity) DeviceControlActivity.this.context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // An error re-enables the controls and restores the power buttons, but it
                        // does not move the sliders back.
                        setControlsEnabled(true);
                        updatePowerButtons();
                        ToastUtils.hideProgress(DeviceControlActivity.this.context);
                        ToastUtils.showToast(DeviceControlActivity.this.context, message);
                    }
                });
            }

            @Override
            public void showDeviceSuccess(WiSeDevice device, final String response)
            {
                DeviceControlActivity.this.meshDevice = device.toMeshDevice(DeviceControlActivity.this.context);
                // In group mode the confirmed device values become the pending group values:
                // channel goes to mode, brightness to order, intensity to level and color to
                // status.
                if (groupMode && groupAssociation != null)
                {
                    groupAssociation.setMode(device.getChannel());
                    groupAssociation.setOrder(device.getBrightness());
                    groupAssociation.setLevel(device.getIntensity());
                    groupAssociation.setStatus(device.getColor());
                }
                ((Activity) DeviceControlActivity.this.context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtils.hideProgress();
                        setControlsEnabled(true);
                        updatePowerButtons();
                        // Group mode skips refreshState so the sliders keep the user's pending
                        // values; the power buttons still follow groupAssociation's mode.
                        if (groupMode == false)
                            refreshState();
                    }
                });
            }

            @Override
            public void showDeviceLoading(WiSeDevice device)
            {
                ((Activity) DeviceControlActivity.this.context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Shows an 8000 ms progress indicator and locks the controls until a later
                        // callback re-enables them.
                        ToastUtils.showTimedProgress(context,
                                context.getString(R.string.msg_operating), 8000L);
                        setControlsEnabled(false);
                    }
                });
            }

            @Override
            public void showDeviceMessage(WiSeDevice device, final String response)
            {
                DeviceControlActivity.this.meshDevice = device.toMeshDevice(DeviceControlActivity.this.context);
                ((Activity) DeviceControlActivity.this.context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setControlsEnabled(true);
                        updatePowerButtons();
                        if (groupMode == false)
                            refreshState();
                        ToastUtils.hideProgress(context);
                        ToastUtils.showToast(context,response);
                    }
                });
            }

            @Override
            public void showDeviceStatus(WiSeDevice device, final String response)
            {
                DeviceControlActivity.this.meshDevice = device.toMeshDevice(DeviceControlActivity.this.context);
                // A null or empty response is replaced by the generic failure string, so the toast
                // always has text.
                final String errorMessage = TextUtils.isEmpty(response) ? context.getString(R.string.operation_failed) : response;
                ((Activity) DeviceControlActivity.this.context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setControlsEnabled(true);
                        ToastUtils.hideProgress();
                        updatePowerButtons();
                        ToastUtils.showToast(context,
                                errorMessage);
                    }
                });
            }

            @Override
            public void showDialogContent(final CustomAlertDialog customAlertDialog, final String positioBtnTxt, final String negBtnTxt)
            {
                ((Activity) DeviceControlActivity.this.context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The dialog is shown before content is added because CustomAlertDialog
                        // binds its content area only in onCreate; positioBtnTxt becomes the body
                        // view and negBtnTxt the title.
                        customAlertDialog.show();
                        View v = Utility.createAlertView(context, positioBtnTxt);
                        customAlertDialog.setView(v);
                        customAlertDialog.setTitleText(negBtnTxt);
                    }
                });
            }

            @Override
            public void showDialog(final CustomAlertDialog customAlertDialog)
            {
                ((Activity) DeviceControlActivity.this.context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        customAlertDialog.dismiss();
                    }
                });
            }

            @Override
            public void hideDeviceLoading(WiSeDevice device)
            {

                DeviceControlActivity.this.meshDevice = device.toMeshDevice(DeviceControlActivity.this.context);
                ((Activity) DeviceControlActivity.this.context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Keeps the controls locked and shows a please-wait progress without a
                        // time limit.
                        setControlsEnabled(false);
                        ToastUtils.showProgress(context,
                                context.getString(R.string.please_wait));
                    }
                });
            }
        };
        // Every callback in this listener is empty, so group request results cause no UI change
        // through it.
        groupListener = new MeshDeviceView()
        {

            @Override
            public void onDeviceRequestSuccess(WiSeMeshDevice device, int value)
            {
            }

            @Override
            public void onDeviceRequestFailed(WiSeMeshDevice device, CloudError cloudError, int errorCode)
            {
            }

            @Override
            public void onDeviceRequestSent(WiSeMeshDevice device)
            {

            }

            @Override
            public void onGroupRequestSuccess(long groupId, WiSeGroup group, int value)
            {

            }

            @Override
            public void onGroupRequestFailed(long groupId, WiSeGroup group, CloudError cloudError, int errorCode)
            {

            }

            @Override
            public void onGroupRequestSent(long groupId, WiSeGroup group)
            {

            }
        };
    }

    private void setLowerPanelVisibility(int visibility)
    {
        // In platform builds the increment and decrement icons keep their layout visibility.
        if (Utility.isPlatformBuild())
            return;

        // The icons may be absent from the layout, so both are checked before either is changed.
        if (warmCoolIncrementIcon != null && warmCoolDecrementIcon != null)
        {
            warmCoolIncrementIcon.setVisibility(visibility);
            warmCoolDecrementIcon.setVisibility(visibility);
        }
    }

    private void setupSeekBars()
    {
        SeekBar.OnSeekBarChangeListener warmCoolSeekListener = new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The command is sent only when the finger lifts, not on every drag step;
                // onProgressChanged only updates the display.
                if (device == null)
                {
                    return;
                }
                if (groupMode && groupAssociation != null)
                {
                    // The lower bar is stored as level with code 513 and sent through
                    // setBrightness.
                    groupAssociation.setLevel(seekBar.getProgress());
                    groupAssociation.setBufferSize(513);
                }
                deviceController.setBrightness(device, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser is ignored, so programmatic setProgress calls from refreshState and the
                // buttons also update the thumb and label.
                if (Utility.isBrandBuild())
                {
                    ((VerticalSeekBar) seekBar).setThumb(Utility.formatColorTemperature((seekBar.getProgress()), device.getZoneId(), device.getGroupId()));
                }
                warmCoolText.setText(String.format("%d %%", seekBar.getProgress()) + " ");
            }
        };
        SeekBar.OnSeekBarChangeListener intesityListener = new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (device == null)
                {
                    return;
                }
                int level = seekBar.getProgress();
                if (groupMode && groupAssociation != null)
                {
                    groupAssociation.setOrder(seekBar.getProgress());
                    // The upper bar is stored as order with code 512 and sent through setLevel.
                    groupAssociation.setBufferSize(512);
                }
                intensityText.setText((String.valueOf(seekBar.getProgress())) + " %");
                deviceController.setLevel(device, level);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

                if (Utility.isBrandBuild())
                {
                    ((VerticalSeekBar) seekBar).setThumb((seekBar.getProgress()) + "% ");
                }
                intensityText.setText(" " + String.valueOf(seekBar.getProgress()) + "%");
            }
        };
        intensitySeekBar.setOnSeekBarChangeListener(intesityListener);
        warmCoolSeekBar.setOnSeekBarChangeListener(warmCoolSeekListener);
    }

    private void setUpperPanelVisibility(int visibility)
    {
        if (Utility.isPlatformBuild())
            return;

        if (intensityIncrementIcon != null && intensityDecrementIcon != null)
        {
            intensityIncrementIcon.setVisibility(visibility);
            intensityDecrementIcon.setVisibility(visibility);
        }
    }

    private void setupButtonClicks()
    {
        // A single listener serves all six views and tells them apart by view id.
        View.OnClickListener listener = v -> {
            /******************  On/OFF *********************************/
            if (v.getId() == R.id.tv_on)
            {
                /*
                 * ON
                 */
                if (groupMode && groupAssociation != null)
                {
                    // On stores mode 1 with code 510 and Off stores mode 0 with code 511;
                    // updatePowerButtons treats only 1 as On.
                    groupAssociation.setMode(1);
                    groupAssociation.setBufferSize(510);
                }
                deviceController.turnOn(device);
            }
            else if (v.getId() == R.id.tv_off)
            {
                /*
                 * OFF
                 */
                if (groupMode && groupAssociation != null)
                {
                    groupAssociation.setMode(0);
                    groupAssociation.setBufferSize(511);
                }
                deviceController.turnOff(device);
            }
            /******************* Intensity Controls *********************/
            else if (v.getId() == R.id.ivIntensityIncrement)
            {
                int level = intensitySeekBar.getProgress();
                // Keeps the value in 0–100: from 99 the value becomes 100 and is sent, and at 100
                // nothing is sent.
                if (level >= 100)
                    return;
                level++;
                if (groupMode && groupAssociation != null)
                {
                    groupAssociation.setOrder(level);
                    groupAssociation.setBufferSize(512);
                }
                // setProgress fires onProgressChanged, which updates the label, but not
                // onStopTrackingTouch, so the command is sent explicitly on the next line.
                intensitySeekBar.setProgress(level);
                deviceController.setLevel(device, level);
            }
            else if (v.getId() == R.id.ivIntensityDecrement)
            {
                int level = intensitySeekBar.getProgress();
                if (level <= 0)
                    return;
                level--;
                if (groupMode && groupAssociation != null)
                {
                    groupAssociation.setOrder(level);
                    groupAssociation.setBufferSize(512);
                }
                intensitySeekBar.setProgress(level);
                deviceController.setLevel(device, level);
            }
            /*******************  Warm Cool controls *********************/
            else if (v.getId() == R.id.ivWCIncrement)
            {
                // Mirrors the intensity buttons, but for the lower bar: the value is stored as
                // level with code 513 and sent through setBrightness.
                int level = warmCoolSeekBar.getProgress();
                if (level >= 100)
                    return;
                level++;
                if (groupMode && groupAssociation != null)
                {
                    groupAssociation.setLevel(level);
                    groupAssociation.setBufferSize(513);
                }
                warmCoolSeekBar.setProgress(level);
                deviceController.setBrightness(device, level);
            }
            else if (v.getId() == R.id.ivWCDecrement)
            {
                int level = warmCoolSeekBar.getProgress();
                if (level <= 0)
                    return;
                level--;
                if (groupMode && groupAssociation != null)
                {
                    groupAssociation.setLevel(level);
                    groupAssociation.setBufferSize(513);
                }
                warmCoolSeekBar.setProgress(level);
                deviceController.setBrightness(device, level);
            }
        };
        onText.setOnClickListener(listener);
        offText.setOnClickListener(listener);
        intensityIncrementIcon.setOnClickListener(listener);
        intensityDecrementIcon.setOnClickListener(listener);
        warmCoolIncrementIcon.setOnClickListener(listener);
        warmCoolDecrementIcon.setOnClickListener(listener);
    }

    private void setupFanControls()
    {
        swingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only react to user presses, not to programmatic changes
                if (buttonView.isPressed())
                {
                    if (isChecked)
                    {
                        if (groupMode && groupAssociation != null)
                        {
                            groupAssociation.setDelay(1);
                        }
                        // Swing is sent through setFanSpeed as 1 or 0 and buffered as delay; no
                        // buffer-size code is written for it.
                        deviceController.setFanSpeed(device, 1);
                    }
                    else
                    {
                        deviceController.setFanSpeed(device, 0);
                        if (groupMode && groupAssociation != null)
                        {
                            groupAssociation.setDelay(0);
                        }
                    }
                }
            }
        });
        final View.OnClickListener listener = new View.OnClickListener()
        {

            // Clears all four buttons first so that exactly one speed button stays selected, as in
            // a radio group.
            private void selectButton(Button b)
            {
                fanOffButton.setSelected(false);
                speedLowButton.setSelected(false);
                speedMediumButton.setSelected(false);
                speedHighButton.setSelected(false);

                b.setSelected(true);
            }

            @Override
            public void onClick(View view)
            {
                // An id that matches no button keeps 0, which sends fan off.
                int fanValue = 0;

                int id = view.getId();

                if (id == R.id.btnFanOff)
                {
                    fanValue = 0;
                    selectButton(fanOffButton);
                }
                else if (id == R.id.btnSpeedLow)
                {
                    // The values 35, 75 and 100 must match the case labels in updateFanSpeed, or
                    // the buttons will not reselect after a refresh.
                    fanValue = 35;
                    selectButton(speedLowButton);
                }
                else if (id == R.id.btnSpeedMedium)
                {
                    fanValue = 75;
                    selectButton(speedMediumButton);
                }
                else if (id == R.id.btnSpeedHigh)
                {
                    fanValue = 100;
                    selectButton(speedHighButton);
                }

                if (groupMode && groupAssociation != null)
                {
                    // Fan off uses code 526 and any running speed uses 514.
                    if (fanValue == 0)
                    {
                        groupAssociation.setBufferSize(526);
                    }
                    else
                    {
                        groupAssociation.setBufferSize(514);
                    }
                    groupAssociation.setFanSpeed(fanValue);
                }

                // The speed goes through setFanMode, which is separate from the swing switch's
                // setFanSpeed.
                deviceController.setFanMode(device, fanValue);
            }
        };
        fanOffButton.setOnClickListener(listener);
        speedLowButton.setOnClickListener(listener);
        speedMediumButton.setOnClickListener(listener);
        speedHighButton.setOnClickListener(listener);
    }

    private void refreshState()
    {
        // wc fills the upper intensity bar, intensity fills the lower warm-cool bar and cv sets
        // the colour picker.
        int wc = 0, intensity = 0, cv = 0;

        if (groupMode && groupAssociation != null)
        {
            // In group mode order feeds the upper bar, level the lower bar and status the colour,
            // matching what the controls write.
            wc = groupAssociation.getOrder();
            intensity = groupAssociation.getLevel();
            cv = groupAssociation.getStatus();
        }
        else
        {
            // Only one branch of this chain runs; the two nested checks apply only to objects that
            // are already WiSeMeshRGB, and they override wc and add the lower-bar value.
            if (meshDevice instanceof WiSeMeshRGB)
            {
                cv = ((WiSeMeshRGB) meshDevice).getRgb();
                wc = ((WiSeMeshRGB) meshDevice).getIntensity();
                if (meshDevice instanceof WiSeRGBCCTLamp)
                {
                    // Example: an RGB CCT lamp with intensity 60 and colour temperature 40 puts
                    // the upper bar at 60, the lower bar at 40 and shows "60 %" and "40 %".
                    wc = ((WiSeRGBCCTLamp) meshDevice).getIntensity();
                    intensity = ((WiSeRGBCCTLamp) meshDevice).getColorTemperature();
                }
                else if (meshDevice instanceof WiSeMeshRGBWLed)
                {
                    wc = ((WiSeMeshRGBWLed) meshDevice).getIntensity();
                    intensity = ((WiSeMeshRGBWLed) meshDevice).getWhiteLevel();
                }
            }
            else if (meshDevice instanceof WiSeDCDDualChannelDimmer)
            {
                wc = ((WiSeDCDDualChannelDimmer) meshDevice).getIntensity();
                intensity = ((WiSeDCDDualChannelDimmer) meshDevice).getBrightness();
            }
            else if (meshDevice instanceof WiSeCCTTube)
            {
                wc = ((WiSeCCTTube) meshDevice).getIntensity();
                intensity = ((WiSeCCTTube) meshDevice).getTemperature();
            }
            else if (meshDevice instanceof WiSeMicroSensor)
            {
                wc = ((WiSeMicroSensor) meshDevice).getIntensity();
                intensity = ((WiSeMicroSensor) meshDevice).getColorTemperature();
            }
            else if (meshDevice instanceof WiSeCeilingFan)
            {
                // For a ceiling fan, the fan speed drives the upper bar and the light intensity
                // the lower one.
                intensity = ((WiSeCeilingFan) meshDevice).getLightIntensity();
                wc = ((WiSeCeilingFan) meshDevice).getFanSpeed();
            }
            else if (meshDevice instanceof WiseMeshTwoToneBulb)
            {
                wc = ((WiseMeshTwoToneBulb) meshDevice).getIntensity();
                intensity = ((WiseMeshTwoToneBulb) meshDevice).getColorTemperature();
            }
            else if (meshDevice instanceof WiSeMeshT5Tube)
            {
                // A T5 tube sets only the upper bar, so the lower bar shows 0.
                wc = ((WiSeMeshT5Tube) meshDevice).getIntensity();
            }
        }
        // Negative readings are clamped, so -1 shows as 0 on the bar and in the label.
        if (wc < 0)
        {
            wc = 0;
        }
        if (intensity < 0)
        {
            intensity = 0;
        }
        intensitySeekBar.setProgress(wc);
        warmCoolSeekBar.setProgress(intensity);
        colorPicker.setColor(cv);

        intensityText.setText(String.valueOf(wc) + " " + "%");
        warmCoolText.setText(String.valueOf(intensity) + " " + "%");
        /**************   Update Fan Controls ***********************/
        if (meshDevice instanceof WiSeCeilingFan)
        {
            updateFanSpeed();
        }
        updatePowerButtons();
    }

    private void updatePowerButtons()
    {
        int ch = 0;

        if (groupMode && groupAssociation != null)
        {
            ch = groupAssociation.getMode();
        }
        else
        {
            ch = device.getChannel();
        }

        // Only channel 1 selects On; 0 or any other value selects Off.
        if (ch == 1)
        {
            onText.setSelected(true);
            offText.setSelected(false);
        }
        else
        {
            onText.setSelected(false);
            offText.setSelected(true);
        }
    }

    private void updateFanSpeed()
    {
        int s = 0;
        int m = 0;

        if (groupMode && groupAssociation != null)
        {
            s = groupAssociation.getFanSpeed();
        }
        else
        {
            // Outside group mode the speed comes from getLightLevel and the swing from
            // getDirection.
            s = ((WiSeCeilingFan) meshDevice).getLightLevel();
        }

        if (groupMode && groupAssociation != null)
        {
            m = groupAssociation.getDelay();
        }
        else
        {
            m = ((WiSeCeilingFan) meshDevice).getDirection();
        }
        switch (s)
        {
        // Any value other than 35, 75 or 100, for example 50, selects Off.
        default:
            speedLowButton.setSelected(false);
            speedMediumButton.setSelected(false);
            speedHighButton.setSelected(false);
            fanOffButton.setSelected(true);
            break;

        case 35:
            speedLowButton.setSelected(true);
            speedMediumButton.setSelected(false);
            speedHighButton.setSelected(false);
            fanOffButton.setSelected(false);
            break;

        case 75:
            speedLowButton.setSelected(false);
            speedMediumButton.setSelected(true);
            speedHighButton.setSelected(false);
            fanOffButton.setSelected(false);
            break;

        case 100:
            speedLowButton.setSelected(false);
            speedMediumButton.setSelected(false);
            speedHighButton.setSelected(true);
            fanOffButton.setSelected(false);
            break;
        }
        switch (m)
        {
        case 0:
            swingSwitch.setChecked(false);
            break;

        case 1:
            swingSwitch.setChecked(true);
            break;
        // A swing value other than 0 or 1 leaves the switch as it is.
        default:
            break;
        }
    }

    private void applyVisibility()
    {
        // Everything starts hidden and the type checks below make controls visible; only the
        // MicroSensor, brand-build and final label lines hide things again.
        fanControlGroup.setVisibility(View.GONE);
        warmCoolSeekBar.setVisibility(View.GONE);
        setLowerPanelVisibility(View.GONE);
        warmCoolText.setVisibility(View.GONE);
        colorPicker.setVisibility(View.GONE);
        intensitySeekBar.setVisibility(View.GONE);
        setUpperPanelVisibility(View.GONE);
        intensityText.setVisibility(View.GONE);

        // Fan-range types and device type 1501 get the fan group plus both bars.
        if (DeviceTypes.isFanRangeType(device.getDeviceType())
                || 1501 == device.getDeviceType())
        {
            fanControlGroup.setVisibility(View.VISIBLE);
            intensitySeekBar.setVisibility(View.VISIBLE);
            setUpperPanelVisibility(View.VISIBLE);
            intensityText.setVisibility(View.VISIBLE);
            warmCoolSeekBar.setVisibility(View.VISIBLE);
            setLowerPanelVisibility(View.VISIBLE);
            warmCoolText.setVisibility(View.VISIBLE);
        }

        if (meshDevice instanceof WiSeMeshRGB)
        {
            colorPicker.setVisibility(View.VISIBLE);
            intensitySeekBar.setVisibility(View.VISIBLE);
            setUpperPanelVisibility(View.VISIBLE);
            intensityText.setVisibility(View.VISIBLE);

            if ((meshDevice instanceof WiSeRGBCCTLamp)
                    || (meshDevice instanceof WiSeMeshRGBWLed))
            {
                // For RGB CCT lamps and RGBW LEDs, the warm-cool bar appears only when
                // Utility.isSpecialModel accepts the device type.
                if (Utility.isSpecialModel(meshDevice.getDeviceType()))
                {
                    warmCoolSeekBar.setVisibility(View.VISIBLE);
                    setLowerPanelVisibility(View.VISIBLE);
                    warmCoolText.setVisibility(View.VISIBLE);
                }
            }
        }
        if (meshDevice instanceof WiSeMeshT5Tube)
        {
            intensitySeekBar.setVisibility(View.VISIBLE);
            setUpperPanelVisibility(View.VISIBLE);
            intensityText.setVisibility(View.VISIBLE);
        }
        if (meshDevice instanceof WiSeMicroSensor)
        {
            colorPicker.setVisibility(View.GONE);
            warmCoolSeekBar.setVisibility(View.VISIBLE);
            setLowerPanelVisibility(View.VISIBLE);
            warmCoolText.setVisibility(View.VISIBLE);
        }
        if (meshDevice instanceof WiseMeshTwoToneBulb)
        {
            intensitySeekBar.setVisibility(View.VISIBLE);
            setUpperPanelVisibility(View.VISIBLE);
            warmCoolSeekBar.setVisibility(View.VISIBLE);
            setLowerPanelVisibility(View.VISIBLE);
            warmCoolText.setVisibility(View.VISIBLE);
            intensityText.setVisibility(View.VISIBLE);
        }
        if ((groupMode) && (groupAssociation != null))
        {
            // OK and Cancel appear only in group mode with an association set.
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }

        //Custom theme builds hide the fan controls and the color picker.
        if (Utility.isBrandBuild())
        {
            fanControlGroup.setVisibility(View.GONE);
            colorPicker.setVisibility(View.GONE);
        }
        // The two percentage labels end up hidden for every device type, whatever the branches
        // above set.
        warmCoolText.setVisibility(View.GONE);
        intensityText.setVisibility(View.GONE);
    }

    /**
     * Assigns the mesh group used when this dialog is opened in group mode.
     */
    public void setGroupAssociation(WiSeGroupAssociation groupAssociation)
    {
        // Must be set before onCreate, which reads it for the OK/Cancel visibility and the initial
        // slider values.
        this.groupAssociation = groupAssociation;
    }

    public void setGroupMode(boolean groupMode)
    {
        // onCreate reads this value to set the interactor's suppress flag; changing it later
        // affects the control handlers but not that flag.
        this.groupMode = groupMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Requested before super.onCreate because Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Visibility is decided before the listeners are wired and the values are filled in, so
        // refreshState writes into the controls that end up shown.
        applyVisibility();
        bindViews();
        refreshState();
        // Built only now because bindViews has just created the deviceListener it receives.
        deviceController = new DeviceOperationInteractor(context,
                deviceListener);
        // groupMode is passed as the suppress flag; it is fixed at creation time.
        deviceController.setSuppressUpdates(groupMode);
    }
}
