/*
 * Carries the group commands for a group-state push, on top of whatever WiseRequest holds.
 */
package com.jaldevex.cloud.groupcommand.state;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.group.GroupCommand;
import java.util.ArrayList;

/**
 * State of groups, pushed to the cloud.
 */
public class GroupStateRequest extends WiseRequest {

    private ArrayList<GroupCommand> groupCommands = new ArrayList<>();

    /**
     * Keeps the given list by reference, not a copy; a null argument replaces the empty default,
     * so the getter then returns null.
     */
    public void setGroupCommands(ArrayList<GroupCommand> groupCommands) {
        this.groupCommands = groupCommands;
    }

    public ArrayList<GroupCommand> getGroupCommands() {
        return groupCommands;
    }
}
