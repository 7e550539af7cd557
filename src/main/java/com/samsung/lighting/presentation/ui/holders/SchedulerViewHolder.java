/*
 * Caches the views of one schedule card for an adapter to fill. Each field comes from findViewById
 * followed by a cast, and the cast passes a null through unchanged. In a layout without one of
 * these ids, such as the footer row the class comment mentions, that field is simply null. Code
 * that binds a holder must therefore check a field for null before using it.
 */
package com.samsung.lighting.presentation.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;

/**
 * One schedule card of SchedulerAdapter. Footer rows use the same holder; their views are null.
 */
public class SchedulerViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout schedulerItem;
    public LinearLayout contentLayout;
    public TextView scheduledDate;
    public TextView scheduledMonth;
    public TextView scheduledDay;
    public TextView scheduledTime;
    public TextView startTime;
    public TextView endTime;
    public TextView recurrenceType;
    public TextView deletedStamp;
    public ImageView deleteIcon;

    public SchedulerViewHolder(View view) {
        super(view);
        schedulerItem = (LinearLayout) view.findViewById(R.id.ll_schedulerItem);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        scheduledDate = (TextView) view.findViewById(R.id.tv_scheduledDate);
        scheduledMonth = (TextView) view.findViewById(R.id.tv_scheduledMonth);
        scheduledDay = (TextView) view.findViewById(R.id.tv_scheduledDay);
        scheduledTime = (TextView) view.findViewById(R.id.tv_scheduledTime);
        startTime = (TextView) view.findViewById(R.id.tv_startTime);
        endTime = (TextView) view.findViewById(R.id.tv_endTime);
        recurrenceType = (TextView) view.findViewById(R.id.tv_recurrenceType);
        // The field name differs from its id: the view with id tv_locallyDeleted is the one
        // exposed as deletedStamp.
        deletedStamp = (TextView) view.findViewById(R.id.tv_locallyDeleted);
        deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
    }
}
