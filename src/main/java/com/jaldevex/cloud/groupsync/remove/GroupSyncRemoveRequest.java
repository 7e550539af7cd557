/*
 * Carries the group items for a remove push, on top of whatever WiseRequest holds.
 */
package com.jaldevex.cloud.groupsync.remove;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.group.GroupItem;
import java.util.ArrayList;

/**
 * Scenes deleted offline, pushed to the cloud.
 */
public class GroupSyncRemoveRequest extends WiseRequest {

    private ArrayList<GroupItem> groups = new ArrayList<>();

    /**
     * Stores the given list by reference, not a copy; a null argument replaces the empty default
     * and the getter then returns null.
     */
    public void setGroups(ArrayList<GroupItem> groups) {
        this.groups = groups;
    }

    public ArrayList<GroupItem> getGroups() {
        return groups;
    }
}
