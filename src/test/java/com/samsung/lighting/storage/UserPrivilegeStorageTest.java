/*
 * Registers AppContentProvider and sets user_id 7 in PreferenceStore before each test, then stores
 * and reads back users through UserStorage and privileges through PrivilegeStorage. A second
 * insert with the same user id replaces the first rather than adding a row. User lookups answer
 * only for the account in user_id, so switching it to 8 hides user 501.
 */
package com.samsung.lighting.storage;

import android.content.Context;

import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.storage.contentprovider.AppContentProvider;
import com.samsung.lighting.storage.contract.ProviderContract;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.storage.repository.WiSeUserDao;
import com.samsung.lighting.storage.repository.WiSeUserPrivilegeDao;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Round trips through the user and privilege repositories, scoped to the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPrivilegeStorageTest {

    private Context context;

    @Before
    public void signIn() {
        Robolectric.buildContentProvider(AppContentProvider.class).create(ProviderContract.authority);
        context = RuntimeEnvironment.getApplication();
        // Stores and lookups below are scoped to this user_id.
        new PreferenceStore(context).put("user_id", 7L);
    }

    @Test
    public void userIsStoredOnceAndReadBackForTheSignedInAccount() {
        WiSeUserDao users = new UserStorage(context);
        WiSeUser user = new WiSeUser();
        user.setUserId(501);
        user.setPhone("first@example.org");
        users.insertUser(user);
        user.setPhone("second@example.org");
        user.setPriority(1);
        // The same user id 501 is inserted again with a new phone value and priority 1.
        users.insertUser(user);

        // The repeat insert replaces the first, so one user remains.
        assertEquals(1, users.getAllUsers().size());
        WiSeUser stored = users.getUserByKey(501);
        // getUsername must return "second", the part of the second phone value before the @,
        // showing the later insert won.
        assertEquals("second", stored.getUsername());
        assertEquals(1, stored.getPriority());

        new PreferenceStore(context).put("user_id", 8L);
        // With user_id set to 8, the same key finds nothing, because lookups are scoped to the
        // signed-in account.
        assertNull(users.getUserByKey(501));
    }

    @Test
    public void privilegeIsReadBackByUser() {
        WiSeUserPrivilegeDao privileges = new PrivilegeStorage(context);
        WiSeUserPrivilege privilege = new WiSeUserPrivilege();
        privilege.setUserId(501);
        privilege.setOrganizationId(40);
        privilege.setPrivilegeMask(3);
        privilege.setPriority(1);
        privileges.insertPrivilege(privilege);
        // Inserting the same privilege twice must still leave one row for user 501.
        privileges.insertPrivilege(privilege);

        assertEquals(1, privileges.getPrivilegesOfUser(501).size());
        // The one stored row keeps organization 40.
        assertEquals(40, privileges.getPrivilegesOfUser(501).get(0).getOrganizationId());
    }
}
