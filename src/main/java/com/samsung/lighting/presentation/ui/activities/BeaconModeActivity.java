package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconSlotActivity;

/**
 * Beacon settings of the device passed in "mDevice": advertise as a beacon from one of its slots,
 * or listen to a beacon. Both screens get the same device under "mDevice".
 */
public class BeaconModeActivity extends BaseActivity {

    private WiSeDevice device;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_mode);
        device = getIntent().getParcelableExtra("mDevice");
        if (device == null) {
            finish();
            return;
        }
        setupToolbarTitle(getString(R.string.configure_beacon));
        setToolbarSubtitleText(device.getModelName());
        findViewById(R.id.btn_beaconSlots).setOnClickListener(v -> open(BeaconSlotActivity.class));
        findViewById(R.id.btn_listenBeacon).setOnClickListener(v -> open(ListernBeaconActivity.class));
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("mDevice", device);
        startActivity(intent);
    }
}
