package com.samsung.lighting.presentation.ui.activities;

import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * PIR timer stop (sensor-off) time of the device in "deviceItem", in 30-second steps. Save sends
 * the typed time with the device's first PIR trigger (DeviceConfigInteractor.configurePir, 535,
 * which carries the sensor timeout), and the device is stored on its answer, as on the trigger screen.
 */
public class ChangePirTimerStopTimeActivity extends PirTriggerLevelConfigActivity {

    EditText offTimeEdit;

    @Override
    void addInputs(LinearLayout layout) {
        offTimeEdit = numberEdit(layout, "Sensor off time (30 s steps)");
    }

    @Override
    void showTriggers() {
        triggersText.setText(device == null ? "" : device.getName() + "\nSensor off time: " + device.getSensorTimeout());
    }

    @Override
    void takeInputs() {
        device.setSensorTimeout(Integer.parseInt(offTimeEdit.getText().toString()));
    }

    @Override
    String getSavedText() {
        return "Sensor off time";
    }
}
