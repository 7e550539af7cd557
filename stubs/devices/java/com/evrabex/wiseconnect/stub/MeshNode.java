/*
 * Stand-in for one provisioned node of the BLE mesh (the base of the lights and sensors), which can't be
 * had. It hears the commands the SDK advertises for its mesh id (and the group commands of its groups) and
 * answers each command addressed to it with a status record (type 0x14) that echoes the command's sequence
 * number, as WiseStatusHandler.processScanData and status2.StatusHandler check it. It keeps its groups and
 * scenes as the commands addressed to it say (DeviceOperationHandler's group link 10 joins the group in value
 * bytes 0-1, 11 leaves it; a scene type 510-517 naming a scene in the target bytes stores the scene with the
 * values it carries, 518 removes it) and takes a scene's stored values when the scene is recalled (527).
 * What a command changes otherwise is up to the subclass.
 */
package com.evrabex.wiseconnect.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeshNode {

    final DeviceStandIn air;
    final int meshId;
    final String mac;
    final Set<Integer> groups = Collections.synchronizedSet(new LinkedHashSet<Integer>());
    /** Scene id -> the scene store command the node holds for it. */
    final Map<Integer, MeshFrames.Command> scenes = Collections.synchronizedMap(new HashMap<Integer, MeshFrames.Command>());
    final List<MeshFrames.Command> heard = Collections.synchronizedList(new ArrayList<MeshFrames.Command>());
    /** Answers with negative feedback (bit 7 of status byte 1) instead of acting. */
    volatile boolean refuseCommands;
    /** Does not answer at all (a node out of range). */
    volatile boolean silent;
    /** Sequence number of the last command addressed to this node (the SDK's devices start at 1). */
    volatile int lastSequence = 1;

    MeshNode(DeviceStandIn air, int meshId, String mac) {
        this.air = air;
        this.meshId = meshId;
        this.mac = mac;
    }

    public int getMeshId() {
        return meshId;
    }

    public String getAddress() {
        return mac;
    }

    public MeshNode joinGroup(int groupId) {
        groups.add(groupId);
        return this;
    }

    public MeshNode leaveGroup(int groupId) {
        groups.remove(groupId);
        return this;
    }

    public boolean isInGroup(int groupId) {
        return groups.contains(groupId);
    }

    public void setRefuseCommands(boolean refuseCommands) {
        this.refuseCommands = refuseCommands;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The decrypted 16-byte blocks of the commands this node heard, oldest first. */
    public List<byte[]> getHeardBlocks() {
        List<byte[]> blocks = new ArrayList<>();
        synchronized (heard) {
            for (MeshFrames.Command command : heard) {
                blocks.add(command.block.clone());
            }
        }
        return blocks;
    }

    /** The op code byte (block byte 10) of the last command heard, or -1. */
    public int getLastOpCode() {
        synchronized (heard) {
            return heard.isEmpty() ? -1 : heard.get(heard.size() - 1).opCode();
        }
    }

    public int getHeardCount() {
        return heard.size();
    }

    /** A command addressed to this node: acts on it and acknowledges it. */
    void onCommand(MeshFrames.Command command) {
        heard.add(command);
        lastSequence = command.sequence;
        if (silent) {
            return;
        }
        byte[] status;
        if (refuseCommands) {
            status = acknowledgement(command);
            status[1] |= (byte) 0x80;
        } else {
            status = handle(command);
        }
        if (status != null) {
            air.sendStatus(this, command, status);
        }
    }

    /**
     * A group or broadcast command of one of this node's groups: acted on, never acknowledged. A recall
     * (527) of a scene stored here applies the scene's values as the group operation of its type.
     */
    void onGroupCommand(MeshFrames.Command command) {
        heard.add(command);
        MeshFrames.Command scene = command.opCode() == (527 & 0xFF) ? scenes.get(command.groupId()) : null;
        if (scene != null) {
            command = new MeshFrames.Command();
            command.block = scene.block.clone();
            command.block[10] = (byte) sceneOperation(scene.opCode());
        }
        if (!silent && !refuseCommands) {
            apply(command);
        }
    }

    /**
     * The group operation whose values a scene type carries, given the type's op code byte (510 on,
     * 511 off, 512 level, 513 level and colour temperature, 514/515 fan, 516/517 colour), or 0.
     */
    static int sceneOperation(int opCode) {
        int index = (opCode + 2) & 0xFF;
        return index < 8 ? new int[]{501, 500, 503, 504, 505, 506, 507, 507}[index] : 0;
    }

    /** Acts on the command and gives the 8 status bytes to answer with (null: no answer). */
    protected byte[] handle(MeshFrames.Command command) {
        int op = command.opCode();
        int group = command.groupId();
        int linked = (command.cmd(4) << 8) | command.cmd(5);
        if (group == meshId && (op == 10 || op == 11)) {
            if (op == 10) {
                joinGroup(linked);
            } else {
                leaveGroup(linked);
            }
        } else if (group != meshId && op == (518 & 0xFF)) {
            scenes.remove(group);
            leaveGroup(group);
        } else if (group != meshId && sceneOperation(op) != 0) {
            scenes.put(group, command);
            joinGroup(group);
        } else {
            apply(command);
        }
        return acknowledgement(command);
    }

    /** What the command changes on this node. */
    protected void apply(MeshFrames.Command command) {
    }

    /** Status bytes: [0] the op code heard, [1] state flags, [2..7] node values. */
    protected byte[] acknowledgement(MeshFrames.Command command) {
        byte[] status = new byte[8];
        status[0] = (byte) command.opCode();
        return status;
    }
}
