/*
 * Binds WiSeGroup rows in a RecyclerView, each with a name, an icon, on/off toggles, a scene
 * button and a settings icon. Taps on any of these go to a single ItemClickListener. setGroups
 * stores the list and calls refreshPermissions, which redraws and asks UserSession whether the
 * user has the privilege; the answer is kept in controlsEnabled for later binds. The controls a
 * row shows depend on that flag, on associations filtered from the setAssociations list, and on
 * the group type. Each clickable view carries its row position as a tag, which the shared onClick
 * handler uses to look up the group.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.presentation.ui.custom_views.RoundedImageView;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.UserSession;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

public class GroupControlAdapter extends RecyclerView.Adapter<GroupControlAdapter.GroupViewHolder> {
    Context context;
    ArrayList<WiSeGroup> groups;
    /**
     * associations holds the full list from setAssociations. groupAssociations is overwritten on
     * every bind with the subset for the group being bound, so it only reflects the last row
     * bound.
     */
    ArrayList<WiSeGroupAssociation> associations, groupAssociations;
    /**
     * When selectable is true, row controls are disabled. controlsEnabled starts false and changes
     * only in the privilege callback, so no on/off, scene or settings control shows until that
     * callback reports true.
     */
    private boolean selectable = false, controlsEnabled = false;
    ItemClickListener itemClickListener;

    /**
     * The int argument is not used; groups, associations and the listener arrive later through
     * setters.
     */
    public GroupControlAdapter(Context context, int ignore) {
        this.context = context;
    }

    /**
     * The redraw is requested before the privilege answer arrives, and the callback only updates
     * the flag. A changed value therefore takes effect on each row's next bind.
     */
    private void refreshPermissions() {
        notifyDataSetChanged();
        UserSession.checkUserPrivilege(context, 0L, new UserSession.PrivilegeCallback() {
            @Override
            public void onResult(boolean hasPrivilege) {
                controlsEnabled = hasPrivilege;
            }
        });
    }

    @Override
    public int getItemCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_group_list_item, viewGroup, false);
        return new GroupViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        WiSeGroup group = groups.get(position);
        holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.nameView.setText(group.getName());
        // Groups whose flags equal 18 are drawn red and, in onClick, never reach the listener; all
        // other groups use text_grey.
        holder.nameView.setTextColor((group.getFlags() == 18) ? Color.RED : android.support.v4.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.text_grey));
        holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The label is tried as an image URL first, and the description is used only when the
        // label is null or empty.
        String imageUrl = group.getLabel();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = group.getDescription();
        }

        // Icon ids 1 to 32 load a bundled drawable through Utility.getGroupIconResource. Otherwise
        // a non-empty URL is loaded, and failing both the placeholder is shown. For example,
        // iconId 0 with a label URL takes the URL branch.
        int iconId = group.getIconId();
        if (iconId > 0 && iconId <= 32) {
            int resourceId = Utility.getGroupIconResource(iconId);
            Utility.loadPlaceholderImageById(context, resourceId, R.drawable.group_place_holder, holder.iconView);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            Utility.loadImageFromUrl(context, imageUrl, R.drawable.group_place_holder, holder.iconView);
        } else {
            Utility.loadPlaceholderImageById(context, R.drawable.group_place_holder, R.drawable.group_place_holder, holder.iconView);
        }

        // A power value of 1 selects the on button, and any other value, 0 included, selects off,
        // so exactly one of the pair is selected.
        if (group.getPower() == 1) { //on
            holder.onButton.setSelected(true);
            holder.offButton.setSelected(false);
        } else {
            holder.onButton.setSelected(false);
            holder.offButton.setSelected(true);
        }

        // The tags are reset on every bind because a recycled holder may now serve a different
        // position, and onClick relies on them.
        holder.groupRow.setTag(position);
        holder.offButton.setTag(position);
        holder.onButton.setTag(position);
        holder.settingsView.setTag(position);
        holder.sceneButton.setTag(position);

        // Only associations that match this group's location id are kept for the visibility checks
        // below.
        groupAssociations = Utility.filterGroupAssociationsByIndex(associations, group.getLocationId());
        // All three controls are enabled only when the adapter is not selectable, and this runs
        // before any visibility is decided.
        setControlsEnabled(!selectable, holder);
        // With no matching association or no privilege, every action control and the settings icon
        // are hidden. A mesh group shows on/off, and shows settings only when the access level
        // equals 2 or there is exactly one unique association. Any other type shows the scene
        // button and settings. The early returns skip the final line that hides settings.
        if (groupAssociations != null && groupAssociations.size() > 0 && controlsEnabled) {
            if (group.getGroupType() == WiSeGroup.TYPE_MESH) {
                holder.onButton.setVisibility(View.VISIBLE);
                holder.offButton.setVisibility(View.VISIBLE);
                holder.sceneButton.setVisibility(View.GONE);
                if (Utility.getGroupAccessLevel(groupAssociations, group) == 2 || Utility.countUniqueAssociations(groupAssociations) == 1) {
                    holder.settingsView.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                holder.onButton.setVisibility(View.GONE);
                holder.offButton.setVisibility(View.GONE);
                holder.sceneButton.setVisibility(View.VISIBLE);
                // A scene row keeps its settings icon, which opens the scene's control dialog.
                holder.settingsView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            holder.onButton.setVisibility(View.GONE);
            holder.offButton.setVisibility(View.GONE);
            holder.sceneButton.setVisibility(View.GONE);
            group.getGroupType();
        }
        holder.settingsView.setVisibility(View.GONE);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAssociations(ArrayList<WiSeGroupAssociation> associations) {
        this.associations = associations;
    }

    /**
     * Redraws so that every bound row runs setControlsEnabled again with the new mode.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    /**
     * Acts on a single holder and touches only the on, off and settings views. The scene button
     * and the row itself stay clickable even in selectable mode.
     */
    public void setControlsEnabled(boolean enabled, GroupViewHolder holder) {
        holder.onButton.setEnabled(enabled);
        holder.offButton.setEnabled(enabled);
        holder.settingsView.setEnabled(enabled);
        Log.e("Clicked", enabled + "");
    }

    /**
     * Holds view references for a group item.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout groupRow;
        TextView nameView, onButton, offButton;
        ImageView detailsView, settingsView;
        RoundedImageView iconView;
        Button sceneButton;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_groupName);
            iconView = (RoundedImageView) itemView.findViewById(R.id.iv_groupIcon);
            detailsView = (ImageView) itemView.findViewById(R.id.iv_groupDetails);
            groupRow = (RelativeLayout) itemView.findViewById(R.id.rl_group);
            onButton = (TextView) itemView.findViewById(R.id.tv_on);
            offButton = (TextView) itemView.findViewById(R.id.tv_off);
            settingsView = (ImageView) itemView.findViewById(R.id.iv_settings);
            sceneButton = (Button) itemView.findViewById(R.id.btn_invokeScene);
            // All five views share this one listener, and the clicked View is passed on to the
            // ItemClickListener so the receiver can tell them apart.
            onButton.setOnClickListener(this);
            offButton.setOnClickListener(this);
            settingsView.setOnClickListener(this);
            groupRow.setOnClickListener(this);
            sceneButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Reads the position tag set during binding. The bounds check guards against a groups
            // list that has been replaced or shortened since that bind.
            int position = (int) v.getTag();
            if (position >= 0 && position < groups.size()) {
                WiSeGroup group = groups.get(position);
                if (itemClickListener != null && group.getFlags() != 18)
                    itemClickListener.onItemClick(group, v, 0, position);
            }
        }
    }

    /**
     * This triggers the redraw, and setAssociations does not redraw. Call setAssociations first so
     * the rows bound on this redraw see the associations.
     */
    public void setGroups(ArrayList<WiSeGroup> groups) {
        this.groups = groups;
        refreshPermissions();
    }
}
