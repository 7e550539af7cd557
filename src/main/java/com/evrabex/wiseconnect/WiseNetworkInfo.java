/*
 * Holds a mesh network's id, type and key, and the setters reject ids and keys that
 * MeshIdValidator refuses by throwing WiSeException. Both constructors go through these setters,
 * so an instance built from parts or from a Parcel has passed the same id and key checks. The
 * Parcel form writes the id, the type, the key length and then the key, and the reading
 * constructor takes them back in that order. toConfig passes the whole object to
 * MeshIdValidator.validate.
 */
package com.evrabex.wiseconnect;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.WiSeException;

public class WiseNetworkInfo implements Parcelable {

    private long networkId;
    private int networkType;
    private byte[] networkKey;


    /**
     * Any setter can throw, and then no instance is returned.
     */
    public WiseNetworkInfo(long networkId, byte[] networkKey, int networkType) throws WiSeException {
        setNetworkType(networkType);
        setNetworkId(networkId);
        setNetworkKey(networkKey);
    }
    protected WiseNetworkInfo(Parcel in) throws WiSeException {

        // The reads must match the order used in writeToParcel: long id, int type, int length,
        // then the bytes.
        setNetworkId(in.readLong());
        setNetworkType(in.readInt());

        int keylen = in.readInt();

        // A length of 0, which writeToParcel writes for a null key, leaves networkKey null before
        // it is validated.
        if(keylen > 0) {
            this.networkKey = new byte[keylen];
            // This fills the array that was just sized to keylen.
            in.readByteArray(this.networkKey);
        }

        // The key read from the Parcel goes through the same check as in the public constructor.
        setNetworkKey(networkKey);

    }

    public static final Creator<WiseNetworkInfo> CREATOR = new Creator<WiseNetworkInfo>() {
        @Override
        public WiseNetworkInfo createFromParcel(Parcel in) {
            return new WiseNetworkInfo( in );
        }

        @Override
        public WiseNetworkInfo[] newArray(int size) {
            return new WiseNetworkInfo[size];
        }

    };

    public int getNetworkType() {
        return networkType;
    }
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }



    public void setNetworkId(long networkId) {

        if(MeshIdValidator.isValidNetworkId(networkId))
            this.networkId = networkId;
        else
            throw new WiSeException("Invalid Network Id :"+networkId+",  should be in between 1 - " +
                    "4095 and any byte of that value should not be 0,127,128 or 255");
    }
    public void setNetworkKey(byte[] networkKey) {

       // The caller's array is stored as it is, so later changes to it show through getNetworkKey.
       if(MeshIdValidator.isValidNetworkKey(networkKey)){
           this.networkKey = networkKey;
       } else {
           throw  new WiSeException("Invalid Network Key. Should be 16 byte []");
       }

    }
    public long getNetworkId() {
        return networkId;
    }
    public byte[] getNetworkKey() {
        return networkKey;
    }

    public OperationResult toConfig(){
       return MeshIdValidator.validate(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.networkId);
        dest.writeInt(this.networkType);

        // The length goes first so the reader knows whether to allocate an array.
        dest.writeInt(this.networkKey != null ? this.networkKey.length : 0);
        dest.writeByteArray(this.networkKey);

    }
}
