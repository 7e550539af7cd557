/*
 * Holds one node of a privilege tree for list display. A group has a name, id, nesting level and
 * enabled flag, plus optional child groups and a list of Member entries. Each Member pairs a
 * feature id with a bit flags value and a label. The setters keep the given list references as
 * they are.
 */
package com.samsung.lighting.user.model;

import java.util.ArrayList;

/**
 * A privilege group with nested groups and its entries
 */
public class UserGroup extends ListItem {

    private String name;
    private long id;
    private int level;
    /**
     * Stays null until setChildren runs, so getChildren can return null and callers must check
     * before iterating.
     */
    private ArrayList<UserGroup> children = null;
    /**
     * Null until setMembers runs; iterating getMembers() before that throws NullPointerException.
     */
    private ArrayList<Member> members = null;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(ArrayList<UserGroup> children) {
        this.children = children;
    }

    @Override
    public int getItemViewType() {
        // Every group reports view type 1, whatever its level or enabled state.
        return 1;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    public long getId() {
        return id;
    }

    public ArrayList<UserGroup> getChildren() {
        return children;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A privilege entry of a group
     */
    public static class Member {
        private int featureId;
        /**
         * Bit mask of what this entry grants; a set bit shared with another mask (value & flags
         * greater than 0) means the entry applies.
         */
        private long flags;
        private String label;

        public int getFeatureId() {
            return featureId;
        }

        public void setFeatureId(int featureId) {
            this.featureId = featureId;
        }

        public void setFlags(long flags) {
            this.flags = flags;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public long getFlags() {
            return flags;
        }

        public String getLabel() {
            return label;
        }
    }
}
