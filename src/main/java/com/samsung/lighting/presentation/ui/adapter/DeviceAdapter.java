/*
 * Lists devices in a RecyclerView and marks each row by whether a sensor association links it to
 * the device given to the constructor. Callers fill the list with setDevices or addDevices and
 * supply associations and a selected index, and each of these setters rebinds every row. While
 * binding a row, bindViewHolder looks up the association for that row, then sets the row's
 * background, its icon and a tag on the icon. Taps on the icon or the retry icon go to the
 * listener from setListener. setListener has to be called before rows can be tapped, because the
 * click handler calls the listener directly.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} subclass to be used while listing devices.
 */
public class DeviceAdapter extends RecyclerView.Adapter{

    /**
     * Stays null until the first setDevices or addDevices call; getItemCount reports 0 until then.
     */
    private ArrayList<WiSeDevice> devices;
    private ItemClickListener listener;
    private Context context;
    /**
     * Passed to the association lookup as the fixed device for every row, and each row's own
     * device is the other half of that lookup.
     */
    private WiSeDevice device;
    private ArrayList<WiSeSensorAssociation> sensorAssociations;

    /**
     * Passed to the association lookup on every bind; it defaults to 0 until setSelectedIndex
     * changes it.
     */
    int selectedIndex;
    public ArrayList<WiSeDevice> getDevices() {
        return devices;
    }

    /**
     * Appends rather than replaces, creating the list on first use. Devices are not de-duplicated,
     * so adding a device that is already listed gives it a second row.
     */
    public void addDevices(ArrayList<WiSeDevice> devices) {
        if(this.devices == null){
            this.devices = new ArrayList<>();
        }
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    public ArrayList<WiSeSensorAssociation> getSensorAssociations() {
        return sensorAssociations;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public DeviceAdapter(Context context, WiSeDevice device){
        this.context = context;
        this.device = device;
    }

    public void setSensorAssociations(ArrayList<WiSeSensorAssociation> sensorAssociations) {
        this.sensorAssociations = sensorAssociations;
        notifyDataSetChanged();
    }

    /**
     * Builds one listener that both icons share and branches on the id of the clicked view. The
     * details path sends the icon's tag as the action code, so the tag must be set before the
     * listener is attached. The retry path always sends 0. The position is the one captured when
     * the row was bound.
     */
    private void setActionListeners(final DeviceViewHolder holder, final WiSeDevice device, final int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_deviceDetails) {
                    listener.onItemClick(device, v, (Integer) holder.iconView.getTag(),position);
                }else if(v.getId() == R.id.iv_retry){
                    listener.onItemClick(device, v, 0 , position);
                }
            }
        };

        holder.iconView.setOnClickListener(onClickListener);

        holder.retryIcon.setOnClickListener(onClickListener);

    }

    @Override
    public int getItemCount() {
        if(devices==null){
            return 0;
        }
        return devices.size();
    }

    /**
     * viewType is ignored, so every row uses the same layout and holder type.
     */
    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent,int viewType){
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.rv_device_list_item, parent, false));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DeviceViewHolder viewHolder = (DeviceViewHolder)holder;
        bindViewHolder(viewHolder, position);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void bindViewHolder(final DeviceViewHolder viewHolder, int position){

        // The local device shadows the field of the same name. From here on, device means the
        // row's device and this.device means the constructor's device.
        final WiSeDevice device = devices.get(position);
        viewHolder.nameView.setText(device.getModelName());

        // Hidden on every bind so that a recycled holder does not keep these views from the row it
        // showed before.
        viewHolder.retryIcon.setVisibility(View.GONE);
        viewHolder.operationView.setVisibility(View.GONE);

        // A null result means no association. That one result decides the background, the tag and
        // the add or remove icon below.
        WiSeSensorAssociation association = Utility.findSensorAssociationForPair(sensorAssociations, -1, this.device, device, 1, selectedIndex);
        // The icon tag carries the action type: 28 removes, 27 adds.
        if(association != null){
            viewHolder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_back));
            viewHolder.iconView.setTag(28);

        }else{
            viewHolder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.iconView.setTag(27);
        }
        // Special devices always show the edit icon whatever their association, but their tag is
        // still set from the association above.
        if(Utility.isSpecialDevice(device) )
        {
            viewHolder.iconView.setImageResource(R.drawable.ic_edit);
        }else{
            // Context.getDrawable(int) needs API 21, which is why both bind methods carry the
            // LOLLIPOP annotation.
            viewHolder.iconView.setImageDrawable(association != null ? context.getDrawable(R.drawable.ic_remove_black) : context.getDrawable(R.drawable.ic_add_black));
        }

        setActionListeners(viewHolder, device, position);
    }

    public void setListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    public void setDevices(ArrayList<WiSeDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createDeviceViewHolder(viewGroup,i);
    }


    /**
     * Looks up the row's child views once, when the holder is created, so that binding only sets
     * their values.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public ImageView iconView;
        public ImageView retryIcon;
        public RelativeLayout deviceLayout;
        public LinearLayout operationView;

        public DeviceViewHolder(View view)
        {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_deviceName);
            iconView = (ImageView) view.findViewById(R.id.iv_deviceDetails);
            retryIcon = (ImageView) view.findViewById(R.id.iv_retry);
            deviceLayout = (RelativeLayout) view.findViewById(R.id.rl_device);
            operationView = (LinearLayout) view.findViewById(R.id.ll_operationView);
        }
    }
}
