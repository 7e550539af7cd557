/*
 * Stand-in for one provisioned node of the BLE mesh (the base of the lights and sensors), which can't be
 * had. It hears the commands the SDK advertises for its mesh id (and the group commands of its groups) and
 * answers each command addressed to it with a status record (type 0x14) that echoes the command's sequence
 * number, as WiseStatusHandler.processScanData and status2.StatusHandler check it. Only the acknowledgement
 * is played here; what a command changes is up to the subclass.
 */
package com.evrabex.wiseconnect.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MeshNode {

    final DeviceStandIn air;
    final int meshId;
    final String mac;
    final Set<Integer> groups = Collections.synchronizedSet(new LinkedHashSet<Integer>());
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

    /** A group or broadcast command of one of this node's groups: acted on, never acknowledged. */
    void onGroupCommand(MeshFrames.Command command) {
        heard.add(command);
        if (!silent && !refuseCommands) {
            apply(command);
        }
    }

    /**
     * Acts on the command and gives the 8 status bytes to answer with (null: no answer). A scene
     * stored on the node (scene type 512 or 514 as the op code, the scene's id in the target bytes)
     * makes it a member of the scene, whose recalls it then hears.
     */
    protected byte[] handle(MeshFrames.Command command) {
        boolean sceneStore = command.opCode() == (512 & 0xFF) || command.opCode() == (514 & 0xFF);
        if (sceneStore && command.groupId() != meshId) {
            joinGroup(command.groupId());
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
