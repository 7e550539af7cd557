package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.samsung.lighting.domain.model.WiSeDevice;

/**
 * PIR timer stop (sensor-off) time of the device in "deviceItem", as stored.
 */
public class ChangePirTimerStopTimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WiSeDevice device = getIntent().getParcelableExtra("deviceItem");
        TextView view = new TextView(this);
        view.setText(device == null ? "" : device.getName() + "\nSensor off time: " + device.getSensorTimeout());
        setContentView(view);
    }
}
