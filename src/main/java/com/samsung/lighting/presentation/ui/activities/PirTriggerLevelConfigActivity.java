package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.samsung.lighting.domain.model.PirTriggerSetting;
import com.samsung.lighting.domain.model.WiSeDevice;

/**
 * PIR trigger levels of the device in "deviceItem": one line per stored trigger (mode,
 * sensitivity, delay).
 */
public class PirTriggerLevelConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WiSeDevice device = getIntent().getParcelableExtra("deviceItem");
        StringBuilder text = new StringBuilder(device == null ? "" : device.getName());
        if (device != null && device.getPirTriggerSettings() != null) {
            for (PirTriggerSetting setting : device.getPirTriggerSettings()) {
                text.append("\nMode ").append(setting.getMode()).append(", sensitivity ").append(setting.getSensitivity())
                        .append(", delay ").append(setting.getDelay());
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
