/*
 * Shows devices as tappable rows with optional on/off, settings and info controls, and reports
 * taps to an ItemClickListener. Each clickable view carries its row position as a tag, which the
 * inner holder uses on click to find the device in the adapter's list. Devices whose flags equal
 * 28 get a red name and their taps are dropped. The listener and control visibility are copied
 * into each holder when it is created, so their setters must run before rows are built.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.UserSession;
import com.evrabex.wiseconnect.devices.WiSeMeshOperatableDevice;
import com.evrabex.wiseconnect.model.DeviceTypes;

import java.util.ArrayList;

public class DeviceSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    boolean selectionMode = false;
    Context context;
    private ItemClickListener actionListener;
    private ArrayList<WiSeDevice> devices;
    private boolean online = false;
    /**
     * Applied to on, off and settings only in the holder constructor; bindDevice later sets
     * settings visibility itself.
     */
    int controlVisibility = View.VISIBLE;

    public DeviceSelectionAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        if (devices == null)
            return 0;
        return devices.size();
    }

    public DeviceSelectionViewHolder createSelectionViewHolder(ViewGroup parent, int i) {

        // Hands the current listener to the new holder, so a listener set later does not reach
        // holders already created.
        return new DeviceSelectionViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.rv_device_list_item, parent, false), actionListener);
    }

    @RequiresApi(api = 21)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vHolder, int position) {
        final DeviceSelectionViewHolder holder = (DeviceSelectionViewHolder) vHolder;
        bindDevice(holder, position);

    }

    @RequiresApi(api = 21)
    public void bindDevice(final DeviceSelectionViewHolder holder, final int position) {

        WiSeDevice device = devices.get(position);
        holder.nameView.setText(device.getModelName());
        // A flags value of exactly 28 marks the name red; onClick ignores taps on such rows.
        if (device.getFlags() == 28)
            holder.nameView.setTextColor(Color.RED);
        else
            holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_grey));

        // Unlike the group list, bridge-range devices are also excluded; threshold-3 devices pass
        // the check but still hide the panel.
        if ((device.toMeshDevice(context) instanceof WiSeMeshOperatableDevice) && !DeviceTypes.isRange11000(device.getDeviceType()) && !DeviceTypes.isBridgeRangeType(device.getDeviceType())
                && online) {
            if (device.getSensorThreshold() == 3)
                holder.operationView.setVisibility(View.GONE);
            else
                holder.operationView.setVisibility(View.VISIBLE);
            setControlsEnabled(!selectionMode, holder);
        } else {
            holder.operationView.setVisibility(View.GONE);
        }
        // The position tags let the shared onClick find the device; they are refreshed on every
        // bind because holders are recycled.
        holder.deviceLayout.setTag(position);
        holder.offButton.setTag(position);
        holder.onButton.setTag(position);
        holder.settingsButton.setTag(position);
        holder.infoButton.setTag(position);
        if (device.getChannel() == 1) {
            holder.onButton.setSelected(true);
            holder.offButton.setSelected(false);
        } else {
            holder.onButton.setSelected(false);
            holder.offButton.setSelected(true);
        }

        // Bulb and bridge-range types lose the settings button, which overrides controlVisibility
        // from the constructor.
        if (DeviceTypes.isBulbType(device.getDeviceType()) || DeviceTypes.isBridgeRangeType(device.getDeviceType()))
            holder.settingsButton.setVisibility(View.GONE);
        else
            holder.settingsButton.setVisibility(View.VISIBLE);


        // Info shows when either colour mode is nonzero; for example, cct 0 with rgb 2 shows it.
        if (device.getCctMode() == 0 && device.getRgbMode() == 0) {
            holder.infoButton.setVisibility(View.GONE);
        } else {
            holder.infoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the caller's list object; the view is only notified once the privilege callback fires.
     */
    public void setDevices(ArrayList<WiSeDevice> devices) {
        this.devices = devices;
        refreshOnlineStatus();
    }

    private void refreshOnlineStatus() {
        UserSession.checkUserPrivilege(context, 0L, new UserSession.PrivilegeCallback() {
            @Override
            public void onResult(boolean result) {
                online = result;
                DeviceSelectionAdapter.this.notifyDataSetChanged();
            }
        });

    }

    public void setSelectionMode(boolean flag) {
        selectionMode = flag;
        DeviceSelectionAdapter.this.notifyDataSetChanged();
    }

    public void setControlsEnabled(boolean enabled, DeviceSelectionViewHolder holder) {

        holder.onButton.setEnabled(enabled);
        holder.offButton.setEnabled(enabled);
        holder.settingsButton.setEnabled(enabled);
        Log.e("Clicked", "" + enabled);
    }

    public void setActionListener(ItemClickListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createSelectionViewHolder(parent, i);
    }

    /**
     * Declared non-static so the constructor can read controlVisibility and onClick can read the
     * adapter's devices list.
     */
    public class DeviceSelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, onButton, offButton;
        ImageView detailsButton, expandButton;
        RelativeLayout deviceLayout;
        ImageView settingsButton;
        LinearLayout operationView;
        ImageView infoButton;
        ItemClickListener actionListener;

        public DeviceSelectionViewHolder(View asView, ItemClickListener actionListener) {
            super(asView);
            nameView = (TextView) asView.findViewById(R.id.tv_deviceName);
            detailsButton = (ImageView) asView.findViewById(R.id.iv_deviceDetails);
            deviceLayout = (RelativeLayout) asView.findViewById(R.id.rl_device);
            onButton = (TextView) asView.findViewById(R.id.tv_on);
            offButton = (TextView) asView.findViewById(R.id.tv_off);
            settingsButton = (ImageView) asView.findViewById(R.id.iv_settings);
            operationView = (LinearLayout) asView.findViewById(R.id.ll_operationView);
            expandButton = (ImageView) asView.findViewById(R.id.iv_dally);
            infoButton = (ImageView) asView.findViewById(R.id.iv_info);
            expandButton.setVisibility(View.GONE);
            // Info starts hidden until bindDevice checks the colour modes.
            infoButton.setVisibility(View.GONE);
            this.actionListener = actionListener;
            onButton.setOnClickListener(this);
            offButton.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
            deviceLayout.setOnClickListener(this);
            onButton.setVisibility(controlVisibility);
            offButton.setVisibility(controlVisibility);
            settingsButton.setVisibility(controlVisibility);
            infoButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position tag set in bindDevice, and returns early when that position falls
            // outside the current list.
            int pos = (int) v.getTag();
            if (pos < 0 || pos >= devices.size()) {
                return;
            }
            WiSeDevice device = devices.get(pos);
            if (device.getFlags() == 28)
                return;
            // The position reported comes from getAdapterPosition(), not from the tag used to find
            // the device.
            actionListener.onItemClick(device, v, 0, getAdapterPosition());
        }
    }

    public void addDevices(ArrayList<WiSeDevice> devices) {
        if (this.devices == null)
            this.devices = new ArrayList<>();
        this.devices.addAll(devices);
        refreshOnlineStatus();
    }

    public ArrayList<WiSeDevice> getDevices() {
        return this.devices;
    }

    /**
     * Takes effect only for holders created after this call.
     */
    public void setControlVisibility(int visibility) {
        this.controlVisibility = visibility;
    }
}
