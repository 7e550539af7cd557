/*
 * Holds two tests of the details screen. The first builds it from an intent carrying a WiSeUser
 * with status 0 and checks what shows, with no server involved. The second goes through the user
 * list to bob, opens edit, sets a new password and the Hall privileges, and waits for the server
 * to hold them. The second test reuses AddUserCloudTest's helpers and stops the server in a
 * finally block, since this class has no @After.
 */
package com.samsung.lighting.user.view_edit_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.account.CloudSyncJobTest;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.user.listing.UserListActivityTest;
import com.samsung.lighting.user.new_user.AddUserActivity;
import com.samsung.lighting.user.new_user.AddUserCloudTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's details, and their edit. */
@RunWith(RobolectricTestRunner.class)
public class ViewEditUserDetailsActivityTest {

    @Test
    public void disabledUserShowsNameAndDisabledLabel() {
        // No server is involved: the user reaches the screen only through the EXTRA_WISE_USER
        // extra.
        WiSeUser user = new WiSeUser();
        user.setUserId(21L);
        // The name view is asserted to show this value, so the screen's name here comes from the
        // phone field.
        user.setPhone("cid@acme");
        user.setEmail("cid@example.com");
        user.setRole(2);
        // Status 0 is the disabled state: the disabled label shows and the edit entry is hidden.
        user.setStatus(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewEditUserDetailsActivity.class)
                .putExtra(ViewEditUserDetailsActivity.EXTRA_WISE_USER, user);
        ViewEditUserDetailsActivity activity = Robolectric.buildActivity(ViewEditUserDetailsActivity.class, intent).setup().get();

        assertEquals("cid@acme", ((TextView) activity.findViewById(R.id.user_name_text_view)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disabled_text_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_edit_user_details).getVisibility());
    }

    /** From More -> User -> bob, the edit button: a new password and every privilege on Hall but Lighting Control reach the stand-in. */
    @Test
    public void editedPasswordAndPrivilegeReachTheServer() throws Exception {
        CloudStore store = UserListActivityTest.startCloud();
        // The finally block stops the server even when an assertion or a wait fails.
        try {
            ViewEditUserDetailsActivity details = Robolectric.buildActivity(ViewEditUserDetailsActivity.class,
                    UserListActivityTest.tapUser(UserListActivityTest.openUserList(), "bob")).setup().get();
            // The edit entry records an intent for AddUserActivity, which is built from it below.
            details.findViewById(R.id.text_view_edit_user_details).performClick();
            AddUserActivity edit = Robolectric.buildActivity(AddUserActivity.class,
                    shadowOf(details).getNextStartedActivity()).setup().get();
            AddUserCloudTest.type(edit, R.id.et_user_password, "Secret456");
            AddUserCloudTest.type(edit, R.id.et_user_confirm_password, "Secret456");
            edit.findViewById(R.id.button_next).performClick();
            AddUserCloudTest.untickLightingControlOnHall(edit);

            // Fetched once, before the wait, and read again by both checks below.
            CloudStore.User bob = store.findUser("bob");
            // 0x1FE has every privilege bit set except bit 0, Lighting Control, and it equals
            // AddUserCloudTest's TICKED.
            assertTrue(CloudSyncJobTest.await(() -> AddUserCloudTest.maskOnTheCloud(store, bob.id) == 0x1FE));
            // Checked only after the mask has arrived, by comparing SHA-512 hex hashes.
            assertEquals(CloudStore.sha512Hex("Secret456"), bob.passwordHash);
        } finally {
            UserListActivityTest.stopCloud();
        }
    }
}
