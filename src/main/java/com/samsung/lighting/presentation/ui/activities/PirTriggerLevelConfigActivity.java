/*
 * Builds the PIR screen in code: a text of the stored triggers, the input fields from addInputs,
 * and a Save button. Save calls takeInputs to copy the typed values onto the device, then
 * configurePir. The answer comes back in onActionResult, which redraws the text and reports
 * success, or in onSettingsResult, which reports failure. A subclass overrides addInputs,
 * showTriggers, takeInputs and getSavedText to reuse the same flow for another setting, as the
 * sensor-off-time screen does.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.lighting.callback.DeviceActionView;
import com.samsung.lighting.domain.model.PirTriggerSetting;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.interactor.DeviceConfigInteractor;
import com.samsung.lighting.util.ToastUtils;

/**
 * PIR trigger levels of the device in "deviceItem": one line per stored trigger (mode,
 * sensitivity, delay). Save sends the first trigger with the typed sensitivity and delay to the
 * device (DeviceConfigInteractor.configurePir, 535), which stores it on the device's answer.
 */
public class PirTriggerLevelConfigActivity extends BaseActivity implements DeviceActionView {

    /**
     * Read once from the intent and changed in place by takeInputs. onActionResult redraws from
     * this field, not from the device it receives.
     */
    WiSeDevice device;
    TextView triggersText;
    EditText sensitivityEdit;
    EditText delayEdit;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null. showTriggers then shows an empty text, and save throws inside its try, so
        // the screen stays open with a not-saved message.
        device = getIntent().getParcelableExtra("deviceItem");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        triggersText = new TextView(this);
        layout.addView(triggersText);
        // Runs between the text and the Save button, so a subclass's fields appear in that order.
        // A subclass that overrides it leaves sensitivityEdit and delayEdit null.
        addInputs(layout);
        saveButton = new Button(this);
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);
        setContentView(layout);
        showTriggers();
    }

    /** The inputs between the text and Save. */
    void addInputs(LinearLayout layout) {
        sensitivityEdit = numberEdit(layout, "Sensitivity");
        delayEdit = numberEdit(layout, "Delay");
    }

    /**
     * Shared with subclasses. The number input type keeps the keyboard numeric, but an empty field
     * still reaches Integer.parseInt, and the exception it throws ends in save's catch.
     */
    EditText numberEdit(LinearLayout layout, String hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(edit);
        return edit;
    }

    void showTriggers() {
        StringBuilder text = new StringBuilder(device == null ? "" : device.getName());
        // Without a trigger list, only the device name is shown.
        if (device != null && device.getPirTriggerSettings() != null) {
            for (PirTriggerSetting setting : device.getPirTriggerSettings()) {
                text.append("\nMode ").append(setting.getMode()).append(", sensitivity ").append(setting.getSensitivity())
                        .append(", delay ").append(setting.getDelay());
            }
        }
        triggersText.setText(text);
    }

    private void save() {
        // A device without stored triggers (or bad input) is refused by the catch below.
        try {
            takeInputs();
            // Reached only after every typed value has parsed. save is private, so each subclass
            // sends the same 535 and 0 and changes only what takeInputs puts on the device.
            new DeviceConfigInteractor(this, this).configurePir(device, 535, 0);
        } catch (Exception e) {
            showError(getSavedText() + " not saved");
        }
    }

    /** Puts the typed values on the device, whose configuration 535 carries them. */
    void takeInputs() {
        // Only the first stored trigger takes the typed values; the others stay as they are.
        PirTriggerSetting setting = device.getPirTriggerSettings().get(0);
        setting.setSensitivity(Integer.parseInt(sensitivityEdit.getText().toString()));
        setting.setDelay(Integer.parseInt(delayEdit.getText().toString()));
    }

    /** What the screen saves, as its messages name it. */
    String getSavedText() {
        return "PIR trigger";
    }

    @Override
    public void onActionResult(final WiSeDevice device, int errorCode) {
        // Posted to the UI thread because the text view and the toast are touched. Any call here
        // is reported as saved, whatever errorCode holds; the not-saved path is onSettingsResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTriggers();
                ToastUtils.showToast(PirTriggerLevelConfigActivity.this, getSavedText() + " saved");
            }
        });
    }

    @Override
    public void onSettingsResult(WiSeDevice device, int error) {
        // showError posts to the UI thread itself, so this needs no posting of its own.
        showError(getSavedText() + " not saved");
    }

    @Override
    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(PirTriggerLevelConfigActivity.this, message);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        // Plain messages use the same toast path as errors.
        showError(message);
    }

    @Override
    public void finishView() {
        finish();
    }

    /**
     * This device callback and the ones after it are not used by this screen.
     */
    @Override
    public void onDeviceAdded(WiSeDevice device) {
    }

    @Override
    public void onDeviceRemoved(WiSeDevice device) {
    }

    @Override
    public void onDeviceUpdated(WiSeDevice device) {
    }

    @Override
    public void onDeviceOnline(WiSeDevice device) {
    }

    @Override
    public void onDeviceAction(WiSeDevice device) {
    }

    @Override
    public void onDeviceStateChanged(WiSeDevice device, int errorCode) {
    }

    @Override
    public void onDeviceError(WiSeDevice device) {
    }

    @Override
    public void onLevelReceived(WiSeDevice device, byte[] data, int error) {
    }
}
