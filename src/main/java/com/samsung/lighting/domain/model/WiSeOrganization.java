/*
 * Holds an organization's id, update time, icon, name, role, user count and active flag, plus the
 * mesh network key. It is built from a cloud CloudModel, in which case the network key comes from
 * local preferences rather than the model. It can also be restored from a Parcel after the
 * base-class fields.
 */
package com.samsung.lighting.domain.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.model.CloudModel;

public class WiSeOrganization extends WiSeBaseModel implements Parcelable {

    private long organizationId;
    private long updatedAt;
    private int iconId;
    private String networkKey;
    private String name;
    private int role;
    private int userCount = 0;
    private boolean active = false;

    public WiSeOrganization() {

    }

    /**
     * iconId is taken from model.getType(). lastUpdated is the local clock at construction, not a
     * cloud value.
     */
    public WiSeOrganization(Context context, CloudModel model) {

        organizationId = model.getId();
        name = model.getName();
        iconId = model.getType();
        updatedAt = model.getUpdatedAt();
        // BigDecimal.longValue drops any fractional part, so a timestamp of 1234.9 becomes 1234.
        timestamp = new java.math.BigDecimal(model.getTimestamp()).longValue();
        lastUpdated = System.currentTimeMillis();

        // networkKey comes from the stored preference network_key, not from the cloud model.
        PreferenceStore store = new PreferenceStore(context);
        this.networkKey = store.getString("network_key");
    }

    /**
     * Reads the base-class fields first through super(in), then seven fields in writeToParcel's
     * order. role is not parcelled and comes back as 0.
     */
    protected WiSeOrganization(Parcel in) {
        super(in);
        organizationId = in.readLong();
        updatedAt = in.readLong();
        iconId = in.readInt();
        networkKey = in.readString();
        name = in.readString();
        userCount = in.readInt();
        active = in.readByte() != 0;
    }

    public static final Creator<WiSeOrganization> CREATOR = new Creator<WiSeOrganization>() {
        @Override
        public WiSeOrganization createFromParcel(Parcel in) {
            return new WiSeOrganization(in);
        }

        @Override
        public WiSeOrganization[] newArray(int size) {
            return new WiSeOrganization[size];
        }
    };

    @Override
    public int getType() {
        // Always 0. The organization's icon id is returned by getIconId.
        return 0;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setNetworkKey(String networkKey) {
        this.networkKey = networkKey;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getRole() {
        return role;
    }

    public int getUserCount() {
        return userCount;
    }

    public boolean isActive() {
        return active;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Base-class fields must be written first, so that super(in) in the Parcel constructor reads
     * them back in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(organizationId);
        dest.writeLong(updatedAt);
        dest.writeInt(iconId);
        dest.writeString(networkKey);
        dest.writeString(name);
        dest.writeInt(userCount);
        dest.writeByte((byte) (active ? 1 : 0));
    }
}
