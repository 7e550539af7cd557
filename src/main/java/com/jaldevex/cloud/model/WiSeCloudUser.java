/*
 * Plain beans for a user and two nested record types, with no logic beyond storing and returning
 * values. The user holds two lists, one of UserPermission and one of UserAssociation, and both
 * nested types extend CloudModel too, so each entry carries its own inherited fields apart from
 * the user's. Setters keep the reference they are given and getters return it, so a list fetched
 * from a user and then edited changes that user. The one indirection is userStatus, which has no
 * field and goes through the inherited status.
 */
package com.jaldevex.cloud.model;

import com.jaldevex.cloud.floor.Floor;
import com.jaldevex.cloud.office.Office;
import com.jaldevex.cloud.region.Region;
import com.jaldevex.cloud.workspace.Workspace;
import com.jaldevex.cloud.zone_loc.WiSeCloudZoneLocation;

import java.util.ArrayList;

/**
 * A user as the cloud lists it: account fields, the organizations the user holds a role in
 * (permissions) and the locations the user is linked to (associations). The message and sequence
 * number come from CloudModel; its status is the account status (userStatus: 1 active, 0
 * disabled), which a reply's per-item status, read after it, replaces.
 */
public class WiSeCloudUser extends CloudModel {

    /**
     * userId and serverId are separate longs; nothing here derives one from the other or keeps
     * them equal.
     */
    private long userId;
    private long serverId;
    private String userName;
    /**
     * The password is held as the plain string given and returned by getPassword as is.
     */
    private String password;
    private String email;
    private String displayName;
    private String firstName;
    private String lastName;
    private String designation;
    private String countryCode;
    /**
     * userType, overridePermission, nfcAssigned and wsAssigned are plain ints; no set of allowed
     * values is checked here.
     */
    private int userType;
    private int overridePermission;
    private int nfcAssigned;
    private int wsAssigned;
    private int iconId;
    /**
     * tempId is a separate long from userId and is not derived from it here.
     */
    private long tempId;
    /**
     * Both lists stay null until their setter runs, so callers iterating them must check for null
     * first.
     */
    private ArrayList<UserPermission> permissions;
    private ArrayList<UserAssociation> associations;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Reads the inherited status rather than a field of its own; for example, setUserStatus(1)
     * followed by setStatus(0) makes this return 0.
     */
    public int getUserStatus() {
        return getStatus();
    }

    /**
     * Writes the same slot as setStatus, so whichever of the two runs last decides both getStatus
     * and getUserStatus.
     */
    public void setUserStatus(int userStatus) {
        setStatus(userStatus);
    }

    public int getOverridePermission() {
        return overridePermission;
    }

    public void setOverridePermission(int overridePermission) {
        this.overridePermission = overridePermission;
    }

    public int getNfcAssigned() {
        return nfcAssigned;
    }

    public void setNfcAssigned(int nfcAssigned) {
        this.nfcAssigned = nfcAssigned;
    }

    public int getWsAssigned() {
        return wsAssigned;
    }

    public void setWsAssigned(int wsAssigned) {
        this.wsAssigned = wsAssigned;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

    public ArrayList<UserPermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(ArrayList<UserPermission> permissions) {
        this.permissions = permissions;
    }

    public ArrayList<UserAssociation> getAssociations() {
        return associations;
    }

    public void setAssociations(ArrayList<UserAssociation> associations) {
        this.associations = associations;
    }

    /**
     * The user's role in one organization (organizationId from CloudModel); action tells the
     * server to add or remove it.
     */
    public static class UserPermission extends CloudModel {

        /**
         * action is a plain int with no allowed values checked; roleId, locationId and privilegeId
         * are independent longs that default to 0.
         */
        private int action;
        private long roleId;
        private long locationId;
        private long privilegeId;
        /**
         * createdTime and updatedTime are kept as the strings given and are never parsed here.
         */
        private String createdTime;
        private String updatedTime;

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public long getRoleId() {
            return roleId;
        }

        public void setRoleId(long roleId) {
            this.roleId = roleId;
        }

        public long getLocationId() {
            return locationId;
        }

        public void setLocationId(long locationId) {
            this.locationId = locationId;
        }

        public long getPrivilegeId() {
            return privilegeId;
        }

        public void setPrivilegeId(long privilegeId) {
            this.privilegeId = privilegeId;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        public void setUpdatedTime(String updatedTime) {
            this.updatedTime = updatedTime;
        }
    }

    /**
     * One location link of the user; only the parts that are set are sent.
     */
    public static class UserAssociation extends CloudModel {

        /**
         * Each of the five location parts starts null and is set independently, so an association
         * may hold any mix of them, including none.
         */
        private int action;
        private Region region;
        private Office office;
        private Floor floor;
        private WiSeCloudZoneLocation zone;
        private Workspace workspace;

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public Region getRegion() {
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }

        public Office getOffice() {
            return office;
        }

        public void setOffice(Office office) {
            this.office = office;
        }

        public Floor getFloor() {
            return floor;
        }

        public void setFloor(Floor floor) {
            this.floor = floor;
        }

        public WiSeCloudZoneLocation getZone() {
            return zone;
        }

        public void setZone(WiSeCloudZoneLocation zone) {
            this.zone = zone;
        }

        public Workspace getWorkspace() {
            return workspace;
        }

        public void setWorkspace(Workspace workspace) {
            this.workspace = workspace;
        }
    }
}
