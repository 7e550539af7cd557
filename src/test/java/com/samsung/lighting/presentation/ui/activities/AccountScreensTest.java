/*
 * Each test starts a fresh CloudServer, points WiSeCloudManager at its base URL through the my_url
 * preference, and stops the server afterwards. The tests drive the real screens by typing into
 * fields and clicking buttons. They then wait with await, which idles the main looper until a
 * condition holds, and check both the screen and the server's CloudStore (users, password hashes,
 * reset codes). The user helper seeds accounts directly in the store. signedInProfile also copies
 * a fresh session into PreferenceStore, so the profile screen runs as signed in.
 */
package com.samsung.lighting.presentation.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.account.SignInJobTest;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The account screens against the cloud stand-in: create account, forgot / reset password, change
 * password from the profile; the error branches (empty field, name taken, wrong password,
 * offline) in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Created in startServer before each test and stopped in stopServer after it.
     */
    private CloudServer server;
    private CloudStore store;
    private Context context;
    private PreferenceStore preferences;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start(0);
        store = server.store();
        context = RuntimeEnvironment.getApplication();
        preferences = new PreferenceStore(context);
        preferences.putString("my_url", server.baseUrl());
        // The lambda reads my_url on every call rather than capturing the URL once.
        WiSeCloudManager.initialize(context, () -> preferences.getString("my_url"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the value is there (10 s at most). */
    private static <T> T await(Callable<T> value) throws Exception {
        // The value is checked once before any idling, so one that is already there returns at
        // once. Both null and false mean "not yet", and anything else ends the loop. After 10 s
        // the last value is returned as it is, possibly still null or false, so callers assert on
        // the result.
        long end = System.currentTimeMillis() + 10000;
        T result = value.call();
        while ((result == null || Boolean.FALSE.equals(result)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background request threads time to answer between looper idles.
            Thread.sleep(10);
            result = value.call();
        }
        return result;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest toast once it reads as expected (10 s at most). */
    private static String awaitToast(final String expected) throws Exception {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // The text is read again after the wait. If the wait timed out, this is whatever toast
        // came last, so the caller's assertEquals shows what was actually displayed.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void typeInLayout(Activity activity, int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    private CloudStore.User user(String name, String password) {
        // Each call creates a new organization named acme, and the user is placed under it.
        CloudStore.User user = store.addUser(name, store.createOrganization(0, 0, "acme", 0).id);
        user.email = name + "@example.com";
        // The store keeps the SHA-512 hex of the password. Checks compare with equalsIgnoreCase,
        // so the case of the hex digits does not matter.
        user.passwordHash = CloudStore.sha512Hex(password);
        return user;
    }

    /**
     * Fills all five fields with the same password twice and clicks create. It returns without
     * waiting, so callers await the outcome themselves.
     */
    private SignUpActivity signUp(String name) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        typeInLayout(activity, R.id.txt_input_userName, name);
        typeInLayout(activity, R.id.txt_input_orgName, "acme");
        typeInLayout(activity, R.id.txt_input_userMail, name + "@example.com");
        typeInLayout(activity, R.id.txt_input_password, "Secret123");
        typeInLayout(activity, R.id.txt_input_passwordConfirm, "Secret123");
        activity.findViewById(R.id.bt_create_account).performClick();
        return activity;
    }

    @Test
    public void createdAccountReturnsUserAtOrganizationWhoSignsIn() throws Exception {
        final SignUpActivity activity = signUp("ann");
        // isFinishing serves as the awaited value, and false keeps the looper running until the
        // screen closes or 10 s pass.
        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned username joins the user name and the organization name with an @.
        assertEquals("ann@acme", shadowOf(activity).getResultIntent().getStringExtra("username"));
        assertEquals("ann@example.com", store.findUser("ann").email);
        // Signing in with the new name and password must lead to the dashboard, which shows the
        // created account works end to end.
        Intent next = SignInJobTest.await(SignInJobTest.signIn("ann@acme", "Secret123"), null);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        CloudStore.User user = user("bob", "Secret123");
        ResetPassowrdOTPActivity activity = Robolectric.buildActivity(ResetPassowrdOTPActivity.class).setup().get();
        type(activity, R.id.et_reset_email, "bob@example.com");
        activity.findViewById(R.id.btn_send_code).performClick();
        // No app id yet: the presenter registers the app first, then asks for the code.
        String code = await(() -> store.pendingResetCode("bob"));
        assertNotNull(code);
        type(activity, R.id.et_reset_code, code);
        type(activity, R.id.et_reset_password, "Better456");
        type(activity, R.id.et_reset_confirm_password, "Better456");
        activity.findViewById(R.id.btn_reset_password).performClick();
        assertTrue(await(activity::isFinishing));
        // The hash is read from the same User object that the store updated during the reset.
        assertTrue(CloudStore.sha512Hex("Better456").equalsIgnoreCase(user.passwordHash));
    }

    private UserProfileActivity signedInProfile(CloudStore.User user) {
        CloudStore.App app = store.registerApp("d1", "p", null);
        CloudStore.Session session = store.openSession(store.phoneFor(user, app.appId));
        // The store's app id is a long, while the preference is written as an int.
        preferences.putInt("appId", (int) app.appId);
        preferences.putString("web_token", session.token);
        preferences.putLong("phone_long_id", session.phoneLongId);
        preferences.putLong("root_org", user.rootOrgId);
        // This name is what the profile screen shows, as the next test's first assertion checks.
        preferences.putString("user_name", user.userName + "@acme");
        return Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    private static void changePassword(UserProfileActivity activity, String current, String next) {
        type(activity, R.id.et_old_password, current);
        type(activity, R.id.et_new_password, next);
        type(activity, R.id.et_confirm_new_password, next);
        activity.findViewById(R.id.btn_change_password).performClick();
    }

    @Test
    public void profileChangesThePassword() throws Exception {
        final CloudStore.User user = user("cid", "Secret123");
        UserProfileActivity activity = signedInProfile(user);
        assertEquals("cid@acme", ((TextView) activity.findViewById(R.id.tv_profile_user_name)).getText().toString());
        changePassword(activity, "Secret123", "Better456");
        // The change goes to the server asynchronously, so the stored hash is polled rather than
        // read once.
        assertTrue(await(() -> CloudStore.sha512Hex("Better456").equalsIgnoreCase(user.passwordHash)));
    }

    @Test
    public void errorBranchesEndInTheCodesMessages() throws Exception {
        // Name taken: the second sign-up of "ann" gets 20036, shown as location_exists.
        assertTrue(await(signUp("ann")::isFinishing));
        // "Ann" differs from the existing "ann" only in case and is still refused.
        SignUpActivity again = signUp("Ann");
        assertEquals(context.getString(R.string.location_exists), awaitToast(context.getString(R.string.location_exists)));
        // The refused sign-up keeps its screen open.
        assertTrue(!again.isFinishing());

        // Empty field: the sign-up reports it under the field and sends nothing.
        SignUpActivity empty = signUp("");
        // The error is set on the TextInputLayout, not on its EditText.
        assertNotNull(((TextInputLayout) empty.findViewById(R.id.txt_input_userName)).getError());

        // Wrong current password: the server's refusal is shown and the password stays.
        CloudStore.User user = user("dan", "Secret123");
        changePassword(signedInProfile(user), "Wrong1234", "Better456");
        assertEquals("Old password is incorrect", awaitToast("Old password is incorrect"));
        // After the refusal the stored hash still matches the old password.
        assertTrue(CloudStore.sha512Hex("Secret123").equalsIgnoreCase(user.passwordHash));

        // A reset code too short is refused before anything is sent.
        ResetPassowrdOTPActivity reset = Robolectric.buildActivity(ResetPassowrdOTPActivity.class).setup().get();
        type(reset, R.id.et_reset_code, "12");
        type(reset, R.id.et_reset_password, "Better456");
        type(reset, R.id.et_reset_confirm_password, "Better456");
        reset.findViewById(R.id.btn_reset_password).performClick();
        // The error sits on the code field itself, and no reset is asked of the server.
        assertNotNull(((EditText) reset.findViewById(R.id.et_reset_code)).getError());

        // Offline: no request, the network message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(reset, R.id.et_reset_email, "dan@example.com");
        reset.findViewById(R.id.btn_send_code).performClick();
        assertEquals(context.getString(R.string.network_connection_error), awaitToast(context.getString(R.string.network_connection_error)));
    }
}
