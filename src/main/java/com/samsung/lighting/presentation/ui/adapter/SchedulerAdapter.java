/*
 * Shows schedules as cards in a RecyclerView and adds one footer row once the list holds more than
 * maxItems schedules. getItemCount and getItemViewType agree on the layout: positions 0 to size-1
 * are schedule cards and position size is the footer. Binding fills a card with the parts of the
 * start date, the start and end times, a recurrence label, a deleted stamp and a dimmed look for
 * disabled schedules. It then attaches click handlers that pass the schedule and position to the
 * listener. The footer is created from its own layout and is never bound.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.presentation.ui.ItemActionListener;
import com.samsung.lighting.presentation.ui.holders.SchedulerViewHolder;
import com.evrabex.wiseconnect.model.TimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class SchedulerAdapter extends RecyclerView.Adapter {


    /**
     * The two view types must differ so that the footer can be told apart; 0 also equals the
     * default type that RecyclerView.Adapter returns.
     */
    private int itemViewType = 0;
    private int footerViewType = 1;
    /**
     * Example: 6 schedules give a count of 7, with the footer at position 6, while 5 schedules
     * give a count of 5 and no footer.
     */
    private int maxItems = 5;
    ItemActionListener listener;
    Context context;
    /**
     * Starts empty rather than null, though setSchedules may store null, and the count is then 0.
     */
    ArrayList<WiSeSchedule> schedules = new ArrayList<WiSeSchedule>();
    public SchedulerAdapter(Context context){
        this.context = context;
    }

    public ArrayList<WiSeSchedule> getSchedules() {
        return schedules;
    }
    private void bindScheduleData(SchedulerViewHolder holder, WiSeSchedule schedule) {
        Calendar startDateCal = Calendar.getInstance();
        startDateCal.setTimeInMillis(schedule.getStartDate());
        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTimeInMillis(schedule.getEndDate());

        // Set scheduled date, start time and endTime
        String startTimeText = TimeFormatter.formatScheduledTime(startDateCal.getTimeInMillis());
        String stDate = TimeFormatter.formatDate(startDateCal.getTimeInMillis());

        try{
            // The formatted date is split on spaces and needs more than three parts. Parts 0, 1
            // and 2 become the day, month and date, and any part past index 2 is not shown.
            String[] dateParts= stDate.split(" ");
            if(dateParts!=null && dateParts.length>3) {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.scheduledDate.setText(dateParts[2]);
                holder.scheduledMonth.setText(dateParts[1]);
                holder.scheduledDay.setText(dateParts[0]);


            }else{
                holder.contentLayout.setVisibility(View.GONE);
            }
        }catch(Exception e){
            holder.contentLayout.setVisibility(View.GONE);

        }
        String stTime = TimeFormatter.formatTime(startDateCal.getTimeInMillis());

        String endTime = TimeFormatter.formatTime(endDateCal.getTimeInMillis());
        holder.scheduledTime.setText(startTimeText);
        holder.startTime.setText(stTime);
        holder.endTime.setText(endTime);

        // Set recurrence type.
        int repeatDays = schedule.getState();
        setRecurrenceText(holder, repeatDays);

        // Set deleted status
        if(schedule.getFlags() == 53){
            holder.deletedStamp.setVisibility(View.VISIBLE);
        }else{
            holder.deletedStamp.setVisibility(View.GONE);
        }
        // An enableStatus of 0 dims the card to half opacity on a grey background. Any other value
        // restores full opacity and white, which recycled holders need.
        if(schedule.getEnableStatus()==0){
            holder.schedulerItem.setAlpha((float) 0.5);
            holder.schedulerItem.setBackgroundResource(R.color.ash_b8);
        }else{
            holder.schedulerItem.setAlpha((float) 1);
            holder.schedulerItem.setBackgroundResource(R.color.white);


        }
    }

    /**
     * Both handlers are reattached on every bind with this row's schedule and position. The view
     * passed to the listener, the delete icon or the card, tells it which one was tapped.
     */
    private void bindClickListeners(final SchedulerViewHolder holder, final WiSeSchedule schedule, final int position){
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemClick(schedule, holder.deleteIcon, position);
                }
            }
        });

        holder.schedulerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(schedule, holder.schedulerItem, position);
                }
            }
        });
    }

    private void setRecurrenceText(SchedulerViewHolder holder, int repeatDays){
        // Starts as the once label, so codes outside 0 to 3 also show once.
        String repeatDaysStr = context.getString(R.string.once);
        switch(repeatDays){
            case 1:
                repeatDaysStr = context.getString(R.string.hourly);
                break;
            case 2:
                repeatDaysStr = context.getString(R.string.dialy);
                break;
            case 3:
                repeatDaysStr = context.getString(R.string.weekly);
                break;
            case 0:
                repeatDaysStr = context.getString(R.string.once);
                break;
        }
        holder.recurrenceType.setText(repeatDaysStr);
    }

    @Override
    public int getItemCount() {
        if (schedules != null && schedules.size() > 0) {
            // The footer is counted only above maxItems; an empty or null list gives 0 rows.
            if (schedules.size() > maxItems) {
                return schedules.size() + 1;
            } else {
                return schedules.size();
            }
        }

        return 0;
    }

    public SchedulerViewHolder createSchedulerViewHolder(ViewGroup parent, int viewType){
        // Both branches build the same holder class from different layouts, so SchedulerViewHolder
        // has to accept the footer's view too.
        if(viewType == footerViewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_footer, null);
            return new SchedulerViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_scheduler_item, null);
        return new SchedulerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((SchedulerViewHolder) holder, position);
    }

    public void bindViewHolder(final SchedulerViewHolder holder, final int pos){
        // Footer rows skip binding, which also keeps schedules.get away from index size, a
        // position that holds no schedule.
        if(getItemViewType(pos) == itemViewType){
            final WiSeSchedule schedule = schedules.get(pos);
            bindScheduleData(holder, schedule);
            bindClickListeners(holder, schedule, pos);
        }
    }

    public void setListener(ItemActionListener listener){
        this.listener = listener;
    }

    public void setSchedules(ArrayList<WiSeSchedule> schedules) {
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    /**
     * This overrides the adapter method even without the annotation. Only position size, and only
     * above maxItems, is the footer.
     */
    public int getItemViewType(int position){
        if(schedules != null && schedules.size() > 0){
            if(position == schedules.size() && schedules.size() > maxItems){
                return footerViewType;
            }else{
                return itemViewType;
            }
        }
        // Reached only for an empty or null list, where the count is already 0.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSchedulerViewHolder(viewGroup,i);
    }

    public ItemActionListener getListener() {
        return listener;
    }

}
