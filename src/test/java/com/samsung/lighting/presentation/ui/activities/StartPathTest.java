/*
 * Checks the program's start path under Robolectric. The package's launcher activity is the
 * splash, which starts sign-in after a delay. The skip button starts the dashboard once and fills
 * GroupStorage. An empty user name sets an error and starts nothing. All three tests use
 * nextStarted, which alternates idling the main looper with reading the activity's recorded
 * started intents. It does this until an intent appears or the wait ends, because some hand-overs
 * finish on a timer rather than inside performClick.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.storage.database2.GroupStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the launcher's splash hands over to sign-in; "skip sign in" seeds the local
 * store and opens the dashboard; an empty user name is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /** Runs the looper (and the splash's real timer) until the activity starts another one. */
    private static Intent nextStarted(Activity activity, long waitMs) throws InterruptedException {
        // The deadline is in wall-clock time because the splash's timer runs in real time. With
        // waitMs 4000, the loop makes at most about 200 rounds of 20 ms.
        long end = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < end) {
            // Runs the posted work that is due, so a callback whose delay has passed can start the
            // next activity.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The sleep lets real time pass for the timer between polls instead of spinning until
            // the deadline.
            Thread.sleep(20);
        }
        // null means nothing was started in time. The launch test would then fail with a
        // NullPointerException on next.getComponent().
        return null;
    }

    @Test
    public void launchShowsSplashThenSignIn() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving a MAIN/LAUNCHER intent limited to this package finds the activities the
        // manifest marks as launchers. The first match must be the splash.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(SplashScreenActivity.class.getName(), found.get(0).activityInfo.name);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Straight after setup the splash has recorded no started intent, because its hand-over
        // waits for the delay.
        assertNull("no hand-over before 1500 ms", shadowOf(splash).getNextStartedActivity());
        Intent next = nextStarted(splash, 4000);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        assertNotNull(signIn.findViewById(R.id.btn_sign_in));
        assertNotNull(signIn.findViewById(R.id.btn_skip_sign_in));
    }

    @Test
    public void guestSignInLandsOnDashboardWithSeededGroups() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((Button) signIn.findViewById(R.id.btn_skip_sign_in)).performClick();
        // Guest sign-in may finish after a delay, so the started intent is polled for up to 4 s.
        Intent next = nextStarted(signIn, 4000);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Each recorded intent is consumed when read, so a second non-null intent would mean the
        // dashboard was started twice.
        assertNull("the dashboard is opened once", shadowOf(signIn).getNextStartedActivity());

        // Eight groups and eight scenes of the default organization are in the local store.
        GroupStorage groups = new GroupStorage(signIn);
        assertEquals(8, groups.countGroupsOfType(0));
        assertEquals(8, groups.countGroupsOfType(3));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // Half a second of looper time lets the dashboard's startup work run before the pager is
        // inspected. The returned intent is not used.
        nextStarted(dashboard, 500);
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.vp_dashboard);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void emptyUserNameIsRefusedWithItsMessage() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText userName = (EditText) signIn.findViewById(R.id.et_userName);
        // Only the user name is empty and the password is filled in, so any refusal must come from
        // the name check.
        userName.setText("");
        ((EditText) signIn.findViewById(R.id.et_password)).setText("Secret123");
        ((Button) signIn.findViewById(R.id.btn_sign_in)).performClick();
        // Runs whatever the click posted before the error and the absence of a started activity
        // are checked.
        ShadowLooper.idleMainLooper();

        // getError returns a CharSequence, which String.valueOf turns into text for comparison. If
        // no error were set, the comparison would be with "null".
        assertEquals(signIn.getString(R.string.invalid_user_name), String.valueOf(userName.getError()));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
