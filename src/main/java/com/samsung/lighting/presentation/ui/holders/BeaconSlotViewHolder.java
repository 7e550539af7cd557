/*
 * Looks up the views of one beacon slot row once, when the holder is created, so an adapter can
 * fill them on each bind without searching the layout again. All fields are public and set only in
 * this constructor. A field is null when the layout has no view with that id.
 */
package com.samsung.lighting.presentation.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;

/**
 * Views of one beacon slot row (rv_beacon_slot_item_view).
 */
public class BeaconSlotViewHolder extends RecyclerView.ViewHolder {
    public View beaconSlot;
    public TextView slot;
    public TextView rowMajor;
    public TextView rowMinor;
    public TextView rowCount;
    public TextView free;
    public TextView status;
    public ImageView wiseBeaconIcon;

    public BeaconSlotViewHolder(View view) {
        super(view);
        // Kept as a plain View, so it needs no cast whatever container type the layout uses.
        beaconSlot = view.findViewById(R.id.ll_beaconSlot);
        slot = (TextView) view.findViewById(R.id.tv_slot);
        rowMajor = (TextView) view.findViewById(R.id.tv_major);
        rowMinor = (TextView) view.findViewById(R.id.tv_minor);
        rowCount = (TextView) view.findViewById(R.id.tv_count);
        free = (TextView) view.findViewById(R.id.tv_free);
        status = (TextView) view.findViewById(R.id.tv_status);
        wiseBeaconIcon = (ImageView) view.findViewById(R.id.iv_beaconIcon);
    }
}
