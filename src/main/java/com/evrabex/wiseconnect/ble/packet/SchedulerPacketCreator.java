package com.evrabex.wiseconnect.ble.packet;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.schedule.WiseSchedulerData;

public class SchedulerPacketCreator extends BasePacketCreator
{

    /**
     * Log lines from this class appear under this tag, not under a tag of its own name.
     */
    private static final String INTERNAL_TAG = "BasePacketCreator";

    //region Format
    //RECORD : 01 00 00 ID ID ID ID 00 00 00 00 00 00 00
    //DATE   : 15 00 ID 00 00 00 00 00 00 00 00 00 00 00
    //TIME   : 10 ID ID SS SS SS SS MM MM MM MM AA TY ST
    //TIME   : 11 ID ID SS SS SS SS MM MM MM MM AA TY ST
    //DELETE : 12 ID ID 00 00 00 00 00 00 00 00 00 00 00
    //SYNC   : 02 00 00 00 00 00 00 00 00 00 00 00 00 00
    //PING   : 13 00 00 00 00 00 00 00 00 00 00 00 00 00
    //endregion

    //region Encodes the given value to a byte array of the required length.
    private byte[] encodeValue(long value, int length)
    {
        return ByteUtils.toBytes(value,length);
    }
    //endregion

    private byte[] buildTimePacket(WiseSchedulerData model)
    {
        byte[] payload = emptyPacket();
        payload[0] = (byte) 21;
        payload[2] = (byte) model.getActionSetId();

        return payload;
    }
    //region Builds the packet to respective packet to its opcode.
    private byte[] buildPacket(WiseSchedulerData model, int opcode)
    {
        byte[] payload = null;

        switch (opcode)
        {
            case 16:
            case 17: {
                payload = buildSchedulePacket(model, opcode);
                break;
            }

            case 1: {
                payload = buildRecordPacket(model);
                break;
            }

            case 2: {
                payload = buildSyncPacket();
                break;
            }

            case 18: {
                payload = buildDeletePacket(model);
                break;
            }

            case 21: {
                payload = buildTimePacket(model);
                break;
            }

            case 19: {
                payload = buildPingPacket();
                break;
            }
        }

        // An opcode not listed above returns null, and createScheduledPacket then throws
        // NullPointerException when it loops over the payload.
        return payload;
    }
    //endregion

    private byte[] buildPingPacket()
    {
        byte[] payload = emptyPacket();
        payload[0] = (byte) 19;
        return payload;
    }

    //region Creates and returns the record byte packet (opcode 1).
    private byte[] buildRecordPacket(WiseSchedulerData model)
    {
        byte[] payload = new byte[14];              //EMPTY PAYLOAD
        byte[] deviceId = encodeValue(model.getDeviceId(), 4);         //GENERATES 4 BYTE ARRAY

        payload[0] = (byte) 1;                          //SETS OPCODE
        payload[1] = 0;                                 //EMPTY
        payload[2] = 0;                                 //EMPTY
        payload[3] = deviceId[0];                       //DEVICE ID
        payload[4] = deviceId[1];                       //DEVICE ID
        payload[5] = deviceId[2];                       //DEVICE ID
        payload[6] = deviceId[3];                       //DEVICE ID
        payload[7] = 0;                                 //EMPTY
        payload[8] = 0;                                 //EMPTY
        payload[9] = 0;                                 //EMPTY
        payload[10] = 0;                                //EMPTY
        payload[11] = 0;                                //EMPTY
        payload[12] = 0;                                //EMPTY
        payload[13] = 0;                                //EMPTY

        return payload;
    }
    //endregion

    //region Creates and returns the schedule byte packet (opcode 16 or 17).
    private byte[] buildSchedulePacket(WiseSchedulerData model, int opcode)
    {
        byte[] payload = new byte[14];                                //EMPTY PAYLOAD
        byte[] actionSet = encodeValue(model.getActionSetId(), 2);              //ACTION SET ID
        byte[] startStepCountOrTime = encodeValue(model.getStartValue(), 4);  //START TIME OR STEP COUNT
        byte[] durationOrTime = encodeValue((model.getEndValue()), 4);      //END TIME OR STEP COUNT

        payload[0] = (byte) opcode;                                   //SETS OPCODE
        payload[1] = actionSet[0];                                    //ACTION SET ID
        payload[2] = actionSet[1];                                    //ACTION SET ID
        payload[3] = startStepCountOrTime[0];                         //START TIME
        payload[4] = startStepCountOrTime[1];                         //START TIME
        payload[5] = startStepCountOrTime[2];                         //START TIME
        payload[6] = startStepCountOrTime[3];                         //START TIME
        payload[7] = durationOrTime[0];                               //END TIME
        payload[8] = durationOrTime[1];                               //END TIME
        payload[9] = durationOrTime[2];                               //END TIME
        payload[10] = durationOrTime[3];                              //END TIME
        // The byte cast keeps only the low 8 bits of the auto delete value.
        payload[11] = (byte) model.getAutoDelete();                   //AUTO DELETE
        // The type byte depends only on auto delete: 2 when it is positive, otherwise 0.
        payload[12] = (model.getAutoDelete()>0)? (byte)(2) : 0x00;    //TYPE
        payload[13] = (byte) model.getState();                        //STATE

        return payload;
    }
    //endregion

    //region Creates and returns the sync byte packet (opcode 2).
    private byte[] buildSyncPacket()
    {
        byte[] payload = emptyPacket();
        payload[0] = (byte) 2;
        return payload;
    }
    //endregion

    //region Creates and returns the delete byte packet (opcode 18).
    private byte[] buildDeletePacket(WiseSchedulerData model)
    {
        byte[] payload = new byte[14];
        byte[] itemId = encodeValue(model.getActionSetId(), 2);

        payload[0] = (byte) 18;
        payload[1] = itemId[0];
        payload[2] = itemId[1];
        payload[3] = 0;
        payload[4] = 0;
        payload[5] = 0;
        payload[6] = 0;
        payload[7] = 0;
        payload[8] = 0;
        payload[9] = 0;
        payload[10] = 0;
        payload[11] = 0;
        payload[12] = 0;
        payload[13] = 0;

        return payload;
    }
    //endregion

    private byte[] emptyPacket()
    {
        return new byte[]{
                0x00,0x00,0x00,0x00,0x00,
                0x00,0x00,0x00,0x00,0x00,
                0x00,0x00,0x00,0x00
        };
    }

    //region Creates and returns schedule action, encrypted packet.
    public byte[] createPacket(WiSeMeshDevice deviceGroup, Context context, int Opcode, int onoff)
    {
        byte[] payload = emptyPacket();

        payload[0] = (byte) Opcode;           /// Opcode

        payload[2] = (byte) onoff;   /// Command

        // These fields are overwritten on every call, so they always hold the device from the
        // latest call.
        this.meshDevice = deviceGroup;

        this.networkInfo = meshDevice.getNetworkInfo();

        byte[] crcPayload = new byte[14];       //For Selected Action

        int counter = 0;
        for (byte single : payload)
        {
            crcPayload[counter] = single;
            counter++;
        }

        // The counter is always 14 here.
        Logger.log(INTERNAL_TAG, "CRC COUNTER>>" + counter);

        // The CRC covers only the 14 payload bytes and must return at least two bytes.
        byte[] crc = CrcCalculator.compute(crcPayload);           //Getting CRC...

        // 16 bytes in total: 2 CRC bytes followed by the 14 payload bytes.
        final byte[] crcPacket = new byte[16];

        crcPacket[0] = crc[0];    //CRC.
        crcPacket[1] = crc[1];

        counter = 0;

        // The loop runs 16 times, but only counters 0 to 13 copy, filling positions 2 to 15.
        for (byte single : crcPacket)          // CRC + Packet
        {
            if (counter < crcPayload.length)
            {
                crcPacket[counter+2] = crcPayload[counter];
            }

            counter++;
        }

        return encryptAes(crcPacket);
    }
    //endregion

    //region Creates and returns the encrypted byte array for the schedule actions.
    public byte[] createScheduledPacket(WiSeMeshDevice deviceGroup, WiseSchedulerData model, int opcode)
    {
        byte[] crcPayload = new byte[14];       //For Selected Action
        byte[] payload;

        this.meshDevice = deviceGroup;
        this.networkInfo = meshDevice.getNetworkInfo();

        payload = buildPacket(model, opcode);

        int counter = 0;

        for (byte singleByte : payload)       // CRC + Packet
        {
            crcPayload[counter] = singleByte;
            counter++;
        }

        Logger.log(INTERNAL_TAG, "CRC COUNTER>>" + counter);

        byte[] crc = CrcCalculator.compute(crcPayload);  //Getting CRC...

        final byte[] crcPacket = new byte[16];

        crcPacket[0] = crc[0];    //CRC.
        crcPacket[1] = crc[1];

        counter = 0;

        // Copies payload byte n to position n + 2, leaving the two CRC bytes at the front
        // untouched.
        for (byte singleByte : crcPacket)         // CRC + Packet
        {
            if (counter < crcPayload.length)
            {
                crcPacket[counter + 2] = crcPayload[counter];
            }

            counter++;
        }

        byte[] encryptPacket_4 = encryptAes(crcPacket);

        return encryptPacket_4;
    }
    //endregion
}
