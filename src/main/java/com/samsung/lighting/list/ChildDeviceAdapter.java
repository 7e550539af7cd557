/*
 * Shows a list of WiSeDevice entries in a RecyclerView, one row per device labelled with its
 * trimmed model name, and passes row taps to a DeviceClickListener. setDevices installs the list
 * and redraws. The adapter reads that same list object rather than a copy, so refresh() redraws
 * after the caller changes it in place. Both binding and tap handling index into that list by
 * adapter position.
 */
package com.samsung.lighting.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Child device adapter
 */

public class ChildDeviceAdapter extends RecyclerView.Adapter<ChildDeviceAdapter.DeviceViewHolder> {

    /**
     * Caller-owned list held by reference, not copied; null until setDevices is first called.
     */
    private List<WiSeDevice> devices;
    private DeviceClickListener listener;
    private Context context;

    /**
     * Instantiates a new child device adapter.
     *
     * @param listener the listener
     * @param context  the context
     */
    public ChildDeviceAdapter(@Nonnull DeviceClickListener listener, @Nonnull Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Before setDevices, or after it is given null, the list shows no rows.
        if (devices != null) {
            return devices.size();
        } else {
            return 0;
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.child_devices_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        WiSeDevice device = devices.get(position);

        if (device != null) {
            // A null model name shows the unknown_device string; otherwise surrounding whitespace
            // is trimmed, so " Lamp " shows as "Lamp".
            holder.nameView.setText(device.getModelName() != null ? device.getModelName().trim() : context.getString(R.string.unknown_device));
        }
    }

    /**
     * Sets devices.
     *
     * @param devices the devices
     */
    public void setDevices(List<WiSeDevice> devices) {
        if (this.devices == null) {
            this.devices = new ArrayList<>();
        } else if (this.devices != devices) {
            // Swapping in a different list empties the old list in place before the reference
            // moves; passing the same list again skips this, so its contents survive.
            this.devices.clear();
        }

        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * Refresh adapter
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The Device view holder inner class.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;

        /**
         * Instantiates a new Device view holder.
         *
         * @param view the view
         */
        public DeviceViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.textViewChildDeviceName);

            // The whole row takes taps, not just the name text.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // During a pending layout pass the holder may have no position, and indexing the list
            // with NO_POSITION (-1) would throw, so the tap is dropped.
            int position = getLayoutPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            WiSeDevice device = devices.get(position);
            listener.onDeviceClick(device);
        }
    }

    /**
     * Device click listener interface
     */
    interface DeviceClickListener {

        /**
         * On device click.
         *
         * @param device the device
         */
        void onDeviceClick(@Nonnull WiSeDevice device);

    }
}
