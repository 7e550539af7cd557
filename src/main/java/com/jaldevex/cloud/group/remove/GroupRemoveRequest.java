/*
 * Holds the deleted groups that removeGroups sends as the body of its delete call. The list starts
 * empty, and setGroups keeps the caller's list.
 */
package com.jaldevex.cloud.group.remove;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.group.GroupCommand;
import java.util.ArrayList;

/**
 * Groups deleted offline, pushed to the cloud.
 */
public class GroupRemoveRequest extends WiseRequest {

    private ArrayList<GroupCommand> groups = new ArrayList<>();

    public void setGroups(ArrayList<GroupCommand> groups) {
        this.groups = groups;
    }

    public ArrayList<GroupCommand> getGroups() {
        return groups;
    }
}
