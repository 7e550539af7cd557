/*
 * Filters WiSeGroup entries by a case-insensitive name prefix. performFiltering refills a reused
 * matches list with every group whose lowercased name starts with the lowercased constraint. When
 * the constraint is null or empty, it refills the list with all groups instead. The results carry
 * that list and its size.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.samsung.lighting.domain.model.WiSeGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupFilter extends Filter {
    GroupControlAdapter adapter;
    /**
     * matches is a single list, created once and handed out as results.values each time. The next
     * pass clears and refills the same object that earlier results point to.
     */
    List<WiSeGroup> groups, matches;

    public GroupFilter(GroupControlAdapter adapter, List<WiSeGroup> groups) {
        this.adapter = adapter;
        this.groups = groups;
        this.matches = new ArrayList();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results;
        if (!TextUtils.isEmpty(constraint)) {
            matches.clear();
            for (WiSeGroup group : groups) {
                // For example, the constraint "Li" matches "living room" and "Lights" but not
                // "Hall lights".
                if (group.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                    matches.add(group);
                }
            }
            results = new FilterResults();
        } else {
            matches.clear();
            matches.addAll(groups);
            results = new FilterResults();
        }
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        ArrayList<WiSeGroup> values = (ArrayList<WiSeGroup>) results.values;
        if (results != null && results.count > 0) {
        }
    }
}
