/*
 * Shows the model name of each WiSeDevice in a RecyclerView row. The list comes from the
 * constructor and may be null, in which case no rows are shown. onBindViewHolder checks the
 * position against the list bounds before it reads an item, so an out-of-range position leaves the
 * row's earlier text as it was.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;

import java.util.ArrayList;

public class FailedDeviceAdapter extends RecyclerView.Adapter<FailedDeviceAdapter.FailedDeviceViewHolder> {
    Context context;
    /**
     * There is no setter, so this is the constructor's list object. Contents the caller changes
     * appear only after the caller notifies the adapter.
     */
    ArrayList<WiSeDevice> devices;

    public FailedDeviceAdapter(Context context, ArrayList<WiSeDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        if (devices == null) {
            return 0;
        }
        return devices.size();
    }

    @Override
    public FailedDeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_failed_device_item, viewGroup, false);
        return new FailedDeviceViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(FailedDeviceViewHolder holder, int position) {
        // This check repeats the limit from getItemCount, so a list that shrank without a notify
        // does not throw here.
        if (position >= 0 && this.devices != null && position < this.devices.size()) {
            WiSeDevice device = devices.get(position);
            holder.deviceNameView.setText(device.getModelName());
        }
    }

    /**
     * Declared static, so a holder keeps no reference to the adapter instance.
     */
    public static class FailedDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView deviceNameView;

        public FailedDeviceViewHolder(View itemView) {
            super(itemView);
            deviceNameView = (TextView) itemView.findViewById(R.id.tv_deviceName);
        }
    }
}
