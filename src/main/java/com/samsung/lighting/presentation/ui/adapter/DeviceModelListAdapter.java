/*
 * Lists WiSeDevice entries in a ListView by model name only, reusing DeviceListAdapter's row
 * layout and its view holder. setDevices swaps the list and redraws, and a null list shows as no
 * rows. Each bind hides the holder's details button and operation view, so no row in this list
 * shows those controls.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;

import java.util.ArrayList;

public class DeviceModelListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until a list is given; getCount reports zero while it is null, so no row is bound.
     */
    private ArrayList<WiSeDevice> devices = null;

    public DeviceModelListAdapter(ArrayList<WiSeDevice> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws every row; passing null empties the list view.
     */
    public void setDevices(ArrayList<WiSeDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (devices == null) {
            return 0;
        }
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WiSeDevice device = devices.get(position);
        DeviceListAdapter.DeviceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rv_device_list_item, null, false);
            // The holder is DeviceListAdapter's type and is built from this inflated row, then
            // kept as the row's tag.
            holder = new DeviceListAdapter.DeviceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceListAdapter.DeviceViewHolder) convertView.getTag();
        }
        holder.nameView.setText(device.getModelName());
        // Both are hidden on every bind rather than only at inflation, so recycled rows are
        // covered as well.
        holder.detailsButton.setVisibility(View.GONE);
        holder.operationView.setVisibility(View.GONE);
        return convertView;
    }
}
