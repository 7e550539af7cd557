package com.samsung.lighting.user.view_edit_user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 48: a disabled user is shown with its name and the disabled label, without the edit option. */
@RunWith(RobolectricTestRunner.class)
public class ViewEditUserDetailsActivityTest {

    @Test
    public void disabledUserShowsNameAndDisabledLabel() {
        WiSeUser user = new WiSeUser();
        user.setUserId(21L);
        user.setPhone("cid@acme");
        user.setEmail("cid@example.com");
        user.setRole(2);
        user.setStatus(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewEditUserDetailsActivity.class)
                .putExtra(ViewEditUserDetailsActivity.EXTRA_WISE_USER, user);
        ViewEditUserDetailsActivity activity = Robolectric.buildActivity(ViewEditUserDetailsActivity.class, intent).setup().get();

        assertEquals("cid@acme", ((TextView) activity.findViewById(R.id.user_name_text_view)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disabled_text_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_edit_user_details).getVisibility());
    }
}
