/*
 * Opens bob's details through the user list, taps the disable icon and confirms the dialog. It
 * then waits until the server's record for bob has userStatus 0. startCloud runs inside the test
 * and stopCloud in the @After.
 */
package com.samsung.lighting.user.view_edit_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.account.CloudSyncJobTest;
import com.samsung.lighting.user.listing.UserListActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** From More -> User, an administrator opens bob, a pulled user, and disables him; the stand-in records it. */
@RunWith(RobolectricTestRunner.class)
public class DisableUserTest {

    @After
    public void stop() {
        UserListActivityTest.stopCloud();
    }

    @Test
    public void adminDisablesAPulledUserOnTheServer() throws Exception {
        CloudStore store = UserListActivityTest.startCloud();
        // tapUser returns the intent recorded by bob's row, and the details screen is built from
        // it.
        ViewEditUserDetailsActivity activity = Robolectric.buildActivity(ViewEditUserDetailsActivity.class,
                UserListActivityTest.tapUser(UserListActivityTest.openUserList(), "bob")).setup().get();
        assertEquals("bob", ((TextView) activity.findViewById(R.id.user_name_text_view)).getText().toString());

        View disable = activity.findViewById(R.id.disable_account_image_view);
        // Visibility is asserted first because performClick fires even on a hidden view.
        assertEquals(View.VISIBLE, disable.getVisibility());
        disable.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(CloudSyncJobTest.await(() -> store.findUser("bob").userStatus == 0));
    }
}
