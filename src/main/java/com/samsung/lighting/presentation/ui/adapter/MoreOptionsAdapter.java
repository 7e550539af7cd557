/*
 * Shows the label of each DeviceOption as a single row in a ListView. getView inflates a row only
 * when no recycled view is given, and attaches a MoreOptionsViewHolder to it as its tag. It then
 * fills the label through the holder for fresh and recycled rows alike. A null item list shows no
 * rows.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.DeviceOption;

import java.util.ArrayList;

public class MoreOptionsAdapter extends BaseAdapter {
    Context context;
    /**
     * This is the constructor's list object, and there is no setter; getCount treats null as zero
     * rows.
     */
    ArrayList<DeviceOption> items;

    public MoreOptionsAdapter(Context context, ArrayList<DeviceOption> items) {
        this.items = items;
        this.context = context;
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
        // The position doubles as the id, so an item's id shifts when items ahead of it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceOption option = items.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rv_device_more_options_item_view, null);
            MoreOptionsViewHolder holder = new MoreOptionsViewHolder(convertView);
            convertView.setTag(holder);
        }

        // On both paths the holder comes from the tag, so only one line sets the label.
        MoreOptionsViewHolder holder = (MoreOptionsViewHolder) convertView.getTag();
        holder.nameView.setText(option.getLabel());
        return convertView;
    }

    class MoreOptionsViewHolder {
        TextView nameView;

        /**
         * tv_moreOptions is looked up once per inflated row, and later binds reuse the reference.
         */
        public MoreOptionsViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_moreOptions);
        }
    }
}
