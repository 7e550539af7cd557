/*
 * Shows a device's beacon slots in a RecyclerView and sends a tap on a slot to the beacon
 * configuration screen. The row count comes from the device firmware version, not from the list
 * size. Each position binds slots.get(position), so the list must hold at least as many entries as
 * getItemCount returns. Binding fills one row layout either as a free slot or with the stored
 * beacon's icon and status, and sets the shared click listener with the holder as the tag. The
 * listener reads that tag back, packs the slot and device ids into an Intent, starts
 * ConfigureBeaconActivity and then finishes the hosting Activity.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.BeaconSlot;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconModel;
import com.samsung.lighting.presentation.ui.activities.beacon.ConfigureBeaconActivity;
import com.samsung.lighting.presentation.ui.holders.BeaconSlotViewHolder;
import com.samsung.lighting.util.Logger;
import com.evrabex.wiseconnect.model.VersionComparator;

import java.util.List;

public class BeaconSlotAdapter extends RecyclerView.Adapter {
    private List<BeaconSlot> slots;
    private Context context;
    private static final int VIEW_TYPE_SIMPLE = 1;
    private static final int VIEW_TYPE_DETAILED = 2;
    private static final String MIN_FIRMWARE_VERSION = "2.2.85";
    WiSeDevice device;

    protected CoordinatorLayout coordinatorLayout;

    public BeaconSlotAdapter(List<BeaconSlot> slots, WiSeDevice mDevice, Context context){
        this.slots = slots;
        this.context = context;
        this.device = mDevice;
    }

    @Override
    public int getItemCount() {
        // Firmware that VersionComparator ranks at or above MIN_FIRMWARE_VERSION gets five rows,
        // any other gets three; a null device throws here before any row is bound.
        if (VersionComparator.compare(device.getFirmwareVersion(), MIN_FIRMWARE_VERSION) >= 0) {
            return 5;
        }
        else
            return 3;
    }

    public BeaconSlotViewHolder createSlotViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means layout parameters on the root of
            // rv_beacon_slot_item_view are not applied; viewType is not read, so every row uses
            // this one layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_beacon_slot_item_view, null);
            return new BeaconSlotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BeaconSlotViewHolder holder = (BeaconSlotViewHolder) viewHolder;
        bindSlot(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSlotViewHolder(parent, viewType);
    }

    public void bindSlot(BeaconSlotViewHolder holder, int position) {

        // The listener and the holder tag are set again on each bind, so a click on a recycled row
        // leads back to the holder the row now belongs to.
        holder.beaconSlot.setOnClickListener(itemClickListener);
        holder.beaconSlot.setTag(holder);
        BeaconModel item = slots.get(position).getBeaconModel();
        int slotNum = slots.get(position).getSlotNumber();

        if (item == null) {

            holder.slot.setText("Beacon");
            // Slot numbers are zero-based, so slot 0 is shown as "Beacon 1".
            holder.slot.append(" " + (slotNum + 1));
            holder.rowMajor.setVisibility(View.INVISIBLE);
            holder.rowCount.setVisibility(View.INVISIBLE);
            holder.rowMinor.setVisibility(View.INVISIBLE);
            holder.free.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.INVISIBLE);
            holder.beaconSlot.setBackgroundColor(Color.parseColor("#ffffff"));

        } else {

            // Default icon, replaced for beacon types 1 to 4; any other type keeps it.
            holder.wiseBeaconIcon.setImageResource(R.drawable.ic_tools_beacons);
            if (item.getBeaconType() == 1) {
                holder.wiseBeaconIcon.setImageResource(R.drawable.i_beacon);
            } else if (item.getBeaconType() == 2) {
                holder.wiseBeaconIcon.setImageResource(R.drawable.alt);
            } else if (item.getBeaconType() == 3) {
                holder.wiseBeaconIcon.setImageResource(R.drawable.eddystone_uuid);
            } else if (item.getBeaconType() == 4) {
                holder.wiseBeaconIcon.setImageResource(R.drawable.eddystone_url);
            }
            holder.beaconSlot.setBackgroundColor(Color.parseColor("#ffffff"));

            holder.slot.setText("Beacon");
            holder.slot.append(" " + (slotNum + 1));
            holder.rowCount.setText("Occupied : " + (slotNum + 1));
            holder.rowMajor.setText("Major ID   : ");
            long major = item.getMajor();
            // Major and minor are printed as at least four uppercase hex digits, e.g. 300 becomes
            // 012C and 70000 becomes 11170.
            holder.rowMajor.append(String.format("%04X", major));
            holder.rowMinor.setText("Minor ID   : ");
            long minor = item.getMinor();
            holder.rowMinor.append(String.format("%04X", minor));
            holder.free.setVisibility(View.GONE);
            holder.rowCount.setTag(holder);
            // 1 means enabled and 0 disabled; any other value shows "Configured". The status is
            // made visible for every value.
            int isBeaconConfigured = item.getBeaconStatus();
            holder.status.setVisibility(View.VISIBLE);
            if (isBeaconConfigured == 1) {
                holder.status.setText("Enabled");
                holder.status.setTextColor(context.getResources().getColor(R.color.blue));
            } else if (isBeaconConfigured == 0) {
                holder.status.setText("Disabled");
                holder.status.setTextColor(context.getResources().getColor(R.color.ref4));
            } else {
                holder.status.setText("Configured");
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setTextColor(context.getResources().getColor(R.color.fab_color_2));
            }

            // The detail rows are filled above but hidden here; INVISIBLE keeps the space they
            // take in the layout.
            holder.rowMajor.setVisibility(View.INVISIBLE);
            holder.rowCount.setVisibility(View.INVISIBLE);
            holder.rowMinor.setVisibility(View.INVISIBLE);
        }
    }

    // opens the beacon configuration screen for the clicked slot
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BeaconSlotViewHolder slotViewHolder = (BeaconSlotViewHolder) v.getTag();
            // The position comes from the holder stored as the tag in bindSlot, so this works only
            // on views bound there.
            int position = slotViewHolder.getPosition();
            Logger.log("item clickeedddddd>>>>>>>>>>", "" + position);
            Bundle b = new Bundle();
            BeaconModel item = slots.get(position).getBeaconModel();
            int slotNum = slots.get(position).getSlotNumber();
            coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.cordinateLayout);
            // With no device nothing is started, yet the cast and finish() after this block still
            // run, so context must be an Activity.
            if (device != null) {
                // An empty slot has no BeaconModel and sends beaconId 0.
                b.putLong("beaconId", item == null ? 0 : item.getCloudId());

                b.putInt("slotNo", slotNum);
                Intent configBeaconIntent = new Intent(context.getApplicationContext(), ConfigureBeaconActivity.class);
                configBeaconIntent.putExtras(b);
                configBeaconIntent.putExtra("deviceLongId", device.getDeviceId());
                configBeaconIntent.putExtra("deviceUUID", device.getUuid());
                context.startActivity(configBeaconIntent);
            }
            ((Activity) context).finish();
        }

    };
}
