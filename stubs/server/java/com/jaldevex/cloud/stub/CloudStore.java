/*
 * Stand-in for the app's cloud backend: the in-memory store behind CloudServer. It keeps what the
 * requests send (app registrations, users, organizations, phones, sessions, password resets,
 * privilege settings, user settings) and the rules the server applies to them. Every record gets
 * a sequence number from one counter when it is written; pulls return records above the cursor.
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Failure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudStore {

    public static class App {
        public long appId;
        public String deviceId;
        public String packageName;
        public JSONObject details;
    }

    public static class Organization {
        public long id;
        public long rootId;
        public long parentId;
        public String name;
        public int type;
        public long networkId;
        public int status = 1;
        public long sequence;
    }

    /** One mesh network per root organization: its key and the phone mesh ids handed out in it. */
    static class Network {
        String key;
        int nextPhoneMeshId = 1;
    }

    public static class User {
        public long id;
        public long rootOrgId;
        public String userName;
        public String email = "";
        public String phone = "";
        public String name = "";
        public String displayName = "";
        public String firstName = "";
        public String lastName = "";
        public String designation = "";
        public String userKey = "";
        public String passwordHash;
        public int userType;
        /** 1 active, 0 disabled. */
        public int userStatus = 1;
        public int overridePermission;
        public long iconId;
        /** organizationId to permissionId. */
        public final Map<Long, Integer> permissions = new LinkedHashMap<>();
        public JSONArray associations = new JSONArray();
        public long sequence;
    }

    public static class Phone {
        public long phoneLongId;
        public long userId;
        public long appId;
        public int phoneMeshId;
    }

    public static class Session {
        public String token;
        public long number;
        public long userId;
        public long phoneLongId;
        public long appId;
        public boolean ended;
    }

    public static class PasswordReset {
        public String otp;
        public long userId;
        public long appId;
    }

    public static class PrivilegeSetting {
        public long userId;
        public long organizationId;
        public int indexId;
        public String privilegeValue;
        public String defaultPrivilegeValue;
        public long maskingValue;
        public long sequence;
    }

    public static class Setting {
        public long id;
        public long userId;
        public long organizationId;
        public int type;
        public int category;
        public JSONObject value;
        public long sequence;
    }

    private final SecureRandom random = new SecureRandom();
    private long sequence;
    private long nextAppId = 1;
    private long nextUserId = 1;
    private long nextOrganizationId = 1;
    private long nextPhoneLongId = 1;
    private long nextSessionNumber = 1;
    private long nextSettingId = 1;

    private final Map<Long, App> apps = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Organization> organizations = new LinkedHashMap<>();
    private final Map<Long, Network> networks = new HashMap<>();
    private final Set<Long> networkIds = new HashSet<>();
    private final List<Phone> phones = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, PasswordReset> resets = new HashMap<>();
    private final List<PrivilegeSetting> privileges = new ArrayList<>();
    private final List<Setting> settings = new ArrayList<>();

    public synchronized long nextSequence() {
        return ++sequence;
    }

    // ---- app registration

    /** The same device id and package get the appId they had; the details are replaced. */
    public synchronized App registerApp(String deviceId, String packageName, JSONObject details) {
        App app = null;
        if (deviceId != null && !deviceId.isEmpty()) {
            for (App known : apps.values())
                if (deviceId.equals(known.deviceId) && String.valueOf(packageName).equals(String.valueOf(known.packageName)))
                    app = known;
        }
        if (app == null) {
            app = new App();
            app.appId = nextAppId++;
            app.deviceId = deviceId;
            app.packageName = packageName;
            apps.put(app.appId, app);
        }
        app.details = details;
        return app;
    }

    public synchronized void requireApp(long appId) {
        if (!apps.containsKey(appId))
            throw new Failure(Codes.UNKNOWN_APP, "Unknown app id " + appId + "; register the app first");
    }

    // ---- organizations

    public synchronized Organization createOrganization(long rootId, long parentId, String name, int type) {
        Organization organization = new Organization();
        organization.id = nextOrganizationId++;
        organization.rootId = rootId == 0 ? organization.id : rootId;
        organization.parentId = parentId;
        organization.name = name;
        organization.type = type;
        organization.networkId = newNetworkId();
        organization.sequence = nextSequence();
        organizations.put(organization.id, organization);
        if (rootId == 0) {
            Network network = new Network();
            byte[] key = new byte[16];
            random.nextBytes(key);
            network.key = Base64.getEncoder().encodeToString(key);
            networks.put(organization.id, network);
        }
        return organization;
    }

    /**
     * Two bytes as the app makes them for a guest (ConnectivityHelper): high 1..15, low 1..125, an id
     * the mesh accepts (MeshIdValidator: 1 - 4095, low byte none of 0, 127, 128, 255); unique here.
     */
    private long newNetworkId() {
        long id;
        do {
            id = ((random.nextInt(15) + 1) << 8) | (random.nextInt(125) + 1);
        } while (!networkIds.add(id));
        return id;
    }

    public synchronized Organization organization(long id) {
        return organizations.get(id);
    }

    public synchronized String networkKey(long rootId) {
        return networks.get(rootId).key;
    }

    /** The organizations a user may reach: all of the root's for a user with a root permission, else the permitted ones. */
    public synchronized List<Organization> organizationsOf(long userId) {
        User user = users.get(userId);
        List<Organization> result = new ArrayList<>();
        if (user == null)
            return result;
        boolean wholeTree = user.permissions.containsKey(user.rootOrgId);
        for (Organization organization : organizations.values()) {
            if (organization.rootId == user.rootOrgId && organization.status == 1
                    && (wholeTree || user.permissions.containsKey(organization.id)))
                result.add(organization);
        }
        return result;
    }

    public synchronized boolean canAccess(long userId, long organizationId) {
        for (Organization organization : organizationsOf(userId))
            if (organization.id == organizationId)
                return true;
        return false;
    }

    // ---- users

    static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /** By user name, or by e-mail, or as user@organization when no user has that name. */
    public synchronized User findUser(String nameOrEmail) {
        String key = key(nameOrEmail);
        if (key.isEmpty())
            return null;
        for (User user : users.values())
            if (key(user.userName).equals(key))
                return user;
        for (User user : users.values())
            if (key(user.email).equals(key))
                return user;
        // The sign-in screen's form: user@organization (the user's root organization).
        for (User user : users.values())
            if (organization(user.rootOrgId) != null && key(user.userName + "@" + organization(user.rootOrgId).name).equals(key))
                return user;
        return null;
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    /** A new user in the given root; the user name must be free (20036). */
    public synchronized User addUser(String userName, long rootOrgId) {
        if (key(userName).isEmpty())
            throw new Failure(Codes.BAD_REQUEST, "User name required");
        for (User user : users.values())
            if (key(user.userName).equals(key(userName)))
                throw new Failure(Codes.USER_NAME_EXISTS, "User name already exists");
        User user = new User();
        user.id = nextUserId++;
        user.userName = userName.trim();
        user.rootOrgId = rootOrgId;
        users.put(user.id, user);
        touch(user);
        return user;
    }

    public synchronized void touch(User user) {
        user.sequence = nextSequence();
    }

    public synchronized List<User> usersOf(long rootOrgId) {
        List<User> result = new ArrayList<>();
        for (User user : users.values())
            if (user.rootOrgId == rootOrgId)
                result.add(user);
        return result;
    }

    /** The app sends passwords as SHA-512 hex (Utility.sha512: 128 hex characters). */
    public static boolean isPasswordHash(String value) {
        return value != null && value.matches("[0-9a-fA-F]{128}");
    }

    /** SHA-512 as uppercase hex of the UTF-8 text, the way the app hashes passwords. */
    public static String sha512Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- phones and sessions

    /** The phone of this user and app, made on first login with the next mesh id of the user's network. */
    public synchronized Phone phoneFor(User user, long appId) {
        for (Phone phone : phones)
            if (phone.userId == user.id && phone.appId == appId)
                return phone;
        Network network = networks.get(user.rootOrgId);
        Phone phone = new Phone();
        phone.phoneLongId = nextPhoneLongId++;
        phone.userId = user.id;
        phone.appId = appId;
        // Mesh ids 1..254 without 127 and 128, as ConnectivityHelper.generateSourceId draws them.
        while (network.nextPhoneMeshId == 127 || network.nextPhoneMeshId == 128)
            network.nextPhoneMeshId++;
        if (network.nextPhoneMeshId > 254)
            throw new Failure(Codes.BAD_REQUEST, "No phone mesh id left in this network");
        phone.phoneMeshId = network.nextPhoneMeshId++;
        phones.add(phone);
        return phone;
    }

    /** A new session for the phone; the phone's earlier sessions end. */
    public synchronized Session openSession(Phone phone) {
        for (Session session : sessions.values())
            if (session.phoneLongId == phone.phoneLongId)
                session.ended = true;
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.number = nextSessionNumber++;
        session.userId = phone.userId;
        session.phoneLongId = phone.phoneLongId;
        session.appId = phone.appId;
        sessions.put(session.token, session);
        return session;
    }

    /** The live session of a token, or null when unknown or ended. */
    public synchronized Session session(String token) {
        Session session = sessions.get(token);
        return session == null || session.ended ? null : session;
    }

    public synchronized void endSession(Session session) {
        session.ended = true;
    }

    public synchronized void endSessionsOf(long userId) {
        for (Session session : sessions.values())
            if (session.userId == userId)
                session.ended = true;
    }

    // ---- password reset

    /** A six-digit code for the user, kept until used; printed, as this stand-in sends no mail. */
    public synchronized PasswordReset startReset(User user, long appId) {
        PasswordReset reset = new PasswordReset();
        do {
            reset.otp = String.format("%06d", random.nextInt(1000000));
        } while (resets.containsKey(reset.otp));
        reset.userId = user.id;
        reset.appId = appId;
        resets.put(reset.otp, reset);
        System.out.println("[cloud stand-in] reset code for " + user.userName + " <" + user.email + ">: " + reset.otp);
        return reset;
    }

    /** The pending reset of this code, or null. Used once. */
    public synchronized PasswordReset takeReset(String otp, long appId) {
        PasswordReset reset = resets.get(otp);
        if (reset == null || reset.appId != appId)
            return null;
        resets.remove(otp);
        return reset;
    }

    /** The code last handed out for a user (what the mail would carry), or null. */
    public synchronized String pendingResetCode(String userName) {
        User user = findUser(userName);
        String code = null;
        for (PasswordReset reset : resets.values())
            if (user != null && reset.userId == user.id)
                code = reset.otp;
        return code;
    }

    // ---- privilege settings

    public synchronized PrivilegeSetting putPrivilege(long userId, long organizationId, int indexId, String value, long mask) {
        PrivilegeSetting found = null;
        for (PrivilegeSetting setting : privileges)
            if (setting.userId == userId && setting.organizationId == organizationId && setting.indexId == indexId)
                found = setting;
        if (found == null) {
            found = new PrivilegeSetting();
            found.userId = userId;
            found.organizationId = organizationId;
            found.indexId = indexId;
            found.defaultPrivilegeValue = value;
            privileges.add(found);
        }
        found.privilegeValue = value;
        found.maskingValue = mask;
        found.sequence = nextSequence();
        return found;
    }

    public synchronized List<PrivilegeSetting> privileges() {
        return new ArrayList<>(privileges);
    }

    // ---- user settings

    /** One setting per user, organization, type and category; a write replaces its value. */
    public synchronized Setting putSetting(long userId, long organizationId, int type, int category, JSONObject value) {
        Setting found = null;
        for (Setting setting : settings)
            if (setting.userId == userId && setting.organizationId == organizationId
                    && setting.type == type && setting.category == category)
                found = setting;
        if (found == null) {
            found = new Setting();
            found.id = nextSettingId++;
            found.userId = userId;
            found.organizationId = organizationId;
            found.type = type;
            found.category = category;
            settings.add(found);
        }
        found.value = value;
        found.sequence = nextSequence();
        return found;
    }

    public synchronized List<Setting> settings() {
        return new ArrayList<>(settings);
    }
}
