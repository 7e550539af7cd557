/*
 * Carries the group commands for a group-mode push, on top of whatever WiseRequest holds.
 */
package com.jaldevex.cloud.groupcommand.mode;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.group.GroupCommand;
import java.util.ArrayList;

/**
 * Mode of groups, pushed to the cloud.
 */
public class GroupModeRequest extends WiseRequest {

    private ArrayList<GroupCommand> groupCommands = new ArrayList<>();

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show through the
     * getter; passing null replaces the empty default with null.
     */
    public void setGroupCommands(ArrayList<GroupCommand> groupCommands) {
        this.groupCommands = groupCommands;
    }

    public ArrayList<GroupCommand> getGroupCommands() {
        return groupCommands;
    }
}
