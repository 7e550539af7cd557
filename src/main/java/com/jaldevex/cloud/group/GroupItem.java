package com.jaldevex.cloud.group;

import com.jaldevex.cloud.device.CloudDevice;

import java.util.ArrayList;

/**
 * A scene (group type 3): a GroupCommand with its scene id and, in pulls, the devices it holds
 * (deviceId and repeatMode each) with the priority and flags of those links. The scene accessors
 * read the same fields as the group ones.
 */
public class GroupItem extends GroupCommand {

    private int sceneId;
    private int priority;
    private int flags;
    private ArrayList<CloudDevice> devices;

    public ArrayList<CloudDevice> getDevices() {
        return devices;
    }

    public int getPriority() {
        return priority;
    }

    public int getFlags() {
        return flags;
    }

    public long getLastSeen() {
        return C();
    }

    /** The scene id. */
    public int O() {
        return sceneId;
    }

    /** Sets the scene id. */
    public void q(int sceneId) {
        this.sceneId = sceneId;
    }

    /** The description. */
    public String Q() {
        return n();
    }

    /** The cloud id. */
    public long T() {
        return I();
    }

    /** The name. */
    public String U() {
        return F();
    }

    /** The icon id. */
    public int V() {
        return H();
    }

    /** The location id. */
    public int W() {
        return G();
    }
}
