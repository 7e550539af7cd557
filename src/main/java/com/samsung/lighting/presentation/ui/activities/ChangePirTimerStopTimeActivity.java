package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.lighting.callback.DeviceActionView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.interactor.DeviceConfigInteractor;
import com.samsung.lighting.util.ToastUtils;

/**
 * PIR timer stop (sensor-off) time of the device in "deviceItem", in 30-second steps. Save sends
 * the typed time with the device's first PIR trigger (DeviceConfigInteractor.configurePir, 535,
 * which carries the sensor timeout), and the device is stored on its answer.
 */
public class ChangePirTimerStopTimeActivity extends BaseActivity implements DeviceActionView {

    WiSeDevice device;
    TextView offTimeText;
    EditText offTimeEdit;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getIntent().getParcelableExtra("deviceItem");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        offTimeText = new TextView(this);
        layout.addView(offTimeText);
        offTimeEdit = new EditText(this);
        offTimeEdit.setHint("Sensor off time (30 s steps)");
        offTimeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(offTimeEdit);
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
        showOffTime();
    }

    private void showOffTime() {
        offTimeText.setText(device == null ? "" : device.getName() + "\nSensor off time: " + device.getSensorTimeout());
    }

    private void save() {
        // A device without stored PIR triggers (or bad input) is refused by the catch below.
        try {
            device.setSensorTimeout(Integer.parseInt(offTimeEdit.getText().toString()));
            new DeviceConfigInteractor(this, this).configurePir(device, 535, 0);
        } catch (Exception e) {
            showError("Sensor off time not saved");
        }
    }

    @Override
    public void onActionResult(final WiSeDevice device, int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOffTime();
                ToastUtils.showToast(ChangePirTimerStopTimeActivity.this, "Sensor off time saved");
            }
        });
    }

    @Override
    public void onSettingsResult(WiSeDevice device, int error) {
        showError("Sensor off time not saved");
    }

    @Override
    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(ChangePirTimerStopTimeActivity.this, message);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        showError(message);
    }

    @Override
    public void finishView() {
        finish();
    }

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
