/*
 * Abstract base for parcelable models that holds the common fields (kind, category, subCategory,
 * label, description, timestamps, priority, flags and sequence) and leaves getType to subclasses.
 * Nine of these fields are parceled in one fixed order; sequence is not. priority and flags take
 * the values of category and subCategory only once, during construction.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class WiSeBaseModel implements Parcelable, Cloneable {
    public int kind = 1;
    public int category = 0;
    public int subCategory = 0;
    protected long timestamp = 0;
    protected long lastUpdated = 0;
    /**
     * Field initializers run in order, so this copies category's initial 0. Later changes to
     * category do not affect it.
     */
    protected int priority = category;
    protected int flags = subCategory;
    /**
     * Has a setter but no getter here, and it is not parceled, so it returns as 0 after a round
     * trip.
     */
    private int sequence;
    private String label = null;
    private String description = null;

    public WiSeBaseModel() {

    }

    /**
     * Reads kind, category, subCategory, label, description, timestamp, lastUpdated, priority and
     * flags, matching writeToParcel.
     */
    protected WiSeBaseModel(Parcel in) {
        kind = in.readInt();
        category = in.readInt();
        subCategory = in.readInt();
        label = in.readString();
        description = in.readString();
        timestamp = in.readLong();
        lastUpdated = in.readLong();
        priority = in.readInt();
        flags = in.readInt();
    }

    public abstract int getType();

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Stays protected, so it is not callable from outside the package or subclasses. The copy is
     * shallow, but the String fields it shares are immutable.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    public int getPriority() {
        return priority;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeInt(category);
        dest.writeInt(subCategory);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeLong(timestamp);
        dest.writeLong(lastUpdated);
        dest.writeInt(priority);
        // The parameter named flags hides the field, so this.flags is needed. Writing plain flags
        // would parcel the write-flags argument instead of the model's value.
        dest.writeInt(this.flags);
    }
}
