package com.jaldevex.cloud.group;

import com.jaldevex.cloud.device.CloudDevice;

import java.util.ArrayList;

/**
 * A scene (group type 3): a GroupCommand with its scene id and, in pulls, the devices it holds
 * (deviceId and repeatMode each) with the priority and flags of those links.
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

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }
}
