/*
 * Parcelable link between a user id and an organization id, with a role id, a permission value and
 * a status; the base class's fields are parcelled first, then these five in a fixed order.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WiSeUserOrgAssociation extends WiSeBaseModel {

    private long userId;
    private long organizationId;
    private long roleId;
    private long permission;
    private int status;

    public WiSeUserOrgAssociation() {
        super();
    }

    /**
     * super(in) reads the base class's fields first; the four longs and the final int must match
     * writeToParcel in order and type.
     */
    protected WiSeUserOrgAssociation(Parcel in) {
        super(in);
        userId = in.readLong();
        organizationId = in.readLong();
        roleId = in.readLong();
        permission = in.readLong();
        status = in.readInt();
    }

    @Override
    public int getType() {
        // Always returns 0, whatever the association holds.
        return 0;
    }


    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setPermission(long permission) {
        this.permission = permission;
    }

    public long getUserId() {
        return userId;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public long getRoleId() {
        return roleId;
    }

    public long getPermission() {
        return permission;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first, to mirror super(in).
        super.writeToParcel(dest, flags);
        dest.writeLong(userId);
        dest.writeLong(organizationId);
        dest.writeLong(roleId);
        dest.writeLong(permission);
        dest.writeInt(status);
    }

    /**
     * Required by the Android Parcelable contract under exactly this name.
     */
    public static final Parcelable.Creator<WiSeUserOrgAssociation> CREATOR =
            new Parcelable.Creator<WiSeUserOrgAssociation>() {
                @Override
                public WiSeUserOrgAssociation createFromParcel(Parcel in) {
                    return new WiSeUserOrgAssociation(in);
                }

                @Override
                public WiSeUserOrgAssociation[] newArray(int size) {
                    return new WiSeUserOrgAssociation[size];
                }
            };
}
