/*
 * Holds groups and scenes as GroupItem for the group-settings push. The list starts empty, and
 * setGroups keeps the caller's list, so later edits to it show up.
 */
package com.jaldevex.cloud.group.settings;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.group.GroupItem;
import java.util.ArrayList;

/**
 * Settings of groups and scenes, pushed to the cloud.
 */
public class GroupSettingsRequest extends WiseRequest {

    private ArrayList<GroupItem> groups = new ArrayList<>();

    public void setGroups(ArrayList<GroupItem> groups) {
        this.groups = groups;
    }

    public ArrayList<GroupItem> getGroups() {
        return groups;
    }
}
