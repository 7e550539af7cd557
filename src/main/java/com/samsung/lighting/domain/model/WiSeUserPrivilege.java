/*
 * Privilege record holding a user id, an organization id, a privilege mask and a default privilege
 * mask, with an index, a group name, a type and a group id. It can be built from a
 * TransactionRecord, where a missing note or reference turns its mask into -1, or from a Parcel
 * that holds only this class's eight fields and none of the base class's. getType always reports
 * 0, while getType6 returns the stored type field.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.lighting.util.BitUtils;
import com.jaldevex.cloud.api.transaction.TransactionRecord;

/**
 * Because Cloneable is declared here, clone can use Object.clone to copy fields.
 */
public class WiSeUserPrivilege extends WiSeBaseModel implements Parcelable, Cloneable {

    private long userId;
    private long organizationId;
    private long privilegeMask;
    private long defaultPrivilegeMask;
    private long privilegeIndex;
    private String privilegeGroupName;
    private int type;
    private long privilegeGroupId;

    public WiSeUserPrivilege() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, with no super(in), so the base
     * fields are not restored from the parcel.
     */
    protected WiSeUserPrivilege(Parcel in) {
        userId = in.readLong();
        organizationId = in.readLong();
        privilegeMask = in.readLong();
        defaultPrivilegeMask = in.readLong();
        privilegeIndex = in.readLong();
        privilegeGroupName = in.readString();
        type = in.readInt();
        privilegeGroupId = in.readLong();
    }

    /**
     * Maps a TransactionRecord onto privilege fields: transaction id to userId, amount to
     * organizationId, timestamp to privilegeIndex. privilegeGroupName, type and privilegeGroupId
     * are not set.
     */
    public WiSeUserPrivilege(TransactionRecord transactionRecord) {
        userId = transactionRecord.getTransactionId();
        organizationId = transactionRecord.getAmount();
        // TextUtils.isEmpty also treats null as empty, so a missing note or reference leaves the
        // mask at -1 instead of being parsed.
        if (!TextUtils.isEmpty(transactionRecord.getNote())) {
            privilegeMask = BitUtils.parseMask(transactionRecord.getNote());
        } else {
            // -1 as a long has all 64 bits set, so a missing note gives a mask of
            // 0xFFFFFFFFFFFFFFFF and not 0.
            privilegeMask = -1;
        }
        if (!TextUtils.isEmpty(transactionRecord.getReference())) {
            defaultPrivilegeMask = BitUtils.parseMask(transactionRecord.getReference());
        } else {
            defaultPrivilegeMask = -1;
        }
        privilegeIndex = transactionRecord.getTimestamp();
        // Sets the inherited priority field directly to 1, as WiSeUser does.
        priority = 1;
    }

    @Override
    public int getType() {
        return 0;
    }

    public void setDefaultPrivilegeMask(long defaultPrivilegeMask) {
        this.defaultPrivilegeMask = defaultPrivilegeMask;
    }

    public void setPrivilegeGroupName(String privilegeGroupName) {
        this.privilegeGroupName = privilegeGroupName;
    }

    /**
     * The copy shares the privilegeGroupName String reference; every other field is a primitive
     * and is copied by value. If cloning fails, the method returns null.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setPrivilegeMask(long privilegeMask) {
        this.privilegeMask = privilegeMask;
    }

    public void setPrivilegeIndex(long privilegeIndex) {
        this.privilegeIndex = privilegeIndex;
    }

    public long getDefaultPrivilegeMask() {
        return defaultPrivilegeMask;
    }

    public void setPrivilegeGroupId(long privilegeGroupId) {
        this.privilegeGroupId = privilegeGroupId;
    }

    public long getUserId() {
        return userId;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public long getPrivilegeMask() {
        return privilegeMask;
    }

    public long getPrivilegeIndex() {
        return privilegeIndex;
    }

    public String getPrivilegeGroupName() {
        return privilegeGroupName;
    }

    /**
     * This is the accessor for the type field that setType writes; getType does not read it.
     */
    public int getType6() {
        return type;
    }

    public long getPrivilegeGroupId() {
        return privilegeGroupId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(organizationId);
        dest.writeLong(privilegeMask);
        dest.writeLong(defaultPrivilegeMask);
        dest.writeLong(privilegeIndex);
        dest.writeString(privilegeGroupName);
        dest.writeInt(type);
        dest.writeLong(privilegeGroupId);
    }

    /**
     * Required by the Android Parcelable contract under exactly this name.
     */
    public static final Creator<WiSeUserPrivilege> CREATOR =
            new Creator<WiSeUserPrivilege>() {
                @Override
                public WiSeUserPrivilege createFromParcel(Parcel in) {
                    return new WiSeUserPrivilege(in);
                }

                @Override
                public WiSeUserPrivilege[] newArray(int size) {
                    return new WiSeUserPrivilege[size];
                }
            };
}
