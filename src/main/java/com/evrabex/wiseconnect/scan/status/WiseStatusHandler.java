/*
 * Checks and decodes BLE scan records received for one mesh device, matching them against that
 * device's network id, device type and sequence number and decrypting them with the network key
 * captured at construction. Each entry point reads the type byte at index 7 and compares the
 * masked network id in bytes 8 and 9 with the local one. All but validateScanRecord then decrypt
 * the 16 bytes at indexes 13 to 28 and verify the CRC held in the first two decrypted bytes
 * through checkPacketCrc. The decrypted block supplies a destination id, a sequence number and
 * command bytes that are checked against the device. processScannedData yields an int code, while
 * the decode methods yield the decrypted block, a slice of it, or null when any check fails.
 */
package com.evrabex.wiseconnect.scan.status;

import android.util.Log;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.ble.packet.VendorAppData;
import com.evrabex.wiseconnect.devices.WiseMeshShutterLDR;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.FileLogger;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.Logger;

import java.util.Arrays;

/**
 * <h1>Wise Status Handler</h1>
 * The StatusHandler class provides APIs to handle advertise packets status
 */
public class WiseStatusHandler {
    /**
     *  Log Tag of the {@link WiseStatusHandler}
     */
    private final static String LOG_TAG="WiSe SDK : WiSeStatusHandler";
    /***
     * Scan record shorter than 32 bytes, decryption failed or vendor data check failed
     */
    public static final int STATUS_OK=1;

    /***
     * Status packet processed successfully
     */
    public static final int STATUS_IGNORED=0;

    /***
     * Invalid Status Packet Type, other than WiSe Status Packet (20 or 81)
     * is received in this packet
     */
    public static final int STATUS_BAD_PACKET_TYPE=2;

    /***
     * Invalid Device NetworkId in the status packet.
     */
    public static final int STATUS_NETWORK_MISMATCH=3;

    public static final int STATUS_CODE_4=4;

    /***
     * Device Destination Id Mismatch
     */
    public static final int STATUS_DEVICE_MISMATCH=9;

    /***
     * Old Sequence,Invalid Sequence Number
     */
    public static final int STATUS_SEQUENCE_MISMATCH=5;

    public static final int STATUS_CODE_6=6;

    public static final int STATUS_CODE_7=7;
    /***
     * Status Packet CRC Mismatch
     * {@link com.evrabex.wiseconnect.model.CrcCalculator}
     */
    public static final int STATUS_CRC_FAILED=8;

    /**
     * The device that incoming packets are matched against. Every processing method dereferences
     * it, so a handler built with a null device throws a NullPointerException on its first packet.
     */
    WiSeMeshDevice device;

    /**
     * Captured once from the device in the constructor. The decryption key and the expected source
     * id come from this copy, while the network id is read again from device.getNetworkInfo() on
     * every call.
     */
    WiseNetworkInfo networkInfo;

    public WiseStatusHandler(WiSeMeshDevice currenctDevice){

        // When the device is null, both fields stay null; no method guards against that later.
        if(currenctDevice!=null)
            networkInfo=currenctDevice.getNetworkInfo();
        device=currenctDevice;
    }

    /***
     * This function process the scan data for all types of status
     * @param scanRecordFull full scan record of the status packet
     * @param isFeedBack whether negative feedback in the packet has to be reported
     * @return the result code of the status check
     */
    private int processScannedData(final byte []scanRecordFull,boolean isFeedBack){
        // The local copy shadows the field, so switching to the parent device further down affects
        // only this call and never changes the handler's stored device.
        WiSeMeshDevice device = this.device;

        // The length check guarantees that indexes up to 28 exist, since the payload copy below
        // reads bytes 13 through 28. A record shorter than 32 bytes skips every check and falls
        // through to STATUS_OK at the end.
        if(scanRecordFull.length>=32) {

            // Only type bytes 20 and 81 are processed here. Any other value returns
            // STATUS_BAD_PACKET_TYPE without looking at the network id.
            if (scanRecordFull[7] == 20
                    || scanRecordFull[7] == 81) {

                //check for the packet type for mesh
                if (scanRecordFull[7] == 20)// Status packet is of 20 or 0x14 Hex
                    Logger.info(LOG_TAG, "processScannedData() : STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||" + scanRecordFull[7]);

                //obtaining the network Id from scan record
                byte[] packetNwId = new byte[2];

                // Bytes 8 and 9 of the raw record carry the network id in clear, so this match can
                // run before any decryption.
                for (int byteNo = 8; byteNo <= 9; byteNo++) {
                    packetNwId[byteNo - 8] = scanRecordFull[byteNo];
                }
                // Only the low 5 bits of the first byte and the low 7 bits of the second byte take
                // part in the match. For example, packet bytes 0xE3 and 0x85 become 0x03 and 0x05.
                packetNwId[0] = (byte) (packetNwId[0] & 0x1f);
                packetNwId[1] = (byte) (packetNwId[1] & 0x7f);

                // The local id is converted to two bytes by ByteUtils.toBytes and masked the same
                // way, so the two arrays compare position by position.
                byte[] localNwId = ByteUtils.toBytes(device.getNetworkInfo().getNetworkId(), 2);
                localNwId[0] = (byte) (localNwId[0] & 0x1f);
                localNwId[1] = (byte) (localNwId[1] & 0x7f);


                // A mismatch returns STATUS_NETWORK_MISMATCH before the decryption step is
                // reached.
                if (Arrays.equals(packetNwId, localNwId)) {


                    // Writes packet byte 12 together with the current time to Operations.txt for
                    // every packet that passes the network match.
                    FileLogger.write("Operations.txt", "GOT STATUS PACKET With in Network packet counter>>>>" + scanRecordFull[12] + ">>>>>>>>>>>>>" + System.currentTimeMillis());
                    Logger.verbose(LOG_TAG, "processScannedData() : Network id check passed...");

                    // The 16 encrypted bytes at indexes 13 to 28 form exactly one block. The later
                    // steps index up to byte 15 of the decrypted result, so the decrypter must
                    // return at least 16 bytes.
                    byte[] payload = new byte[16];
                    for (int byteNo = 13; byteNo <= 28; byteNo++) {
                        payload[byteNo - 13] = scanRecordFull[byteNo];
                    }

                    byte[] dataDec = null;

                    try {
                        // The key comes from the networkInfo captured at construction, not from
                        // the device's current network info.
                        dataDec = new AesDecrypter(networkInfo.getNetworkKey()).decrypt(payload);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    // Any exception from the decrypter has been swallowed above, so both a thrown
                    // error and a null result end here with code 1, STATUS_OK.
                    if(dataDec == null){
                        //decryption failed
                        return STATUS_OK;
                    }

                    // The source id is formed from the low nibble of byte 4, shifted into the
                    // upper half, and from byte 5. For example, byte 4 = 0xA5 gives 0x50 as its
                    // first byte.
                    byte[] sourceByte={ (byte)((dataDec[4])<<4&0xF0),dataDec[5]};
                    // The destination id combines the high nibble of byte 4 with byte 3. The 0x0F
                    // mask removes the sign extension of the arithmetic shift: 0xA5 (-91) shifted
                    // right by 4 gives -6, and masking that leaves 0x0A.
                    byte[] destByte={(byte)((dataDec[4])>>4&0x0F),dataDec[3]};
                    ByteUtils.toLong(sourceByte);
                    int deviceIdreceived=(int)ByteUtils.toLong(destByte);

                    // The result is 0 when the CRC in decrypted bytes 0 and 1 matches; otherwise
                    // it is STATUS_CRC_FAILED, which is returned unchanged further down.
                    int crcStatus=checkPacketCrc(dataDec);
                    if(crcStatus==0) {

                        // For a device with a parent, the reply is checked against the parent's
                        // type and sequence number instead of the child's own.
                        if (device.getParentDevice() != null) {

                            Log.e(LOG_TAG, "Command: " + dataDec[8] + " MapId: " + (dataDec[10]&0x0f));

                            // When command byte 8 equals 65 or 66, the low nibble of byte 10 is
                            // stored on the child device as its last result code. This happens
                            // before the switch to the parent, so it is stored even if the later
                            // checks fail.
                            if (dataDec[8] == 65 || dataDec[8] == 66) {
                                device.setLastResultCode(dataDec[10]&0x0f);
                            }

                            // From here on, "device" means the parent, so the destination id and
                            // the sequence number must match the parent.
                            device = device.getParentDevice();
                        }

                        // A destination id that differs from the device type returns
                        // STATUS_DEVICE_MISMATCH.
                        if(deviceIdreceived==device.getDeviceType()){

                            // Decrypted bytes 6 and 7 hold the reply's sequence number. The local
                            // two-byte form is used only in the mismatch log.
                            byte[] sequenceNumberReceived=new byte[]{dataDec[6],dataDec[7]};
                            byte[] sequenceNumberLocal=ByteUtils.toBytes(device.getFullSequenceNumber(),2);

                            // The match below needs an exact equality with the device's full
                            // sequence number; there is no window or tolerance for older or newer
                            // numbers.
                            long seqReceived = ByteUtils.toLong(sequenceNumberReceived);

                            Logger.debug(LOG_TAG, "processScannedData() : CRC check and destination id check passed... of device " + device.getDeviceName() + " : Sequence number ==> " + seqReceived);
                                //check for the sequence numbers
                            if (seqReceived == device.getFullSequenceNumber()) {

                                // For a WiseMeshShutterLDR, only the byte 15 test is applied. The
                                // negative-feedback and vendor-data checks in the else-if chain
                                // are skipped for this device type.
                                if(device instanceof WiseMeshShutterLDR){

                                    // The Java byte -15 is 0xF1, so this branch runs only when
                                    // decrypted byte 15 has exactly that value.
                                    if (dataDec[15] == -15) { // MIN MAX Value not set

                                        Logger.warn(LOG_TAG, "Operation Failed Invalid MIN/MAX value");
                                        // The value 20010 is returned directly; it lies outside
                                        // the STATUS_ constants declared in this class.
                                        return 20010;
                                    }
                                }else if (((dataDec[9]&0xff) & 0x80) == 0x80 && isFeedBack) {
                                    // This is reached when bit 0x80 of byte 9 is set and the
                                    // caller asked for feedback. For example, byte 9 = 0x85 passes
                                    // the mask test. With isFeedBack false, the bit is ignored.
                                    Logger.error(LOG_TAG, "processScannedData() : Negative feedback received ||Negative feedback received ||Negative feedback received ||Negative feedback received ||");
                                    // The value 20011 is returned directly; it lies outside the
                                    // STATUS_ constants declared in this class.
                                    return 20011;
                                }else if(!checkVendorAppData(dataDec))
                                    return STATUS_OK;

                                // Reached when none of the failing branches returned, meaning all
                                // checks passed.
                                Logger.info(LOG_TAG, "processScannedData() : FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||");
                                // A fully matched packet yields 0, the constant named
                                // STATUS_IGNORED; callers must test for this value to detect
                                // success.
                                return WiseStatusHandler.STATUS_IGNORED;

                            }else {
                                // The log prints both sequence numbers as signed byte pairs and as
                                // longs, so a value such as 0x80 appears as -128 in the byte form.
                                Logger.error(LOG_TAG,
                                        "processScannedData() : "+ "Packet discarded because of invalid sequence number. " +
                                        "Received Sequence No==>" + ((int) sequenceNumberReceived[0])
                                                + "&" + ((int) sequenceNumberReceived[1])
                                                + " where as sequence number of the wise device==>" +
                                                ((int) sequenceNumberLocal[0]) + "&" + ((int) sequenceNumberLocal[1])+"||...."+
                                                ((int)dataDec[6])+":"+((int)dataDec[7])+":"+seqReceived+":"+device.getFullSequenceNumber());

                                // An old or foreign sequence number is reported as
                                // STATUS_SEQUENCE_MISMATCH.
                                return WiseStatusHandler.STATUS_SEQUENCE_MISMATCH;
                            }
                        }else {
                            //device mesh id mismatch ...device will not be added to scanned list
                            Logger.error(LOG_TAG, "processScannedData() : Packet discarded since mismatch in device destination mesh id. Received device mesh id ==> " + deviceIdreceived + " : actual device mesh id ==> " + device.getDeviceType());
                            // The error log above prints the parent's type when the device had a
                            // parent, because "device" was reassigned earlier.
                            return WiseStatusHandler.STATUS_DEVICE_MISMATCH;
                        }
                    }else {
                        Logger.error(LOG_TAG, "processScannedData() : Packet discarded since CRC check failed !!!");
                        // crcStatus is nonzero here, so the caller receives STATUS_CRC_FAILED (8).
                        return crcStatus;
                    }

                } else {
                    //network id mismatch ...device will not be added to scanned list
                    Logger.error(LOG_TAG, "processScannedData() : Packet discarded since mismatch in network id !!!");
                    // The log shows the ids after masking, as signed byte values.
                    Logger.error(LOG_TAG, "processScannedData() : Network id details.  Received NetworkId==> " + packetNwId[0] + " :" + packetNwId[1] + " Actual Network Id  ==> " + localNwId[0] + " : " + localNwId[1]);
                    return WiseStatusHandler.STATUS_NETWORK_MISMATCH;
                }
            }else {
                // A record of 32 bytes or more with an unknown type byte is rejected here, while a
                // record shorter than 32 bytes reaches the STATUS_OK return below instead.
                return WiseStatusHandler.STATUS_BAD_PACKET_TYPE;
            }
        }
        // Reached only when the record is shorter than 32 bytes.
        return WiseStatusHandler.STATUS_OK;
    }


    /**
     * Follows the same network, CRC, parent, device-type and sequence checks as processScannedData
     * for type bytes 20 and 81, and adds a source-id check on raw byte 11. It returns the whole
     * decrypted 16-byte block on success and null on every failure, without the feedback, shutter
     * or vendor tests and without storing a result code.
     */
    private byte[] decodeStatusPacket(byte[] scanRecordFull) {
        WiSeMeshDevice device = this.device;

        // Every failure, including a short record or an unknown type byte, returns null, so
        // callers cannot tell the reasons apart.
        if (scanRecordFull.length >= 32) {

            if (scanRecordFull[7] == 20
                    || scanRecordFull[7] == 81) {

                //obtaining the network Id from scan record
                byte[] packetNwId = new byte[2];


                for (int byteNo = 8; byteNo <= 9; byteNo++) {
                    packetNwId[byteNo - 8] = scanRecordFull[byteNo];
                }
                packetNwId[0] = (byte) (packetNwId[0] & 0x1f);
                packetNwId[1] = (byte) (packetNwId[1] & 0x7f);

                byte[] localNwId = ByteUtils.toBytes(device.getNetworkInfo().getNetworkId(), 2);
                localNwId[0] = (byte) (localNwId[0] & 0x1f);
                localNwId[1] = (byte) (localNwId[1] & 0x7f);




                // The network id uses the same masking as processScannedData: the first byte keeps
                // its low 5 bits and the second its low 7 bits.
                if (Arrays.equals(packetNwId, localNwId)) {


                    FileLogger.write("Operations.txt", "GOT STATUS PACKET With in Network packet counter>>>>" + scanRecordFull[12] + ">>>>>>>>>>>>>" + System.currentTimeMillis());


                    // The expected source id is the low 7 bits of the captured network info's
                    // network type.
                    int sourceID = networkInfo.getNetworkType() ;
                    sourceID = sourceID & 0x7f;
                    // Only the low 7 bits of raw byte 11 are compared, so a packet with the top
                    // bit set still matches. For example, 0x83 and 0x03 are treated as equal.
                    int receivedSourceID = (scanRecordFull[11] & 0x7f);



                    // The source check runs before decryption, so packets from another source
                    // never reach the AES step.
                    if (sourceID == receivedSourceID) {

                        byte[] payload = new byte[16];
                        for (int byteNo = 13; byteNo <= 28; byteNo++) {
                            payload[byteNo - 13] = scanRecordFull[byteNo];
                        }

                        byte[] data = null;
                        try {
                            // Unlike processScannedData, a thrown exception returns null at once.
                            // A null result from decrypt is not checked and would fail on the
                            // data[4] access below.
                            data = new AesDecrypter(networkInfo.getNetworkKey()).decrypt(payload);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            // An empty or failed decryption leaves data null, so returning here
                            // keeps the indexing below from running on a null array.
                            return null;
                        }

                        // The source and destination nibble split matches processScannedData. Only
                        // the destination value is used afterwards.
                        byte[] sourceByte = {(byte) ((data[4])<<4 & 0xF0), data[5]};
                        byte[] destByte = {(byte) ((data[4])>>4 & 0x0F), data[3]};
                        ByteUtils.toLong(sourceByte);
                        int deviceID = (int) ByteUtils.toLong(destByte);
                        String cons = "DECRYPTED STATUS PACKET : ";
                        // Builds a hex dump of every decrypted byte, such as " | 0A | FF", for the
                        // debug log. It runs before the CRC check, so corrupt blocks are logged
                        // too.
                        for (int i = 0; i < data.length; i++)
                            cons += " | " + (String.format("%02X", data[i] & 0xFF));
                        Logger.debug(LOG_TAG, cons);

                        // The CRC must be 0 here; a mismatch is logged by checkPacketCrc and again
                        // as verbose below.
                        int crcStatus = checkPacketCrc(data);

                        if (crcStatus == 0) {

                            // The parent substitution mirrors processScannedData, but no result
                            // code is stored on the child first.
                            if (device.getParentDevice() != null) {
                                device = device.getParentDevice();
                            }

                            // The warning below prints the local device type first and the
                            // received id second.
                            if (deviceID == device.getDeviceType()) {

                                byte[] sequenceNumberReceived = new byte[]{data[6], data[7]};
                                byte[] sequenceNumberLocal = ByteUtils.toBytes(device.getFullSequenceNumber(), 2);

                                long seqReceived = ByteUtils.toLong(sequenceNumberReceived);


                                //check for the sequence numbers
                                if (seqReceived == device.getFullSequenceNumber()) {

                                    // Reached only after the network, source, CRC, destination and
                                    // exact-sequence checks have all passed.
                                    Logger.info(LOG_TAG, "OPERATION SUCCESS ||OPERATION SUCCESS ||OPERATION SUCCESS ||");

                                    // Returns the decrypted array itself, so the caller gets all
                                    // 16 bytes, including the CRC in bytes 0 and 1.
                                    return data;

                                } else {
                                    Logger.warn(LOG_TAG, "Status packet discarded since invalid sequence number. Received Sequence No==>" + ((int) sequenceNumberReceived[0]) + "&" + ((int) sequenceNumberReceived[1]) + " where as sequence number of the wise device==>" + ((int) sequenceNumberLocal[0]) + "&" + ((int) sequenceNumberLocal[1]) + "||...." + ((int) data[6]) + ":" + ((int) data[7]) + ":" + seqReceived + ":" + device.getFullSequenceNumber());
                                    // Any sequence mismatch discards the packet, even when the
                                    // difference is only one.
                                    return null;
                                }
                            } else {
                                //device mesh id mismatch ...device will not be added to scanned list
                                Logger.warn(LOG_TAG, "Status packet discarded since mismatch in device id. Device id received>>" + device.getDeviceType() + "where as device id is >>" + deviceID);
                                return null;
                            }

                        } else {
                            Logger.verbose(LOG_TAG, "Status packet ignored since mismatch in CRC...");
                            return null;
                        }

                    } else {
                        //source id mismatch ...device will not be added to scanned list
                        Logger.warn(LOG_TAG, "Status packet discarded since mismatch in source id. Source id received>>" + receivedSourceID + "where as source id is >>" + sourceID);
                        return null;
                    }

                } else {
                    //network id mismatch ...device will not be added to scanned list
                    Logger.warn(LOG_TAG, "Status packet discarded since in network id. Network id received>>" + String.format("%04X", device.getNetworkInfo().getNetworkId()) + "where as source id is >>" + String.format("%04X", ByteUtils.toLong(packetNwId)));
                    return null;
                }

            }

        }
        // Reached for records shorter than 32 bytes and for type bytes other than 20 or 81, both
        // without any log line.
        return null;
    }

    /**
     * Accepts only type byte 9 and applies the network, source, CRC, destination and
     * exact-sequence checks. It always compares against this handler's own device, never a parent,
     * and returns the decrypted block or null.
     */
    private byte[] decodeStatusWithSourceCheck(byte[] scanRecordFull) {

        if(scanRecordFull.length>=32){

            // A record of 32 bytes or more with any other type byte falls through to the final
            // null without a log line.
            if(scanRecordFull[7]==9){
                Logger.info(LOG_TAG,"GOT STATUS ||GOT STATUS ||GOT STATUS ||");

                byte[] packetNwId=new byte[2];


                for(int byteNo = 8; byteNo <= 9; byteNo++){
                    packetNwId[byteNo-8]=scanRecordFull[byteNo];
                }
                packetNwId[0]=(byte)(packetNwId[0]&0x1f);
                packetNwId[1]=(byte)(packetNwId[1]&0x7f);

                byte[] localNwId=ByteUtils.toBytes(device.getNetworkInfo().getNetworkId(),2);
                localNwId[0]=(byte)(localNwId[0]&0x1f);
                localNwId[1]=(byte)(localNwId[1]&0x7f);


                if(Arrays.equals(packetNwId, localNwId)){


                    FileLogger.write("Operations.txt","GOT STATUS PACKET With in Network packet counter>>>>"+ scanRecordFull[12] +">>>>>>>>>>>>>"+System.currentTimeMillis());
                    Logger.info(LOG_TAG,"SAME NETWORK ||SAME NETWORK ||SAME NETWORK||");
                    // As in decodeStatusPacket, the expected source id is the low 7 bits of the
                    // network type and is compared with the low 7 bits of raw byte 11.
                    int sourceID=networkInfo.getNetworkType();
                    sourceID=sourceID&0x7f;
                    int receivedSourceID=(scanRecordFull[11]&0x7f);

                    Logger.info(LOG_TAG,"SOURCE ID ||SOURCE ID ||SOURCE ID||sourceID>>"+sourceID+"receivedSourceID >>"+receivedSourceID);

                    // A source mismatch is logged with only the received value, so the expected id
                    // appears only in the info line above.
                    if(sourceID == receivedSourceID){

                        byte[] payload=new byte[16];
                        for(int byteNo=13;byteNo<=28;byteNo++){
                            payload[byteNo-13]=scanRecordFull[byteNo];
                        }
                        byte[] data = null;
                        try {
                            data = new AesDecrypter(networkInfo.getNetworkKey()).decrypt(payload);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            return null;
                        }

                        byte[] sourceByte={(byte)((data[4])<<4&0xF0),data[5]};
                        byte[] destByte={(byte)((data[4])>>4&0x0F),data[3]};
                        // sourceID_RX is decoded from the decrypted block for the info log only;
                        // it takes no part in any check.
                        int sourceID_RX=((int) ByteUtils.toLong(sourceByte));
                        int deviceID=(int)ByteUtils.toLong(destByte);
                        Logger.info(LOG_TAG,"SOURCE ID DECRYPTED ||SOURCE ID DECRYPTED||SOURCE ID DECRYPTED||sourceID>>"+networkInfo.getNetworkType()+"receivedSourceID >>"+sourceID_RX);
                        for(int i=0;i<data.length;i++)
                            Logger.debug(LOG_TAG,"Decrypted dataa : "+i+":"+data[i]);

                        int crcStatus=checkPacketCrc(data);
                        // A CRC failure returns null with only the message logged inside
                        // checkPacketCrc.
                        if(crcStatus==0){

                            // Compares directly with this handler's device type; a child device's
                            // parent is not consulted here.
                            if(deviceID==device.getDeviceType()) {

                                byte[] sequenceNumberReceived=new byte[]{data[6],data[7]};
                                byte[] sequenceNumberLocal=ByteUtils.toBytes(device.getFullSequenceNumber(),2);

                                long seqReceived = ByteUtils.toLong(sequenceNumberReceived);

                                //check for the sequence numbers
                                Logger.info(LOG_TAG,"RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||"+device.getDeviceName()+":"+seqReceived);
                                // Requires the received sequence number to equal the device's full
                                // sequence number exactly.
                                if (seqReceived == device.getFullSequenceNumber()) {

                                    Logger.info(LOG_TAG,"OPERATION SUCCESS ||OPERATION SUCCESS ||OPERATION SUCCESS ||");
                                    // Returns all 16 decrypted bytes, including the CRC bytes at
                                    // the front.
                                    return data;

                                } else {
                                    Logger.error(LOG_TAG,
                                            "Packet discarded because of invalid sequence number. " +
                                                    "Received Sequence No==>" + ((int) sequenceNumberReceived[0])
                                                    + "&" + ((int) sequenceNumberReceived[1])
                                                    + " where as sequence number of the wise device==>" +
                                                    ((int) sequenceNumberLocal[0]) + "&" + ((int) sequenceNumberLocal[1])+"||...."+
                                                    ((int)data[6])+":"+((int)data[7])+":"+seqReceived+":"+device.getFullSequenceNumber());
                                    return null;
                                }
                            }else {
                                //device mesh id mismatch ...device will not be added to scanned list
                                Logger.info(LOG_TAG,"DESTINATION ID DECRYPTED ||DESTINATION ID DECRYPTED||DESTINATION ID DECRYPTED||deviceiD>>"+device.getDeviceType()+"receivedSourceID >>"+deviceID);
                                return null;
                            }

                        }else {
                            return null;
                        }

                    }else {
                        //source id mismatch ...device will not be added to scanned list
                        Logger.error(LOG_TAG,"Ignoring packet because of invalid source id..."+receivedSourceID);
                        return null;
                    }

                }else {
                    //network id mismatch ...device will not be added to scanned list
                    Logger.error(LOG_TAG,"Ignoring packet because of invalid network id...");
                    return null;
                }


            }

        }

        return null;
    }

    /**
     * Compares bytes 8 to 15 of a decrypted status block with the application data stored in
     * VendorAppData.savedAppData. It fails only when byte 8 is 0x3A and those eight bytes differ
     * from the saved array; in every other case it passes.
     */
    private boolean checkVendorAppData(byte[] scanRecord) {

        final int vendorBytesDiffOffset = 8;
        final int vendorBytesDiffLength = 8;
        // Passes at once when nothing has been saved, or when the buffer is shorter than 16 bytes
        // and so cannot supply the eight bytes at offset 8.
        if(VendorAppData.savedAppData == null || scanRecord.length < vendorBytesDiffOffset + vendorBytesDiffLength) {
            Logger.verbose(LOG_TAG, "Vendor device application data check passed since saved app data is null||Vendor device application data check passed||Vendor device application data check passed||");
            return true;
        }

        // Only blocks whose byte 8 equals 0x3A are compared; any other value passes without
        // comparison.
        if(scanRecord[vendorBytesDiffOffset] != 0x3A){
            Logger.verbose(LOG_TAG, "Vendor device application data check passed since it is not 0x3A cmd||Vendor device application data check passed||Vendor device application data check passed||");
            return true;
        }

        // Arrays.equals also checks the length, so a saved array that is not exactly eight bytes
        // long never matches and the check fails.
        if (Arrays.equals(Arrays.copyOfRange(scanRecord, vendorBytesDiffOffset, vendorBytesDiffOffset + vendorBytesDiffLength ), VendorAppData.savedAppData)) {
            Logger.info(LOG_TAG, "Vendor device application data check passed||Vendor device application data check passed||Vendor device application data check passed||");
            return true;
        } else {
            Logger.error(LOG_TAG, "Vendor device application data check failed ||Vendor device application data check failed ||Vendor device application data check failed ||");
            return false;
        }
    }

    /*********** PROCESS STATUS of ID 35 ******************/
    private byte[] decodeStatusType53(byte[] scanRecordFull){
        // Same record length rule as the other decoders: indexes up to 28 must exist before the
        // payload copy.
        if(scanRecordFull.length>=32) {

            // Accepts only type byte 0x35. Unlike decodeStatusWithSourceCheck, no source-id
            // comparison on raw byte 11 takes place before decryption.
            if(scanRecordFull[7] == 0x35) {

                Logger.info(LOG_TAG, "GOT STATUS ||GOT STATUS ||GOT STATUS ||");

                byte[] packetNwId = new byte[2];


                for (int byteNo = 8; byteNo <= 9; byteNo++) {
                    packetNwId[byteNo - 8] = scanRecordFull[byteNo];
                }
                packetNwId[0] = (byte) (packetNwId[0] & 0x1f);
                packetNwId[1] = (byte) (packetNwId[1] & 0x7f);

                byte[] localNwId = ByteUtils.toBytes(device.getNetworkInfo().getNetworkId(), 2);
                localNwId[0] = (byte) (localNwId[0] & 0x1f);
                localNwId[1] = (byte) (localNwId[1] & 0x7f);


                // Only the masked network id screens the packet before decryption here, so every
                // packet from the same network reaches the AES step.
                if (Arrays.equals(packetNwId, localNwId)) {

                    FileLogger.write("Operations.txt", "GOT STATUS PACKET With in Network packet counter>>>>" + scanRecordFull[12] + ">>>>>>>>>>>>>" + System.currentTimeMillis());

                    Logger.info(LOG_TAG, "SAME NETWORK ||SAME NETWORK ||SAME NETWORK||");

                    byte[] payload = new byte[16];
                    for (int byteNo = 13; byteNo <= 28; byteNo++) {
                        payload[byteNo - 13] = scanRecordFull[byteNo];
                    }
                    byte[] data = null;
                    try {
                        // A thrown exception returns null; a null result from decrypt would
                        // instead fail at the data[4] access below.
                        data = new AesDecrypter(networkInfo.getNetworkKey()).decrypt(payload);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        return null;
                    }

                    byte[] sourceByte = {(byte) ((data[4])<<4 & 0xF0), data[5]};
                    byte[] destByte = {(byte) ((data[4])>>4 & 0x0F), data[3]};
                    int sourceID_RX = ((int) ByteUtils.toLong(sourceByte));
                    int deviceID = (int) ByteUtils.toLong(destByte);
                    Logger.info(LOG_TAG, "SOURCE ID DECRYPTED ||SOURCE ID DECRYPTED||SOURCE ID DECRYPTED||sourceID>>" + networkInfo.getNetworkType() + "receivedSourceID >>" + sourceID_RX);
                    for (int i = 0; i < data.length; i++)
                        Logger.debug(LOG_TAG, "Decrypted dataa : " + i + ":" + data[i]);

                    int crcStatus = checkPacketCrc(data);
                    // A CRC failure returns null silently apart from the message logged by
                    // checkPacketCrc.
                    if (crcStatus == 0) {

                        // Compares against this handler's own device, with no parent substitution.
                        if (deviceID == device.getDeviceType()) {

                            byte[] sequenceNumberReceived = new byte[]{data[6], data[7]};
                            byte[] sequenceNumberLocal = ByteUtils.toBytes(device.getFullSequenceNumber(), 2);

                            long seqReceived = ByteUtils.toLong(sequenceNumberReceived);

                            //check for the sequence numbers
                            Logger.info(LOG_TAG, "RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||" + device.getDeviceName() + ":" + seqReceived);
                            // The decrypted block is returned only on an exact sequence match; any
                            // other value yields null.
                            if (seqReceived == device.getFullSequenceNumber()) {

                                Logger.info(LOG_TAG, "OPERATION SUCCESS ||OPERATION SUCCESS ||OPERATION SUCCESS ||");
                                return data;

                            } else {
                                Logger.error(LOG_TAG,
                                        "Packet discarded because of invalid sequence number. " +
                                                "Received Sequence No==>" + ((int) sequenceNumberReceived[0])
                                                + "&" + ((int) sequenceNumberReceived[1])
                                                + " where as sequence number of the wise device==>" +
                                                ((int) sequenceNumberLocal[0]) + "&" + ((int) sequenceNumberLocal[1]) + "||...." +
                                                ((int) data[6]) + ":" + ((int) data[7]) + ":" + seqReceived + ":" + device.getFullSequenceNumber());
                                return null;
                            }
                        } else {
                            //device mesh id mismatch ...device will not be added to scanned list
                            Logger.info(LOG_TAG, "DESTINATION ID DECRYPTED ||DESTINATION ID DECRYPTED||DESTINATION ID DECRYPTED||deviceiD>>" + device.getDeviceType() + "receivedSourceID >>" + deviceID);
                            return null;
                        }

                    } else {
                        return null;
                    }

                } else {
                    //network id mismatch ...device will not be added to scanned list
                    Logger.error(LOG_TAG, "Ignoring packet because of invalid network id...");
                    return null;
                }


            }
        }
        return null;
    }



    /**
     * The beacon object is not read; the result depends only on the raw record, and negative
     * feedback is never reported on this path.
     */
    public int processBeaconData(WiSeBeaconData data,byte[] scanRecord){
        return processScannedData(scanRecord,false);
    }

    /**
     * The mesh beacon argument is not read; this behaves the same as processBeaconData.
     */
    public int processMeshBeacon(WiSeMeshBeacon meshBeaconData, byte[] scanRecord){
        return processScannedData(scanRecord,false);
    }

    /**
     * The only public path that can return 20011, because it alone passes a caller-chosen
     * isFeedBack.
     */
    public int processScanData(byte[] scanRecord,boolean isFeedBack){
        return processScannedData(scanRecord,isFeedBack);
    }



    /**
     * This function checks the validity of the CRC present in the data packet
     * @param dataBuffer buffer containing data upto which data and CRC has to checked
     * @param crcReceived CRC received with the data
     * @return returns 0 if the CRC is verified else returns {@link #STATUS_CRC_FAILED}
     */
    protected int verifyCrc16(byte[] dataBuffer,byte[] crcReceived) {

        // Copies exactly the first 16 bytes, so dataBuffer must hold at least 16 bytes, or an
        // ArrayIndexOutOfBoundsException is thrown. Unlike checkPacketCrc, the CRC covers all 16
        // bytes, and the expected value is supplied separately.
        byte[] lDataBuffer = new byte[16];
        for(int byteNo = 0; byteNo <= 15; byteNo ++) {

            lDataBuffer[byteNo]  = dataBuffer[byteNo];
        }

        byte[] crCal = CrcCalculator.calculate(lDataBuffer);
        // The match requires crcReceived to have the same length as the calculated CRC; the log
        // line then reads crcReceived[0] and crcReceived[1], so it needs at least two bytes.
        if(Arrays.equals(crCal, crcReceived)) return 0;
        else {
            Logger.error(LOG_TAG, "Crc check failed, Received  CRC==> "+ crcReceived[0]+ "&"+ crcReceived[1] +
                    " where as Calculated CRC==> "+ crCal[0]+ "&"+ crCal[1]);
            return STATUS_CRC_FAILED;
        }
    }

    /**
     * Passes the record unchanged to decodeStatusType53 and returns its decrypted block or null.
     */
    public byte[] decodeStatusType35(byte [] data){

        return decodeStatusType53(data);
    }

    /**
     * Passes the record unchanged to decodeStatusPacket: type bytes 20 and 81, with the source
     * check and the parent substitution.
     */
    public byte[] decodeStatusOperation(byte [] data){
        return decodeStatusPacket(data);
    }

    /**
     * Passes the record unchanged to decodeStatusWithSourceCheck, which handles type byte 9.
     */
    public byte[] decodeStatusSourceCheck(byte [] data){
        return decodeStatusWithSourceCheck(data);
    }

    /**
     * For type byte 21, applies the network, source, CRC and destination checks and returns only
     * decrypted bytes 8 to 15. The sequence number is decoded but only logged, so it does not
     * decide whether the payload is returned.
     */
    public byte[] extractStatusPayload(byte[] scanRecordFull) {
        if(scanRecordFull.length>=32) {

            // Records of 32 bytes or more with another type byte return null without logging.
            if(scanRecordFull[7]==21){
                Logger.info(LOG_TAG,"GOT STATUS ||GOT STATUS ||GOT STATUS ||");

                byte[] packetNwId=new byte[2];


                for(int byteNo = 8; byteNo <= 9; byteNo++){
                    packetNwId[byteNo-8]=scanRecordFull[byteNo];
                }
                packetNwId[0]=(byte)(packetNwId[0]&0x1f);
                packetNwId[1]=(byte)(packetNwId[1]&0x7f);

                byte[] localNwId=ByteUtils.toBytes(device.getNetworkInfo().getNetworkId(),2);
                localNwId[0]=(byte)(localNwId[0]&0x1f);
                localNwId[1]=(byte)(localNwId[1]&0x7f);


                if(Arrays.equals(packetNwId, localNwId)){


                    FileLogger.write("Operations.txt","GOT STATUS PACKET With in Network packet counter>>>>"+ scanRecordFull[12] +">>>>>>>>>>>>>"+System.currentTimeMillis());
                    Logger.info(LOG_TAG,"SAME NETWORK ||SAME NETWORK ||SAME NETWORK||");
                    // The source check matches decodeStatusWithSourceCheck: the low 7 bits of the
                    // network type against the low 7 bits of raw byte 11.
                    int sourceID=networkInfo.getNetworkType();
                    sourceID=sourceID&0x7f;
                    int receivedSourceID=(scanRecordFull[11]&0x7f);

                    Logger.info(LOG_TAG,"SOURCE ID ||SOURCE ID ||SOURCE ID||sourceID>>"+sourceID+"receivedSourceID >>"+receivedSourceID);

                    if(sourceID == receivedSourceID){

                        byte[] payload=new byte[16];
                        for(int byteNo=13;byteNo<=28;byteNo++){
                            payload[byteNo-13]=scanRecordFull[byteNo];
                        }
                        byte[] data = null;
                        try {
                            data = new AesDecrypter(networkInfo.getNetworkKey()).decrypt(payload);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            return null;
                        }

                        byte[] sourceByte={(byte)((data[4])<<4&0xF0),data[5]};
                        byte[] destByte={(byte)((data[4])>>4&0x0F),data[3]};
                        int sourceID_RX=((int) ByteUtils.toLong(sourceByte));
                        int deviceID=(int)ByteUtils.toLong(destByte);
                        Logger.info(LOG_TAG,"SOURCE ID DECRYPTED ||SOURCE ID DECRYPTED||SOURCE ID DECRYPTED||sourceID>>"+networkInfo.getNetworkType()+"receivedSourceID >>"+sourceID_RX);
                        for(int i=0;i<data.length;i++)
                            Logger.debug(LOG_TAG,"Decrypted dataa : "+i+":"+data[i]);

                        // The CRC in decrypted bytes 0 and 1 must match that computed over bytes 2
                        // to 15 before any payload is returned.
                        int crcStatus=checkPacketCrc(data);
                        if(crcStatus==0){

                            if(deviceID==device.getDeviceType()) {

                                byte[] sequenceNumberReceived=new byte[]{data[6],data[7]};
                                ByteUtils.toBytes(device.getFullSequenceNumber(),2);

                                long seqReceived = ByteUtils.toLong(sequenceNumberReceived);

                                Logger.info(LOG_TAG,"RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||"+device.getDeviceName()+":"+seqReceived);

                                // A new 8-byte array is built, so the caller gets bytes 8 to 15
                                // without the CRC, ids and sequence number held in bytes 0 to 7.
                                byte[] statusPayload={data[8],data[9],data[10],data[11],
                                        data[12],data[13],data[14],data[15]
                                };
                                return statusPayload;
                            }else {
                                //device mesh id mismatch ...device will not be added to scanned list
                                Logger.error(LOG_TAG,"OPERATION_FAILED_DIFF_SOURCE_ID ||OPERATION_FAILED_DIFF_SOURCE_ID||OPERATION_FAILED_DIFF_SOURCE_ID||deviceiD>>"+device.getDeviceType()+"receivedSourceID >>"+deviceID);
                                return null;
                            }

                        }else {
                            Logger.error(LOG_TAG,"CRC FAILED ||CRC FAILED ||CRC FAILED ||CRC FAILED ||");
                            return null;
                        }

                    }else {
                        //source id mismatch ...device will not be added to scanned list
                        Logger.error(LOG_TAG,"Ignoring packet because of invalid source id..."+receivedSourceID);
                        return null;
                    }

                }else {
                    //network id mismatch ...device will not be added to scanned list
                    Logger.error(LOG_TAG,"Ignoring packet because of invalid network id...");
                    return null;
                }


            }

        }

        return null;
    }

    /**
     * Screens a raw record without decrypting it. It requires type byte 20 or 81, a matching
     * masked network id, and raw byte 10 matching the device type, then returns the same array it
     * was given, or null after logging why it failed.
     */
    public byte[] validateScanRecord(byte[] scanRecordFull) {
        String cons = null;
        // cons collects the failure reason from whichever branch fails, so a single log call at
        // the end covers every rejection.
        if(scanRecordFull.length >= 32) {

            if (scanRecordFull[7] == 20
                    || scanRecordFull[7] == 81) {

                byte[] packetNwId = new byte[2];

                for (int byteNo = 8; byteNo <= 9; byteNo++) {
                    packetNwId[byteNo - 8] = scanRecordFull[byteNo];
                }
                packetNwId[0] = (byte) (packetNwId[0] & 0x1f);
                packetNwId[1] = (byte) (packetNwId[1] & 0x7f);

                byte[] localNwId = ByteUtils.toBytes(device.getNetworkInfo().getNetworkId(), 2);
                localNwId[0] = (byte) (localNwId[0] & 0x1f);
                localNwId[1] = (byte) (localNwId[1] & 0x7f);


                if (Arrays.equals(packetNwId, localNwId)) {

                    // Here the expected id is the device type, not the network type used by the
                    // decoders. Both sides keep only their low 7 bits, so 0x85 and 0x05 are
                    // treated as equal.
                    int sourceID = (device.getDeviceType() & 0x7f);
                    // Reads raw byte 10, not byte 11 as the decoders do.
                    int receivedSourceID = (scanRecordFull[10] & 0x7f);

                    if (sourceID == receivedSourceID) {

                            // No copy is made, so any change the caller makes to the returned
                            // array also changes its own input.
                            return scanRecordFull;

                    } else //device mesh id mismatch ...device will not be added to scanned list
                        cons = "Ignoring packet because of invalid source id...";
                } else
                //network id mismatch ...device will not be added to scanned list
                    cons = "Ignoring packet because of invalid network id...";

            } else
                cons ="Invalid WiSe Status Packet, stratus packet received was==>"+scanRecordFull[7];
        } else
            cons ="Invalid WiSe Packet, scan record length is less than 32";

        // Reached only by failing records, so each rejection produces exactly one error log line.
        Logger.error(LOG_TAG, cons);
        return null;
    }

    /**
     * Verifies a decrypted block laid out as a two-byte CRC in bytes 0 and 1 followed by 14
     * covered bytes. It returns 0 on a match and STATUS_CRC_FAILED otherwise; processScannedData
     * passes that value straight back to its caller.
     */
    protected int checkPacketCrc(byte[] dataBuffer) {
        // The CRC covers bytes 2 to 15 only; the buffer must hold at least 16 bytes, or the copy
        // throws ArrayIndexOutOfBoundsException.
        byte[] lDataBuffer = new byte[14];
        for(int byteNo = 2; byteNo <= 15; byteNo ++)
            lDataBuffer[byteNo - 2]  = dataBuffer[byteNo];

        // The received CRC is taken from bytes 0 and 1 in that order, so the calculator's output
        // must use the same byte order to compare equal.
        byte[] crcReceived = {dataBuffer[0], dataBuffer[1]};
        byte[] crCal = CrcCalculator.calculate(lDataBuffer);

        // Arrays.equals also requires equal lengths, so a calculator returning anything other than
        // two bytes never matches.
        if(Arrays.equals(crCal, crcReceived))
            return 0;
        else {

            Logger.error(LOG_TAG, "Crc check failed, Received  CRC==> "+ crcReceived[0]+ "&"+ crcReceived[1] +
                    " where as Calculated CRC==> "+ crCal[0]+ "&"+ crCal[1]);
            return STATUS_CRC_FAILED;
        }
    }
}
