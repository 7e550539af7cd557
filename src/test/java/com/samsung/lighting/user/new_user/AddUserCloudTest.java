package com.samsung.lighting.user.new_user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Job 47: an administrator adds a user with privileges on a location; the stand-in holds both. */
@RunWith(RobolectricTestRunner.class)
public class AddUserCloudTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static boolean await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.call();
    }

    private static void type(AddUserActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addedUserAndPrivilegesReachTheServer() throws Exception {
        server = new CloudServer().start(0);
        final CloudStore store = server.store();
        Context context = RuntimeEnvironment.getApplication();
        final PreferenceStore preferences = new PreferenceStore(context);
        preferences.putString("my_url", server.baseUrl());
        WiSeCloudManager.initialize2(context, () -> preferences.getString("my_url"));

        long root = store.createOrganization(0, 0, "acme", 0).id;
        long plant = store.createOrganization(root, root, "plant", 1).id;
        CloudStore.User admin = store.addUser("ann", root);
        admin.permissions.put(root, 1);
        CloudStore.App app = store.registerApp("d1", "p", null);
        CloudStore.Session session = store.openSession(store.phoneFor(admin, app.appId));
        preferences.putInt("appId", (int) app.appId);
        preferences.putString("web_token", session.token);
        preferences.putLong("phone_long_id", session.phoneLongId);
        preferences.putLong("root_org", root);
        preferences.putLong("user_id", admin.id);
        UserSession.getPreferences(context).put("user_type", 1);
        WiSeOrganization location = new WiSeOrganization();
        location.setOrganizationId(plant);
        location.setName("plant");
        new OrganizationRepository(context).insertOrganization(location);

        final AddUserActivity activity = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        type(activity, R.id.et_user_name, "eve");
        type(activity, R.id.et_user_mail, "eve@example.com");
        type(activity, R.id.et_user_password, "Secret123");
        type(activity, R.id.et_user_confirm_password, "Secret123");
        activity.findViewById(R.id.button_next).performClick();

        final AppCompatSpinner spinner = (AppCompatSpinner) activity.findViewById(R.id.sp_location);
        assertTrue(await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1));
        spinner.setSelection(1);
        final RecyclerView privileges = (RecyclerView) activity.findViewById(R.id.recycler_view_privileges);
        assertTrue(await(() -> privileges.getAdapter() != null && privileges.getAdapter().getItemCount() > 0));
        // Lay the list out at a phone's size so its rows exist.
        privileges.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        privileges.layout(0, 0, 480, 800);
        privileges.getChildAt(0).findViewById(R.id.cb_privilege).performClick();
        activity.findViewById(R.id.button_done).performClick();

        assertTrue(await(() -> store.findUser("eve") != null));
        assertTrue(await(() -> !store.privileges().isEmpty()));
        assertNotNull(store.findUser("eve"));
    }
}
