/*
 * Shows a control dialog for one group of mesh devices and turns user input into group commands.
 * On creation it loads the group's associations and devices, shows only the power, intensity,
 * warm/cool, color and fan controls those devices support, attaches listeners, and redraws the
 * controls from the group's fields. Each listener writes the new value into the shared group
 * object, puts a numeric operation code in pendingOperation, and hands both to
 * GroupOperationInteractor. Results come back through a GroupDialogView callback that runs its
 * work on the UI thread, remembers the last color or temperature code in preferences and refreshes
 * the controls.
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
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.samsung.lighting.callback.GroupDialogView;
import com.samsung.lighting.callback.MeshDeviceView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.interactor.GroupOperationInteractor;
import com.samsung.lighting.presentation.ui.custom_views.VerticalSeekBar;
import com.samsung.lighting.rgb.ColorChangeListener;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.model.AdvertiseError;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Dialog for one WiSeGroup; the seek bars, buttons, color picker and fan group it binds are
 * inherited from FanControlDialog.
 */
public class GroupControlDialog extends FanControlDialog {

    protected static final int MODE_DEFAULT = 0;
    protected static final int MODE_ALTERNATE = 1;
    /**
     * Callback handed to GroupOperationInteractor in onCreate; initOperationListener builds it, so
     * it must exist before the interactor is created.
     */
    private GroupDialogView operationListener;
    @SuppressWarnings("FieldCanBeLocal")
    private MeshDeviceView stateListener;
    /**
     * Shared mutable model: each listener writes the new value here before sending, and
     * refreshControls reads it back to draw the controls.
     */
    private WiSeGroup group;
    /**
     * Created in onCreate after setupControls; the listeners reach it only when the user acts on a
     * control.
     */
    private GroupOperationInteractor commandSender;
    /**
     * Holds "prev_operation", which savePreviousOperation writes and applyIntensity reads.
     */
    private PreferenceStore preferences;
    /**
     * Operation code passed to the next performOperation call; the apply methods and listeners set
     * it just before each send.
     */
    private int pendingOperation;
    /**
     * Bounds passed with the warm/cool progress to build the thumb label; set by
     * updateTemperatureRange.
     */
    private int minTemperature;
    private int maxTemperature;

    private Context context;
    WiSeGroupAssociationDao cachedDevices;
    private WiSeGroupAssociationDao deviceRepository;
    Activity activity;

    /**
     * The context must be an Activity, because it is cast at the end and any other Context type
     * throws ClassCastException here. The repository is created now so that bindViews and the
     * device queries in onCreate can use it.
     */
    public GroupControlDialog(Context context, WiSeGroup group) {
        super(context);
        this.context = context;
        preferences = new PreferenceStore(context);
        this.group = group;
        deviceRepository = new GroupAssociationStore(context);
        activity = (Activity) this.context;
    }

    /**
     * True when some association is for this organization and location, has the group's type as
     * its value (0 a group, 3 a scene) and has bit 2 of its group mask set. A null list, or no match
     * (Iterables.find throws NoSuchElementException), gives false. A group mask of 3 matches both this
     * check and hasSharedAssociation.
     */
    private boolean hasExclusiveAssociation(ArrayList<WiSeGroupAssociation> associations) {
        WiSeGroupAssociation association = null;
        if (associations != null) {
            try {
                association = Iterables.find(associations, new Predicate<WiSeGroupAssociation>() {
                    @Override public boolean apply(@javax.annotation.Nullable WiSeGroupAssociation input) {
                        return input.getValue() == group.getGroupType() && input.getOrganizationId() == group.getOrganizationId()
                                && (input.getGroupMask() & 2) == 2
                                && input.getGroupMeshId() == group.getLocationId();
                    }
                });
            } catch (NoSuchElementException ignored) {
            }
        }
        return association != null;
    }

    /**
     * Same match as hasExclusiveAssociation, except the group mask must have bit 1 set or be exactly
     * 0. So an association with no flags counts as shared.
     */
    private boolean hasSharedAssociation(ArrayList<WiSeGroupAssociation> associations) {
        WiSeGroupAssociation association = null;
        if (associations != null) {
            try {
                association = Iterables.find(associations, new Predicate<WiSeGroupAssociation>() {
                    @Override public boolean apply(@javax.annotation.Nullable WiSeGroupAssociation input) {
                        return input.getValue() == group.getGroupType() && input.getOrganizationId() == group.getOrganizationId()
                                && ((input.getGroupMask() & 1) == 1 || input.getGroupMask() == 0)
                                && input.getGroupMeshId() == group.getLocationId();
                    }
                });
            } catch (NoSuchElementException ignored) {
            }
        }
        return association != null;
    }

    /**
     * True if any device in this group's organization converts to WiSeMeshRGB; a null list or no match
     * gives false.
     */
    private boolean hasRgbDevice(ArrayList<WiSeDevice> devices) {
        WiSeDevice device = null;
        if (devices != null) {
            try {
                device = Iterables.find(devices, new Predicate<WiSeDevice>() {
                    @Override public boolean apply(@javax.annotation.Nullable WiSeDevice input) {
                        return input.getOrganizationId() == group.getOrganizationId() && input.toMeshDevice(context) instanceof WiSeMeshRGB;
                    }
                });
            } catch (NoSuchElementException ignored) {
            }
        }
        return device != null;
    }

    /**
     * True when any device converts to an RGBW LED, a CCT tube, a dual-tone dimmer, a two-tone
     * bulb or a ceiling fan; updateVisibility then shows the intensity and warm/cool controls.
     * Unlike hasRgbDevice, it does not compare organization ids. A null list or no match gives
     * false, and a device can be converted up to five times in one check.
     */
    private boolean hasTunableWhiteDevice(ArrayList<WiSeDevice> devices) {
        WiSeDevice device = null;
        if (devices != null) {
            try {
                device = Iterables.find(devices, new Predicate<WiSeDevice>() {
                    @Override public boolean apply(@javax.annotation.Nullable WiSeDevice input) {
                        return input.toMeshDevice(context) instanceof WiSeMeshRGBWLed
                                || input.toMeshDevice(context) instanceof WiSeCCTTube
                                || input.toMeshDevice(context) instanceof DimmerSwitchDualTone
                                || input.toMeshDevice(context) instanceof WiseMeshTwoToneBulb
                                || input.toMeshDevice(context) instanceof WiSeCeilingFan;
                    }
                });
            } catch (NoSuchElementException ignored) {
            }
        }
        return device != null;
    }

    /**
     * Set by updateTemperatureRange; when true, the warm/cool thumb shows a plain percentage
     * instead of a temperature label.
     */
    boolean mixedSettings;

    /**
     * Filled in onCreate and then read by the listeners for countDeviceCategories; null until
     * then.
     */
    ArrayList<WiSeDevice> devices;

    /**
     * With devices, the first device's zone id becomes maxTemperature and its group id becomes
     * minTemperature. This happens only if the list filtered by those two ids is non-null and as
     * long as the whole list; otherwise mixedSettings is set and the bounds keep their earlier
     * values. With no devices, it uses 1000 as the minimum and 7000 as the maximum. It must run
     * before refreshControls, because the setProgress calls there fire the label code that reads
     * these fields.
     */
    private void updateTemperatureRange() {
        int warmToCoolTemperatureMin;
        if (devices != null && devices.size() > 0) {
            WiSeDevice fdiv = devices.get(0);
            List<WiSeDevice> devicesGroupByTemp = Utility.filterDevicesByLocation(devices, fdiv.getGroupId(), fdiv.getZoneId());
            // Devices with differing temperature ranges fall back to percentage labels
            if (devicesGroupByTemp == null || devices.size() != devicesGroupByTemp.size()) {
                mixedSettings = true;
                return;
            }
            mixedSettings = false;
            maxTemperature = fdiv.getZoneId();
            warmToCoolTemperatureMin = fdiv.getGroupId();
        } else {
            mixedSettings = false;
            maxTemperature = 7000;
            warmToCoolTemperatureMin = 1000;
        }
        minTemperature = warmToCoolTemperatureMin;
    }

    /**
     * True when any device converts to a T5 tube, an RGB light or a ceiling fan; updateVisibility
     * then shows the intensity controls. A null list or no match gives false.
     */
    private boolean hasFanOrTubeDevice(ArrayList<WiSeDevice> devices) {
        WiSeDevice device = null;
        if (devices != null) {
            try {
                device = Iterables.find(devices, new Predicate<WiSeDevice>() {
                    @Override public boolean apply(@javax.annotation.Nullable WiSeDevice input) {
                        return input.toMeshDevice(context) instanceof WiSeMeshT5Tube || input.toMeshDevice(context) instanceof WiSeMeshRGB
                                || input.toMeshDevice(context) instanceof WiSeCeilingFan;
                    }
                });
            } catch (NoSuchElementException ignored) {
            }
        }
        return device != null;
    }

    /**
     * Of these calls, only the order of initOperationListener matters: it must build
     * operationListener before onCreate constructs the interactor. The others just attach
     * listeners.
     */
    private void setupControls() {
        bindPowerAndStepButtons();
        bindSeekBars();
        bindColorPicker();
        initOperationListener();
        bindPowerAndFanControls();
    }

    /**
     * Sets the color to -1, so after a temperature change the group carries no color and
     * refreshControls passes -1 to the picker. The caller sends the command.
     */
    private void applyTemperature(int temperature) {
        group.setTemperature(temperature);
        // 504: color temperature operation
        pendingOperation = 504;
        group.setColor(-1);
    }

    /**
     * A picked color is stored on the group and sent at once, together with the current intensity
     * slider value.
     */
    private void bindColorPicker() {
        ColorChangeListener colorListener = new ColorChangeListener() {
            @Override public void onColorChanged(int color) {
                group.setColor(color);
                sendIntensityFromSlider();
            }
        };
        colorPicker.setListener(colorListener);
    }

    /**
     * This reuses the operation that savePreviousOperation stored as "prev_operation" when it is
     * 507 or 504, so after a color or temperature command an intensity change goes out as that
     * command. For example, a stored 507 sends 507, and nothing stored sends 503.
     */
    private void applyIntensity(int intensity) {
        group.setHue(intensity);
        pendingOperation = preferences.getInt("prev_operation");
        // Keep the saved color (507) or temperature (504) operation, otherwise use 503
        if (pendingOperation != 507 && pendingOperation != 504) {
            pendingOperation = 503;
        }
    }

    /**
     * Each callback posts its view work through runOnUiThread, so views are touched on the main
     * thread whatever thread the interactor reports from.
     */
    private void initOperationListener() {
        operationListener = new GroupDialogView() {

            @Override public void onOperationSent(WiSeGroup group) {

            }

            @Override public void onRemoteOperationSent(WiSeGroup group, String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ToastUtils.hideProgress(activity);
                        ToastUtils.showToast(activity, message);
                    }
                });
            }

            @Override public void dismissDialog(CustomAlertDialog dialog) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        dialog.dismiss();
                    }
                });

            }

            @Override public void showDialog(CustomAlertDialog dialog, String message, String errorCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        dialog.show();
                        View alertView = Utility.createAlertView(activity, message);
                        dialog.setView(alertView);
                        dialog.setTitleText(errorCode);
                    }
                });
            }

            // Saves the code before refreshing. For example, after a successful 504, a later
            // intensity drag also sends 504 instead of 503.
            @Override public void onGroupUpdated(final WiSeGroup group, final int operation) {
                savePreviousOperation(operation);
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        GroupControlDialog.this.refreshControls();
                    }
                });
            }

            // Shows a progress indicator; onRemoteOperationSent and onRemoteOperationFailed hide
            // it and show a toast.
            @Override public void onRemoteOperationSuccess(WiSeGroup group) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ToastUtils.showProgress(activity, context.getString(R.string.please_wait));
                    }
                });
            }

            @Override public void onRemoteOperationFailed(WiSeGroup group, String errorMessage) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ToastUtils.hideProgress(activity);
                        ToastUtils.showToast(activity, errorMessage);
                    }
                });
            }

            @SuppressWarnings("Convert2streamapi") @Override
            public void onOperationFailed(final WiSeGroup group, final AdvertiseError error, final int operation) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        GroupControlDialog.this.refreshControls();
                        String errRsnStr = error.getErrorReason();
                        if (TextUtils.isEmpty(errRsnStr)) {
                            errRsnStr = context.getString(R.string.operation_failed);
                        }
                        ToastUtils.showToast(context, errRsnStr);
                    }
                });
            }
        };
    }

    /**
     * Only 507 and 504 overwrite "prev_operation"; any other code leaves the stored value in
     * place. For example, 507 followed by a 500 power-off keeps 507, so the next intensity change
     * still sends 507.
     */
    private void savePreviousOperation(int operation) {
        // Only color (507) and color temperature (504) operations are remembered
        int saveOperation = 0;
        if (507 == operation) {
            saveOperation = 507;
        } else if (504 == operation) {
            saveOperation = 504;
        }

        if (saveOperation != 0) {
            preferences.putInt("prev_operation", operation);
        }
    }

    /**
     * Both sliders update their labels while moving but send only when the touch ends, so one drag
     * produces one command rather than one per step.
     */
    private void bindSeekBars() {
        SeekBar.OnSeekBarChangeListener warmCoolListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean param) {
                // On brand builds the thumb shows a percentage when the device settings are mixed,
                // and otherwise a label built from the progress and the temperature bounds.
                if (Utility.isBrandBuild()) {
                    String label;
                    if (mixedSettings) {
                        label = seekBar.getProgress() + "%";
                    } else {
                        label = Utility.formatColorTemperature(seekBar.getProgress(), maxTemperature, minTemperature);
                    }
                    ((VerticalSeekBar) seekBar).setThumb(label);
                }
                warmCoolText.setText(seekBar.getProgress() + "%");
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                final int warmToCoolValue = seekBar.getProgress();
                // A null group shows the no_groups toast and sends nothing.
                if (group == null || warmToCoolValue < 0) {
                    ToastUtils.showToast(context, context.getString(R.string.no_groups));
                    return;
                }
                applyTemperature(warmToCoolValue);
                // The category count comes from the device list loaded in onCreate.
                commandSender.performOperation(group, pendingOperation, Utility.countDeviceCategories(devices));
            }
        };

        SeekBar.OnSeekBarChangeListener intensityListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (Utility.isBrandBuild()) {
                    ((VerticalSeekBar) seekBar).setThumb((seekBar.getProgress()) + "% ");
                }
                intensityText.setText(String.valueOf(((seekBar.getProgress()) + "%")));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // applyIntensity picks 503 unless a color or temperature code is saved, in which case
            // that code is sent with the new hue.
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if (group == null) {
                    ToastUtils.showToast(context, context.getString(R.string.no_groups));
                    return;
                }
                int intensity = seekBar.getProgress();
                applyIntensity(intensity);
                commandSender.performOperation(group, pendingOperation, Utility.countDeviceCategories(devices));
            }
        };
        intensitySeekBar.setOnSeekBarChangeListener(intensityListener);
        warmCoolSeekBar.setOnSeekBarChangeListener(warmCoolListener);
    }

    /**
     * Platform builds return early and leave the warm/cool step icons unchanged; other builds
     * change them only when both icons exist.
     */
    private void setWhiteControlsVisibility(int visibility) {
        if (Utility.isPlatformBuild()) {
            return;
        }
        if ((warmCoolIncrementIcon != null) && (warmCoolDecrementIcon != null)) {
            warmCoolIncrementIcon.setVisibility(visibility);
            warmCoolDecrementIcon.setVisibility(visibility);
        }
    }

    /**
     * One listener serves six views. On and off set power to 1 or 0 with codes 501 or 500, and the
     * step icons move their slider by one within 0..100. setProgress does not trigger
     * onStopTrackingTouch, so this listener sends the command itself at the end.
     */
    private void bindPowerAndStepButtons() {

        View.OnClickListener clickListener = view -> {
            if (view.getId() == R.id.tv_on) {
                // 501: power on
                pendingOperation = 501;
                group.setPower(1);
            } else if (view.getId() == R.id.tv_off) {
                // 500: power off
                pendingOperation = 500;
                group.setPower(0);
            } else if (view.getId() == R.id.ivIntensityIncrement) {
                int val = intensitySeekBar.getProgress();
                // At a limit the listener returns before sending: pressing increment at 100 or
                // decrement at 0 sends nothing. The same holds for both warm/cool icons.
                if (val >= 100) {
                    return;
                }
                val++;
                // Moving the slider first updates its label through onProgressChanged; then the
                // value is recorded on the group.
                intensitySeekBar.setProgress(val);
                applyIntensity(val);

            } else if (view.getId() == R.id.ivIntensityDecrement) {
                int val = intensitySeekBar.getProgress();
                if (val <= 0) {
                    return;
                }
                val--;
                intensitySeekBar.setProgress(val);
                applyIntensity(val);

            } else if (view.getId() == R.id.ivWCIncrement) {
                int val = warmCoolSeekBar.getProgress();
                if (val >= 100) {
                    return;
                }
                val++;
                warmCoolSeekBar.setProgress(val);
                applyTemperature(val);

            } else if (view.getId() == R.id.ivWCDecrement) {
                int val = warmCoolSeekBar.getProgress();
                if (val <= 0) {
                    return;
                }
                val--;
                warmCoolSeekBar.setProgress(val);
                applyTemperature(val);
            }
            commandSender.performOperation(group, pendingOperation, Utility.countDeviceCategories(devices));
        };
        onText.setOnClickListener(clickListener);
        offText.setOnClickListener(clickListener);

        intensityIncrementIcon.setOnClickListener(clickListener);
        intensityDecrementIcon.setOnClickListener(clickListener);
        warmCoolIncrementIcon.setOnClickListener(clickListener);
        warmCoolDecrementIcon.setOnClickListener(clickListener);
    }

    /**
     * Same platform and null guards as setWhiteControlsVisibility, applied to the intensity step
     * icons.
     */
    private void setIntensityControlsVisibility(int visibility) {
        if (Utility.isPlatformBuild()) {
            return;
        }
        if ((intensityIncrementIcon != null) && (intensityDecrementIcon != null)) {
            intensityIncrementIcon.setVisibility(visibility);
            intensityDecrementIcon.setVisibility(visibility);
        }
    }

    /**
     * Stores the intensity slider value as the group's hue and sends it, together with the color
     * just set, as operation 507.
     */
    private void sendIntensityFromSlider() {
        group.setHue(intensitySeekBar.getProgress());
        // 507: color operation
        pendingOperation = 507;
        commandSender.performOperation(group, pendingOperation, Utility.countDeviceCategories(devices));
    }

    /**
     * Binds the swing switch and the four fan speed buttons; each sends its change at once.
     */
    private void bindPowerAndFanControls() {

        View.OnClickListener fanButtonListener;

        swingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed is true only for a user touch, so the setChecked calls in
                // refreshControls move the switch without sending a swing command.
                if (compoundButton.isPressed()) {
                    // Checked sets saturation to 1 and unchecked sets it to 0; both send 506.
                    if (b) {
                        group.setSaturation(1);
                    } else if (!b) {
                        group.setSaturation(0);
                    }
                    // 506: fan swing
                    pendingOperation = 506;
                    commandSender.performOperation(group, pendingOperation, Utility.countDeviceCategories(devices));
                }
            }
        });

        fanButtonListener = new View.OnClickListener() {
            // Clears all four speed buttons, then selects the given one, so exactly one button
            // shows as selected.
            private void selectFanSpeed(Button button) {
                fanOffButton.setSelected(false);
                speedLowButton.setSelected(false);
                speedMediumButton.setSelected(false);
                speedHighButton.setSelected(false);
                button.setSelected(true);
            }

            // Fan speed is stored as brightness: off 0 (code 523), low 35, medium 75 and high 100
            // (code 505). refreshControls maps these same values back to the buttons.
            @Override public void onClick(View view) {
                // 523: fan off, 505: fan speed
                if (view.getId() == R.id.btnFanOff) {
                    selectFanSpeed(fanOffButton);
                    group.setBrightness(0);
                    pendingOperation = 523;
                } else if (view.getId() == R.id.btnSpeedLow) {
                    selectFanSpeed(speedLowButton);
                    group.setBrightness(35);
                    pendingOperation = 505;
                } else if (view.getId() == R.id.btnSpeedMedium) {
                    selectFanSpeed(speedMediumButton);
                    group.setBrightness(75);
                    pendingOperation = 505;
                } else if (view.getId() == R.id.btnSpeedHigh) {
                    selectFanSpeed(speedHighButton);
                    group.setBrightness(100);
                    pendingOperation = 505;
                }
                commandSender.performOperation(group, pendingOperation, Utility.countDeviceCategories(devices));
            }
        };
        fanOffButton.setOnClickListener(fanButtonListener);
        speedLowButton.setOnClickListener(fanButtonListener);
        speedMediumButton.setOnClickListener(fanButtonListener);
        speedHighButton.setOnClickListener(fanButtonListener);
    }

    /**
     * Redraws the controls from the group's fields and does nothing when the group is null. A
     * negative temperature or hue is shown as 0; for example, a hue of -1 sets the intensity
     * slider to 0.
     */
    private void refreshControls() {
        if (group == null) {
            return;
        }
        int warmCoolValue = group.getTemperature();
        int intensityValue = group.getHue();

        if (intensityValue < 0) {
            intensityValue = 0;
        }
        if (warmCoolValue < 0) {
            warmCoolValue = 0;
        }

        // setProgress fires onProgressChanged, which reads mixedSettings and the temperature
        // bounds for the thumb label.
        intensitySeekBar.setProgress(intensityValue);
        warmCoolSeekBar.setProgress(warmCoolValue);
        intensityText.setText(intensityValue + " %");
        warmCoolText.setText(warmCoolValue + " %");
        colorPicker.setColor(group.getColor());

        int speedValue = group.getBrightness();
        int swingState = group.getSaturation();

        // Power 1 selects On; any other value selects Off.
        if (group.getPower() == 1) {
            onText.setSelected(true);
            offText.setSelected(false);
        } else {
            onText.setSelected(false);
            offText.setSelected(true);
        }
        // Brightness 35, 75 and 100 select low, medium and high; any other value, such as 0 or 50,
        // selects off.
        switch (speedValue) {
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
            default:
                speedLowButton.setSelected(false);
                speedMediumButton.setSelected(false);
                speedHighButton.setSelected(false);
                fanOffButton.setSelected(true);
                break;
        }

        // Saturation 0 or 1 sets the switch; other values leave it unchanged.
        switch (swingState) {
            case 0:
                swingSwitch.setChecked(false);
                break;
            case 1:
                swingSwitch.setChecked(true);
                break;
        }
    }

    /**
     * Filled by bindViews and read by the two association checks in updateVisibility.
     */
    private ArrayList<WiSeGroupAssociation> associations;

    /**
     * Hides the optional controls, then reveals some of them. If bindViews finds no associations,
     * the dialog dismisses itself. An exclusive association shows the fan group. A shared
     * association runs the device checks that decide the color, intensity and warm/cool controls.
     */
    private void updateVisibility() {
        fanControlGroup.setVisibility(View.GONE);
        warmCoolSeekBar.setVisibility(View.GONE);
        setWhiteControlsVisibility(View.GONE);
        warmCoolText.setVisibility(View.GONE);
        colorPicker.setVisibility(View.GONE);

        intensitySeekBar.setVisibility(View.GONE);
        setIntensityControlsVisibility(View.GONE);
        intensityText.setVisibility(View.GONE);
        if (bindViews()) {
            if (hasExclusiveAssociation(associations)) {
                fanControlGroup.setVisibility(View.VISIBLE);
            }
            if (hasSharedAssociation(associations)) {
                // A local list, loaded here because the devices field is filled only later in
                // onCreate.
                ArrayList<WiSeDevice> devices = deviceRepository.getDevicesOfGroup(group.getLocationId(), group.getOrganizationId(), group.getGroupType());

                if (hasRgbDevice(devices)) {
                    colorPicker.setVisibility(View.VISIBLE);
                } else {
                    colorPicker.setVisibility(View.GONE);
                }

                if (hasFanOrTubeDevice(devices)) {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                    setIntensityControlsVisibility(View.VISIBLE);
                    intensityText.setVisibility(View.VISIBLE);
                } else {
                    intensitySeekBar.setVisibility(View.GONE);
                    setIntensityControlsVisibility(View.GONE);
                    intensityText.setVisibility(View.GONE);
                }

                // This check runs after the fan/tube check. So for a group with only a two-tone
                // bulb, the intensity controls are first hidden and then shown again here,
                // together with warm/cool.
                if (hasTunableWhiteDevice(devices)) {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                    setIntensityControlsVisibility(View.VISIBLE);
                    warmCoolSeekBar.setVisibility(View.VISIBLE);
                    setWhiteControlsVisibility(View.VISIBLE);

                    intensityText.setVisibility(View.VISIBLE);
                    warmCoolText.setVisibility(View.VISIBLE);
                } else {
                    warmCoolSeekBar.setVisibility(View.GONE);
                    setWhiteControlsVisibility(View.GONE);
                    warmCoolText.setVisibility(View.GONE);
                }
            }
        } else {
            dismiss();
        }

        // Brand builds hide the fan group and the color picker, whatever the associations showed.
        if (Utility.isBrandBuild()) {
            fanControlGroup.setVisibility(View.GONE);
            colorPicker.setVisibility(View.GONE);
        }


        // Both percentage labels end up hidden in every case, whatever the checks above showed.
        warmCoolText.setVisibility(View.GONE);
        intensityText.setVisibility(View.GONE);
    }

    /**
     * Reloads the associations on each call and returns true only for a non-null, non-empty list,
     * so both null and empty lead updateVisibility to dismiss the dialog.
     */
    public boolean bindViews() {

        associations = deviceRepository.getAssociationsOfType(group.getLocationId(), group.getOrganizationId(), group.getGroupType());

        return associations != null && associations.size() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting the no-title feature must come before any content is added, which is why it
        // runs before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Visibility is set first; setupControls then builds operationListener, which the
        // interactor constructor on the next lines needs.
        updateVisibility();
        setupControls();
        commandSender = new GroupOperationInteractor(context, operationListener);
        cachedDevices = new GroupAssociationStore(context);
        // The same query updateVisibility made, kept in the field for the listeners and for
        // updateTemperatureRange.
        devices = deviceRepository.getDevicesOfGroup(group.getLocationId(), group.getOrganizationId(), group.getGroupType());
        // Sets the bounds before refreshControls, whose setProgress calls fire the thumb label
        // code that reads them.
        updateTemperatureRange();
        refreshControls();


    }

}
