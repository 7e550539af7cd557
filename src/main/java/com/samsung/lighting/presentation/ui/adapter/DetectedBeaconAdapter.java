/*
 * Drives an ExpandableListView of BeaconGroup headers, each of which expands to its
 * WiseBeaconDetection entries. getDetection decides which detections are shown: those seen by the
 * phone, and mesh-relayed ones that carry a via name. Other detections bind as hidden rows but
 * still count in getChildrenCount and in the header's number. Each child row shows the UUID in
 * hex, the RSSI or an out-of-range notice, the relay source, the update time and five signal bars
 * from applySignalColor. A tap on a header expands or collapses the group according to the
 * BeaconGroup's own expanded flag.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.BeaconGroup;
import com.samsung.lighting.domain.model.WiseBeaconDetection;
import com.evrabex.wiseconnect.model.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DetectedBeaconAdapter extends BaseExpandableListAdapter {

    LayoutInflater inflater;
    ArrayList<BeaconGroup> groups;
    // RSSI value that marks a beacon as out of range
    int outOfRangeValue = 10001;
    Context context;


    public DetectedBeaconAdapter(Context context, ArrayList<BeaconGroup> list) {

        groups = list;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }


    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone, and
     * formats epoch milliseconds.
     */
    private String formatTime(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sdf.format(calendar.getTime());
    }




    /**
     * Returns the detection for a row, or null for a mesh detection with no via name. An empty
     * group list gives null, but an index past the end of the group or detection list throws.
     */
    public WiseBeaconDetection getDetection(int groupPosition, int childPosition) {
        if (groups.size() > 0 && groups.get(groupPosition) != null) {
            WiseBeaconDetection d = groups.get(groupPosition).getDetections().get(childPosition);
            if(d.isMesh() && !TextUtils.isEmpty(d.getViaName())){
                return d;
            }else if(!d.isMesh()){
                return d;
            }else{
                return null;
            }

        }
        return null;
    }



    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return getDetection(groupPosition,childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All ids are 0; hasStableIds returns false, so the list does not rely on them.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // A fresh holder is filled and stored only when the row is inflated; on reuse, the holder
        // already in the tag is the one read below.
        ChildViewHolder holder = new ChildViewHolder();
        if (view == null) {
            view = inflater.inflate(R.layout.detected_beacon, parent,false);
            holder.uuidView = (TextView) view.findViewById(R.id.tv_deviceUUID);
            holder.rssiView = (TextView) view.findViewById(R.id.tv_rssi);
            holder.lastUpdatedView = (TextView) view.findViewById(R.id.tv_lastUpdatedOn);
            holder.deviceNameView = (TextView) view.findViewById(R.id.tv_deviceName);
            holder.rowView = (RelativeLayout) view.findViewById(R.id.rl_main);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon1);
            holder.includeView = view.findViewById(R.id.include);
            view.setTag(holder);
        }
        WiseBeaconDetection beaconDetection = getDetection(groupPosition, childPosition);
        if(beaconDetection==null){

            // Hidden rather than removed, so the row keeps its slot in the group.
            view.setVisibility(View.GONE);
            return view;
        }
        // A reused row may have been hidden for an earlier detection, so it is made visible again
        // here.
        view.setVisibility(View.VISIBLE);
        ChildViewHolder tag = (ChildViewHolder) view.getTag();
        // The UUID is shown only when its hex form is non-empty.
        if (!TextUtils.isEmpty(ByteUtils.toHexString(beaconDetection.getUuid()))) {
            tag.uuidView.setText(ByteUtils.toHexString(beaconDetection.getUuid()));
            tag.uuidView.setVisibility(View.VISIBLE);
        } else {
            tag.uuidView.setVisibility(View.GONE);
        }

        int rssi=beaconDetection.getRssi();

        // Mesh detections name the relaying device in the primary color with the mesh icon; phone
        // detections say "Via phone." with the phone icon.
        if(beaconDetection.isMesh() && !TextUtils.isEmpty(beaconDetection.getViaName())) {
            tag.deviceNameView.setText("Via " + beaconDetection.getViaName());
            tag.deviceNameView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            tag.iconView.setImageResource(R.drawable.mesh_icon);
        }else if(!beaconDetection.isMesh()) {
            tag.deviceNameView.setText("Via phone.");
            tag.deviceNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark));
            tag.iconView.setImageResource(R.drawable.phone_icon);
        }else {
            view.setVisibility(View.GONE);
            return view;
        }

        // outOfRangeValue replaces the number with a red notice; otherwise the RSSI is black for
        // status 1 and blue for any other status.
        if (rssi == outOfRangeValue) {
            tag.rssiView.setText("Beacon out of range ");
            tag.rssiView.setTextColor(Color.RED);
        } else {
            tag.rssiView.setText("RSSI: " + rssi);
            if (beaconDetection.getStatus() == 1) {
                tag.rssiView.setTextColor(Color.BLACK);
            } else {
                tag.rssiView.setTextColor(Color.BLUE);
            }
        }

        // Passes the raw RSSI, so the out-of-range value also reaches applySignalColor.
        applySignalColor(tag.includeView, rssi);

        // hh with a gives a 12-hour clock with an AM/PM marker.
        String lastUpdatedOn = formatTime(beaconDetection.getTimestamp(), "dd MMM yyyy hh:mm:ss a");
        tag.lastUpdatedView.setText("Updated on:" + lastUpdatedOn);

        tag.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group has no children.
        if (groups.size() > 0 && groups.get(groupPosition) != null) {

            return groups.get(groupPosition).getDetections().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, final ViewGroup parent) {
        // Same pattern as child rows: only a newly inflated header fills this holder.
        GroupViewHolder holder = new GroupViewHolder();
        if (view == null) {
            view = inflater.inflate(R.layout.detected_beacon_group, parent ,false);
            holder.nameView = (TextView) view.findViewById(R.id.tv_beaconName);
            holder.childCountView = (TextView) view.findViewById(R.id.btn_childCount);
            holder.arrowView =(ImageView)view.findViewById(R.id.iv_up);
            holder.rowView = (RelativeLayout) view.findViewById(R.id.rl_main);
            view.setTag(holder);
        }

        GroupViewHolder tag = (GroupViewHolder) view.getTag();
        final BeaconGroup beaconGroup = groups.get(groupPosition);
        tag.nameView.setText(beaconGroup.getName());

        // The number counts every detection, including those getDetection hides, so it can exceed
        // the visible rows.
        tag.childCountView.setText(getChildrenCount(groupPosition) + "");

        getChildrenCount(groupPosition);
        // The arrow follows the model's expanded flag, not the isExpanded argument.
        if (groups.get(groupPosition).isExpanded()){
            tag.arrowView.setImageResource(R.drawable.up);
        }
        else
            tag.arrowView.setImageResource(R.drawable.down);


        tag.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // parent must be the ExpandableListView. The BeaconGroup flag decides whether a
                // tap collapses or expands the group, and this adapter never sets that flag
                // itself.
                if(groups.get(groupPosition).isExpanded()){
                    ((ExpandableListView)parent).collapseGroup(groupPosition);
                }else{
                    ((ExpandableListView)parent).expandGroup(groupPosition,true);
                }
            }
        });
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are reported as not enabled, so the list neither selects them nor dispatches
        // clicks for them.
        return false;
    }

    /**
     * Colors the five bars v1 to v5 from the RSSI. Above -45 all five are ref1; -45 to -49 gives
     * four ref1; -50 to -64 gives three orange; -65 to -79 gives two orange; -80 or lower gives
     * one ref4. The remaining bars are light_ash. For example, -70 falls in the fourth band and
     * lights v1 and v2 orange.
     */
    private void applySignalColor(View view, int index) {
        View v1 = view.findViewById(R.id.v1);
        View v2 = view.findViewById(R.id.v2);
        View v3 = view.findViewById(R.id.v3);
        View v4 = view.findViewById(R.id.v4);
        View v5 = view.findViewById(R.id.v5);


        if (index > -45) {
            v1.setBackgroundColor(context.getResources().getColor(R.color.ref1));
            v2.setBackgroundColor(context.getResources().getColor(R.color.ref1));
            v3.setBackgroundColor(context.getResources().getColor(R.color.ref1));
            v4.setBackgroundColor(context.getResources().getColor(R.color.ref1));
            v5.setBackgroundColor(context.getResources().getColor(R.color.ref1));
        } else if (index <= -45 && index > -50) {

            v1.setBackgroundColor(context.getResources().getColor(R.color.ref1));
            v2.setBackgroundColor(context.getResources().getColor(R.color.ref1));
            v3.setBackgroundColor(context.getResources().getColor(R.color.ref1));
            v4.setBackgroundColor(context.getResources().getColor(R.color.ref1));
            v5.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
        } else if (index <= -50 && index > -65) {
            v1.setBackgroundColor(context.getResources().getColor(R.color.orange));
            v2.setBackgroundColor(context.getResources().getColor(R.color.orange));
            v3.setBackgroundColor(context.getResources().getColor(R.color.orange));
            v4.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v5.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
        } else if (index <= -65 && index > -80) {
            v1.setBackgroundColor(context.getResources().getColor(R.color.orange));
            v2.setBackgroundColor(context.getResources().getColor(R.color.orange));
            v3.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v4.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v5.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
        } else {
            v1.setBackgroundColor(context.getResources().getColor(R.color.ref4));
            v2.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v3.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v4.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v5.setBackgroundColor(context.getResources().getColor(R.color.light_ash));

        }

        // Checked last because 10001 is above -45 and has just lit all five bars; this turns them
        // all light_ash.
        if (index == outOfRangeValue) {
            v1.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v2.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v3.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v4.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
            v5.setBackgroundColor(context.getResources().getColor(R.color.light_ash));
        }

    }


    /**
     * Header views, found once for each inflated header.
     */
    private class GroupViewHolder {
        private TextView nameView;
        TextView childCountView;
        ImageView arrowView;
        RelativeLayout rowView;
    }

    private class ChildViewHolder {

        RelativeLayout rowView;
        private TextView uuidView;
        private TextView rssiView;
        private TextView lastUpdatedView;
        private TextView deviceNameView;
        ImageView iconView;
        View includeView;
    }

}
