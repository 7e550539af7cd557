/*
 * Lets the user pick the single operation a schedule should perform on one mesh device, and
 * returns that choice to the calling screen. onCreate binds the views, loads the device named by
 * the "deviceUUID" extra and the schedule from the "schedule" extra, shows only the controls that
 * suit the device type, attaches listeners and then displays the schedule's stored values. Each
 * control converts its value for the device model where needed, writes it into a fixed schedule
 * field and overwrites the shared operationCode, so the last control touched decides the code.
 * onBackPressed copies that code into the schedule and returns device, code and schedule as the
 * result.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.presentation.ui.custom_views.VerticalSeekBar;
import com.samsung.lighting.rgb.ColorChangeListener;
import com.samsung.lighting.rgb.ColorPicker;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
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
 * Listeners and apply methods share operationCode, meshDevice and schedule, and may run only after
 * onCreate has bound every view and loaded the device.
 */
public class DeviceScheduleSelectOperationActivity extends BaseActivity {

    /**
     * Both sliders work on 0..100. The step icons keep to that range, while the apply methods may
     * convert a level to 0..255 before storing it.
     */
    protected SeekBar intensitySeekBar, warmCoolSeekBar;
    /**
     * The selected state marks On or Off. It follows the schedule's code on load and the intensity
     * slider after each level or color change.
     */
    protected TextView onButton, offButton;
    protected Button fanOffButton, speedLowButton, speedMediumButton, speedHighButton;
    protected Switch swingSwitch;
    protected ColorPicker colorPicker;
    protected ImageView intensityDecrementIcon, intensityIncrementIcon, warmCoolDecrementIcon, warmCoolIncrementIcon;

    private final String TAG = getClass().getSimpleName();
    /**
     * Built in initViews from device. Listeners and apply methods use it without a null check,
     * which is why onCreate stops once initViews has finished the screen.
     */
    WiSeMeshDevice meshDevice = null;
    private ImageView closeIcon, rotateCounterClockWiseIcon, rotateClockWiseIcon;
    private TextView titleView;
    private TextView intensityValueText, warmCoolValueText;
    /**
     * -1 means nothing has been chosen yet. updateOnOffSelection turns a -1 operation code from the
     * schedule into 500.
     */
    private int operationCode = -1;
    private Group fanControlGroup;
    /**
     * Read from the "schedule" extra and possibly null, so each write to it is guarded. Its fields
     * hold this screen's values: onHour intensity, offHour warm/cool, onMinute color, offMinute
     * fan speed, fadeDuration swing, plus the operation code.
     */
    WiSeSchedule schedule;
    /**
     * Loaded by UUID in initViews. The warm/cool thumb label uses its zone and group ids.
     */
    WiSeDevice device;

    /**
     * Reloads operationCode from schedule.getOperationCode() and shows Off for any listed code, On for
     * every other code. Without a schedule, both the code and the buttons are left as they are.
     */
    private void updateOnOffSelection() {
        if (schedule != null) {
            operationCode = schedule.getOperationCode();
            // A schedule whose operation code is -1 counts as 500, so Off shows as selected.
            if (operationCode == -1)
                operationCode = 500;

            // Off is shown for 500, 511, 515, 517, 523 and 526, and On for any other code.
            if (operationCode == 500 ||
                    operationCode == 523 ||
                    operationCode == 511 ||
                    operationCode == 517 ||
                    operationCode == 526 || operationCode == 515 || operationCode == 523 || operationCode == 500) {
                offButton.setSelected(true);
                onButton.setSelected(false);
            }  else {
                offButton.setSelected(false);
                onButton.setSelected(true);
            }
        }
    }

    /**
     * Runs after initViews, since each listener uses view fields that must already be bound. It
     * also runs before refreshState, so loading values fires onProgressChanged and updates the
     * labels and thumbs.
     */
    private void setupListeners() {
        setupClickListeners();
        setupSeekBarListeners();
        setupColorPicker();
        setupFanListeners();
    }

    /** Sets up color picker listener */
    private void setupColorPicker() {
        // The chosen color is sent only to the three color device types, then stored in the
        // schedule's onMinute. The code becomes 507 for sensor models and 19 otherwise.
        ColorChangeListener colorListener = level -> {
            int opCode = Utility.isSensorModel(meshDevice.getDeviceType()) ? 507 : 19;

            if (meshDevice instanceof WiSeRGBCCTLamp) {
                ((WiSeRGBCCTLamp) meshDevice).setColor(level);
            } else if (meshDevice instanceof WiSeMeshRGBWLed) {
                ((WiSeMeshRGBWLed) meshDevice).setColor(level);
            } else if (meshDevice instanceof WiSeMeshRGB) {
                ((WiSeMeshRGB) meshDevice).setColor(level);
            }
            if (schedule != null)
                schedule.setOnMinute(level);

            operationCode = opCode;

            // On/Off follow the intensity slider, not the color, so with intensity at 0 a color
            // pick still shows Off.
            if (intensitySeekBar.getProgress() > 0) {
                onButton.setSelected(true);
                offButton.setSelected(false);
            } else {
                onButton.setSelected(false);
                offButton.setSelected(true);
            }
        };
        colorPicker.setListener(colorListener);
    }

    /** Sets up seekbar listeners for intensity and warm/cool controls */
    private void setupSeekBarListeners() {
        // Warm/Cool seekbar listener
        SeekBar.OnSeekBarChangeListener warmCoolListener = new SeekBar.OnSeekBarChangeListener() {
            // Fires for user drags, for setProgress from the step icons and for
            // loadScheduleValues. It only updates labels; the device and the schedule change in
            // onStopTrackingTouch.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // On vertical-slider layouts the thumb shows a formatted temperature label. The
                // cast assumes the seekbar is a VerticalSeekBar whenever isBrandBuild is
                // true.
                if (Utility.isBrandBuild()) {
                    VerticalSeekBar verticalSeekBar = (VerticalSeekBar) seekBar;
                    String formattedTemp = Utility.formatColorTemperature(
                            seekBar.getProgress(),
                            device.getZoneId(),
                            device.getGroupId()
                    );
                    verticalSeekBar.setThumb(formattedTemp);
                }
                warmCoolValueText.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not needed for this listener
            }

            // Releasing the thumb is the only slider event that changes the device or schedule, so
            // a drag sends one final level rather than every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int level = seekBar.getProgress();
                applyWarmCoolLevel(level);
            }
        };

        // Intensity seekbar listener
        SeekBar.OnSeekBarChangeListener intensityListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brand builds show intensity on the thumb as "NN% ", relying on the same
                // VerticalSeekBar cast as the warm/cool listener.
                if (Utility.isBrandBuild()) {
                    VerticalSeekBar verticalSeekBar = (VerticalSeekBar) seekBar;
                    verticalSeekBar.setThumb(seekBar.getProgress() + "% ");
                }
                intensityValueText.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not needed for this listener
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int level = seekBar.getProgress();
                applyIntensityLevel(level);
            }
        };

        intensitySeekBar.setOnSeekBarChangeListener(intensityListener);
        warmCoolSeekBar.setOnSeekBarChangeListener(warmCoolListener);
    }

    /** Sets up click listeners for control buttons */
    private void setupClickListeners() {
        // One listener serves On, Off and the four step icons. Each click writes operationCode
        // into the schedule and then reruns updateOnOffSelection, which reloads operationCode from
        // getOperationCode() whenever a schedule exists.
        View.OnClickListener listener = v -> {
            // Off and On pick a code by model, 500/501 for sensor models and 0/1 otherwise, and
            // leave the levels untouched.
            if (v.getId() == R.id.tv_off) {
                operationCode = Utility.isSensorModel(meshDevice.getDeviceType()) ? 500 : 0;
            } else if (v.getId() == R.id.tv_on) {
                operationCode = Utility.isSensorModel(meshDevice.getDeviceType()) ? 501 : 1;
            } else if (v.getId() == R.id.ivIntensityIncrement) {
                int currentLevel = intensitySeekBar.getProgress();
                // At a bound the click returns early, so neither the schedule nor the On/Off
                // selection is touched. At 100 an increment does nothing; at 99 it moves to 100
                // and applies that.
                if (currentLevel >= 100) return;
                currentLevel++;
                // setProgress fires onProgressChanged, which updates the label but not
                // onStopTrackingTouch, so the level is applied explicitly on the next line.
                intensitySeekBar.setProgress(currentLevel);
                applyIntensityLevel(currentLevel);
            } else if (v.getId() == R.id.ivIntensityDecrement) {
                int currentLevel = intensitySeekBar.getProgress();
                if (currentLevel <= 0) return;
                currentLevel--;
                intensitySeekBar.setProgress(currentLevel);
                applyIntensityLevel(currentLevel);
            } else if (v.getId() == R.id.ivWCIncrement) {
                int currentLevel = warmCoolSeekBar.getProgress();
                if (currentLevel >= 100) return;
                currentLevel++;
                warmCoolSeekBar.setProgress(currentLevel);
                applyWarmCoolLevel(currentLevel);
            } else if (v.getId() == R.id.ivWCDecrement) {
                int currentLevel = warmCoolSeekBar.getProgress();
                if (currentLevel <= 0) return;
                currentLevel--;
                warmCoolSeekBar.setProgress(currentLevel);
                applyWarmCoolLevel(currentLevel);
            }

            // For the step icons the apply method has already set operationCode, so the schedule
            // receives that level code.
            if (schedule != null)
                schedule.setOperationCode(operationCode);

            updateOnOffSelection();
        };

        onButton.setOnClickListener(listener);
        offButton.setOnClickListener(listener);
        intensityIncrementIcon.setOnClickListener(listener);
        intensityDecrementIcon.setOnClickListener(listener);
        warmCoolIncrementIcon.setOnClickListener(listener);
        warmCoolDecrementIcon.setOnClickListener(listener);
    }

    /** Sets up fan control listeners */
    private void setupFanListeners() {
        // Swing switch listener
        swingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed holds only for a touch, so setChecked calls from updateFanSpeedSelection
            // change neither the code nor the schedule while values load.
            if (buttonView.isPressed()) {
                if (meshDevice instanceof WiSeCeilingFan) {
                    ((WiSeCeilingFan) meshDevice).setDirection(isChecked ? 1 : 0);
                }
                // Checked maps to 1 and unchecked to 0 for both the fan direction and the
                // schedule's fadeDuration. updateFanSpeedSelection reads back the same values.
                if (schedule != null)
                    schedule.setFadeDuration(isChecked ? 1 : 0);
                // Code 506 reaches the schedule only in onBackPressed, as do the fan speed, color
                // and slider-drag codes.
                operationCode = 506;
            }
        });

        // Fan speed button listeners
        View.OnClickListener fanSpeedListener = new View.OnClickListener() {
            // Keeps exactly one of the four fan buttons selected.
            private void selectButton(Button button) {
                fanOffButton.setSelected(false);
                speedLowButton.setSelected(false);
                speedMediumButton.setSelected(false);
                speedHighButton.setSelected(false);
                button.setSelected(true);
            }

            @Override
            public void onClick(View v) {
                // Off keeps the default speed 0, while Low, Medium and High send 35, 75 and 100.
                // updateFanSpeedSelection matches these same numbers when it reads offMinute back.
                int fanSpeed = 0;
                switch (v.getId()) {
                    case R.id.btnFanOff:
                        selectButton(fanOffButton);
                        break;

                    case R.id.btnSpeedLow:
                        selectButton(speedLowButton);
                        fanSpeed = 35;
                        break;

                    case R.id.btnSpeedMedium:
                        selectButton(speedMediumButton);
                        fanSpeed = 75;
                        break;

                    case R.id.btnSpeedHigh:
                        selectButton(speedHighButton);
                        fanSpeed = 100;
                        break;
                }

                if (meshDevice instanceof WiSeCeilingFan)
                    ((WiSeCeilingFan) meshDevice).setSpeed(fanSpeed);

                if (schedule != null)
                    schedule.setOffMinute(fanSpeed);

                // Every fan speed button sets code 505, whichever speed was picked.
                operationCode = 505;
            }
        };

        fanOffButton.setOnClickListener(fanSpeedListener);
        speedLowButton.setOnClickListener(fanSpeedListener);
        speedMediumButton.setOnClickListener(fanSpeedListener);
        speedHighButton.setOnClickListener(fanSpeedListener);
    }

    /** Loads and displays current schedule values */
    private void loadScheduleValues() {
        // These defaults apply only without a schedule: both sliders at 50 and the picker at
        // white.
        int intensity = 50;
        int warmCool = 50;
        int color = Color.WHITE;

        if (schedule != null) {
            intensity = schedule.getOnHour();
            warmCool = schedule.getOffHour();
            color = schedule.getOnMinute();
            // Levels are read back onto 0..100 as the apply methods stored them: the T5 intensity
            // scaled onto 0..255, the two-tone intensity and warm/cool and the RGBW and dual-tone
            // warm/cool inverted onto 0..255. 130 reads back as 51, and inverted as 49.
            if (meshDevice instanceof WiSeMeshT5Tube)
                intensity = Math.round(intensity * 100 / 255f);
            // A WiSeCCTTube is left out of the inversion. In both apply methods its branch comes
            // before the two-tone one and stores the level unchanged.
            if (meshDevice instanceof WiseMeshTwoToneBulb && !(meshDevice instanceof WiSeCCTTube)) {
                intensity = 100 - Math.round(intensity * 100 / 255f);
                warmCool = 100 - Math.round(warmCool * 100 / 255f);
            } else if (meshDevice instanceof WiSeMeshRGBWLed || meshDevice instanceof DimmerSwitchDualTone)
                warmCool = 100 - Math.round(warmCool * 100 / 255f);

            // A stored color of 0 is shown as white.
            if (color == 0)
                color = Color.WHITE;
        }

        // Negative stored values clamp to 0 before they reach the sliders and labels.
        if (intensity < 0) {
            intensity = 0;
        }

        if (warmCool < 0) {
            warmCool = 0;
        }

        // With the listeners attached, these calls fire onProgressChanged, so in brand builds the
        // vertical thumbs are relabelled. The label text is then overwritten on the lines below.
        intensitySeekBar.setProgress(intensity);
        warmCoolSeekBar.setProgress(warmCool);
        intensityValueText.setText(intensity + " %");
        warmCoolValueText.setText(warmCool + " %");
        colorPicker.setColor(color);

        // The fan buttons and swing switch are restored only for ceiling fans.
        if (meshDevice instanceof WiSeCeilingFan) {
            updateFanSpeedSelection();
        }
    }

    /** Updates fan speed selection UI based on schedule values */
    private void updateFanSpeedSelection() {
        // Without a schedule both default to 0, which selects Fan Off and unchecks swing.
        int fanSpeed = 0;
        int swingMode = 0;

        if (schedule != null) {
            fanSpeed = schedule.getOffMinute();
            swingMode = schedule.getFadeDuration();
        }

        // Update fan speed selection
        switch (fanSpeed) {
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

            // Any unmatched speed, including 0 from the Off button, selects Fan Off.
            default:
                speedLowButton.setSelected(false);
                speedMediumButton.setSelected(false);
                speedHighButton.setSelected(false);
                fanOffButton.setSelected(true);
                break;
        }

        // Update swing switch
        switch (swingMode) {
            // Values other than 0 or 1 leave the switch as it is.
            case 0:
                swingSwitch.setChecked(false);
                break;

            case 1:
                swingSwitch.setChecked(true);
                break;
        }
    }

    /** Updates UI component visibility based on device type */
    private void updateVisibility() {
        // Hide all components initially
        fanControlGroup.setVisibility(View.GONE);
        warmCoolSeekBar.setVisibility(View.GONE);
        setWarmCoolButtonsVisibility(View.GONE);
        warmCoolValueText.setVisibility(View.GONE);
        colorPicker.setVisibility(View.GONE);
        intensitySeekBar.setVisibility(View.GONE);
        setIntensityButtonsVisibility(View.GONE);
        intensityValueText.setVisibility(View.GONE);

        // Show components based on device type
        if (DeviceTypes.isFanRangeType(meshDevice.getDeviceType()) || 1501 == meshDevice.getDeviceType()) {
            fanControlGroup.setVisibility(View.VISIBLE);
            intensitySeekBar.setVisibility(View.VISIBLE);
            setIntensityButtonsVisibility(View.VISIBLE);
            intensityValueText.setVisibility(View.VISIBLE);
            warmCoolSeekBar.setVisibility(View.VISIBLE);
            setWarmCoolButtonsVisibility(View.VISIBLE);
            warmCoolValueText.setVisibility(View.VISIBLE);
        }

        // Each block below only adds controls, except the micro-sensor and brand-build blocks,
        // which run later so that their GONE wins.
        if (meshDevice instanceof WiSeMeshRGB) {
            colorPicker.setVisibility(View.VISIBLE);
            intensitySeekBar.setVisibility(View.VISIBLE);
            setIntensityButtonsVisibility(View.VISIBLE);
            intensityValueText.setVisibility(View.VISIBLE);
            // These two types show the warm/cool slider only on models Utility.isSpecialModel
            // accepts.
            if ((meshDevice instanceof WiSeRGBCCTLamp || meshDevice instanceof WiSeMeshRGBWLed) &&
                    Utility.isSpecialModel(meshDevice.getDeviceType())) {
                warmCoolSeekBar.setVisibility(View.VISIBLE);
                setWarmCoolButtonsVisibility(View.VISIBLE);
                warmCoolValueText.setVisibility(View.VISIBLE);
            }
        }

        if (meshDevice instanceof WiSeMeshT5Tube) {
            intensitySeekBar.setVisibility(View.VISIBLE);
            setIntensityButtonsVisibility(View.VISIBLE);
            intensityValueText.setVisibility(View.VISIBLE);
        }

        // Runs after the RGB block, so it hides the color picker even if that block showed it.
        if (meshDevice instanceof WiSeMicroSensor) {
            colorPicker.setVisibility(View.GONE);
            warmCoolSeekBar.setVisibility(View.VISIBLE);
            setWarmCoolButtonsVisibility(View.VISIBLE);
            warmCoolValueText.setVisibility(View.VISIBLE);
        }

        if (meshDevice instanceof WiseMeshTwoToneBulb) {
            intensitySeekBar.setVisibility(View.VISIBLE);
            setIntensityButtonsVisibility(View.VISIBLE);
            warmCoolSeekBar.setVisibility(View.VISIBLE);
            setWarmCoolButtonsVisibility(View.VISIBLE);
            warmCoolValueText.setVisibility(View.VISIBLE);
            intensityValueText.setVisibility(View.VISIBLE);
        }

        // The vertical slider layout has no fan controls or color picker
        if (Utility.isBrandBuild()) {
            // Runs after all type checks, so brand builds never show the fan group or color
            // picker, whatever the type.
            fanControlGroup.setVisibility(View.GONE);
            colorPicker.setVisibility(View.GONE);
        }

        // Always hide value texts
        warmCoolValueText.setVisibility(View.GONE);
        intensityValueText.setVisibility(View.GONE);
    }

    /** Applies warm/cool level to the device */
    private void applyWarmCoolLevel(int level) {
        // The checks run in this order and the first matching type wins. RGBW, two-tone and
        // dual-tone devices get the level inverted onto 0..255; the rest get it unchanged.
        if (meshDevice instanceof WiSeRGBCCTLamp) {
            ((WiSeRGBCCTLamp) meshDevice).setWhiteIntensity(level);
        } else if (meshDevice instanceof WiSeMeshRGBWLed) {
            // Integer math inverts and scales. 40 gives (60 * 255) / 100 = 153, 0 gives 255 and
            // 100 gives 0.
            int phyLevel = ((100 - level) * 255) / 100;
            ((WiSeMeshRGBWLed) meshDevice).setWhiteIntensity(phyLevel);
            // The schedule stores the converted value. loadScheduleValues turns 153 back into
            // round(60.0) = 60 and then 100 - 60 = 40.
            level = phyLevel;
        } else if (meshDevice instanceof WiSeDCDDualChannelDimmer) {
            ((WiSeDCDDualChannelDimmer) meshDevice).setBrightness(level);
        } else if (meshDevice instanceof WiSeCCTTube) {
            ((WiSeCCTTube) meshDevice).setTemperature(level);
        } else if (meshDevice instanceof WiSeCeilingFan) {
            ((WiSeCeilingFan) meshDevice).setLightLevel(level);
        } else if (meshDevice instanceof WiseMeshTwoToneBulb) {
            int phyLevel = ((100 - level) * 255) / 100;
            ((WiseMeshTwoToneBulb) meshDevice).setToneLevel(phyLevel);
            level = phyLevel;
        } else if (meshDevice instanceof DimmerSwitchDualTone) {
            int phyLevel = ((100 - level) * 255) / 100;
            ((DimmerSwitchDualTone) meshDevice).setPwm2(phyLevel);
            level = phyLevel;
        }

        // The warm/cool level is stored in the schedule's off-hour field.
        if (schedule != null)
            schedule.setOffHour(level);
        // Code 504 for sensor models and 16 otherwise, replacing any earlier choice.
        operationCode = Utility.isSensorModel(meshDevice.getDeviceType()) ? 504 : 16;

        // On/Off follow the intensity slider even though only warm/cool changed.
        if (intensitySeekBar.getProgress() > 0) {
            onButton.setSelected(true);
            offButton.setSelected(false);
        } else {
            onButton.setSelected(false);
            offButton.setSelected(true);
        }
    }

    /** Applies intensity level to the device */
    private void applyIntensityLevel(int level) {
        // Starts as 503 for sensor models and 14 otherwise. The plain RGB, two-tone and dual-tone
        // branches replace it with 19 or 16.
        int opCode = Utility.isSensorModel(meshDevice.getDeviceType()) ? 503 : 14;

        if (meshDevice instanceof WiSeRGBCCTLamp) {
            ((WiSeRGBCCTLamp) meshDevice).setIntensity(level);
        } else if (meshDevice instanceof WiSeMeshRGBWLed) {
            ((WiSeMeshRGBWLed) meshDevice).setIntensity(level);
        } else if (meshDevice instanceof WiSeMeshRGB) {
            ((WiSeMeshRGB) meshDevice).setIntensity(level);
            opCode = 19;
        } else if (meshDevice instanceof WiSeDCDDualChannelDimmer) {
            ((WiSeDCDDualChannelDimmer) meshDevice).setIntensity(level);
        } else if (meshDevice instanceof WiSeCCTTube) {
            ((WiSeCCTTube) meshDevice).setIntensity(level);
        } else if (meshDevice instanceof WiSeCeilingFan) {
            ((WiSeCeilingFan) meshDevice).setLightLevel(level);
        } else if (meshDevice instanceof WiseMeshTwoToneBulb) {
            // Two-tone intensity is inverted like its tone level: 100 gives 0 and 0 gives 255.
            // Both setToneLevel and setIntensity receive it, and the schedule stores it.
            int phyLevel = ((100 - level) * 255) / 100;
            ((WiseMeshTwoToneBulb) meshDevice).setToneLevel(phyLevel);
            ((WiseMeshTwoToneBulb) meshDevice).setIntensity(phyLevel);
            level = phyLevel;
            opCode = 16;
        } else if (meshDevice instanceof DimmerSwitchDualTone) {
            // Sets the temperature from the warm/cool seekbar, inverted onto 0..255 as
            // applyWarmCoolLevel stores it (40 → 153). The intensity level is passed through
            // unchanged.
            int pyhLevelIntensity = ((100 - warmCoolSeekBar.getProgress()) * 255) / 100;
            ((DimmerSwitchDualTone) meshDevice).setPwm2(pyhLevelIntensity);
            ((DimmerSwitchDualTone) meshDevice).setPwm1(level);
            opCode = 16;
        } else if (meshDevice instanceof WiSeMeshT5Tube) {
            // T5 scales without inverting. 50 gives 12750 / 100 = 127, which loadScheduleValues
            // rounds back to 50.
            int phyLevel = (level * 255) / 100;
            ((WiSeMeshT5Tube) meshDevice).setIntensity(phyLevel);
            level = phyLevel;
        }

        if (schedule != null)
            schedule.setOnHour(level);
        operationCode = opCode;

        if (intensitySeekBar.getProgress() > 0) {
            onButton.setSelected(true);
            offButton.setSelected(false);
        } else {
            onButton.setSelected(false);
            offButton.setSelected(true);
        }
    }

    private void setWarmCoolButtonsVisibility(int visibility) {
        // Platform builds return at once and never change the step icons' visibility.
        if (Utility.isPlatformBuild())
            return;
        // findViewById returns null when the layout has no such view, so both icons must exist
        // before either is changed.
        if (warmCoolIncrementIcon != null && warmCoolDecrementIcon != null) {
            warmCoolIncrementIcon.setVisibility(visibility);
            warmCoolDecrementIcon.setVisibility(visibility);
        }
    }

    private void setIntensityButtonsVisibility(int visibility) {
        if (Utility.isPlatformBuild())
            return;
        // The same null rule applies as for the warm/cool icons.
        if (intensityIncrementIcon != null && intensityDecrementIcon != null) {
            intensityIncrementIcon.setVisibility(visibility);
            intensityDecrementIcon.setVisibility(visibility);
        }
    }

    private void setupToolbar() {
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        setupToolbarTitle(getString(R.string.msg_selectOperation));
        setToolbarTitleText(getString(R.string.msg_selectOperation));
        // The navigation button runs onBackPressed, so leaving through the toolbar also sets the
        // result.
        getToolbar().setNavigationOnClickListener(v -> onBackPressed());
    }

    public void initViews() {
        Intent bundle = getIntent();

        // The UUID from the "deviceUUID" extra is the key for the repository lookup below.
        String uuid = bundle.getStringExtra("deviceUUID");
        schedule = bundle.getParcelableExtra("schedule");
        device = new DeviceRepositoryImpl(this).findFirstByUuid(uuid);

        // A device that is missing, or that cannot become a mesh device, ends the screen, and
        // onCreate then skips the rest of the set-up.
        if (device == null || device.toMeshDevice(this) == null) {
            finish();
            return;
        }

        // meshDevice is assigned only here, after the check above.
        meshDevice = device.toMeshDevice(this);

        fanControlGroup = findViewById(R.id.group_fanControl);
        titleView = findViewById(R.id.tv_title);
        closeIcon = findViewById(R.id.iv_close);

        // The layout's own close icon and title are hidden; the toolbar carries the title instead.
        closeIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        intensitySeekBar = (SeekBar) findViewById(R.id.sb_intensity);
        warmCoolSeekBar = (SeekBar) findViewById(R.id.sb_warmCool);
        onButton = (TextView) findViewById(R.id.tv_on);
        offButton = (TextView) findViewById(R.id.tv_off);
        colorPicker = findViewById(R.id.cp_rgb);

        fanOffButton = (Button) findViewById(R.id.btnFanOff);
        speedLowButton = (Button) findViewById(R.id.btnSpeedLow);
        speedMediumButton = (Button) findViewById(R.id.btnSpeedMedium);
        speedHighButton = (Button) findViewById(R.id.btnSpeedHigh);

        swingSwitch = (Switch) findViewById(R.id.swhSwing);
        intensityValueText = (TextView) findViewById(R.id.tv_intensity);
        warmCoolValueText = (TextView) findViewById(R.id.tv_warmCool);
        rotateCounterClockWiseIcon = (ImageView) findViewById(R.id.imgRotateCounterClockWise);
        rotateClockWiseIcon = (ImageView) findViewById(R.id.imgRotateClockWise);
        // Both rotation icons are tinted colorPrimary. SRC_IN keeps each icon's shape and replaces
        // its colors.
        rotateCounterClockWiseIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        rotateClockWiseIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

        intensityDecrementIcon = findViewById(R.id.ivIntensityDecrement);
        intensityIncrementIcon = findViewById(R.id.ivIntensityIncrement);
        warmCoolDecrementIcon = findViewById(R.id.ivWCDecrement);
        warmCoolIncrementIcon = findViewById(R.id.ivWCIncrement);

        ToastUtils.setEnabled(false);
    }

    /** Refreshes the UI with current schedule values */
    private void refreshState() {
        // Called once from onCreate, after the listeners are attached. The code is reloaded from
        // the schedule before the levels, color and fan state are shown.
        updateOnOffSelection();
        loadScheduleValues();
    }

    /**
     * Returns RESULT_OK carrying the device, the code and the schedule, if any. The code is written
     * into the schedule first, so the returned schedule matches the returned code.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        if (schedule != null)
            schedule.setOperationCode(operationCode);
        data.putExtra("mMeshDevice", meshDevice);
        data.putExtra("operationCode", operationCode);
        data.putExtra("schedule", schedule);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls read it.
        setContentView(R.layout.activity_schedule_select_operation);

        setupToolbar();
        initViews();
        // initViews may have called finish when the device could not be loaded. The remaining
        // steps need both meshDevice and the bound views.
        if (isFinishing())
            return;
        // Visibility is decided before any values are loaded, and refreshState runs last so that
        // the loaded values pass through the listeners just attached.
        updateVisibility();
        setupListeners();
        refreshState();
    }
}
