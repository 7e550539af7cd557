/*
 * Beacon model that adds a count to WiseBaseBeacon and parcels only that count. Nothing from the
 * superclass is written to or read from the parcel.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddNewBeaconModel extends WiseBaseBeacon implements Parcelable {
    int count = 0;

    public AddNewBeaconModel() {
    }

    /**
     * Calls the superclass no-argument constructor, so superclass state starts at its defaults.
     * Only count is restored.
     */
    protected AddNewBeaconModel(Parcel in) {
        super();
        count = in.readInt();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one int, matching the single readInt in the Parcel constructor.
        dest.writeInt(count);
    }

    public static final Creator<AddNewBeaconModel> CREATOR = new Creator<AddNewBeaconModel>() {
        @Override
        public AddNewBeaconModel createFromParcel(Parcel in) {
            return new AddNewBeaconModel(in);
        }

        @Override
        public AddNewBeaconModel[] newArray(int size) {
            return new AddNewBeaconModel[size];
        }
    };
}
