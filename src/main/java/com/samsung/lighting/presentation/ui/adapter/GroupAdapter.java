/*
 * Shows groups in a RecyclerView and picks each row's layout from the group's type. For scene rows
 * it ties the enabled state to whether a schedule association matches the group. setData swaps in
 * the groups, associations and schedule without notifying the RecyclerView, so the caller must
 * refresh it afterwards. Each bind of a scene row recomputes its enabled flag from the
 * associations before bindScene draws it. A tap rewrites the flags across all groups, requests a
 * rebind and then tells the listener.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.presentation.ui.holders.GroupViewHolder;
import com.samsung.lighting.presentation.ui.holders.SceneViewHolder;
import com.samsung.lighting.presentation.ui.fragments.GroupClickListener;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String tag = this.getClass().toString();

    private List<WiSeGroup> groups;
    private GroupClickListener listener;
    private ArrayList<WiSeScheduleAssociation> associations;
    private Context context;
    /**
     * Read on every scene bind once associations are present, so it must be non-null by then;
     * setData replaces it.
     */
    WiSeSchedule schedule;


    public GroupAdapter(Context context, WiSeSchedule schedule){
        this.context = context;
        this.schedule = schedule;
    }

    @Override
    public int getItemCount() {
        if(groups!=null){
            return groups.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Null entries are left unbound, and so are groups of any non-scene type.
        final WiSeGroup group = groups.get(position);
        if(group ==null){
            return;
        }
        // Only scene items (type 3) are bound here.
        if(group.getGroupType()!=WiSeGroup.TYPE_SCENE){
            return;
        }
        SceneViewHolder sceneViewHolder = (SceneViewHolder)holder;
        sceneViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Groups with a different cloud id are disabled. Groups sharing the tapped
                // group's cloud id get the inverse of its enabled flag as read before the loop.
                final boolean toggled = !group.isEnabled();
                // Example: three groups with cloud ids A, A and B, where the tapped one is the
                // first A and is disabled. toggled becomes true, both A groups are enabled and B
                // is disabled. notifyDataSetChanged only requests the rebind, so the listener
                // called next sees these toggled flags.
                for(WiSeGroup item: groups){
                    item.setEnabled(group.getCloudId() == item.getCloudId() ? toggled : false);
                }
                notifyDataSetChanged();
                if(listener!=null){
                    listener.onGroupClick(group, position, v);
                }
            }
        });

        // Find out schedule association.
        WiSeScheduleAssociation association = null;
        // The lookup runs only on a non-empty list, and it matches on the schedule's zone,
        // organization and scene mesh ids together with the group's location id.
        if(associations != null && associations.size() > 0)
            association = Utility.findScheduleAssociationByTime(associations, schedule.getZoneId(), schedule.getOrganizationId(), group.getLocationId(), schedule.getSceneMeshId());

        // The flag is overwritten on every bind. Once the rows are rebound, a scene's shown state
        // comes from the associations and not from the flags set by the last tap.
        if(association != null)
            group.setEnabled(true);
        else
            group.setEnabled(false);
        sceneViewHolder.bindScene(group, position);
        // Hidden for every scene row in this list, after bindScene has run.
        sceneViewHolder.settingsIcon.setVisibility(View.GONE);
    }

    public void setListener(GroupClickListener listener)
    {
        this.listener = listener;
    }


    public void setData(List<WiSeGroup> groups, ArrayList<WiSeScheduleAssociation> associations,
                        WiSeSchedule schedule) {
        this.groups = groups;
        this.associations = associations;
        this.schedule = schedule;
    }
    @Override
    public int getItemViewType(int position) {
        // The view type is the group's type itself, so groups must be set before the RecyclerView
        // lays out any rows.
        return groups.get(position).getGroupType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Mesh and scene types each get their own layout and holder, and both holders receive the
        // shared groups list.
        switch(i){
            case WiSeGroup.TYPE_MESH:
                view = LayoutInflater.from(viewGroup.getContext()).inflate
                        (R.layout.item_group_dashboard_card, viewGroup, false);
                return new GroupViewHolder(view, context, groups);
            case WiSeGroup.TYPE_SCENE:
                view = LayoutInflater.from(viewGroup.getContext()).inflate
                        (R.layout.rv_scene_item, viewGroup, false);
                return new SceneViewHolder(view,context, groups);
            default:
                return null;
        }
    }

    public GroupClickListener getListener() {
        return listener;
    }

}
