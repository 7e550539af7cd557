/*
 * Shows groups and scenes in one list, using each item's group type to choose a group row or a
 * scene row. Tapping a row selects it by setting enabled on every group with the same cloud id and
 * clearing it on the rest. The list then redraws and the GroupClickListener is told. A scene's
 * settings icon reports its tap without changing the selection, and setGroups does not redraw on
 * its own.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.presentation.ui.holders.GroupViewHolder;
import com.samsung.lighting.presentation.ui.holders.SceneViewHolder;
import com.samsung.lighting.presentation.ui.fragments.GroupClickListener;

import java.util.List;

/**
 * Each item's getGroupType value is used directly as the view type, so every item must have type 0 or
 * 3. Any other value leaves onCreateViewHolder returning null.
 */
public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GRID_SPAN_SMALL = 12;
    public static final int TYPE_GRID_SPAN_LARGE = 14;
    private final String tag = getClass().toString();
    private GroupClickListener clickListener;
    private List<WiSeGroup> groups;
    private Context context;

    public GroupListAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        if (groups != null)
            return groups.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {


        // A null entry returns early, leaving the recycled holder with whatever it showed before.
        final WiSeGroup group = groups.get(position);
        if (group == null) {
            return;
        }
        // view type 0 is a group item, 3 a scene item
        switch (group.getGroupType()) {
            case WiSeGroup.TYPE_MESH:
                final GroupViewHolder holder = (GroupViewHolder) viewHolder;
                holder.bindGroup(group, position);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is by cloud id: tapping an item with cloud id 7 sets enabled
                        // true on every item with id 7 and false on all others.
                        for (WiSeGroup item : groups) {
                            item.setEnabled(group.getCloudId() == item.getCloudId());
                        }
                        GroupListAdapter.this.notifyDataSetChanged();
                        // The selection still changes without a listener; only the callback is
                        // skipped.
                        if (clickListener != null)
                            clickListener.onGroupClick(group, position, v);
                    }
                });
                break;
            case WiSeGroup.TYPE_SCENE:
                final SceneViewHolder sceneVH = (SceneViewHolder) viewHolder;
                sceneVH.bindScene(group, position);
                sceneVH.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (WiSeGroup item : groups) {
                            item.setEnabled(group.getCloudId() == item.getCloudId());
                        }
                        GroupListAdapter.this.notifyDataSetChanged();
                        if (clickListener != null)
                            clickListener.onGroupClick(group, position, v);
                    }
                });
                // Uses the same callback as a row tap, but the listener receives the icon view
                // instead of the row.
                sceneVH.settingsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (clickListener != null)
                            clickListener.onGroupClick(group, position, v);

                    }
                });
                if (group.isEnabled())
                    if (group.getCloudId() == group.getCloudId())
                        group.setEnabled(true);
                break;
        }
    }

    public void setClickListener(GroupClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stored by reference without a redraw, so callers notify after replacing the list.
     */
    public void setGroups(List<WiSeGroup> groups) {
        this.groups = groups;
    }

    @Override
    public int getItemViewType(int position) {
        return groups.get(position).getGroupType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case WiSeGroup.TYPE_MESH:

                View vi = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.rv_group_item, viewGroup, false);
                // Holders receive the context and the groups list referenced at creation time.
                viewHolder = new GroupViewHolder(vi, context, groups);


                break;
            case WiSeGroup.TYPE_SCENE:
                vi = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.rv_scene_item, viewGroup, false);
                viewHolder = new SceneViewHolder(vi, context, groups);

                break;

        }
        return viewHolder;
    }

    public GroupClickListener getClickListener() {
        return clickListener;
    }


}
