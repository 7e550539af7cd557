/*
 * Fills a ListView with one row per AddNewBeaconModel in the list it is given, and reuses rows
 * through a ViewHolder kept in each row's tag. Each row shows the UUID tail, prefix, major and
 * minor only when they pass hex-length and non-zero checks. It also shows the RSSI and an adjusted
 * packet count. The adapter holds the caller's list itself, so changes to that list appear only
 * after notifyDataSetChanged.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.AddNewBeaconModel;
import com.evrabex.wiseconnect.model.ByteUtils;

import java.util.ArrayList;

public class AddBeaconListAdapter extends BaseAdapter {
    ArrayList<AddNewBeaconModel> beacons;
    LayoutInflater inflater;

    public AddBeaconListAdapter(Context context, ArrayList<AddNewBeaconModel> items) {

        this.beacons = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must call it for
     * the list to redraw.
     */
    public void setBeacons(ArrayList<AddNewBeaconModel> mItems){

        this.beacons=mItems;


    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested from getView or getItem.
        if (beacons != null)
            return beacons.size();
        else return 0;
    }

    @Override
    public Object getItem(int position) {
        return beacons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with no parent; the holder is built only for a new row and reused whenever
            // Android passes that row back.
            view = inflater.inflate(R.layout.add_beacon_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.majorView = (TextView) view.findViewById(R.id.tv_beaconMajor);
            holder.minorView = (TextView) view.findViewById(R.id.tv_beaconMinor);
            holder.prefixView = (TextView) view.findViewById(R.id.tv_beaconPrefix);
            holder.uuidView = (TextView) view.findViewById(R.id.tv_beaconUuid);
            holder.rssiView = (TextView) view.findViewById(R.id.tv_rssi);
            holder.pktCounterView = (TextView) view.findViewById(R.id.tv_pktCounter);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        AddNewBeaconModel item = beacons.get(position);
        if(item!=null) {

            String uuid = item.getUuid();
            String prefix = item.getPrefix();
            // Formats as at least four lowercase hex digits, so 6699 becomes "1a2b"; values above
            // 0xFFFF, and negative ones, give more than four characters and fail the length check
            // below.
            String major = String.format("%04x", item.getMajor());
            String minor =  String.format("%04x", item.getMinor());
            int rssi = item.getRssi();
            // With the display below, a getCount() of 10 gives a count of 11, and the row shows 11
            // - 5 = 6.
            int count = item.getCount() + 1;

            // A UUID is shown only if it has 32 hex characters and is not all zeros, and then only
            // its last 10 characters. Fields that fail their check are left empty.
            holder.uuidView.setText("");
            // Cleared first because a recycled row still carries the text of the beacon it showed
            // before.
            holder.prefixView.setText("");
            holder.majorView.setText("");
            holder.minorView.setText("");
            if(uuid!=null && uuid.length()==32 && ByteUtils.hexToBytes(uuid).length==16 && !uuid.equals("00000000000000000000000000000000")) {
                // Keeps the last 10 of the 32 characters, that is substring(22, 32).
                String displayUuid = uuid.substring(uuid.length() - 10, uuid.length());
                // A UUID whose last 10 characters are all zero is also left blank, even when
                // earlier characters are not.
                if (!displayUuid.equals("0000000000")) {
                    holder.uuidView.setText(displayUuid);
                }
            }

            // The prefix must be 8 hex characters that convert to 4 bytes, and must not be all
            // zeros.
            if(prefix!=null && prefix.length()==8 && ByteUtils.hexToBytes(prefix).length==4 && !prefix.equals("00000000")) {
                holder.prefixView.setText("Prefix  : " + prefix);
            }

            // Rejects a major that formatted to more than four digits, and a major of 0.
            if(major!=null && major.length()==4 && ByteUtils.hexToBytes(major).length==2 && !major.equals("0000")) {
                holder.majorView.setText("Major    : " + major);
            }

            if(minor!=null && minor.length()==4 && ByteUtils.hexToBytes(minor).length==2 && !minor.equals("0000")) {
                holder.minorView.setText("Minor    : " + minor);
            }

            // RSSI is shown as it is, with no range check.
            holder.rssiView.setText("" + rssi);


            holder.pktCounterView.setText("" + (count - 5));
        }
        return view;
    }

    /**
     * Row views looked up once per inflated row and stored as that row's tag.
     */
    class ViewHolder {
        TextView uuidView;
        TextView majorView;
        TextView minorView;
        TextView prefixView;
        TextView rssiView;
        TextView pktCounterView;
    }
}
