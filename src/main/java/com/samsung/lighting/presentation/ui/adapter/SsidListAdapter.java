/*
 * Autocomplete adapter that lists WiseMetadata entries by name. setItems gives it the list to
 * display and also keeps a separate copy. getFilter returns a filter whose background pass matches
 * names against the copy by case-insensitive prefix. Its publish step then clears the displayed
 * list and refills it. getCount, getItem and getView all read the displayed list instead of
 * ArrayAdapter's own storage.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.WiseMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete adapter for SSIDs. items is the list on screen, allItems is a copy used as the
 * filter source, and each filter pass builds its own result list.
 */
public class SsidListAdapter extends ArrayAdapter {

    List<WiseMetadata> items;
    int layoutResId;
    private List<WiseMetadata> allItems;
    private List<WiseMetadata> filteredItems;

    /**
     * The superclass gets only the layout and no objects; counts and rows come from items, which
     * stays null until setItems is called.
     */
    public SsidListAdapter(@NonNull Context context, int resource) {

        super(context, resource);
        layoutResId = resource;
    }

    public WiseMetadata getItemAt(int index) {
        return items.get(index);
    }

    public void setItems(List<WiseMetadata> list) {
        // Keeps the caller's list itself, so later filtering clears and refills that same list.
        items = list;
        allItems = new ArrayList<>(list);
        filteredItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setItems this returns 0.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            public String toDisplayString(Object value) {
                // A picked suggestion is put into the input as the entry's toString.
                return value.toString();
            }
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return toDisplayString(resultValue);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint returns empty results with count 0, which publishResults
                // treats as a request to restore the full list.
                if(constraint!=null) {
                    List<WiseMetadata> filteredItems = new ArrayList<>();
                    for (WiseMetadata item : allItems) {
                        // Case-insensitive prefix match: the constraint "ho" keeps names "Home"
                        // and "HOTEL" but not "MyHome".
                        if (item.getName().toString().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();
                    return filterResults;
                }

                return new FilterResults();

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Cleared first, so a non-null constraint with no match leaves the list empty.
                if(items!=null) items.clear();

                if (results != null && results.count > 0) {

                    // Get all objects of the list
                    List<?> preferencesList = (List<?>) results.values;

                    // Iterate through the list and add each object one by one
                    for (Object object : preferencesList) {
                        // Entries of any other type are skipped.
                        if (object instanceof WiseMetadata)
                            items.add((WiseMetadata) object);
                    }
                } else if (constraint == null) {

                    // No filter applied, restore the full list
                    if(items!=null) items.addAll(allItems);
                }

                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside items.
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the name is set again on every bind.
            view = inflater.inflate(R.layout.layout_ssid_view, null);
        }

        WiseMetadata item = getItemAt(position);

        if (item != null) {

            TextView ssidName = (TextView) view.findViewById(R.id.tv_ssid);

            if (ssidName != null) {
                ssidName.setText(item.getName());
            }


        }

        return view;
    }
}
