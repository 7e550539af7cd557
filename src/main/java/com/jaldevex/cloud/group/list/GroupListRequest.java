/*
 * Holds the new groups that createGroups posts as its body. The list starts empty, and setGroups
 * stores the given list itself, not a copy.
 */
package com.jaldevex.cloud.group.list;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.group.GroupCommand;
import java.util.ArrayList;

/**
 * Groups created offline, pushed to the cloud.
 */
public class GroupListRequest extends WiseRequest {

    private ArrayList<GroupCommand> groups = new ArrayList<>();

    public void setGroups(ArrayList<GroupCommand> groups) {
        this.groups = groups;
    }

    public ArrayList<GroupCommand> getGroups() {
        return groups;
    }
}
