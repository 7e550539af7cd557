/*
 * Shows one check box per UserGroup, labelled with the group's name and mirroring its enabled
 * flag. setItems and setSelectable both refresh every row. While the adapter is not selectable,
 * the boxes are disabled. A tap writes the box's new state back into the UserGroup object itself,
 * so the list passed to setItems changes in place, and then reports it to the click listener.
 */
package com.samsung.lighting.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.user.model.UserGroup;
import com.samsung.lighting.util.ItemClickListener;

import java.util.List;

/**
 * Privilege groups with a check box each. A tap while selectable toggles the group and reports it
 * through onItemClick with state 1 (checked) or 0 (unchecked).
 */
public class PrivilegesAdapter extends RecyclerView.Adapter<PrivilegesAdapter.PrivilegeHolder> {

    private List<UserGroup> items;
    private boolean selectable;
    private ItemClickListener itemClickListener;

    public void setItems(List<UserGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public PrivilegeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrivilegeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_privilege_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PrivilegeHolder holder, int position) {
        final UserGroup group = items.get(position);
        holder.checkBox.setText(group.getName());
        holder.checkBox.setChecked(group.isEnabled());
        // Set on every bind, so a change made through setSelectable reaches rows already on screen
        // once notifyDataSetChanged rebinds them.
        holder.checkBox.setEnabled(selectable);
        // A new listener replaces the old one on every bind, so a recycled holder reports the
        // group now at its position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself by the time the click listener runs, so
                // isChecked is the new state.
                group.setEnabled(holder.checkBox.isChecked());
                if (itemClickListener != null) {
                    // getAdapterPosition is read at click time, since the position passed to
                    // onBindViewHolder can be out of date after the list changes. It is
                    // NO_POSITION (-1) while the row is being removed.
                    itemClickListener.onItemClick(group, v, group.isEnabled() ? 1 : 0, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    static class PrivilegeHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        PrivilegeHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_privilege);
        }
    }
}
