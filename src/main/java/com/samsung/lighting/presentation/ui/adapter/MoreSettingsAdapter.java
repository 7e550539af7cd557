/*
 * Renders a settings menu as a RecyclerView that mixes menu rows and divider rows, chosen by each
 * item's view type. Menu rows show the item's icon and title. The title's compound drawables are
 * removed for the logout entry and put back for every other entry. Taps are reported by adapter
 * position to an optional listener. The item list comes from the constructor or from setItems, and
 * only setItems refreshes the view.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.MoreMenuItem;
import com.samsung.lighting.util.ItemClickListener;

import java.util.ArrayList;

public class MoreSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * May be null, and getItemCount then reports 0.
     */
    ArrayList<MoreMenuItem> items = null;
    private ItemClickListener clickListener;


    public MoreSettingsAdapter(Context context,ArrayList<MoreMenuItem> items)
    {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if(this.items==null){
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MoreMenuItem item = items.get(position);
        // View type 1 is a divider row.
        if(item.getViewType()!=1) {
            MoreSettingViewHolder moreSettingViewHolder = (MoreSettingViewHolder) holder;
            //set menu icon.
            moreSettingViewHolder.icon
                    .setImageDrawable(ContextCompat.getDrawable(context, item.getIconResource()));
            // The logout row is found by comparing its title with the localized logout string, so
            // the match depends on the current locale's text.
            if (item.getTitle().equals(context.getString(R.string.logout))) {
                moreSettingViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                // Puts back the drawables captured from the layout when the holder was created.
                // This undoes the blanking done for logout if this holder showed the logout row
                // before being recycled.
                Drawable[] d = moreSettingViewHolder.titleDrawables;
                moreSettingViewHolder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
            }
            moreSettingViewHolder.title.setText(item.getTitle());
            // INVISIBLE hides the divider but keeps its space, so rows stay the same height with
            // or without it.
            moreSettingViewHolder.divider.setVisibility(item.isDividerVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setClickListener(ItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setItems(ArrayList<MoreMenuItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The menu layout is inflated first. For type 1 that view is discarded and the divider
        // layout is inflated in its place.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.rv_more_setting_item_view, viewGroup, false);
        if(i!=1) {
            return new MoreSettingViewHolder(view);
        }
        view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.rv_recycler_view_divider, viewGroup, false);
        return new DividerViewHolder(view);
    }

    class MoreSettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        RelativeLayout container;
        View divider;
        Drawable[] titleDrawables;

        public MoreSettingViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_menuSettings);
            title = (TextView) view.findViewById(R.id.tv_menuSettings);
            container = (RelativeLayout) view.findViewById(R.id.rl_menuSettings);
            divider = view.findViewById(R.id.v_divider);
            // Captured before any bind changes the title, so this array keeps the layout's own
            // drawables.
            titleDrawables = title.getCompoundDrawablesRelative();
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(MoreSettingsAdapter.this.clickListener != null){
                // No item is passed, and the action code is -1, so the listener must work out the
                // entry from the position. getAdapterPosition returns RecyclerView.NO_POSITION
                // while the row's layout is still pending.
                MoreSettingsAdapter.this.clickListener.onItemClick(null,view,-1,getAdapterPosition());
            }
        }
    }

    class DividerViewHolder extends RecyclerView.ViewHolder {
        View divider;

        public DividerViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.view_divider);
        }
    }
}
