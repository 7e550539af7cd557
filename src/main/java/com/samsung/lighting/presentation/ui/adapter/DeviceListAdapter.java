/*
 * Binds devices into rows that show whether each device belongs to one group or scene. For each
 * row it picks which add, remove, edit, expand, retry and on/off controls show, the integer tag
 * each button carries, and a white or gray background. setGroup, setDevices and the two
 * association setters each redraw, and bindDevice reads all of that state together. The group must
 * therefore be set before any row is bound. One click listener per row passes the tapped button's
 * tag to the ItemClickListener as the action code, and an asynchronous privilege check sets the
 * online flag that gates the on/off panel.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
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
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.UserSession;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.devices.WiSeMeshOperatableDevice;
import com.evrabex.wiseconnect.model.DeviceTypes;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, the on, off and settings controls of visible rows are disabled; bindDevice
     * applies this through setControlsEnabled.
     */
    boolean selectionMode = false;
    private ItemClickListener actionListener;
    private ArrayList<WiSeDevice> devices;
    private ArrayList<WiSeGroupAssociation> groupAssociations;
    private ArrayList<WiSeSensorAssociation> sensorAssociations;
    /**
     * Starts false, so on/off panels stay hidden until the privilege callback in
     * refreshOnlineStatus reports true.
     */
    private boolean online = false;
    private WiSeGroup group;
    private Context context;
    /**
     * Repository handed to Utility.findGroupAssociationWithStorage in bindDevice as a second
     * source for the membership lookup.
     */
    WiSeDeviceDao deviceStorage;
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    public DeviceListAdapter(Context ctx) {
        this.context = ctx;
        deviceStorage = new DeviceRepositoryImpl(ctx);
    }

    @Override
    public int getItemCount() {
        // Before any list is set, the adapter reports no rows, so bindDevice is not called on a
        // null list.
        if (devices == null)
            return 0;
        return devices.size();
    }

    /**
     * The view type argument is not consulted; every row inflates the same layout.
     */
    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int i) {

        return new DeviceViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.rv_device_list_item, parent, false));
    }

    @RequiresApi(api = 21)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vHolder, int position) {
        // The cast holds because onCreateViewHolder only creates DeviceViewHolder instances.
        final DeviceViewHolder holder = (DeviceViewHolder) vHolder;
        bindDevice(holder, position);

    }

    /**
     * bindDevice reads the group's type and location id without a null check, so this must be
     * called before rows are bound.
     */
    public void setGroup(WiSeGroup gpData) {
        group = gpData;
        DeviceListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Restyles a recycled row from scratch along one of three paths: an edit path, an add or
     * remove path for non-sensor devices, and a separate path for sensor-range devices. After that
     * it wires the click listener and sets the on/off panel and expand arrow.
     */
    @RequiresApi(api = 21)
    public void bindDevice(final DeviceViewHolder holder, final int position) {

        final WiSeDevice device = devices.get(position);

        holder.nameView.setText(device.getModelName());
        // Retry starts hidden on every bind; only the branches that find a nonzero repeat mode or
        // a repeating scene association show it again.
        holder.retryButton.setVisibility(View.GONE);
        // Bridge-range devices lose the details button here, but the add/remove branch further
        // down can make it visible again.
        if (DeviceTypes.isBridgeRangeType(device.getDeviceType()))
            holder.detailsButton.setVisibility(View.GONE);
        else
            holder.detailsButton.setVisibility(View.VISIBLE);

        // group type 3 is a scene, 0 a plain group
        if (group.getGroupType() == WiSeGroup.TYPE_SCENE) {
            holder.onButton.setVisibility(View.GONE);
            holder.offButton.setVisibility(View.GONE);
        }

        // This value comes from Utility.applyDeviceProfile; in scenes, a value above 1 puts the
        // row into edit mode instead of add/remove.
        int type = Utility.applyDeviceProfile(context, device);
        if (!DeviceTypes.isSensorRangeType(device.getDeviceType())) {
            // There are two lookups: one in the in-memory list and one that also uses
            // deviceStorage. The device is treated as outside the group only when both return
            // null.
            final WiSeGroupAssociation association = Utility.findGroupAssociationForDevice(groupAssociations, group.getLocationId(), device);
            final WiSeGroupAssociation storedAssociation = Utility.findGroupAssociationWithStorage(groupAssociations, group.getLocationId(), device, deviceStorage);
            if (association != null && group.getGroupType() == WiSeGroup.TYPE_SCENE)
                holder.settingsButton.setVisibility(View.VISIBLE);
            else
                holder.settingsButton.setVisibility(View.GONE);
            // Because && binds tighter than ||, this reads as (scene and type > 1) or (mesh and
            // (special device or threshold 1)). These rows get an edit icon tagged 301 and no
            // expand arrow.
            if (group.getGroupType() == WiSeGroup.TYPE_SCENE && type > 1 || group.getGroupType() == WiSeGroup.TYPE_MESH && (Utility.isSpecialDevice(device) || device.getSensorThreshold() == 1)) {
                holder.detailsButton.setImageResource(R.drawable.ic_edit);
                holder.detailsButton.setTag(301);
                holder.expandButton.setVisibility(View.GONE);
                WiSeSensorAssociation sensorAssociation = Utility.findSensorAssociationByDevice(sensorAssociations, group.getLocationId(), device.getDeviceId());

                // The row is gray when the group association has a positive mask, or when a sensor
                // association exists for this location and device id.
                if (association != null && association.getGroupMask() > 0 || sensorAssociation != null) {
                    holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_back));
                } else {
                    holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
                WiSeSensorAssociation sensorAssociation1 = Utility.findSensorAssociationByDeviceType(sensorAssociations, group.getLocationId(), device);
                if (sensorAssociation1 == null) {
                    holder.retryButton.setVisibility(View.GONE);
                } else {
                    int sensorRepeats = sensorAssociation1.getRepeatMode();
                    // A repeat mode of 0 leaves retry hidden from the reset above. Mode 4 is
                    // passed through as the tag and every other mode is sent as 3, so mode 2
                    // yields tag 3.
                    if (sensorRepeats != 0) {
                        holder.retryButton.setVisibility(View.VISIBLE);
                        holder.retryButton.setTag(sensorRepeats == 4 ? sensorRepeats : 3);
                    }


                }
            } else if (association == null && storedAssociation == null) {
                // Threshold-3 devices show only the expand arrow and no add button; all other
                // non-members get an add icon tagged 301.
                if (device.getSensorThreshold() == 3) {
                    holder.settingsButton.setVisibility(View.GONE);
                    holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.detailsButton.setVisibility(View.GONE);
                    holder.expandButton.setVisibility(View.VISIBLE);
                } else {
                    holder.expandButton.setVisibility(View.GONE);
                    holder.detailsButton.setVisibility(View.VISIBLE);
                    holder.settingsButton.setVisibility(View.GONE);
                    holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.detailsButton.setImageDrawable(context.getDrawable(R.drawable.ic_add_black));
                    holder.detailsButton.setTag(301);
                }

            } else {
                // The device is a member here, so it gets a remove icon tagged 302 and a gray
                // background.
                holder.detailsButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_remove_black));
                holder.detailsButton.setTag(302);
                holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_back));
                // For threshold-3 members, the expand arrow replaces the remove button.
                if (device.getSensorThreshold() == 3) {
                    holder.expandButton.setVisibility(View.VISIBLE);
                    holder.detailsButton.setVisibility(View.GONE);
                } else
                    holder.expandButton.setVisibility(View.GONE);
                WiSeSensorAssociation sensorAssociation = Utility.findSensorAssociationByDeviceType(sensorAssociations, group.getLocationId(), device);
                if (sensorAssociation != null) {
                    int repeatMode = sensorAssociation.getRepeatMode();
                    if (repeatMode != 0) {
                        holder.retryButton.setVisibility(View.VISIBLE);
                        holder.retryButton.setTag(repeatMode);
                    } else {
                        holder.retryButton.setVisibility(View.GONE);
                    }
                } else
                    holder.retryButton.setVisibility(View.GONE);
                // For scenes this overrides the sensor-based retry state. The tag becomes the
                // scene id when the group association repeats, and retry is hidden when only the
                // stored association matched.
                if (group.getGroupType() == WiSeGroup.TYPE_SCENE) {
                    if (association != null) {
                        if (association.getRepeat() > 0) {
                            holder.retryButton.setVisibility(View.VISIBLE);
                            holder.retryButton.setTag(group.getSceneId());
                        } else
                            holder.retryButton.setVisibility(View.GONE);
                    } else
                        holder.retryButton.setVisibility(View.GONE);
                }
            }
        } else {
            // Sensor-range devices count as already added when an association matches their id and
            // organization id with repeat mode 0.
            holder.expandButton.setVisibility(View.GONE);
            holder.settingsButton.setVisibility(View.GONE);
            // Stays true when sensorAssociations is null or empty, so an unmatched sensor is shown
            // as addable.
            boolean add = true;
            if (sensorAssociations != null && sensorAssociations.size() > 0) {
                for (WiSeSensorAssociation sensorAssociation : sensorAssociations) {
                    if (device.getDeviceId() == sensorAssociation.getSensorId() && device.getOrganizationId() == (sensorAssociation.getTime()) && sensorAssociation.getRepeatMode() == 0) {
                        add = false;
                        break;
                    }
                }
            }
            // This is the same edit condition as above without the threshold-1 case. Sensor rows
            // use tags 100 for add and 101 for remove, where group rows use 301 and 302.
            if ((group.getGroupType() == WiSeGroup.TYPE_SCENE && type > 1) || (group.getGroupType() == WiSeGroup.TYPE_MESH && Utility.isSpecialDevice(device))) {
                add = false;
                holder.detailsButton.setImageResource(R.drawable.ic_edit);
                holder.detailsButton.setTag(301);
            } else {
                if (add) {
                    holder.detailsButton.setImageDrawable(context.getDrawable(R.drawable.ic_add_black));
                    holder.detailsButton.setTag(100);
                } else {
                    holder.detailsButton.setImageDrawable(context.getDrawable(R.drawable.ic_remove_black));
                    holder.detailsButton.setTag(101);
                }
            }

            WiSeSensorAssociation sensorAssociation = null;
            // In edit mode the row is gray only when the association has operator 1 and a repeat
            // mode other than 4. Otherwise the background follows the add flag.
            if ((group.getGroupType() == WiSeGroup.TYPE_SCENE && type > 1) || (group.getGroupType() == WiSeGroup.TYPE_MESH && Utility.isSpecialDevice(device))) {
                sensorAssociation = Utility.findSensorAssociationByDevice(sensorAssociations, group.getLocationId(), device.getDeviceId());
                if (sensorAssociation != null && sensorAssociation.getOperator() == 1 && sensorAssociation.getRepeatMode() != 4) {
                    holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_back));
                } else {
                    holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
            } else {
                if (add) {
                    holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_back));

                }
            }
        }
        // Listeners are rebuilt on each bind so they capture this row's device and position.
        bindActions(holder, device, position);
        // The panel shows only for mesh-operatable devices outside range 11000 with threshold
        // other than 3, and only after the privilege check reported online.
        if ((device.toMeshDevice(context) instanceof WiSeMeshOperatableDevice)
                && !DeviceTypes.isRange11000(device.getDeviceType()) && online && device.getSensorThreshold() != 3) {

            holder.operationView.setVisibility(View.VISIBLE);

            // Controls go inactive while selection mode is on.
            setControlsEnabled(!selectionMode, holder);
        } else {
            holder.operationView.setVisibility(View.GONE);

        }
        // Only a channel value of 1 counts as on; any other value, including 0, selects the off
        // button.
        if (device.getChannel() == 1) {
            holder.onButton.setSelected(true);
            holder.offButton.setSelected(false);

        } else {
            holder.onButton.setSelected(false);
            holder.offButton.setSelected(true);
        }
        // The arrow follows the device's enabled flag, which the expand click in bindActions
        // toggles.
        if (!device.isEnabled())
            holder.expandButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_down));
        else
            holder.expandButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up));
    }

    /**
     * One listener serves all six buttons and dispatches on view id. The action code it sends is
     * the button's tag, read at click time, so it matches the latest bind.
     */
    private void bindActions(final DeviceViewHolder holder, final WiSeDevice device, final int pos) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_deviceDetails) {
                    // The cast unboxes the Integer tag that bindDevice set on the details button.
                    actionListener.onItemAction(device, v, (int) holder.detailsButton.getTag(), pos);
                } else if (v.getId() == R.id.iv_dally) {
                    // Flips the model's enabled flag in place and tags 5 after enabling or 6 after
                    // disabling. The arrow image changes only when the row is next bound.
                    if (device.isEnabled()) {
                        device.setEnabled(false);
                        holder.expandButton.setTag(6);
                    } else {
                        device.setEnabled(true);
                        holder.expandButton.setTag(5);
                    }
                    actionListener.onItemAction(device, v, (int) holder.expandButton.getTag(), pos);
                } else if (v.getId() == R.id.iv_retry) {
                    actionListener.onItemAction(device, v, (int) holder.retryButton.getTag(), pos);
                } else if (v.getId() == R.id.tv_on || v.getId() == R.id.tv_off || v.getId() == R.id.iv_settings) {
                    // On, off and settings carry no tag code; the listener receives the view
                    // itself to tell them apart.
                    actionListener.onItemAction(device, v, 0, pos);

                }
            }
        };
        holder.detailsButton.setOnClickListener(listener);
        holder.retryButton.setOnClickListener(listener);

        holder.onButton.setOnClickListener(listener);
        holder.offButton.setOnClickListener(listener);
        holder.settingsButton.setOnClickListener(listener);
        holder.expandButton.setOnClickListener(listener);

    }

    /**
     * The click listener calls this without a null check, so it must be set before rows can be
     * tapped.
     */
    public void setActionListener(ItemClickListener listener) {
        actionListener = listener;

    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up at the next
     * redraw.
     */
    public void setDevices(ArrayList<WiSeDevice> devices) {
        this.devices = devices;
        DeviceListAdapter.this.notifyDataSetChanged();

        // The privilege callback redraws again once the check reports back, so rows pick up the
        // online flag.
        refreshOnlineStatus();
    }

    /**
     * Asks UserSession with argument 0L; whatever result arrives becomes the online flag and
     * triggers a full redraw.
     */
    private void refreshOnlineStatus() {
        UserSession.checkUserPrivilege(context, 0L, new UserSession.PrivilegeCallback() {
            @Override
            public void onResult(boolean result) {

                online = result;
                DeviceListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * The redraw makes every visible row reapply setControlsEnabled with the new flag.
     */
    public void setSelectionMode(boolean flag) {
        selectionMode = flag;
        DeviceListAdapter.this.notifyDataSetChanged();

    }

    /**
     * Only toggles enabled state, since bindDevice decides visibility; it logs the value under tag
     * Clicked at error level.
     */
    public void setControlsEnabled(boolean enabled, DeviceViewHolder holder) {

        holder.onButton.setEnabled(enabled);
        holder.offButton.setEnabled(enabled);
        holder.settingsButton.setEnabled(enabled);
        Log.e("Clicked", "" + enabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createDeviceViewHolder(parent, i);
    }

    public ArrayList<WiSeDevice> getDevices() {
        return this.devices;

    }

    /**
     * Creates the list on first use and then appends. There is no immediate notify, so new rows
     * appear when the privilege callback redraws; a null argument makes addAll throw.
     */
    public void addDevices(ArrayList<WiSeDevice> devices) {
        if (this.devices == null)
            this.devices = new ArrayList<>();
        this.devices.addAll(devices);
        refreshOnlineStatus();
    }

    /**
     * Caches a row's child views once per inflated row so bindDevice can restyle them without
     * repeated lookups.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public boolean highlighted;
        public TextView nameView;
        public ImageView detailsButton;
        public ImageView expandButton;
        public ImageView retryButton;
        public RelativeLayout deviceLayout;
        public LinearLayout operationView;
        TextView onButton, offButton;
        ImageView settingsButton;

        public DeviceViewHolder(View asView) {
            super(asView);

            nameView = (TextView) asView.findViewById(R.id.tv_deviceName);
            detailsButton = (ImageView) asView.findViewById(R.id.iv_deviceDetails);
            retryButton = (ImageView) asView.findViewById(R.id.iv_retry);
            deviceLayout = (RelativeLayout) asView.findViewById(R.id.rl_device);
            operationView = (LinearLayout) asView.findViewById(R.id.ll_operationView);
            onButton = (TextView) asView.findViewById(R.id.tv_on);
            offButton = (TextView) asView.findViewById(R.id.tv_off);
            settingsButton = (ImageView) asView.findViewById(R.id.iv_settings);
            expandButton = (ImageView) asView.findViewById(R.id.iv_dally);
            // Settings starts hidden; bindDevice decides its visibility for each row.
            settingsButton.setVisibility(View.GONE);
        }
    }

    public ArrayList<WiSeGroupAssociation> getGroupAssociations() {
        return groupAssociations;
    }

    /**
     * Both membership lookups in bindDevice read this list, and the redraw applies the new
     * membership to visible rows.
     */
    public void setGroupAssociations(ArrayList<WiSeGroupAssociation> groupAssociations) {
        this.groupAssociations = groupAssociations;
        DeviceListAdapter.this.notifyDataSetChanged();
    }

    public void setSensorAssociations(ArrayList<WiSeSensorAssociation> sensorAssociations) {
        this.sensorAssociations = sensorAssociations;
        DeviceListAdapter.this.notifyDataSetChanged();
    }

    public ArrayList<WiSeSensorAssociation> getSensorAssociations() {
        return sensorAssociations;
    }
}
