/*
 * Builds AddUserActivity on its own, with no server, and taps Next twice on the details page. The
 * first tap has the name left empty, and the second has a name but a confirmation that differs
 * from the password. The test checks the error that each field's TextInputLayout shows.
 */
package com.samsung.lighting.user.new_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The details page refuses an empty name and passwords that differ. */
@RunWith(RobolectricTestRunner.class)
public class AddUserActivityTest {

    /**
     * Sets the text as typing would, so the field's text watchers fire.
     */
    private static void type(AddUserActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void emptyNameAndMismatchedPasswordsAreRefused() {
        // Only an administrator (user type 1) reaches this screen; UserSession keeps the store it first read.
        UserSession.getPreferences(RuntimeEnvironment.getApplication()).put("user_type", 1);
        AddUserActivity activity = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        type(activity, R.id.et_user_mail, "ann@example.com");
        type(activity, R.id.et_user_password, "Secret123");
        type(activity, R.id.et_user_confirm_password, "Secret123");
        activity.findViewById(R.id.button_next).performClick();
        // The passwords match here, so only the empty name can cause this error.
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.til_user_name)).getError());

        type(activity, R.id.et_user_name, "ann");
        type(activity, R.id.et_user_confirm_password, "Other456");
        activity.findViewById(R.id.button_next).performClick();
        // getError returns a CharSequence, so it is turned into a String before the comparison.
        assertEquals(activity.getString(R.string.invalid_confirm_password),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.til_password_confirm)).getError()));
        // The pager is still on page 0, which shows the refused details did not advance to the
        // privileges tab.
        assertEquals(0, ((com.samsung.lighting.user.custom_views.NonSwipeViewPager) activity.findViewById(R.id.viewpager_add_user)).getCurrentItem());
    }
}
