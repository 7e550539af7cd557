/*
 * User account model that can be built from a WiSeCloudUser or read from a Parcel. The cloud
 * constructor copies the identity fields, replaces the password with a fixed string when the role
 * is 5, sets the base priority to 1, and takes privilegeId from the first permission in the list.
 * The Parcel constructor and writeToParcel handle the same 14 fields in the same order.
 * organizationName and the base class's fields are not in the parcel.
 */
package com.samsung.lighting.domain.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevex.cloud.model.WiSeCloudUser;

import java.util.ArrayList;

public final class WiSeUser extends WiSeBaseModel implements Parcelable {

    /**
     * Not final, and the constructor checks against the literal 5 rather than this field, so
     * changing DEFAULT_ROLE at run time does not change that check.
     */
    public static int DEFAULT_ROLE = 5;

    /**
     * These are final int constants from 0 to 2; the constructor copies the cloud user type into
     * role without checking it against them.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ADMIN = 1;
    public static final int TYPE_MEMBER = 2;


    private long userId;
    private long serverId;
    private long lastLogin;
    private String email;
    private String password;
    private String username;
    private int role;
    private int status;
    private String phone;
    private String countryCode;
    private long privilegeId;
    private int level;
    private String token;
    private ArrayList<WiSeOrganization> organizations;
    private String organizationName;

    public WiSeUser(Context context, WiSeCloudUser user) {
        this.userId = user.getUserId();
        this.serverId = user.getServerId();
        this.email = user.getEmail();
        this.role = user.getUserType();
        this.username = user.getUserName();
        this.password = user.getPassword();
        this.status = user.getStatus();
        this.phone = user.getUserName();
        this.countryCode = user.getCountryCode();

        // Permanently set password base on Role
        if (role == 5) {
            // For role 5, the password from the cloud is thrown away and a fixed literal is stored
            // in its place, and that literal is then parcelled.
            password = "<default-password>";
        }


        // Sets the inherited priority field directly to 1.
        priority = 1;

        ArrayList<WiSeCloudUser.UserPermission> permissions = user.getPermissions();

        // A null or empty permission list leaves privilegeId at 0. Only the first entry is used,
        // so permissions with privilege ids 7 and 9 give 7.
        if (permissions != null && permissions.size() > 0) {
            this.privilegeId = (permissions.get(0).getPrivilegeId());
        }
    }


    public WiSeUser() {
    }

    /**
     * The order must match writeToParcel. organizations uses createTypedArrayList, which gives
     * back null when a null list was written.
     */
    protected WiSeUser(Parcel in) {
        userId = in.readLong();
        serverId = in.readLong();
        lastLogin = in.readLong();
        email = in.readString();
        password = in.readString();
        username = in.readString();
        role = in.readInt();
        status = in.readInt();
        phone = in.readString();
        countryCode = in.readString();
        privilegeId = in.readLong();
        level = in.readInt();
        organizations = in.createTypedArrayList(WiSeOrganization.CREATOR);
        token = in.readString();
    }

    @Override
    public int getType() {
        // Returns 0, the same as WiSeUserOrgAssociation and WiSeUserPrivilege.
        return 0;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setOrganizations(ArrayList<WiSeOrganization> organizations) {
        this.organizations = organizations;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPrivilegeId(long privilegeId) {
        this.privilegeId = privilegeId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getUserId() {
        return userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getServerId() {
        return serverId;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public int getRole() {
        return role;
    }

    public int getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public long getPrivilegeId() {
        return privilegeId;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<WiSeOrganization> getOrganizations() {
        return organizations;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(serverId);
        dest.writeLong(lastLogin);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(username);
        dest.writeInt(role);
        dest.writeInt(status);
        dest.writeString(phone);
        dest.writeString(countryCode);
        dest.writeLong(privilegeId);
        dest.writeInt(level);
        // writeTypedList accepts null and writes a marker that createTypedArrayList reads back as
        // null.
        dest.writeTypedList(organizations);
        dest.writeString(token);
    }

    /**
     * Required by the Android Parcelable contract under exactly this name.
     */
    public static final Creator<WiSeUser> CREATOR = new Creator<WiSeUser>() {
        @Override
        public WiSeUser createFromParcel(Parcel in) {
            return new WiSeUser(in);
        }

        @Override
        public WiSeUser[] newArray(int size) {
            return new WiSeUser[size];
        }
    };
}
