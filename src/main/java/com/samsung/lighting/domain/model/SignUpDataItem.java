package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the sign up data.
 */
public class SignUpDataItem implements Parcelable {
    String email;
    String password;
    String firstName;
    String lastName;
    String phoneNumber;

    public SignUpDataItem() {
    }

    /**
     * Password is read before email. writeToParcel writes them in the same order, and changing
     * only one side would swap the two values.
     */
    protected SignUpDataItem(Parcel in) {
        password = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
    }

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
