/*
 * Beacons menu screen: tapping the tracking, add-new or stored-beacon text opens the matching
 * activity. The positioning entry is hidden and its tap does nothing. The toolbar's navigation
 * button closes the screen.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;

public class BeaconsHomeActivity extends BaseActivity implements View.OnClickListener {

    TextView beaconPositioningText, beaconTrackingText, addNewBeaconText, storedBeaconText;

    @Override
    public void onClick(View v) {
        // Stays null only on the paths that return early, so startActivity is reached only with an
        // intent set.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_beaconTracking:
                intent = new Intent(this, BeaconTrackingActivityNew.class);
                break;
            case R.id.tv_add_new_beacon:
                intent = new Intent(this, AddNewBeaconToLibraryActivity.class);
                break;
            case R.id.tv_storedBeacon:
                intent = new Intent(this, BeaconLibraryActivity.class);
                break;
            // Positioning has no target, and its text is hidden in onCreate anyway.
            case R.id.tv_beaconPositioning:
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_settings);
        setupToolbarTitle("Beacons");
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        beaconPositioningText = findViewById(R.id.tv_beaconPositioning);
        beaconTrackingText = findViewById(R.id.tv_beaconTracking);
        addNewBeaconText = findViewById(R.id.tv_add_new_beacon);
        storedBeaconText = findViewById(R.id.tv_storedBeacon);
        addNewBeaconText.setOnClickListener(this);
        storedBeaconText.setOnClickListener(this);
        beaconPositioningText.setOnClickListener(this);
        beaconPositioningText.setVisibility(View.GONE);
        beaconTrackingText.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating items, so the options menu is empty.
        return true;
    }
}
