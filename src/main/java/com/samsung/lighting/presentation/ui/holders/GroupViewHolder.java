/*
 * Holds the views of one group row and fills them from a WiSeGroup in bindGroup. It sets the name,
 * an icon resource chosen from the group's icon id, and the row's selected state from whether the
 * group is enabled.
 */
package com.samsung.lighting.presentation.ui.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.Utility;

import java.util.List;

/**
 * Row of a group: its name and icon; the whole row is clickable.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public TextView nameView;
    public ImageView iconView;
    private Context context;
    private List<WiSeGroup> groups;

    public GroupViewHolder(View itemView, Context context, List<WiSeGroup> groups) {
        super(itemView);
        this.context = context;
        this.groups = groups;
        root = itemView;
        nameView = (TextView) itemView.findViewById(R.id.tv_groupName);
        iconView = (ImageView) itemView.findViewById(R.id.iv_groupIcon);
    }

    public void bindGroup(WiSeGroup group, int position) {
        nameView.setText(group.getName());
        int iconId = group.getIconId();
        // Only icon ids 1 to 32 go through Utility. Zero, negatives and anything above 32 use the
        // placeholder, so iconId 33 shows group_place_holder.
        int resourceId = (iconId > 0 && iconId <= 32) ? Utility.getGroupIconResource(iconId) : R.drawable.group_place_holder;
        Utility.loadPlaceholderImageById(context, resourceId, R.drawable.group_place_holder, iconView);
        // Set both ways on every bind, because holders are reused across positions and a recycled
        // row may still be selected from an earlier group.
        root.setSelected(group.isEnabled());
    }
}
