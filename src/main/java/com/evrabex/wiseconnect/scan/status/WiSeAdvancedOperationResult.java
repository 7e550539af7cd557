/*
 * Holds the outcome of an advanced operation for one mesh device and can be passed as a
 * Parcelable. Setting a packet, through the constructor or setPacket, decodes it with a
 * WiseStatusHandler bound to the device. That stores the decoded payload and copies its bytes 8 to
 * 15 into payloadChunk, from which getTargetAddress reads a 24-bit address. Only device, sequence
 * number, packet, decoded payload, chunk, status and label cross a parcel.
 */
package com.evrabex.wiseconnect.scan.status;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AddressUtils;

import java.util.ArrayList;

public class WiSeAdvancedOperationResult implements Parcelable {


    private WiSeMeshDevice device;
    private int sequenceNumber;
    private String label;
    /**
     * Not written to the parcel, so it is null on an unparceled copy.
     */
    Context context;
    /**
     * Not parceled either; groups and vendorDevice come back null after unparceling.
     */
    private ArrayList<WiSeMeshGroup> groups;
    private byte[] payloadChunk;
    /**
     * Defaults to 1 until setStatus is called, and survives parceling.
     */
    private int status = 1;
    WiSeVendorDevice vendorDevice;


    //Raw packet and its decoded payload
    private byte[] packet;
    private byte[] decodedPayload;


    public WiSeAdvancedOperationResult(Context context, WiSeMeshDevice device) {
        this.context = context;
        this.device = device;
    }

    public WiSeAdvancedOperationResult(Context context, WiSeMeshDevice device, byte[] packet) {
        this.context = context;
        this.device = device;
        this.packet = packet;
        // Decodes at once, so the payload getters are filled as soon as construction ends.
        decodePayload();
    }

    private void decodePayload() {

        // A fresh handler is bound to the current device on each decode, so a changed device
        // affects later decodes.
        WiseStatusHandler statusHandler = new WiseStatusHandler(this.device);
        byte[] decodedPayLoad = statusHandler.decodeStatusOperation(this.packet);
        this.decodedPayload = decodedPayLoad;
        //keep bytes 8 to 15 of the decoded payload
        if(decodedPayLoad!=null && decodedPayLoad.length>15) {
            byte[] targetIdSequenceStatusLabel = new byte[8];
            for(int i = 8; i <=15;i++) {
                int index = i-8;
                targetIdSequenceStatusLabel[index] = decodedPayLoad[i];
            }
            // With a null payload or one shorter than 16 bytes, payloadChunk keeps its previous
            // value, or null if it was never set. A short packet given to setPacket therefore
            // leaves the old chunk in place.
            this.payloadChunk = targetIdSequenceStatusLabel;
        }

    }

    public static final Creator<WiSeAdvancedOperationResult> CREATOR = new Creator<WiSeAdvancedOperationResult>() {
        @Override
        public WiSeAdvancedOperationResult createFromParcel(Parcel in) {
            return new WiSeAdvancedOperationResult(in);
        }

        @Override
        public WiSeAdvancedOperationResult[] newArray(int size) {
            return new WiSeAdvancedOperationResult[size];
        }
    };

    public WiSeVendorDevice getVendorDevice() {
        return vendorDevice;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVendorDevice(WiSeVendorDevice vendorDevice) {
        this.vendorDevice = vendorDevice;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setGroups(ArrayList<WiSeMeshGroup> groups) {
        this.groups = groups;
    }

    public void setPacket(byte[] packet) {
        this.packet = packet;
        // Re-decodes and overwrites decodedPayload from the new packet.
        decodePayload();
    }

    public ArrayList<WiSeMeshGroup> getGroups() {
        return groups;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setDecodedPayload(byte[] decodedPayload) {
        // Does not refresh payloadChunk, so the chunk can stay from an earlier packet.
        this.decodedPayload = decodedPayload;
    }

    public int getStatus() {
        return status;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order requires
     * changing the other.
     */
    protected WiSeAdvancedOperationResult(Parcel in) {
        device = in.readParcelable(WiSeMeshDevice.class.getClassLoader());
        sequenceNumber = in.readInt();
        packet = in.createByteArray();
        decodedPayload = in.createByteArray();
        payloadChunk = in.createByteArray();
        status = in.readInt();
        label = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getPacket() {
        return packet;
    }

    public byte[] getPayloadChunk() {
        return payloadChunk;
    }

    public byte[] getDecodedPayload() {
        return decodedPayload;
    }

    /**
     * Get Device Target Address
     * @return dynamic address
     */
    public long getTargetAddress(){

        // Needs a chunk from a decoded payload of at least 16 bytes; a null chunk makes the
        // indexing below throw.
        byte[] targetIdSequenceStatusLabel = getPayloadChunk();
        int targetAddress1 =  (targetIdSequenceStatusLabel[5] & 0xFF) << 16;
        int targetAddress2 = (targetIdSequenceStatusLabel[6] &0xFF) << 8;
        int targetAddress3 =  (targetIdSequenceStatusLabel[7] & 0xFF);
        // Bytes 5 to 7 of the chunk form a big-endian 24-bit value, and the & 0xFF masks stop sign
        // extension. For example, 0x01, 0x02 and 0x80 give 0x010280 = 66176, not a negative
        // number.
        int dynamicAddress = targetAddress1 | targetAddress2 | targetAddress3;

        return AddressUtils.toAddress(dynamicAddress);
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the Parcel constructor; the context, groups and vendor device are
        // skipped.
        out.writeParcelable(device, flags);
        out.writeInt(sequenceNumber);
        out.writeByteArray(packet);
        out.writeByteArray(decodedPayload);
        out.writeByteArray(payloadChunk);
        out.writeInt(status);
        out.writeString(label);
    }
}
