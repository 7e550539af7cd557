package com.samsung.lighting.user.view_edit_user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 48: an administrator disables another user's account; the stand-in records it. */
@RunWith(RobolectricTestRunner.class)
public class DisableUserTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void adminDisablesAUserOnTheServer() throws Exception {
        server = new CloudServer().start(0);
        CloudStore store = server.store();
        Context context = RuntimeEnvironment.getApplication();
        final PreferenceStore preferences = new PreferenceStore(context);
        preferences.putString("my_url", server.baseUrl());
        WiSeCloudManager.initialize2(context, () -> preferences.getString("my_url"));

        long root = store.createOrganization(0, 0, "acme", 0).id;
        CloudStore.User admin = store.addUser("ann", root);
        final CloudStore.User dan = store.addUser("dan", root);
        CloudStore.App app = store.registerApp("d1", "p", null);
        CloudStore.Session session = store.openSession(store.phoneFor(admin, app.appId));
        preferences.putInt("appId", (int) app.appId);
        preferences.putString("web_token", session.token);
        preferences.putLong("phone_long_id", session.phoneLongId);
        preferences.putLong("root_org", root);
        preferences.putLong("user_id", admin.id);
        UserSession.getPreferences(context).put("user_type", 1);

        WiSeUser user = new WiSeUser();
        user.setUserId(dan.id);
        user.setPhone("dan@acme");
        user.setRole(2);
        user.setStatus(1);
        Intent intent = new Intent(context, ViewEditUserDetailsActivity.class)
                .putExtra(ViewEditUserDetailsActivity.EXTRA_WISE_USER, user);
        ViewEditUserDetailsActivity activity = Robolectric.buildActivity(ViewEditUserDetailsActivity.class, intent).setup().get();

        activity.findViewById(R.id.disable_account_image_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (dan.userStatus != 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, dan.userStatus);
    }
}
