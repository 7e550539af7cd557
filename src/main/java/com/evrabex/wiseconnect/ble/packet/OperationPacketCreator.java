package com.evrabex.wiseconnect.ble.packet;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.DataRateSettings;
import com.evrabex.wiseconnect.commissioning.config.KeepAliveSettings;
import com.evrabex.wiseconnect.commissioning.config.PMDSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.DeviceDescriptor;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;

import java.util.Arrays;

/**
 * Operation frames for one network: tag adverts and the plain frames of the pairing service.
 * Frames use the block layout of the other creators: 6-byte header as buildStatusPacket /
 * createQueryPacket give it, then 8 command bytes (target id, op code, flags, 4 value bytes).
 */
public class OperationPacketCreator extends BasePacketCreator {

    /** Network command type of a tag advert in byte 4 of the network header. */
    static final byte TAG_COMMAND = 0x25;

    public OperationPacketCreator(WiseNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Tag advert: CRC(2) + broadcast header with the tag's sequence number + the tag's mesh id and
     * op code 0x25, AES-encrypted under the given network, padded and put behind the network header.
     */
    public byte[] buildTagPacket(WiSeMeshTag tag, WiseNetworkInfo info) {
        if (tag == null || info == null) {
            return null;
        }
        networkInfo = info;
        byte[] block = new byte[16];
        System.arraycopy(createQueryPacket(tag.getSequenceNumber()), 0, block, 2, 6);
        byte[] id = ByteUtils.toBytes(tag.getMeshId(), 2);
        block[8] = id[0];
        block[9] = id[1];
        block[10] = TAG_COMMAND;
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];
        byte[] encrypted = encryptPacketDefault(block);
        if (encrypted == null) {
            return null;
        }
        return createNetworkPacket(TAG_COMMAND, encrypted, 0);
    }

    /**
     * Plain 14-byte operation frame for a GATT command (the caller adds CRC and encryption):
     * op code (2, big-endian), then the broadcast header's id and sequence bytes.
     */
    public byte[] buildOperationFrame(DeviceDescriptor descriptor, int operation) {
        byte[] frame = new byte[14];
        byte[] op = ByteUtils.toBytes(operation, 2);
        frame[0] = op[0];
        frame[1] = op[1];
        if (networkInfo != null) {
            System.arraycopy(createQueryPacket(0), 1, frame, 2, 3);
        }
        return frame;
    }

    // Commissioning settings frames: the 14-byte layout of buildOperationFrame (op code, header
    // bytes), then the values, one byte each, from byte 5 on. The pairing service adds the CRC
    // and the encryption (PayloadEncryptor.preparePayload / encryptPayload).

    static final int OP_SET_TIME = 75;
    static final int OP_GROUP_LINK = 100;
    static final int OP_BEHAVIOUR = 0x220;
    static final int OP_BEHAVIOUR_ENTRY = 0x221;
    static final int OP_KEEP_ALIVE = 0x23A;
    static final int OP_MOTION = 0x23B;
    static final int OP_MOTION_STATUS = 0x23C;
    static final int OP_LIGHT_CONFIG = 0x240;
    static final int OP_CONSUMPTION = 0x241;
    static final int OP_CONFIG_FIELDS = 0x243;
    static final int OP_CHECKSUM = 0x245;
    static final int OP_STATUS_QUERY = 0x246;
    static final int OP_GROUP_ADDRESSES = 0x247;

    private byte[] settingsFrame(int operation, int... values) {
        byte[] frame = buildOperationFrame(null, operation);
        for (int i = 0; i < values.length && 5 + i < frame.length; i++) {
            frame[5 + i] = (byte) values[i];
        }
        return frame;
    }

    /** Time setting in seconds, 2 bytes. */
    public byte[] createTimePacket(int timeSetting) {
        return settingsFrame(OP_SET_TIME, timeSetting >> 8, timeSetting);
    }

    public byte[] createChecksumPacket() {
        return settingsFrame(OP_CHECKSUM);
    }

    /** Links the device to a group: group id (2 bytes), then the remaining arguments. */
    public byte[] createGroupPacket(int sceneId, int groupId, int level, int flags, int link) {
        return settingsFrame(OP_GROUP_LINK, groupId >> 8, groupId, sceneId, level, flags, link);
    }

    /** One frame of a group's member list: group, frame number, end flag, list size, 3 members (2 bytes each). */
    public byte[] createGroupAddressPacket(int group, int frameNumber, boolean end, int totalLength, int[] macList) {
        int[] values = new int[9];
        values[0] = group;
        values[1] = frameNumber;
        values[2] = end ? 1 : 0;
        for (int i = 0; i < 3; i++) {
            int index = frameNumber * 3 + i;
            int address = macList != null && index < macList.length ? macList[index] : 0;
            values[3 + 2 * i] = address >> 8;
            values[4 + 2 * i] = address;
        }
        return settingsFrame(OP_GROUP_ADDRESSES, values);
    }

    public byte[] createBehaviourPacket(BehaviourSettings behaviour) {
        return settingsFrame(OP_BEHAVIOUR, behaviour.getType(), behaviour.getEnableFlag(), behaviour.getLowLevel(),
                behaviour.getOffIntensity(), behaviour.getMotionEnabled(), behaviour.getLightSensor(),
                behaviour.getOffTime(), behaviour.getDelayTimeout(), behaviour.getMode());
    }

    /** The behaviour as stored on the device (entry of its behaviour table). */
    public byte[] createBehaviourEntryPacket(BehaviourSettings behaviour) {
        return settingsFrame(OP_BEHAVIOUR_ENTRY, behaviour.getMode(), behaviour.getType(), behaviour.getEnableFlag());
    }

    public byte[] createDataRatePacket(DataRateSettings settings, int operation) {
        return settingsFrame(operation, settings.getInterval() >> 8, settings.getInterval(), settings.getSampleCount());
    }

    public byte[] createKeepAlivePacket(KeepAliveSettings settings) {
        return settingsFrame(OP_KEEP_ALIVE, settings.getInterval() >> 8, settings.getInterval());
    }

    public byte[] createMotionPacket(PMDSettings settings) {
        return settingsFrame(OP_MOTION, settings.getMode(), settings.getSensitivity(), settings.getHoldTime() >> 8,
                settings.getHoldTime());
    }

    /** Asks the motion sensor to report its state. */
    public byte[] createMotionStatusPacket(PMDSettings settings) {
        return settingsFrame(OP_MOTION_STATUS, settings.getMode());
    }

    /** Asks for the description of the features the descriptor names. */
    public byte[] createDescriptionPacket(DeviceDescriptor descriptor, int operation) {
        return buildOperationFrame(descriptor, operation);
    }

    public byte[] createLightConfigPacket(int level, int duration, int mode) {
        return settingsFrame(OP_LIGHT_CONFIG, level, duration >> 8, duration, mode);
    }

    public byte[] createConsumptionConfigPacket(WiSeDeviceConfigurationSettings settings) {
        return settingsFrame(OP_CONSUMPTION, settings.getConsumptionInterval() >> 8, settings.getConsumptionInterval(),
                settings.getConsumptionThreshold() >> 8, settings.getConsumptionThreshold());
    }

    /** A fixed 8-byte template, then the field count. */
    public byte[] createConsumptionFieldsPacket(WiSeDeviceConfigurationSettings settings, byte[] template, int count) {
        return templateFrame(OP_CONSUMPTION, template, count);
    }

    public byte[] createConfigFieldsPacket(WiSeDeviceConfigurationSettings settings, byte[] template, int count) {
        return templateFrame(OP_CONFIG_FIELDS, template, count);
    }

    /** The configuration fields (up to 9 bytes) under the given op code. */
    public byte[] createConfigRecordPacket(WiSeDeviceConfigurationSettings settings, int operation) {
        byte[] frame = buildOperationFrame(null, operation);
        byte[] fields = settings.getConfigFields();
        if (fields != null) {
            System.arraycopy(fields, 0, frame, 5, Math.min(9, fields.length));
        }
        return frame;
    }

    /** Asks a device for the number of child devices attached to it. */
    public byte[] createStatusQueryPacket() {
        return settingsFrame(OP_STATUS_QUERY);
    }

    private byte[] templateFrame(int operation, byte[] template, int count) {
        byte[] frame = buildOperationFrame(null, operation);
        System.arraycopy(template, 0, frame, 5, Math.min(8, template.length));
        frame[13] = (byte) count;
        return frame;
    }

    // Frames of CommandBuilder (mesh commands sent over the pairing connection), same layout.

    /** A frame with the op code only. */
    public byte[] buildNoOpFrame(int operation) {
        return settingsFrame(operation);
    }

    /** Level operation with the data length it covers (2 bytes). */
    public byte[] buildLevelPacket(int operation, int length) {
        return settingsFrame(operation, length >> 8, length);
    }

    /** Links the device to a group: group id (2 bytes), data, level and link flag. */
    public byte[] buildGroupLinkData(int operation, int groupId, int data, int level, int link) {
        return settingsFrame(operation, groupId >> 8, groupId, data, level, link);
    }

    /** Links a scene: unicast address (2), node, group (2), duration (2), level. */
    public byte[] buildSceneLink(int unicastAddress, int level, int operation, int duration, int node, int group) {
        return settingsFrame(operation, unicastAddress >> 8, unicastAddress, node, group >> 8, group, duration >> 8,
                duration, level);
    }

    /** Scene data: scene id (2 bytes) and the data byte. */
    public byte[] buildSceneData(int data, int sceneId, com.evrabex.wiseconnect.scene.WiSeScene scene) {
        return settingsFrame(OP_SCENE_DATA, sceneId >> 8, sceneId, data);
    }

    /** Multi-level event: event id, event type flag, unicast id (2 bytes), then up to 4 levels. */
    public byte[] buildMultiLevelData(int messageType, int eventId, boolean eventType, int unicastId, int[] data) {
        int[] values = new int[9];
        values[0] = eventId;
        values[1] = eventType ? 1 : 0;
        values[2] = unicastId >> 8;
        values[3] = unicastId;
        for (int i = 0; data != null && i < data.length && i < 5; i++) {
            values[4 + i] = data[i];
        }
        return settingsFrame(messageType, values);
    }

    /** The behaviour frame with every value cleared but the behaviour's mode and type. */
    public byte[] buildEmptyBehaviour(BehaviourSettings behaviour) {
        if (behaviour == null) {
            return settingsFrame(OP_BEHAVIOUR, 0);
        }
        return settingsFrame(OP_BEHAVIOUR, behaviour.getType(), 0, 0, 0, 0, 0, 0, 0, behaviour.getMode());
    }

    static final int OP_SCENE_DATA = 0x248;
}
