/*
 * Shows WiSeOrganization rows in a RecyclerView with a name, an icon and a check mark driven by
 * each organization's active flag, and changes those flags when rows are tapped. In single-select
 * mode a tap makes the tapped organization the only active one; in multi-select mode the tap flips
 * just that one. applyUserAssociations rebuilds the flags from association data, and
 * getSelectedOrganizations and countSelectableItems read them back. Organizations whose flags
 * equal 13 are shown red, ignore taps and are skipped by both of those readbacks.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.util.ImageUtils;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder> {

    private ItemClickListener itemClickListener;
    /**
     * Null until setOrganizations receives a non-null list. countSelectableItems and
     * getSelectedOrganizations loop over it without a null check, so call them only after that.
     */
    private ArrayList<WiSeOrganization> organizations = null;
    /**
     * Only the row click handler reads this, so a change applies to the next tap without a redraw.
     */
    private boolean multiSelect = false;

    @Override
    public int getItemCount() {
        if (organizations == null) {
            return 0;
        }

        return organizations.size();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.layout_item_location, parent, false);
        return new LocationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position) {
        final WiSeOrganization organization = organizations.get(position);
        holder.nameView.setText(organization.getName());
        // The check mark is set on every bind from isActive, so recycled rows do not keep an
        // earlier mark.
        holder.selectionIcon.setVisibility(organization.isActive() ? View.VISIBLE : View.GONE);
        holder.nameView.setTextColor((organization.getFlags() == 13) ? Color.RED : android.support.v4.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.text_grey));

        // The label is tried as an image URL first, and the description is used only when the
        // label is null or empty.
        String imageUrl = organization.getLabel();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = organization.getDescription();
        }

        int iconId = organization.getIconId();
        // Ids 1 to 32 load a bundled drawable, and any other id uses the URL when one is present.
        // Otherwise the location placeholder is used for both image and fallback.
        if (iconId > 0 && iconId <= 32) {
            int resourceId = Utility.getGroupIconResource(iconId);
            ImageUtils.loadResourceCentered(resourceId, R.drawable.location_place_holder, holder.locationIcon);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.loadUrlCentered(imageUrl, R.drawable.location_place_holder, holder.locationIcon);
        } else {
            ImageUtils.loadResourceCentered(R.drawable.location_place_holder, R.drawable.location_place_holder, holder.locationIcon);
        }

        // A new listener is set on every bind and captures this organization and position.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose flags equal 13 do nothing on tap: no flag changes, no listener call
                // and no redraw.
                if (organization.getFlags() != 13) {
                    for (WiSeOrganization org : organizations) {
                        boolean isActive = false;
                        // In single-select mode, tapping id 5 among ids 2, 5 and 8 leaves only 5
                        // active, even if 5 was already active.
                        if (!multiSelect) {
                            isActive = org.getOrganizationId() == organization.getOrganizationId();
                        } else {
                            // in multi-select mode only the tapped item is toggled
                            if (org.getOrganizationId() != organization.getOrganizationId())
                                continue;
                            // For example, tapping an active row clears its mark and tapping an
                            // inactive one sets it, while other rows keep theirs.
                            isActive = !org.isActive();
                        }
                        org.setActive(isActive);
                    }

                    // The listener runs after the flags are updated, so it sees the new selection.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(organization, v, 0, position);

                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOrganizations(ArrayList<WiSeOrganization> organizations) {
        // A null argument is ignored, which keeps the current list and skips the redraw.
        if (organizations == null) {
            return;
        }

        this.organizations = organizations;
        notifyDataSetChanged();
    }

    /**
     * This does not redraw or change any flags, so switching back to single-select can leave
     * several rows active until the next tap.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void applyUserAssociations(ArrayList<WiSeUserOrgAssociation> newAssociations) {
        // A null argument changes nothing, while an empty list clears every flag and redraws.
        if (newAssociations != null) {
            if (this.organizations == null) {
                return;
            }

            for (WiSeOrganization org : organizations) {
                org.setActive(false);
            }

            // Every organization's flag is reset first, so matches for any association stay
            // active. An organization is matched when its id equals the association's role
            // id.
            for (WiSeUserOrgAssociation association : newAssociations) {
                // Unlike a tap, this can mark organizations flagged 13 as active, although both
                // readback methods skip them.
                for (WiSeOrganization org : organizations) {
                    if (association.getRoleId() == org.getOrganizationId())
                        org.setActive(true);
                }
            }

            notifyDataSetChanged();
        }
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Counting stops at 2, so the result is 0, 1 or 2. It tells only whether there are none, one,
     * or more selectable organizations; five selectable rows return 2.
     */
    public int countSelectableItems() {
        int selectionCount = 0;
        for (WiSeOrganization organization : organizations) {
            if (organization.getFlags() == 13)
                continue;

            selectionCount++;
            if (selectionCount > 1)
                break;
        }

        return selectionCount;
    }

    /**
     * Returns null rather than an empty list when no selectable organization is active, so callers
     * must handle null.
     */
    public ArrayList<WiSeOrganization> getSelectedOrganizations() {
        ArrayList<WiSeOrganization> filteredOrganizations = null;
        for (WiSeOrganization organization : organizations) {
            if (organization.getFlags() != 13) {
                if (organization.isActive()) {
                    if (filteredOrganizations == null) {
                        filteredOrganizations = new ArrayList<>();
                    }

                    filteredOrganizations.add(organization);
                }
            }
        }

        return filteredOrganizations;
    }

    /**
     * Holds view references for a location item.
     */
    class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RelativeLayout rowLayout;
        ImageView locationIcon, selectionIcon;
        View rootView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tvItemName);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl_location);
            locationIcon = (ImageView) itemView.findViewById(R.id.iv_location);
            selectionIcon = (ImageView) itemView.findViewById(R.id.iv_selection);
        }
    }
}
