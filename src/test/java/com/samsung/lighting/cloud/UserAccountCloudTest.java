/*
 * Runs each account call family through UserAccount, plus CloudSettingsManager and a hand-built
 * CreateUsersRequest, against a local CloudServer. start registers the device first and stores the
 * returned appId, which signIn and the request builder read later. The signUp and signIn helpers
 * follow the screens' steps. signIn writes the token, phone id, root organization and user id to
 * PreferenceStore only when it succeeds. Later authenticated calls read their credentials from
 * there, so each test signs in before making them. Reply here accepts an error reply and exposes
 * errorCode, with 0 meaning no error, so tests can assert on rejections.
 */
package com.samsung.lighting.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.api.transaction.list.TransactionListResponse;
import com.jaldevex.cloud.app.AppIdResponse;
import com.jaldevex.cloud.app.settings.fetch.SettingsListResponse;
import com.jaldevex.cloud.model.WiSeCloudUser;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.user.create.CreateUserResponse;
import com.jaldevex.cloud.user.create.CreateUsersRequest;
import com.jaldevex.cloud.user.delete.DeleteUserResponse;
import com.jaldevex.cloud.user.list.GetUserListResponse;
import com.jaldevex.cloud.user.login.LoginResponse;
import com.jaldevex.cloud.user.signup.SignUpResponse;
import com.jaldevex.cloud.utils.CloudError;
import com.samsung.lighting.domain.mapper.UserMapper;
import com.samsung.lighting.domain.model.SignInDataItem;
import com.samsung.lighting.domain.model.SignUpDataItem;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.storage.database2.ApiSyncStore;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Each account call family through UserAccount (the app's own entry) to the cloud stand-in, with
 * the reply read back as the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountCloudTest {

    /**
     * A new server is started in start and stopped in stop for every test, so accounts never carry
     * over between tests.
     */
    private CloudServer server;
    private Context context;
    /**
     * Shared by the helpers and the tests; it holds the appId and the session values that later
     * calls read.
     */
    private PreferenceStore preferences;

    /** The one reply a call gets. */
    static class Reply implements ResponseCallback {
        ApiResponse response;
        CloudError error;

        @Override
        public void onResponse(WiseRequest request, ApiResponse response) {
            this.response = response;
        }

        @Override
        public void onError(WiseRequest request, CloudError error) {
            this.error = error;
        }

        /**
         * Unlike a wait that demands success, this one passes on either callback. It returns
         * itself so callers can read either response or errorCode.
         */
        Reply await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (response == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The assertion fails only when neither callback fired within 10 seconds.
            assertTrue("no reply", response != null || error != null);
            return this;
        }

        int errorCode() {
            // Returns 0 when there is no error, so assertEquals(0, ...) checks for success.
            return error == null ? 0 : error.getCode();
        }
    }

    @Before
    public void start() throws Exception {
        server = new CloudServer().start(0);
        context = RuntimeEnvironment.getApplication();
        preferences = new PreferenceStore(context);
        // The app reads its server from "my_url" (EvraBexApp.getUrl).
        preferences.putString("my_url", server.baseUrl());
        WiSeCloudManager.initialize(context, () -> preferences.getString("my_url"));
        Reply registration = new Reply();
        // Registration must come first: sign-in, request building and the stored appId all depend
        // on the value taken from this reply.
        new UserAccount(context).registerDevice(registration);
        // The long appId from the reply is cast to int, because the preference is stored with
        // putInt.
        preferences.putInt("appId", (int) ((AppIdResponse) registration.await().response).getAppId());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Signs up the way the sign-up screen does. */
    private Reply signUp(String userName, String password) throws InterruptedException {
        SignUpDataItem item = new SignUpDataItem();
        item.setUserName(userName);
        item.setPassword(password);
        item.setEmail(userName);
        item.setOrganizationName(userName + "@example.org");
        Reply reply = new Reply();
        new UserAccount(context).signUp(item, reply);
        return reply.await();
    }

    /** Signs in and keeps the session the way SignInInteractor does. */
    private Reply signIn(String userName, String password) throws InterruptedException {
        SignInDataItem item = new SignInDataItem();
        item.setUserName(userName);
        item.setPassword(password);
        // Uses the appId stored by start, so sign-in belongs to the device registered for this
        // test.
        item.setAppId(preferences.getInt("appId"));
        Reply reply = new Reply();
        new UserAccount(context).signIn(item, reply);
        reply.await();
        // The session is saved only on success. A failed sign-in, such as the old-password attempt
        // in the reset test, leaves the previous values in place.
        if (reply.response != null) {
            LoginResponse login = (LoginResponse) reply.response;
            preferences.putString("web_token", login.getWebToken());
            preferences.putLong("phone_long_id", login.getPhoneLongId());
            preferences.putLong("root_org", login.getOrganization().getId());
            preferences.putLong("user_id", login.getUserId());
        }
        return reply;
    }

    @Test
    public void signUpTakesANameOnce() throws Exception {
        assertTrue(((SignUpResponse) signUp("ann", "first1").response).getRegisteredId() > 0);
        // "Ann" differs from the first name only in case and is still refused with 20036, so the
        // server treats names without regard to case.
        assertEquals(20036, signUp("Ann", "other2").errorCode());
    }

    @Test
    public void signInNeedsTheRightPasswordAndReturnsTheSession() throws Exception {
        signUp("bea", "first1");
        // A wrong password yields 20002, the same code the reset test expects for a password that
        // has been replaced.
        assertEquals(20002, signIn("bea", "wrong1").errorCode());
        LoginResponse login = (LoginResponse) signIn("bea", "first1").response;
        assertFalse(login.getWebToken().isEmpty());
        assertTrue(login.getOrganization().getId() > 0);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeThenChanged() throws Exception {
        signUp("cid", "first1");
        Reply forgot = new Reply();
        // An errorCode of 0 means the reset mail request was accepted.
        new UserAccount(context).sendPasswordResetMail("cid", forgot);
        assertEquals(0, forgot.await().errorCode());
        Reply reset = new Reply();
        // The reset code is read straight from the server's store, where a user would read it from
        // the mail.
        new UserAccount(context).resetPassword(server.store().pendingResetCode("cid"), "second2", reset);
        assertEquals(0, reset.await().errorCode());
        assertEquals(20002, signIn("cid", "first1").errorCode());
        assertEquals(0, signIn("cid", "second2").errorCode());

        Reply change = new Reply();
        // changePassword relies on the session saved by the last successful signIn, the one made
        // with "second2".
        new UserAccount(context).changePassword("second2", "third3", change);
        assertEquals(0, change.await().errorCode());
        assertEquals(0, signIn("cid", "third3").errorCode());
    }

    @Test
    public void addedUserIsListedThenDisabled() throws Exception {
        signUp("dan", "first1");
        signIn("dan", "first1");
        WiSeUser user = new WiSeUser();
        user.setUsername("eve");
        user.setEmail("eve@example.org");
        user.setPassword("secret");
        user.setRole(WiSeUser.TYPE_MEMBER);
        Reply added = new Reply();
        new UserAccount(context).addUser(user, added);
        WiSeCloudUser created = ((CreateUserResponse) added.await().response).getUsers().get(0);
        assertEquals(1, created.getStatus());

        Reply listed = new Reply();
        new UserAccount(context).fetchUsers("0", 100, listed);
        // Two users are listed: the signed-up account "dan" and the newly added "eve".
        assertEquals(2, ((GetUserListResponse) listed.await().response).getItems().size());

        // disableUser identifies the user by the cloud id from the create reply, so that id is
        // copied onto the local user first.
        user.setUserId(created.getUserId());
        Reply disabled = new Reply();
        new UserAccount(context).disableUser(user, disabled);
        assertEquals(1, ((DeleteUserResponse) disabled.await().response).getResults().get(0).getStatus());
    }

    @Test
    public void twoUsersInOneCreateRequestAreBothCreated() throws Exception {
        signUp("gus", "first1");
        signIn("gus", "first1");
        CreateUsersRequest request = new CreateUsersRequest();
        // The request is filled by hand from the session values that signIn stored, in place of
        // going through UserAccount.
        request.setWebToken(preferences.getString("web_token"));
        request.setPhoneId(preferences.getLong("phone_long_id"));
        request.setRootOrgId(preferences.getLong("root_org"));
        request.setAppId(preferences.getInt("appId"));
        for (String name : new String[]{"hal", "ivy"}) {
            WiSeUser user = new WiSeUser();
            user.setUsername(name);
            user.setRole(WiSeUser.TYPE_MEMBER);
            // setUser is called once per name, and the reply is expected to contain both users, so
            // each call adds a user rather than replacing the last.
            request.setUser(UserMapper.toCloudUser(user));
        }
        Reply added = new Reply();
        // Sends the request straight through the cloud manager's create-user service.
        WiSeCloudManager.getInstance().createUserService().visit(request, added);
        assertEquals(2, ((CreateUserResponse) added.await().response).getUsers().size());
    }

    @Test
    public void settingsArePulledAfterTheGivenCursor() throws Exception {
        signUp("jon", "first1");
        signIn("jon", "first1");
        CloudSettingsManager settings = new CloudSettingsManager(context);
        Reply stored = new Reply();
        // Stores the selected organization as a setting, so the following pull has at least one
        // entry.
        settings.sendSelectedOrganization(preferences.getLong("root_org"), stored);
        assertEquals(0, stored.await().errorCode());
        Reply all = new Reply();
        settings.fetchSettings("0", 100, all);
        // The first setting's sequence number is used as the cursor. With one stored setting, that
        // entry is also the last one.
        String last = ((SettingsListResponse) all.await().response).getSettings().get(0).getSequenceNumber();
        Reply after = new Reply();
        settings.fetchSettings(last, 100, after);
        // Nothing comes back after the cursor, so the settings cursor is exclusive, like the other
        // archive cursors.
        assertEquals(0, ((SettingsListResponse) after.await().response).getSettings().size());
    }

    @Test
    public void uploadedPrivilegeComesBackAndIsStored() throws Exception {
        signUp("fay", "first1");
        signIn("fay", "first1");
        WiSeUserPrivilege privilege = new WiSeUserPrivilege();
        // The user id and organization come from the values signIn stored.
        privilege.setUserId(preferences.getLong("user_id"));
        privilege.setOrganizationId(preferences.getLong("root_org"));
        privilege.setPrivilegeIndex(3);
        privilege.setPrivilegeMask(5);
        ArrayList<WiSeUserPrivilege> privileges = new ArrayList<>();
        privileges.add(privilege);
        Reply uploaded = new Reply();
        new UserAccount(context).uploadPrivileges(privileges, uploaded);
        // One uploaded privilege gives one transaction record in the reply.
        assertEquals(1, ((TransactionListResponse) uploaded.await().response).getRecords().size());

        Reply fetched = new Reply();
        new UserAccount(context).fetchPrivileges("0", 100, preferences.getLong("user_id"), fetched);
        // savePrivileges writes the fetched reply into local storage, where PrivilegeStorage reads
        // it back on the next line.
        UserAccount.savePrivileges(context, fetched.await().response);
        WiSeUserPrivilege stored = new PrivilegeStorage(context).getPrivilegesOfUser(preferences.getLong("user_id")).get(0);
        assertEquals(3, stored.getPrivilegeIndex());
        assertEquals(5, stored.getPrivilegeMask());
        // Saving also leaves a non-null entry in ApiSyncStore under setting 116.
        assertNotNull(new ApiSyncStore(context).getSetting(116));
    }
}
