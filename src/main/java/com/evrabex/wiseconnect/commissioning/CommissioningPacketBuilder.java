/*
 * Turns the pairing data from a scanned device into an ordered list of CommandFrame objects for
 * commissioning. The public entry point buildAllFrames decides which frames are needed and in what
 * order. It can add a commission command, a sync frame followed by caller-supplied pending frames,
 * and then either mesh frames, bridge record frames plus device frames, or device frames alone.
 * Most packet frames are built by OperationPacketCreator, passed through
 * PayloadEncryptor.preparePayload and then encrypted when a 16 byte key is present. The command
 * code is 56 for an encrypted frame and 55 for a plain one. The encryption flag, key and shared
 * frameType field are set once in the constructor and read by every builder method.
 */
package com.evrabex.wiseconnect.commissioning;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.bridge.BridgeCommissioningData;
import com.evrabex.wiseconnect.bridge.ConfigEntry;
import com.evrabex.wiseconnect.bridge.ConfigRecord;
import com.evrabex.wiseconnect.bridge.RecordEncoder;
import com.evrabex.wiseconnect.ble.packet.OperationPacketCreator;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.LightConfigurationSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.DeviceDescriptor;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CommandOptions;
import com.evrabex.wiseconnect.model.DeviceTypes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds per-device state, so each instance serves one PairingData. The builder methods all write
 * the same frameType field before using it, so each frame's code is read right after it is
 * assigned, and the field keeps only the last frame's code.
 */
public class CommissioningPacketBuilder {
    String logTag = "WiSeDeviceCommissioningUtility";

    private WiSeScanResult scanResult;
    PairingData pairingData;
    PayloadEncryptor payloadBuilder;
    private OperationPacketCreator bleEncoder;
    /**
     * Set only by the pairing-data constructor, and only for a 16 byte key. A key of any other
     * length is still stored, but every frame is then built in its plain form.
     */
    private boolean encrypted;
    byte[] encryptionKey;

    /**
     * Scratch value overwritten by each builder just before it sets a frame's command code. It is
     * not reset between calls.
     */
    int frameType;
    private static int initialCount = 3;
    /**
     * Frames supplied from outside and inserted by buildAllFrames after a sync frame. A non-empty
     * list also stops buildDeviceFrames from adding the behaviour entry and setup frames.
     */
    ArrayList<CommandFrame> pendingFrames;

    /**
     * Leaves scanResult and both encoders null. buildAllFrames then returns an empty list, while
     * the other builders that use the encoders or scanResult would throw.
     */
    public CommissioningPacketBuilder(){

    }

    /**
     * The pairing data must carry a scan result, because its network info is read at once to
     * create both encoders.
     */
    public CommissioningPacketBuilder(PairingData data){
        pairingData = data;
        scanResult = data.getScanResult();
        encryptionKey = data.getPayload();
        // Only a 16 byte key enables encrypted frames
        if(encryptionKey != null && encryptionKey.length == 16){
            encrypted = true;
        }
        // Both the payload encryptor and the BLE packet creator are built from the same network
        // info, so prepared and encrypted payloads match the packets they wrap.
        payloadBuilder = new PayloadEncryptor(scanResult.getNetworkInfo());
        bleEncoder = new OperationPacketCreator(scanResult.getNetworkInfo());
    }



    /**
     * Wraps one group address packet for the given frame number and end flag. The packet is
     * prepared, then encrypted when a key is active, and sent with mode 0 and command code 56 or
     * 55.
     */
    private CommandFrame buildGroupFrame(int group, int frameNumber, boolean end, int totalLength, int[] macList){

        byte[] payload = bleEncoder.createGroupAddressPacket(group, frameNumber, end, totalLength, macList);

        // Preparation always comes before encryption, so the encrypted bytes cover the prepared
        // payload and not the raw packet.
        byte[] temp = payloadBuilder.preparePayload(payload);

        if(encrypted){
            frameType = 56;
            temp = payloadBuilder.encryptPayload(temp, encryptionKey);
        }
        else{
            frameType = 55;
        }

        CommandFrame frame = new CommandFrame();
        frame.setMode(0);
        frame.setCommandCode(frameType);
        frame.setPayload(temp);
        return frame;
    }

    /**
     * One frame per record entry. The command code comes from the record, not from the 55/56
     * choice, and no mode is set on the frame.
     */
    private CommandFrame buildRecordFrame(ConfigRecord record, ConfigEntry entry){
        CommandFrame frame = new CommandFrame();
        RecordEncoder encoder = new RecordEncoder();
        frameType = record.getFrameType();
        // RecordEncoder receives the key only when encryption is on. Otherwise it receives null,
        // which selects plain encoding of the entry.
        byte[] data = encoder.encodeEntry(record, entry, (encrypted) ? encryptionKey : null);
        frame.setCommandCode(frameType);
        frame.setPayload(data);
        return frame;
    }

    private CommandFrame buildLightFrame(LightConfigurationSettings settings){
        byte[] temp = bleEncoder.createLightConfigPacket(settings.getLevel(), settings.getDuration(), settings.getMode());
        temp = payloadBuilder.preparePayload(temp);
        if(encrypted){
            frameType = 56;
            temp = payloadBuilder.encryptPayload(temp, encryptionKey);
        }
        else{
            frameType = 55;
        }

        CommandFrame frame = new CommandFrame();
        frame.setMode(0);
        frame.setCommandCode(frameType);
        frame.setPayload(temp);
        return frame;
    }

    /**
     * Adds the frames to the list it is given, in entry order, and returns that same list, so
     * callers can chain calls or reassign the result.
     */
    private ArrayList<CommandFrame> appendRecordFrames(ArrayList<CommandFrame> list, ConfigRecord record){
        for(ConfigEntry entry: record.getEntries()){
            list.add(buildRecordFrame(record, entry));
        }
        return list;
    }
    /**
     * Builds the final 12 byte bridge node record and appends its frames. The record argument is
     * replaced by a new record made from nodeData, so only list, data and nextIndex affect the
     * result.
     */
    private ArrayList<CommandFrame> appendNodeFrames(ArrayList<CommandFrame> list, ConfigRecord record, BridgeCommissioningData data, int nextIndex){

        // Opcode 40 when the data is a delta and 39 otherwise. Bridge type 14 overrides both with
        // 41.
        int opcode = (data.isDelta()) ? 40 : 39;
        int needInternet;
        if(data.getBridgeType() == 14){
            opcode = 41;
        }
        // Layout: byte 0 is zero, byte 1 is 25, byte 2 is 2 if internet is required and 1 if not.
        // Byte 3 is the connection count, bytes 4 and 5 are the primary and secondary flags as 1
        // when enabled and 2 when not. Bytes 6 and 7 hold the port, and bytes 8 to 11 are zero.
        byte[] nodeData = new byte[12];
        int index = 0;
        needInternet = data.isInternetRequired() ? 2 : 1;
        nodeData[index++] = 0;
        nodeData[index++] = (byte)25;
        nodeData[index++] = (byte)needInternet;
        // The cast keeps only the low 8 bits. For example, a count of 300 is stored as 44.
        byte connCount = (byte)data.getConnectionCount();
        nodeData[index++] = connCount;
        nodeData[index++] = (byte) (data.isPrimaryEnabled() ? 1 :2);
        nodeData[index++] = (byte) (data.isSecondaryEnabled() ? 1 : 2);

        // Two byte value, zero filled when not set
        if(data.getPort() != -1){
            byte[] temp = ByteUtils.toBytes(data.getPort(), 2);
            for(int a=0;a<2;a++){
                nodeData[index++] = temp[a];
            }
        }
        else{
            for(int a=0;a<2;a++){
                nodeData[index++] = 0;
            }
        }
        // Four trailing zero bytes bring index to exactly 12, the array length.
        for(int a=0;a<4;a++){
            nodeData[index++] = 0;
        }
        RecordEncoder encoder = new RecordEncoder();
        // Uses nextIndex as the record id, so this record follows the last id used in
        // buildRecordFrames.
        record = encoder.createRecord(nodeData, opcode, nextIndex);
        return appendRecordFrames(list, record);
    }
    /**
     * Splits a MAC list into group frames by size. With 5 entries, only frame 0 is built, with end
     * false. With 15 entries, frame 0 is built with end false and then frame 1 with end true. With
     * 30 entries, frame 0 is built with end false and then frame 1 with end true, because index is
     * still 0 there.
     */
    private ArrayList<CommandFrame> buildChunkedFrames(int[] macList, int groupId){
        ArrayList<CommandFrame> list = new ArrayList<>(1);
        int listSize = macList.length;
        int index = 0;

        CommandFrame groupCmdFrame = buildGroupFrame(groupId, index, false, listSize, macList);
        if(groupCmdFrame != null) list.add(groupCmdFrame);
        // The second argument listSize <= 22 is always true inside this branch, so frame 1 is
        // marked as the end frame.
        if(listSize > 10 && listSize <= 22){

            groupCmdFrame = buildGroupFrame(groupId, 1, listSize <= 22, listSize, macList);
            if(groupCmdFrame != null)list.add(groupCmdFrame);
            index = 1;
        }
        // Only reached for lists over 22 entries. Because index was not advanced in that case,
        // this frame is numbered 1.
        if(listSize > 22){
            groupCmdFrame = buildGroupFrame(groupId, index+1, true, listSize ,macList);
            if(groupCmdFrame != null)list.add(groupCmdFrame);
        }
        return list;
    }

    /**
     * The payload is a fixed 8 byte array. It is prepared and optionally encrypted like the other
     * packet frames, and uses mode 0.
     */
    private CommandFrame buildSyncFrame(){
        CommandFrame frame = new CommandFrame();
        byte[] temp = payloadBuilder.preparePayload(new byte[]{21,0,0,0,0,0, 2, 0x3F});
        if(encrypted){
            frameType = 56;
            temp = payloadBuilder.encryptPayload(temp, encryptionKey);
        }
        else{
            frameType = 55;
        }
        frame.setMode(0);
        frame.setCommandCode(frameType);
        frame.setPayload(temp);
        return frame;
    }

    /**
     * Builds the per-device frames in a fixed order. The order is device name, extended name, then
     * the optional time, checksum, group, behaviour, consumption, data rate, keep-alive, motion,
     * description, behaviour entry, setup, settings, light and status frames. Each optional frame
     * appears only when its setting is present. Returns an empty list if there is no scan result.
     */
    private ArrayList<CommandFrame> buildDeviceFrames(){
        ArrayList<CommandFrame> commandList = new ArrayList<>();
        if(scanResult != null){
            CommandFrame deviceNameFrame = new CommandFrame();
            byte[] temp;
            // The name frames have their own code pairs, 4 encrypted and 3 plain, then 6 encrypted
            // and 5 plain below. PayloadEncryptor builds and encrypts these payloads itself, and
            // no mode is set.
            if(encrypted){
                frameType = 4;
                temp = payloadBuilder.buildDeviceNameEncrypted(scanResult, pairingData.getIndex(), encryptionKey);
            }
            else{
                frameType = 3;
                temp = payloadBuilder.buildDeviceName(scanResult, pairingData.getIndex());
            }
            deviceNameFrame.setCommandCode(frameType);
            deviceNameFrame.setPayload(temp);
            commandList.add(deviceNameFrame);
            CommandFrame nameExFrame = new CommandFrame();
            if(encrypted){
                frameType = 6;
                temp = payloadBuilder.buildDeviceNameExEncrypted(scanResult, pairingData.getIndex(), pairingData.getRetryCount(), encryptionKey);
            }
            else{
                frameType = 5;
                temp = payloadBuilder.buildDeviceNameEx(scanResult, pairingData.getIndex(), pairingData.getRetryCount());
            }
            nameExFrame.setCommandCode(frameType);
            nameExFrame.setPayload(temp);
            commandList.add(nameExFrame);

            // Added only when the device type supports time settings and the time setting is above
            // zero, so a value of 0 or below adds no frame.
            if(DeviceTypes.supportsTimeSettings(scanResult.getDeviceType()) && scanResult.getTimeSetting() > 0){
                temp = bleEncoder.createTimePacket(scanResult.getTimeSetting());

                temp = payloadBuilder.preparePayload(temp);
                if(encrypted){
                    frameType = 56;
                    temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                }
                else{
                    frameType = 55;
                }
                CommandFrame timeFrame = new CommandFrame();
                timeFrame.setMode(0);
                timeFrame.setCommandCode(frameType);
                timeFrame.setPayload(temp);
                commandList.add(timeFrame);
            }

            // Each link of the chain is null-checked before isEnabled is called. This is the only
            // frame built with mode 5.
            if(scanResult.getConfigurationSettings() != null && scanResult.getConfigurationSettings().getChecksumSettings() != null && scanResult.getConfigurationSettings().getChecksumSettings().isEnabled()) {
                temp = bleEncoder.createChecksumPacket();
                temp = payloadBuilder.preparePayload(temp);
                if (encrypted) {
                    frameType = 56;
                    temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                } else {
                    frameType = 55;
                }
                CommandFrame checksumFrame = new CommandFrame();
                checksumFrame.setMode(5);
                checksumFrame.setCommandCode(frameType);
                checksumFrame.setPayload(temp);
                commandList.add(checksumFrame);
            }

            // The group packet is built from the group id alone, with -1 and fixed values in the
            // other argument positions.
            WiSeMeshGroup group = scanResult.getGroup();
            if(group != null){

                temp = bleEncoder.createGroupPacket(-1, group.getId(), -1, 0, 1);
                temp = payloadBuilder.preparePayload(temp);
                if(encrypted){
                    frameType = 56;
                    temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                }
                else{
                    frameType = 55;
                }

                CommandFrame groupFrame = new CommandFrame();
                groupFrame.setMode(0);
                groupFrame.setCommandCode(frameType);
                groupFrame.setPayload(temp);
                commandList.add(groupFrame);

            }

            if(scanResult.deviceConfigurationSettings != null){
                if(scanResult.deviceConfigurationSettings.getBehaviourSettings() != null){
                    temp = bleEncoder.createBehaviourPacket(scanResult.deviceConfigurationSettings.getBehaviourSettings());
                    temp = payloadBuilder.preparePayload(temp);
                    if(encrypted){
                        frameType = 56;
                        temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                    }
                    else{
                        frameType = 55;
                    }

                    CommandFrame frame = new CommandFrame();
                    frame.setMode(0);
                    frame.setCommandCode(frameType);
                    frame.setPayload(temp);
                    commandList.add(frame);
                }

                // Added only when neither the consumption interval nor the threshold is -1. Either
                // one being -1 skips the consumption frame.
                if(!(scanResult.deviceConfigurationSettings.getConsumptionInterval() == -1 || scanResult.deviceConfigurationSettings.getConsumptionThreshold() == -1)){
                    CommandFrame frame = buildConfigFrame();
                    commandList.add(frame);
                }

                // The same data rate settings produce two frames, one built with 569 and then one
                // with 6524, always both and in that order.
                if(scanResult.deviceConfigurationSettings.getDataRateSettings() != null){
                    temp = bleEncoder.createDataRatePacket(scanResult.deviceConfigurationSettings.getDataRateSettings(), 569);
                    temp = payloadBuilder.preparePayload(temp);
                    if(encrypted){
                        frameType = 56;
                        temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                    }
                    else{
                        frameType = 55;
                    }

                    CommandFrame frame = new CommandFrame();
                    frame.setMode(0);
                    frame.setCommandCode(frameType);
                    frame.setPayload(temp);
                    commandList.add(frame);

                    temp = bleEncoder.createDataRatePacket(scanResult.deviceConfigurationSettings.getDataRateSettings(), 6524);
                    temp = payloadBuilder.preparePayload(temp);
                    if(encrypted){
                        frameType = 56;
                        temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                    }
                    else{
                        frameType = 55;
                    }

                    frame = new CommandFrame();
                    frame.setMode(0);
                    frame.setCommandCode(frameType);
                    frame.setPayload(temp);
                    commandList.add(frame);
                }

                if(scanResult.deviceConfigurationSettings.getKeepAliveSettings() != null){
                    temp = bleEncoder.createKeepAlivePacket(scanResult.deviceConfigurationSettings.getKeepAliveSettings());
                    temp = payloadBuilder.preparePayload(temp);
                    if(encrypted){
                        frameType = 56;
                        temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                    }
                    else{
                        frameType = 55;
                    }

                    CommandFrame frame = new CommandFrame();
                    frame.setMode(0);
                    frame.setCommandCode(frameType);
                    frame.setPayload(temp);
                    commandList.add(frame);
                }

                // Motion settings produce two frames: the motion packet first and the motion
                // status packet second.
                if(scanResult.deviceConfigurationSettings.getMotionSettings() != null){
                    temp = bleEncoder.createMotionPacket(scanResult.deviceConfigurationSettings.getMotionSettings());
                    temp = payloadBuilder.preparePayload(temp);
                    if(encrypted){
                        frameType = 56;
                        temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                    }
                    else{
                        frameType = 55;
                    }

                    CommandFrame frame = new CommandFrame();
                    frame.setMode(0);
                    frame.setCommandCode(frameType);
                    frame.setPayload(temp);
                    commandList.add(frame);

                    temp = bleEncoder.createMotionStatusPacket(scanResult.deviceConfigurationSettings.getMotionSettings());

                    temp = payloadBuilder.preparePayload(temp);
                    if(encrypted){
                        frameType = 56;
                        temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                    }
                    else{
                        frameType = 55;
                    }

                    frame = new CommandFrame();
                    frame.setMode(0);
                    frame.setCommandCode(frameType);
                    frame.setPayload(temp);
                    commandList.add(frame);
                }
            }
            // Uses a new, empty DeviceDescriptor with operation code 0x22A set, and passes the
            // same code to the packet creator.
            if(scanResult.deviceConfigurationSettings != null && scanResult.deviceConfigurationSettings.isDescriptionRequired()){
                DeviceDescriptor allFeatures = new DeviceDescriptor();
                allFeatures.setOperationCode(0x22A);

                temp = bleEncoder.createDescriptionPacket(allFeatures, 0x22A);
                temp = payloadBuilder.preparePayload(temp);
                if(encrypted){
                    frameType = 56;
                    temp = payloadBuilder.encryptPayload(temp, encryptionKey);
                }
                else{
                    frameType = 55;
                }
                CommandFrame descriptionFrame = new CommandFrame();
                descriptionFrame.setMode(0);
                descriptionFrame.setCommandCode(frameType);
                descriptionFrame.setPayload(temp);
                commandList.add(descriptionFrame);
            }

            WiSeDeviceConfigurationSettings settings = scanResult.getConfigurationSettings();
            if(settings != null) {
                if (settings.getBehaviourMode() > 0) {

                    BehaviourSettings behaviourSettings = settings.getBehaviourSettings();
                    boolean pendingattributes = false;
                    // A non-empty pending list means behaviour attributes are already queued. In
                    // that case the behaviour entry and setup frames are left out, while a null or
                    // empty list lets them through.
                    if(pendingFrames != null && pendingFrames.size() > 0){
                        pendingattributes = true;
                    }
                    if(behaviourSettings != null && !pendingattributes){
                        CommandFrame entryFrame = buildBehaviourFrame();
                        commandList.add(entryFrame);
                        // The setup frame follows the behaviour entry frame only for behaviour
                        // type 0.
                        if (behaviourSettings.getType() == 0) {
                            commandList.add(buildSetupFrame());
                        }
                    }
                }

                // The settings frame is added whenever config fields exist, whether or not a
                // behaviour mode is set.
                if(settings.getConfigFields() != null){
                    CommandFrame entryFrame = buildSettingsFrame();
                    commandList.add(entryFrame);
                }

                LightConfigurationSettings lightSettings = settings.getLightConfigurationSettings();
                if(lightSettings != null){
                    CommandFrame frame = buildLightFrame(lightSettings);
                    commandList.add(frame);
                }
            }
            // The status query is always the last device frame when the device type supports it.
            if(DeviceTypes.supportsStatusQuery(scanResult.getDeviceType())){
                CommandFrame frame = buildStatusFrame();
                commandList.add(frame);
            }
        }
        return commandList;
    }

    /**
     * Built from the behaviour settings on deviceConfigurationSettings. It uses mode 0 and the
     * shared 55/56 command code.
     */
    private CommandFrame buildBehaviourFrame(){
        byte[] temp = bleEncoder.createBehaviourEntryPacket(scanResult.deviceConfigurationSettings.getBehaviourSettings());
        temp = payloadBuilder.preparePayload(temp);
        if(encrypted){
            frameType = 56;
            temp = payloadBuilder.encryptPayload(temp, encryptionKey);
        }
        else{
            frameType = 55;
        }

        CommandFrame frame = new CommandFrame();
        frame.setMode(0);
        frame.setCommandCode(frameType);
        frame.setPayload(temp);
        return frame;
    }

    /**
     * Chooses between two packet forms for the device settings. The chosen packet is then
     * prepared, optionally encrypted and sent with mode 0.
     */
    private CommandFrame buildSettingsFrame(){
        WiSeDeviceConfigurationSettings settings = scanResult.getConfigurationSettings();
        BehaviourSettings behaviourSettings = null;
        if(settings != null){
            behaviourSettings = settings.getBehaviourSettings();
        }
        byte[] temp;
        // Behaviour mode 3 with behaviour type 0 selects the config fields packet, built from a
        // fixed 8 byte buffer and the value 2. Every other case uses the config record packet with
        // 0x242.
        if(settings.getBehaviourMode() == 3 && behaviourSettings != null && behaviourSettings.getType() == 0){
            byte[] baTemp = {0x44,0,0,0,0,0,0,0};
            temp = bleEncoder.createConfigFieldsPacket(settings, baTemp, 2);
        }
        else{
            temp = bleEncoder.createConfigRecordPacket(scanResult.deviceConfigurationSettings, 0x242);
        }
        temp = payloadBuilder.preparePayload(temp);
        if(encrypted){
            frameType = 56;
            temp = payloadBuilder.encryptPayload(temp, encryptionKey);
        }
        else{
            frameType = 55;
        }

        CommandFrame frame = new CommandFrame();
        frame.setMode(0);
        frame.setCommandCode(frameType);
        frame.setPayload(temp);
        return frame;
    }

    /**
     * Status query frames are the only ones built with mode 0x06.
     */
    private CommandFrame buildStatusFrame(){
        byte[] temp = bleEncoder.createStatusQueryPacket();
        temp = payloadBuilder.preparePayload(temp);
        if(encrypted){
            frameType = 56;
            temp = payloadBuilder.encryptPayload(temp, encryptionKey);
        }
        else{
            frameType = 55;
        }

        CommandFrame frame = new CommandFrame();
        frame.setMode(0x06);
        frame.setCommandCode(frameType);
        frame.setPayload(temp);
        return frame;
    }

    /**
     * Mesh devices get the mesh name frame, 8 encrypted or 7 plain, and then the passkey frame, 10
     * encrypted or 9 plain. Device types with a mesh address list also get an address list frame.
     * Returns an empty list if there is no scan result.
     */
    private ArrayList<CommandFrame> buildMeshFrames(){
        ArrayList<CommandFrame> commandList = new ArrayList<>();
        if(scanResult != null){
            CommandFrame deviceNameFrame = new CommandFrame();
            byte[] temp;
            if(encrypted){
                frameType = 8;
                temp = payloadBuilder.buildMeshNameEncrypted(scanResult, pairingData.getIndex(), encryptionKey);
            }
            else{
                frameType = 7;
                temp = payloadBuilder.buildMeshName(scanResult, pairingData.getIndex());
            }
            deviceNameFrame.setCommandCode(frameType);
            deviceNameFrame.setPayload(temp);
            commandList.add(deviceNameFrame);
            CommandFrame nameExFrame = new CommandFrame();
            if(encrypted){
                frameType = 10;
                temp = payloadBuilder.buildMeshPasskeyEncrypted(scanResult, pairingData.getIndex(), encryptionKey);
            }
            else{
                frameType = 9;
                temp = payloadBuilder.buildMeshPasskey(scanResult, pairingData.getIndex());
            }
            nameExFrame.setCommandCode(frameType);
            nameExFrame.setPayload(temp);
            commandList.add(nameExFrame);

            // For this frame the encrypted branch uses command code 42 and the plain branch uses
            // 43.
            if(DeviceTypes.hasMeshAddressList(scanResult.getDeviceType())){
                if(encrypted){
                    frameType = 42;
                    temp = payloadBuilder.buildMeshAddressListEncrypted(scanResult, pairingData.getIndex(), encryptionKey);
                }
                else{
                    frameType = 43;
                    temp = payloadBuilder.buildMeshAddressList(scanResult, pairingData.getIndex(), encryptionKey);
                }
                CommandFrame addressFrame = new CommandFrame();
                addressFrame.setCommandCode(frameType);
                addressFrame.setPayload(temp);
                commandList.add(addressFrame);
            }


        }
        return commandList;

    }

    /**
     * Follows the same mode 3 and type 0 test as buildSettingsFrame, but builds consumption
     * packets. Callers invoke it only after checking that interval and threshold are both set.
     */
    private CommandFrame buildConfigFrame(){
        byte[] temp;
        WiSeDeviceConfigurationSettings settings = scanResult.deviceConfigurationSettings;

        BehaviourSettings behavior = settings.getBehaviourSettings();

        if(settings.getBehaviourMode() == 3 && behavior != null && behavior.getType() == 0){

            byte[] baTemp = {0x44,0,0,0,0,0,0,0};
            temp = bleEncoder.createConsumptionFieldsPacket(settings, baTemp, 2);
        }
        else{
            temp = bleEncoder.createConsumptionConfigPacket(scanResult.deviceConfigurationSettings);
        }
        temp = payloadBuilder.preparePayload(temp);
        if(encrypted){
            frameType = 56;
            temp = payloadBuilder.encryptPayload(temp, encryptionKey);
        }
        else{
            frameType = 55;
        }

        CommandFrame frame = new CommandFrame();
        frame.setMode(0);
        frame.setCommandCode(frameType);
        frame.setPayload(temp);
        return frame;
    }

    public ArrayList<CommandFrame> getPendingFrames(){
        return pendingFrames;
    }

    /**
     * Must be called before buildAllFrames for the pending frames to be included. Passing an empty
     * list still makes buildAllFrames add a sync frame.
     */
    public void setPendingFrames(ArrayList<CommandFrame> pendingFrames){
        this.pendingFrames = pendingFrames;
    }

    /**
     * Order of the result: an optional commission command, then a sync frame plus the pending
     * frames, then the device-type specific frames. For a bridge, the record frames come before
     * the device frames.
     */
    public ArrayList<CommandFrame> buildAllFrames(){
        ArrayList<CommandFrame> commandList = new ArrayList<>();
        if(scanResult != null){
            // The commission command is skipped for bridges, and when the command value and
            // parameter are both 0. A value of 0 with a non-zero parameter still builds it.
            if(!(scanResult.getCommandValue() == 0 && scanResult.getCommandParameter() == 0) && !DeviceTypes.isBridge(scanResult.getDeviceType())){
                byte[] temp;
                if(encrypted){
                    frameType = 56;
                    temp = payloadBuilder.buildCommissionCommandEncrypted(scanResult, encryptionKey);
                }
                else{
                    frameType = 55;
                    temp = payloadBuilder.buildCommissionCommand(scanResult);
                }
                CommandFrame commissionFrame = new CommandFrame();
                commissionFrame.setCommandCode(frameType);
                commissionFrame.setPayload(temp);
                commandList.add(commissionFrame);
            }
            // The sync frame is added for any non-null pending list, including an empty one, and
            // always comes just before the pending frames.
            if(pendingFrames != null){
                CommandFrame syncFrame = buildSyncFrame();
                commandList.add(syncFrame);
                commandList.addAll(pendingFrames);
            }
            ArrayList<CommandFrame> deviceFrames;
            // The mesh check comes first, so a device type that is both mesh capable and a bridge
            // gets only mesh frames.
            if(DeviceTypes.isMeshNetworkDevice(scanResult.getDeviceType()) || DeviceTypes.hasMeshAddressList(scanResult.getDeviceType())){
                deviceFrames = buildMeshFrames();
            }
            else if(DeviceTypes.isBridge(scanResult.getDeviceType())){
                ArrayList<CommandFrame> recordFrames = buildRecordFrames();
                if(recordFrames != null && recordFrames.size() > 0){
                    commandList.addAll(recordFrames);
                }
                deviceFrames = buildDeviceFrames();

            }
            else{
                deviceFrames = buildDeviceFrames();
            }
            commandList.addAll(deviceFrames);

        }
        return commandList;

    }

    /**
     * Builds a setup command with context 11 and setup type 8. It is sent with mode 1, and its
     * payload is built and optionally encrypted by PayloadEncryptor.
     */
    public CommandFrame buildSetupFrame(){
        CommandOptions commandOptions  = new CommandOptions();
        commandOptions.setContext(11);
        commandOptions.setSetupType(8);
        byte[] temp;
        if(encrypted){
            frameType = 56;
            temp = payloadBuilder.buildSetupCommandEncrypted(scanResult, encryptionKey, commandOptions);
        }
        else{
            frameType = 55;
            temp = payloadBuilder.buildSetupCommand(scanResult, commandOptions);
        }
        CommandFrame frame = new CommandFrame();
        frame.setMode(1);
        frame.setCommandCode(frameType);
        frame.setPayload(temp);
        return frame;
    }

    /**
     * Needs a builder made with pairing data, because scanResult is read directly. Returns null
     * when there is no bridge data, and otherwise turns each non-empty bridge field into a record
     * with consecutive ids starting at 1. It ends with the node record from appendNodeFrames.
     */
    public ArrayList<CommandFrame> buildRecordFrames(){
        ArrayList<CommandFrame> commandList = new ArrayList<>();
        int startRecordId = 1;

        BridgeCommissioningData bridgeSettings = scanResult.getBridgeData();
        if(bridgeSettings == null) return null;
        RecordEncoder encoder = new RecordEncoder();

        ConfigRecord record = null;
        // Each text field uses an odd opcode when plain and the next even opcode when encrypted.
        // Bridge type 14 replaces both with its own opcode. For the user name these are 11, 12 and
        // 29.
        if(!TextUtils.isEmpty(bridgeSettings.getUserName())){
            byte[] nameBytes = bridgeSettings.getUserName().getBytes();
            int opcode = 11;
            opcode = (encrypted) ? 12 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 29;
            }
            // Ids grow only for fields that produce a record. With just a user name and a mesh
            // name set, they get ids 1 and 2, and the node record from appendNodeFrames gets id 3.
            record = encoder.createRecord(nameBytes, opcode, startRecordId++);
            commandList = appendRecordFrames(commandList, record);
        }

        if(!TextUtils.isEmpty(bridgeSettings.getPassword())){

            byte[] nameBytes = bridgeSettings.getPassword().getBytes();
            int opcode = 13;
            opcode = (encrypted) ? 14 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 30;
            }
            record = encoder.createRecord(nameBytes, opcode, startRecordId++);
            commandList = appendRecordFrames(commandList, record);
        }

        if(!TextUtils.isEmpty(bridgeSettings.getSharedKey())){
            int opcode = 15;
            opcode = (encrypted) ? 16 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 31;
            }
            record = encoder.createRecord(bridgeSettings.getSharedKey().getBytes(), opcode, startRecordId++);
            commandList = appendRecordFrames(commandList, record);
        }

        if(!TextUtils.isEmpty(bridgeSettings.getHashKey())){
            int opcode = 17;
            opcode = (encrypted) ? 18 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 32;
            }
            record = encoder.createRecord(bridgeSettings.getHashKey().getBytes(), opcode, startRecordId++);
            commandList = appendRecordFrames(commandList, record);
        }

        if(!TextUtils.isEmpty(bridgeSettings.getMeshName())){
            int opcode = 19;
            opcode = (encrypted) ? 20 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 33;
            }
            record = encoder.createRecord(bridgeSettings.getMeshName().getBytes(), opcode, startRecordId++);
            commandList = appendRecordFrames(commandList, record);
        }

        // A node type above zero adds a 12 byte node record. Its layout is type, flags, 6 address
        // bytes, 2 id bytes, mode and a final zero.
        if(bridgeSettings.getNodeType() > 0){
            int opcode = 21;
            opcode = (encrypted) ? 22 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 34;
            }

            byte[] bridgingNodeData = new byte[12];

            int nodeIndex = 0;
            bridgingNodeData[nodeIndex++] = (byte)bridgeSettings.getNodeType();
            bridgingNodeData[nodeIndex++] = (byte)bridgeSettings.getNodeFlags();
            int temp;
            // Six byte field, zero padded
            if(bridgeSettings.getNodeAddress() != null){
                temp = nodeIndex+6;
                // The address bytes are cut off or zero padded to exactly six. For example, a 4
                // byte address fills bytes 2 to 5, and bytes 6 and 7 are set to zero.
                byte[] macBytes = bridgeSettings.getNodeAddress().getBytes();
                for(int a=0;nodeIndex<temp;a++){
                    if(a < macBytes.length){
                        bridgingNodeData[nodeIndex++] = macBytes[a];
                    }
                    else{
                        bridgingNodeData[nodeIndex++] = 0x00;
                    }
                }
            }
            else{
                temp = nodeIndex+6;
                for(;nodeIndex<temp;){
                    bridgingNodeData[nodeIndex++] = 0x00;
                }
            }
            // Two byte field, zero padded
            if(bridgeSettings.getNodeId() != null){
                temp = nodeIndex+2;
                // As with the address, a node id longer than two bytes keeps only its first two
                // bytes, and a one byte id is followed by a single zero.
                byte[] idBytes = bridgeSettings.getNodeId().getBytes();
                for(int a=0;nodeIndex<temp;a++){
                    if(a < idBytes.length){
                        bridgingNodeData[nodeIndex++] = idBytes[a];
                    }
                    else{
                        bridgingNodeData[nodeIndex++] = 0x00;
                    }
                }
            }
            else{
                temp = nodeIndex+2;
                for(;nodeIndex<temp;){
                    bridgingNodeData[nodeIndex++] = 0x00;
                }
            }

            // nodeIndex is 10 here, so the mode goes to byte 10 and the final zero to byte 11.
            bridgingNodeData[nodeIndex++] = (byte)bridgeSettings.getNodeMode();
            bridgingNodeData[nodeIndex] = 0x00;

            record = encoder.createRecord(bridgingNodeData, opcode, startRecordId++);
            commandList = appendRecordFrames(commandList, record);
        }

        if(!TextUtils.isEmpty(bridgeSettings.getMeshPasskey())){
            int opcode = 23;
            opcode = (encrypted) ? 24 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 35;
            }
            record = encoder.createRecord(bridgeSettings.getMeshPasskey().getBytes(), opcode, startRecordId++);
            commandList = appendRecordFrames(commandList, record);
        }

        if(!TextUtils.isEmpty(bridgeSettings.getMeshSharedKey())){
            int opcode = 25;
            opcode = (encrypted) ? 26 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 36;
            }
            record = encoder.createRecord(bridgeSettings.getMeshSharedKey().getBytes(), opcode, startRecordId++);
            commandList = appendRecordFrames(commandList, record);
        }

        if(bridgeSettings.getMeshHashFile() != null){
            int opcode = 27;
            opcode = (encrypted) ? 28 : opcode;
            if(bridgeSettings.getBridgeType() == 14){
                opcode = 37;
            }
            File hashFile = bridgeSettings.getMeshHashFile();
            // The buffer is sized from the file length, which the cast turns into an int.
            byte fileData[] = new byte[(int) hashFile.length()];
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(hashFile));
                bufferedInputStream.read(fileData,0, fileData.length);
                bufferedInputStream.close();
                // The record id is taken only after the read succeeds. If the file cannot be
                // opened or read, the exception is printed, no hash record is added and the id is
                // not used.
                record = encoder.createRecord(fileData, opcode, startRecordId++);
                commandList = appendRecordFrames(commandList, record);
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        // Always adds the node frames, even when no other bridge field produced a record. In that
        // case the node record gets id 1.
        return appendNodeFrames(commandList, record, bridgeSettings, startRecordId);
    }
}
