/*
 * Lists the library beacons, read once from BeaconRepository when the screen is created. A tap
 * opens the next screen with the tapped beacon's cloud id and name added to this screen's own
 * extras.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.presentation.ui.adapter.BeaconLibraryAdapter;
import com.samsung.lighting.storage.database2.BeaconRepository;

import java.util.ArrayList;

/**
 * The beacons saved in the library, opened from the beacons home and from a device's listen
 * screen.
 */
public class BeaconLibraryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_library);
        // Read only here in onCreate. Declared final so the click lambda can index the same list
        // by the tapped position.
        final ArrayList<BeaconLibraryItem> items = new BeaconRepository(this).getLibraryBeacons();
        ListView list = (ListView) findViewById(R.id.list_beacon_library);
        list.setAdapter(new BeaconLibraryAdapter(this, items, -1));
        // An incoming mDevice extra sends the tap to ConfigureStoredBeaconListenActivity,
        // otherwise to DeleteListeningBeaconActivity. This screen's extras are copied first, so
        // mDevice and any other extras reach the next screen alongside beaconCloudId and name.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, getIntent().hasExtra("mDevice")
                ? ConfigureStoredBeaconListenActivity.class : DeleteListeningBeaconActivity.class).putExtras(getIntent())
                .putExtra("beaconCloudId", items.get(position).getBeaconId()).putExtra("name", items.get(position).getName())));
    }
}
