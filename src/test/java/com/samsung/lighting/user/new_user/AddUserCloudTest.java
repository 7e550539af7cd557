/*
 * Adds a user end to end. UserListActivityTest's startCloud and openUserList lead to the list, the
 * add button opens the details page, and untickLightingControlOnHall picks Hall on the privileges
 * tab and clears the first checkbox. The test then waits until the server knows eve and
 * PrivilegeStorage holds her Hall privileges, and it compares the low nine bits of both masks with
 * TICKED. type, untickLightingControlOnHall and maskOnTheCloud are public because the edit test in
 * view_edit_user reuses them.
 */
package com.samsung.lighting.user.new_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.account.CloudSyncJobTest;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.user.listing.UserListActivity;
import com.samsung.lighting.user.listing.UserListActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From More -> User, an administrator adds eve with every privilege on Hall but Lighting
 * Control; she arrives with exactly those on the stand-in and in the app's store.
 */
@RunWith(RobolectricTestRunner.class)
public class AddUserCloudTest {

    /** The nine privileges of privileges.json less Lighting Control (bit 0). */
    private static final long TICKED = 0x1FE;

    @After
    public void stop() {
        UserListActivityTest.stopCloud();
    }

    public static void type(AddUserActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** On the privileges tab: chooses Hall, unticks the first privilege (Lighting Control) and taps Done. */
    public static void untickLightingControlOnHall(AddUserActivity activity) throws Exception {
        AppCompatSpinner spinner = (AppCompatSpinner) activity.findViewById(R.id.sp_location);
        // The locations load asynchronously, so the spinner is awaited until it has more than two
        // entries.
        assertTrue(CloudSyncJobTest.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 2));
        // Entry 0 is skipped. Each entry equal to "Hall" is selected, so with one Hall that is the
        // selection that stands.
        for (int i = 1; i < spinner.getAdapter().getCount(); i++)
            if ("Hall".equals(spinner.getAdapter().getItem(i)))
                spinner.setSelection(i);
        RecyclerView privileges = (RecyclerView) activity.findViewById(R.id.recycler_view_privileges);
        // laidOut is called on each poll so that the rows exist; nine rows means one per
        // privilege.
        assertTrue(CloudSyncJobTest.await(() -> UserListActivityTest.laidOut(privileges).getChildCount() == 9));
        CheckBox lighting = (CheckBox) privileges.getChildAt(0).findViewById(R.id.cb_privilege);
        // Row 0 must be Lighting Control and start ticked, so the click clears it instead of
        // setting it.
        assertEquals("Lighting Control", lighting.getText().toString());
        assertTrue(lighting.isChecked());
        lighting.performClick();
        // Done submits the user together with the privileges left ticked.
        activity.findViewById(R.id.button_done).performClick();
    }

    /** The Hall mask of the user on the stand-in, or -1 while there is none. */
    public static long maskOnTheCloud(CloudStore store, long userId) {
        // Only index 0 on Hall counts. The value is binary text, so "111111110" parses to 0x1FE,
        // and & 0x1FF keeps just the nine privilege bits.
        for (CloudStore.PrivilegeSetting setting : store.privileges())
            if (setting.userId == userId && setting.organizationId == UserListActivityTest.hall && setting.indexId == 0)
                return Long.parseUnsignedLong(setting.privilegeValue, 2) & 0x1FF;
        // -1 can never equal a masked value, which always lies between 0 and 0x1FF.
        return -1;
    }

    @Test
    public void addedUserArrivesWithThePrivilegesTicked() throws Exception {
        // The returned store is the server's data, read directly while the app syncs.
        CloudStore store = UserListActivityTest.startCloud();
        UserListActivity users = UserListActivityTest.openUserList();
        // The add button only records its intent, so AddUserActivity is built from that intent.
        users.findViewById(R.id.fabAdd).performClick();
        AddUserActivity activity = Robolectric.buildActivity(AddUserActivity.class,
                shadowOf(users).getNextStartedActivity()).setup().get();
        type(activity, R.id.et_user_name, "eve");
        type(activity, R.id.et_user_mail, "eve@example.com");
        type(activity, R.id.et_user_password, "Secret123");
        type(activity, R.id.et_user_confirm_password, "Secret123");
        // Next, with valid details, moves on to the privileges tab.
        activity.findViewById(R.id.button_next).performClick();
        untickLightingControlOnHall(activity);

        // Waits on both sides. findUser is called again inside the lambda because eve does not
        // exist until the sync has run.
        assertTrue(CloudSyncJobTest.await(() -> store.findUser("eve") != null
                && !new PrivilegeStorage(activity).listPrivilegesByPair(store.findUser("eve").id, UserListActivityTest.hall).isEmpty()));
        long eve = store.findUser("eve").id;
        assertEquals(TICKED, maskOnTheCloud(store, eve));
        // Stays -1 if no index-0 privilege is stored, which fails the assertion below.
        long stored = -1;
        for (WiSeUserPrivilege privilege : new PrivilegeStorage(activity).listPrivilegesByPair(eve, UserListActivityTest.hall))
            if (privilege.getPrivilegeIndex() == 0)
                stored = privilege.getPrivilegeMask() & 0x1FF;
        assertEquals(TICKED, stored);
    }
}
