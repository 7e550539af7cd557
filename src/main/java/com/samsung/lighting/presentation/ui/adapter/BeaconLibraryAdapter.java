/*
 * Shows one row per BeaconLibraryItem with its name and hex major and minor, plus the beacon's
 * link status when a group is set. Rows come from the list given to the constructor or to
 * setItems, and statuses come from setStatuses. Each time getView binds a row, it looks up that
 * row's beacon id among the current links. A groupId of -1 turns off the status line for every
 * row. Rows are reused through a ViewHolder held in the view tag.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.domain.model.BeaconLink;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.jaldevex.cloud.utils.HexFormatUtils;

import java.util.ArrayList;

public class BeaconLibraryAdapter extends BaseAdapter {

    Context context;
    ArrayList<BeaconLibraryItem> items = new ArrayList<>();
    ArrayList<BeaconLink> statuses = new ArrayList<>();
    BeaconRepository storage;
    /**
     * -1 means no group, so findStatusText returns null and the status line is hidden.
     */
    long groupId;

    public BeaconLibraryAdapter(Context context, ArrayList<BeaconLibraryItem> items, long groupId) {
        this.context = context;
        this.items = items;
        storage = new BeaconRepository(context);
        this.groupId=groupId;
    }

    /**
     * Scans every link and keeps the text of the last one whose beacon id matches with status 0 or
     * 1. A match with any other status leaves earlier text in place, and no match returns null.
     */
    private String findStatusText(ViewHolder holder, long beaconId){

        String statusText=null;
        if(groupId!=-1 && statuses!=null) {
            for (BeaconLink status : statuses) {
                if(status.getBeaconId()==beaconId) {

                    switch (status.getBeaconStatus()){

                        case 0:{
                            statusText="Configured/Disabled";
                            break;
                        }
                        case 1:{
                            statusText="Enabled";
                            break;
                        }
                    }
                }
            }
        }
        return statusText;
    }


    /**
     * Replaces the rows and redraws at once, unlike setStatuses.
     */
    public void setItems(ArrayList<BeaconLibraryItem> mItems){

        this.items=mItems;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; new statuses appear on the next getView, so setItems or
     * notifyDataSetChanged must follow for them to show.
     */
    public void setStatuses(ArrayList<BeaconLink> statuses){

        this.statuses=statuses;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();

    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Read before the row view exists; an index out of range throws here.
        BeaconLibraryItem item = items.get(position);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.list_row_beacon_list, null);

            ViewHolder holder = new ViewHolder();
            holder.rowView = (RelativeLayout) view.findViewById(R.id.relativel_main);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.majorView = (TextView) view.findViewById(R.id.tv_major);
            holder.minorView = (TextView) view.findViewById(R.id.tv_minor);
            holder.statusView = (TextView) view.findViewById(R.id.tv_status);
            holder.locallyDeletedView = (TextView) view.findViewById(R.id.tv_locallyDeleted);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();


        String name = item.getName();
        String major = HexFormatUtils.intToHex(item.getMajor());
        String minor = HexFormatUtils.intToHex(item.getMinor());
        int txPower=item.getTxPower();
        int rssi=item.getSignalStrength();

        // Items with txPower 0 and signal strength 34 get the locally deleted label, a red name
        // and a disabled row. Every other item resets these three, so a reused row loses them.
        if (txPower == 0 && rssi == 34) {
            holder.locallyDeletedView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(Color.RED);
            holder.rowView.setEnabled(false);
        } else {
            holder.locallyDeletedView.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.BLACK);
            holder.rowView.setEnabled(true);
        }
        String status=findStatusText(holder, item.getBeaconId());


        holder.nameView.setText(name);
        // When HexFormatUtils.intToHex gives null, the field is hidden.
        if (major != null) {
            holder.majorView.setText("Major     : " + major);
        } else {
            holder.majorView.setVisibility(View.GONE);
        }
        if (minor != null) {
            holder.minorView.setText("Minor     : " + minor);
        } else {
            holder.minorView.setVisibility(View.GONE);
        }

        // The text "Enabled" is wrapped in an HTML font tag so that Html.fromHtml draws it green;
        // "Configured/Disabled" is shown as plain text.
        if (status != null) {
            holder.statusView.setVisibility(View.VISIBLE);
            if(status.equalsIgnoreCase("Enabled")){
                holder.statusView.setText(Html.fromHtml("Status     : <font color='#31B404'>"+status+"</font>"));
            }else {
                holder.statusView.setText("Status     : " + status);
            }
        } else {
            holder.statusView.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Views of one row, found once when the row is inflated.
     */
    class ViewHolder {
        RelativeLayout rowView;
        TextView nameView;
        TextView majorView;
        TextView minorView;
        TextView statusView;
        TextView locallyDeletedView;
    }

}
