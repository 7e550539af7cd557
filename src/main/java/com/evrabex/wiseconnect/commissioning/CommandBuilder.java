/*
 * Builds commissioning command frames for one scanned device. Each build method takes a raw
 * payload from the OperationPacketCreator and runs it through PayloadEncryptor.encrypt. When a
 * 16-byte key was supplied, the payload also goes through encryptWithKey. The result is wrapped in
 * a CommandFrame with mode 0 and command code 0x38 (keyed) or 0x37 (unkeyed). The encoder and
 * cipher are created once in the constructor from the scan result's network info and reused by
 * every call, while the commandType field is shared state that each build overwrites just before
 * copying it into its frame.
 */
package com.evrabex.wiseconnect.commissioning;

import android.content.Context;

import com.evrabex.wiseconnect.ble.packet.OperationPacketCreator;
import com.evrabex.wiseconnect.scene.WiSeScene;

import java.util.ArrayList;

public class CommandBuilder {

    /**
     * Holds the code chosen by the most recent build call; it only matters between the assignment
     * and setCommandCode inside the same method.
     */
    int commandType;
    OperationPacketCreator encoder;
    PayloadEncryptor cipher;
    boolean encrypted = false;
    byte[] key;
    WiSeScanResult scanResult;
    Context context;

    public CommandBuilder(Context context, WiSeScanResult setting, byte[] key) {

        this.context = context;
        this.scanResult = setting;
        this.key = key;

        // A key of any other length, for example 32 bytes, leaves encrypted false, so every frame
        // gets code 0x37 and only the first encryption pass.
        if (key != null && key.length == 16) {

            encrypted = true;
        }

        // A null scan result throws NullPointerException here; encoder and cipher are both built
        // from the same network info.
        encoder = new OperationPacketCreator(setting.getNetworkInfo());
        cipher = new PayloadEncryptor(setting.getNetworkInfo());
    }

    public CommandFrame buildCommand(int data) {

        CommandFrame frame = new CommandFrame();

        byte[] temp = encoder.buildNoOpFrame(data);


        temp = cipher.encrypt(temp);

        // The keyed pass runs on the output of encrypt, so a keyed payload is encrypted twice;
        // reversing the two steps would produce a different payload.
        if (encrypted) {

            commandType = 0x38;
            temp = cipher.encryptWithKey(temp, key);
        } else
            commandType = 0x37;

        frame.setMode(0);
        frame.setCommandCode(commandType);

        frame.setPayload(temp);

        return frame;

    }

    /**
     * The int-only overloads are chosen purely by argument count, so swapped arguments still
     * compile. Here data only picks the packet length: 1021 gives buildLevelPacket(operation, 64),
     * and any other value, such as 0x91, gives 320.
     */
    public CommandFrame buildCommand(int operation, int data) {

        CommandFrame frame = new CommandFrame();
        int length = 320;
        if (data == 1021) {

            length = 64;
        }

        byte[] temp = encoder.buildLevelPacket(operation, length);

        temp = cipher.encrypt(temp);

        if (encrypted) {
            commandType = 0x38;
            temp = cipher.encryptWithKey(temp, key);
        } else
            commandType = 0x37;

        frame.setMode(0);
        frame.setCommandCode(commandType);

        frame.setPayload(temp);
        return frame;

    }

    public CommandFrame buildCommand(int operation, int groupId, int data, int level) {

        CommandFrame frame = new CommandFrame();

        // The trailing 1 is fixed, and callers of this overload cannot change it.
        byte[] temp = encoder.buildGroupLinkData(operation, groupId, data, level, 1);

        temp = cipher.encrypt(temp);

        if (encrypted) {

            commandType = 0x38;
            temp = cipher.encryptWithKey(temp, key);
        } else
            commandType = 0x37;

        frame.setMode(0);
        frame.setCommandCode(commandType);

        frame.setPayload(temp);

        return frame;

    }

    public CommandFrame buildCommand(int unicastAddress, int node, int group, int operation, int duration, int level) {

        CommandFrame frame = new CommandFrame();

        // Arguments go out in a different order than this method receives them (level second, node
        // and group last), so any change must follow buildSceneLink's parameter list, not this
        // signature.
        byte[] temp = encoder.buildSceneLink(unicastAddress, level, operation, duration, node, group);

        temp = cipher.encrypt(temp);

        if (encrypted) {

            commandType = 0x38;
            temp = cipher.encryptWithKey(temp, key);
        } else
            commandType = 0x37;

        frame.setMode(0);
        frame.setCommandCode(commandType);

        frame.setPayload(temp);

        return frame;

    }


    public CommandFrame buildCommand(int data, int sceneId, WiSeScene scene) {

        CommandFrame frame = new CommandFrame();

        byte[] temp = encoder.buildSceneData(data, sceneId, scene);

        temp = cipher.encrypt(temp);

        if (encrypted) {

            commandType = 0x38;
            temp = cipher.encryptWithKey(temp, key);
        } else
            commandType = 0x37;

        frame.setMode(0);
        frame.setCommandCode(commandType);

        frame.setPayload(temp);

        return frame;

    }

    public CommandFrame buildCommand(int messageType, int eventId, boolean eventType, int unicastId, int[] data) {

        byte[] temp = encoder.buildMultiLevelData(messageType, eventId, eventType, unicastId, data);

        temp = cipher.encrypt(temp);

        if (encrypted) {

            commandType = 0x38;
            temp = cipher.encryptWithKey(temp, key);
        } else
            commandType = 0x37;

        CommandFrame frame = new CommandFrame();

        frame.setMode(0);
        frame.setCommandCode(commandType);

        frame.setPayload(temp);

        return frame;

    }

    public ArrayList<CommandFrame> buildCommands() {

        // The returned list holds one frame, built the same way as buildStatusCommand;
        // getDeviceConfigurationSettings() must return non-null or this throws.
        ArrayList<CommandFrame> commands = new ArrayList<>(1);

        CommandFrame frame = new CommandFrame();
        byte[] temp = encoder.buildEmptyBehaviour(scanResult.getDeviceConfigurationSettings().getBehaviour());

        temp = cipher.encrypt(temp);
        if (encrypted) {
            commandType = 0x38;
            temp = cipher.encryptWithKey(temp, key);
        } else
            commandType = 0x37;

        frame.setMode(0);
        frame.setCommandCode(commandType);

        frame.setPayload(temp);

        commands.add(frame);

        // These frames are built but not added to the returned list
        buildStatusCommand();

        buildCommand(4);

        buildCommand(0x0D, 0x91);


        return commands;
    }

    public CommandFrame buildStatusCommand() {

        CommandFrame frame = new CommandFrame();
        byte[] temp = encoder.buildEmptyBehaviour(scanResult.getDeviceConfigurationSettings().getBehaviour());

        temp = cipher.encrypt(temp);
        if (encrypted) {
            commandType = 0x38;
            temp = cipher.encryptWithKey(temp, key);
        } else
            commandType = 0x37;

        frame.setMode(0);
        frame.setCommandCode(commandType);

        frame.setPayload(temp);
        return frame;
    }


}
