/*
 * Lists schedules in a RecyclerView, showing each name in red when the schedule carries the
 * deleted flag and in grey otherwise. Tapping a row that is not deleted reports onItemClick. A
 * sync icon appears only when a schedule association matches the schedule, and tapping it reports
 * onItemSecondaryClick. setSchedules replaces the schedules and associations together and rebinds.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

/**
 * Recycler view adaptor for scheduler View
 */
public class ScheduleAdapter extends RecyclerView.Adapter {

    private ArrayList<WiSeSchedule> schedules = null;
    private ItemClickListener clickListener;
    /**
     * Searched for each row. When it is null or empty, no row shows the sync icon.
     */
    ArrayList<WiSeScheduleAssociation> associations;

    @Override
    public int getItemCount() {
        if(schedules!=null){
            return  schedules.size();
        }
        return 0;
    }

    public ScheduleViewHolder createScheduleViewHolder(ViewGroup parent, int viewType){
        return new ScheduleViewHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_schedule_created, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ScheduleViewHolder viewHolder = (ScheduleViewHolder)holder;
        bindViewHolder(viewHolder, position);
    }

    public void bindViewHolder(ScheduleViewHolder viewHolder, int position){
        final WiSeSchedule schedule = schedules.get(position);

        // Flag 53 marks a deleted schedule.
        if(schedule.getFlags() == 53){
            // The colour is set in both branches because holders are recycled and would otherwise
            // keep the previous row's colour.
            viewHolder.nameView.setTextColor(Color.RED);
        }else{
            viewHolder.nameView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.text_grey));
        }
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleted schedules ignore taps on the main layout, and the listener is optional.
                if(ScheduleAdapter.this.clickListener != null && (schedule.getFlags() != 53)){
                    ScheduleAdapter.this.clickListener.onItemClick(schedule,view,0,position);
                }
            }
        });

        String schedName = schedule.getName();
        viewHolder.nameView.setText(schedName);
        // Hidden by default on every bind and shown below only when an association is found.
        viewHolder.syncIcon.setVisibility(View.GONE);

        // Find out schedule association.
        WiSeScheduleAssociation 	association = null;
        if(associations != null && associations.size() > 0)
            association = Utility.findScheduleAssociationByTimestamp(associations, schedule.getZoneId(), schedule.getOrganizationId());
        if(association != null){
            viewHolder.syncIcon.setVisibility(View.VISIBLE);
            // The sync tap is not gated by the deleted flag, unlike the main layout tap.
            viewHolder.syncIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ScheduleAdapter.this.clickListener != null){
                        ScheduleAdapter.this.clickListener.onItemSecondaryClick(schedule,v,0,position);
                    }
                }
            });
        }
    }
    public void setClickListener(ItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Replacing both lists in one call keeps the association lookup in step with the rows it is
     * run for.
     */
    public void setSchedules(ArrayList<WiSeSchedule> schedules, ArrayList<WiSeScheduleAssociation> associations) {
        this.schedules = schedules;
        this.associations = associations;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createScheduleViewHolder(viewGroup,i);
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameView;
        ImageView syncIcon;
        LinearLayout mainLayout;

        public ScheduleViewHolder(View view) {
            super(view);
            this.rootView = view;
            nameView = (TextView) view.findViewById(R.id.tvScheduleName);
            syncIcon = (ImageView)view.findViewById(R.id.ImgScheduleSync);
            mainLayout = (LinearLayout)view.findViewById(R.id.ll_main);
        }
    }
}
