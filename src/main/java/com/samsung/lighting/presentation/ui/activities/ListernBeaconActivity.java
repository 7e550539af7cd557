/*
 * Entry screen for setting up a beacon on one device, which the caller passes as a Parcelable
 * under "mDevice". With no device the screen finishes at once. Otherwise it shows the device's
 * model name as the toolbar subtitle and offers two buttons. Each button forwards the same device
 * under the same key, either to a custom listen-beacon screen or to a beacon library screen.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;

public class ListernBeaconActivity extends BaseActivity {

    private WiSeDevice beaconDevice;
    private Button customBeaconButton;
    private Button storedBeaconButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listern_beacon);
        initViews();
    }

    private void initViews() {
        this.beaconDevice  = getIntent().getParcelableExtra("mDevice");
        // Returning right after finish() skips the view lookups and listener setup, so no button
        // is wired for a missing device.
        if (beaconDevice == null) {
            finish();
            return;
        }
        setupToolbarTitle(getString(R.string.configure_beacon));
        customBeaconButton = (Button) findViewById(R.id.btn_customBeacon);
        storedBeaconButton = (Button) findViewById(R.id.btn_storedBeacon);
        setToolbarSubtitleText(beaconDevice.getModelName());
        setupButtonListeners();
    }

    public void setupButtonListeners() {
        // One listener serves both buttons. An unrecognised view id returns before any intent is
        // started.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                Bundle bundle;
                if (v.getId() == R.id.btn_customBeacon) {
                    intent = new Intent(ListernBeaconActivity.this, ConfigureCustomListenBeaconActivity.class);
                    bundle = new Bundle();
                } else if (v.getId() == R.id.btn_storedBeacon) {
                    intent = new Intent(ListernBeaconActivity.this, BeaconLibraryActivity.class);
                    bundle = new Bundle();
                } else {
                    return;
                }

                // The device is passed on under the same "mDevice" key this screen read it from,
                // so the next screen reads it the same way.
                bundle.putParcelable("mDevice", beaconDevice);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        };
        customBeaconButton.setOnClickListener(onClickListener);
        storedBeaconButton.setOnClickListener(onClickListener);
    }
}
