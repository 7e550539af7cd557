/*
 * Fills a grid with WiSeIcon images and tracks a single choice through each icon's visible flag.
 * Icon ids 1 to 32 load a bundled drawable, and other ids load from the icon's URL, or from its
 * file name when the URL is empty. A tap sets the flag on each icon whose id equals the tapped one
 * and clears it on the rest. The tap then calls the listener and redraws, so every cell's selected
 * state follows the flags.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

/**
 * Adapter for the icons grid view.
 */
public class IconGridAdapter extends BaseAdapter {
    /**
     * Null until setIcons is called, and getCount reports zero meanwhile. Callers get the same
     * list from getIcons, and taps change its items' flags in place.
     */
    private ArrayList<WiSeIcon> icons = null;
    private final LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private Context context;

    public ArrayList<WiSeIcon> getIcons() {
        return icons;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setIcons(ArrayList<WiSeIcon> icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public IconGridAdapter(Context context) {
        this.context = context;
        // The inflater is built once from the constructor's context and reused for every cell.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (icons == null) {
            return 0;
        }
        return icons.size();
    }

    @Override
    public Object getItem(int i) {
        return icons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        IconViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid, viewGroup, false);
            holder = new IconViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.picture);
            holder.selectorLayout = (LinearLayout) convertView.findViewById(R.id.ll_image_selector);
            convertView.setTag(holder);
        } else {
            holder = (IconViewHolder) convertView.getTag();
        }
        final WiSeIcon icon = icons.get(position);
        if(icon.getIconId() > 0 && icon.getIconId() <= 32){
            int resourceId = Utility.getGroupIconResource(icon.getIconId());
            Utility.loadPlaceholderImageById(context, resourceId, R.drawable.group_place_holder, holder.iconImage);
        }else{
            // Outside 1 to 32 the URL is tried first, then the file name. Both go to
            // Utility.loadImageFromUrl with the group placeholder.
            String imageUrl = icon.getUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = icon.getFileName();
            }

            Utility.loadImageFromUrl(context, imageUrl, R.drawable.group_place_holder, holder.iconImage);
        }

        // Selection comes from the model flag rather than view state, so recycled cells show the
        // right state.
        holder.selectorLayout.setSelected(icon.isVisible());
        // A fresh listener is set on every bind, capturing this cell's icon and position and
        // replacing the one from any earlier bind of the view.
        holder.selectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching is by icon id. For example, tapping id 7 among ids 3, 7 and 9 leaves
                // only 7 flagged.
                for (WiSeIcon item : icons)
                    item.setVisible(icon.getIconId() == item.getIconId());

                // The listener runs after the flags change, so it sees the new selection before
                // the redraw.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(icon, v, 0, position);

                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class IconViewHolder {
        public LinearLayout selectorLayout;
        public ImageView iconImage;
    }
}
