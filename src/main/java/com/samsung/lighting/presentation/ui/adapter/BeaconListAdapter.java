/*
 * Feeds a ListView with one row per WiSeMeshDevice from the list passed to the constructor,
 * showing the device's name, its UUID and an icon for its type. getView inflates the row layout
 * only when no recycled view is offered. It caches the three child views in a BeaconViewHolder
 * stored as the row's tag, and every later bind of that row reuses the holder. The adapter keeps
 * the caller's list object itself, so it reads whatever that list holds at the time of each bind.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.util.DeviceIconSetter;
import com.evrabex.wiseconnect.WiSeMeshDevice;

import java.io.Serializable;
import java.util.ArrayList;

public class BeaconListAdapter extends BaseAdapter implements Serializable {
    private static final String TAG = "BeaconListAdapter";
    /**
     * The empty list is replaced by the constructor's argument, which must not be null because
     * getCount and getView read it without a check.
     */
    ArrayList<WiSeMeshDevice> devices = new ArrayList<>();
    Context context;

    public BeaconListAdapter(Context context, ArrayList<WiSeMeshDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeaconViewHolder holder;
        WiSeMeshDevice device = devices.get(position);
        // A new DeviceIconSetter is built from the adapter's context on every bind.
        DeviceIconSetter iconSetter = new DeviceIconSetter(context);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_listening_beacon_list, null);
            holder = new BeaconViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.uuidView = (TextView) convertView.findViewById(R.id.tv_uuid);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        }
        // The holder is read back from the tag on both paths, so fresh and recycled rows are
        // filled the same way.
        holder = (BeaconViewHolder) convertView.getTag();
        String deviceName = device.getDeviceName();
        String deviceId = device.getUuid();
        holder.nameView.setText(deviceName);
        // Visibility is set in both branches because a recycled row keeps its earlier state. A
        // null name or UUID hides that line so the row collapses instead of showing a blank line.
        if (deviceName != null) {
            holder.nameView.setText(deviceName);
            holder.nameView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setVisibility(View.GONE);
        }

        if (deviceId != null) {
            holder.uuidView.setText(deviceId);
            holder.uuidView.setVisibility(View.VISIBLE);
        } else {
            holder.uuidView.setVisibility(View.GONE);
        }

        // The icon is chosen only by the device type id, and both byte arguments are passed as
        // zero. MULTIPLY then tints the drawable by multiplying its colours with text_grey rather
        // than replacing them.
        iconSetter.setDeviceIcon(holder.iconView, device.getDeviceTypeId(), (byte) 0, (byte) 0);
        holder.iconView.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.text_grey), PorterDuff.Mode.MULTIPLY);


        return convertView;
    }

    class BeaconViewHolder {
        TextView nameView, uuidView;
        ImageView iconView;
    }
}
