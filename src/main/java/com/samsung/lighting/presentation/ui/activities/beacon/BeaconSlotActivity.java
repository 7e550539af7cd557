/*
 * Lists a fixed number of beacon slots for the device passed in the "mDevice" extra. Each slot
 * index is paired with the beacon stored for it, or with null when the slot is empty. The list is
 * built once in onCreate, and the adapter receives the slots, the device and this activity.
 */
package com.samsung.lighting.presentation.ui.activities.beacon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.BeaconSlot;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.BaseActivity;
import com.samsung.lighting.presentation.ui.adapter.BeaconSlotAdapter;
import com.samsung.lighting.storage.database2.BeaconRepository;

import java.util.ArrayList;

/**
 * The beacon slots of the device passed in "mDevice", each with the beacon configured in it from
 * the configured beacon table. A slot row opens ConfigureBeaconActivity, which returns here.
 */
public class BeaconSlotActivity extends BaseActivity {

    /**
     * Slot indexes run from 0 to 4. Beacons stored with any other slot are left out of the list.
     */
    private static final int MAX_SLOTS = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_slot);
        WiSeDevice device = getIntent().getParcelableExtra("mDevice");
        if (device == null) {
            finish();
            return;
        }
        setupToolbarTitle(getString(R.string.configure_beacon));
        setToolbarSubtitleText(device.getModelName());
        // Beacons are looked up by the device's id, not its cloud id.
        ArrayList<BeaconModel> models = new BeaconRepository(this).getBeaconModelsForDevice(device.getDeviceId());
        ArrayList<BeaconSlot> slots = new ArrayList<>();
        for (int slot = 0; slot < MAX_SLOTS; slot++) {
            BeaconModel configured = null;
            // The loop does not stop at a match, so when two beacons share a slot the last one
            // wins. A null list leaves every slot empty. For example, beacons in slots 1 and 3
            // leave slots 0, 2 and 4 as null.
            for (int i = 0; models != null && i < models.size(); i++) {
                if (models.get(i).getSlot() == slot) {
                    configured = models.get(i);
                }
            }
            slots.add(new BeaconSlot(slot, configured));
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_beaconSlots);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BeaconSlotAdapter(slots, device, this));
    }
}
