package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.lighting.util.BitUtils;
import com.jaldevex.cloud.api.transaction.TransactionRecord;

/**
 * Privilege record. Its parcel carries only this class's fields, not base-class ones.
 */
public class WiSeUserPrivilege extends WiSeBaseModel implements Parcelable, Cloneable {

    private long userId;
    private long groupId;
    private long startTime;
    private long endTime2;
    private long sceneId;
    private String label2;
    private int type;
    private long updatedTime;

    public WiSeUserPrivilege() {
    }

    /**
     * Field order must match writeToParcel exactly.
     */
    protected WiSeUserPrivilege(Parcel in) {
        userId = in.readLong();
        groupId = in.readLong();
        startTime = in.readLong();
        endTime2 = in.readLong();
        sceneId = in.readLong();
        label2 = in.readString();
        type = in.readInt();
        updatedTime = in.readLong();
    }

    /**
     * Maps a TransactionRecord onto privilege fields: transaction id to userId, amount to groupId,
     * timestamp to sceneId. label2, type and updatedTime are not set.
     */
    public WiSeUserPrivilege(TransactionRecord transactionRecord) {
        userId = transactionRecord.getTransactionId();
        groupId = transactionRecord.getAmount();
        // TextUtils.isEmpty also treats null as empty, so a missing note or reference leaves the
        // time at -1 instead of being parsed.
        if (!TextUtils.isEmpty(transactionRecord.getNote())) {
            startTime = BitUtils.parseMask(transactionRecord.getNote());
        } else {
            startTime = -1;
        }
        if (!TextUtils.isEmpty(transactionRecord.getReference())) {
            endTime2 = BitUtils.parseMask(transactionRecord.getReference());
        } else {
            endTime2 = -1;
        }
        sceneId = transactionRecord.getTimestamp();
        priority = 1;
    }

    /**
     * Always returns 0. The stored type is read with getType6.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * Stores into endTime2, which getEndTime returns.
     */
    public void setEndTime(long endTime) {
        this.endTime2 = endTime;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    /**
     * Shallow copy from super.clone(). Returns null if cloning is refused, so callers must check
     * the result.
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

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    public long getEndTime() {
        return endTime2;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getUserId() {
        return userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSceneId() {
        return sceneId;
    }

    public String getLabel2() {
        return label2;
    }

    public int getType6() {
        return type;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(groupId);
        dest.writeLong(startTime);
        dest.writeLong(endTime2);
        dest.writeLong(sceneId);
        dest.writeString(label2);
        dest.writeInt(type);
        dest.writeLong(updatedTime);
    }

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
