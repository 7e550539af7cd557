package com.samsung.lighting.user.listing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 46: the stored users are listed and the search text narrows them. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    private static void storeUser(Context context, long id, String name) {
        WiSeUser user = new WiSeUser();
        user.setUserId(id);
        user.setPhone(name + "@acme");
        user.setRole(2);
        user.setStatus(1);
        new UserStorage(context).insertUser(user);
    }

    private static int awaitCount(RecyclerView list, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() != count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void listsStoredUsersAndFiltersByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceStore(context).put("user_id", 1L);
        storeUser(context, 11L, "ann");
        storeUser(context, 12L, "bob");

        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        activity.onTransferProgress(-1, 270, 0);
        assertEquals(2, awaitCount(list, 2));

        ((TextView) activity.findViewById(R.id.tvCaption)).setText("bo");
        assertEquals(1, awaitCount(list, 1));
    }
}
