/*
 * Error value made of a code and a message. It is built directly, through create, or by copying a
 * CloudError or AdvertiseError, and it can be parceled. equals and hashCode use only the message,
 * so two errors with the same message and different codes are equal and hash alike. The nested
 * interfaces hold shared message and code constants.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.model.AdvertiseError;

public class UseCaseError implements Parcelable {
    private int code;
    private String message;

    public UseCaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    protected UseCaseError(Parcel in) {
        code = in.readInt();
        message = in.readString();
    }

    /**
     * Same result as the public constructor.
     */
    public static UseCaseError create(int code, String message) {
        return new UseCaseError(code, message);
    }

    /**
     * Copies code and message from the cloud error. The argument must be non-null.
     */
    public static UseCaseError fromCloudError(CloudError cloudErr) {
        return new UseCaseError(cloudErr.getCode(), cloudErr.getMessage());
    }

    /**
     * Copies code and message from the advertise error. The argument must be non-null.
     */
    public static UseCaseError fromWiseError(AdvertiseError wiseError) {
        return new UseCaseError(wiseError.getCode(), wiseError.getMessage());
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass is never equal to one of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        UseCaseError that = (UseCaseError) o;

        // Equality is checked by message only.
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: the message's hash, or 0 when the message is null.
        return message != null ? message.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Begins with Object.toString's class-name-and-hash text, followed by the labels. For
        // example, code 2001 with message "No privileges" ends in "ERROR CODE : ", a tab,
        // "2001ERROR VALUE :No privileges".
        StringBuilder str = new StringBuilder(super.toString());
        str.append("ERROR CODE : ").append("\t").append(code).append("ERROR VALUE :")
                .append(message);

        return str.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Code first, then message, as the Parcel constructor reads them.
        dest.writeInt(code);
        dest.writeString(message);
    }

    public static final Creator<UseCaseError> CREATOR = new Creator<UseCaseError>() {
        @Override
        public UseCaseError createFromParcel(Parcel in) {
            return new UseCaseError(in);
        }

        @Override
        public UseCaseError[] newArray(int size) {
            return new UseCaseError[size];
        }
    };

    /*
     * Placeholder for all Error messages.
     * */
    public interface ErrorMessages {
        /**
         * Message texts only. Nothing here ties a message to a code.
         */
        String USER_CANCELLED = "User externally cancelled operation";
        String OPERATION_NOT_SUPPORTED = "Operation not supported.";
        String NO_DEVICES_RESPONDED = "No devices responded for this operation.";
        String DOWNLOAD_FAILED = "Error downloading file.";
        String UPLOAD_FAILED = "Error uploading file.";
        String JSON_PARSE_FAILED = "Error while parsing json from uploading file.";
        String DOWNLOAD_EXCEPTION = "Exception caught while downloading file.";
        String NO_PRIVILEGES = "No privileges";
        String NO_PERMISSION = "No permission available.";
    }

    /*
     * Placeholder for all Error codes.
     * */
    public interface ErrorCodes {
        /**
         * Each constant's value is the number in its name. CODE_20013 holds 20013.
         */
        int CODE_2001 = 2001;
        int CODE_2002 = 2002;
        int CODE_2003 = 2003;
        int CODE_2004 = 2004;
        int CODE_2005 = 2005;
        int CODE_2006 = 2006;
        int CODE_2007 = 2007;
        int CODE_2008 = 2008;
        int CODE_2009 = 2009;
        int CODE_20013 = 20013;
        int CODE_2014 = 2014;
    }
}
