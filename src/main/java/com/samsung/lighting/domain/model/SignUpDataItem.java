/*
 * Carries the five strings of a sign-up form (organization name, user name, email, password and
 * its confirmation) between Android components as a Parcelable. Setters store values as given,
 * with no checks.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the sign up data.
 */
public class SignUpDataItem implements Parcelable {
    String organizationName;
    String userName;
    String email;
    String password;
    /**
     * Held separately from password. Nothing in this class compares the two.
     */
    String confirmPassword;

    /**
     * Leaves all five strings null. Parcel writes and reads null strings, so an empty item
     * round-trips.
     */
    public SignUpDataItem() {
    }

    /**
     * userName is read before organizationName. writeToParcel writes them in the same order, and
     * changing only one side would swap the two values.
     */
    protected SignUpDataItem(Parcel in) {
        userName = in.readString();
        organizationName = in.readString();
        email = in.readString();
        password = in.readString();
        confirmPassword = in.readString();
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is user name, organization, email, password, confirmation, and it must match
        // the Parcel constructor.
        dest.writeString(userName);
        dest.writeString(organizationName);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(confirmPassword);
    }

    /**
     * Android uses this to rebuild items from a parcel.
     */
    public static final Creator<SignUpDataItem> CREATOR = new Creator<SignUpDataItem>() {
        @Override
        public SignUpDataItem createFromParcel(Parcel in) {
            return new SignUpDataItem(in);
        }

        @Override
        public SignUpDataItem[] newArray(int size) {
            return new SignUpDataItem[size];
        }
    };
}
