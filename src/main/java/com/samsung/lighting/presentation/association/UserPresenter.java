/*
 * Loads and edits users, and the links between users and organizations, for an ActivityView. It
 * works through a UserStorage-backed WiSeUserDao and a UserOrgAssociationRepository-backed
 * association store. Single users and association lists are read synchronously and shown at once.
 * Paged user lists load asynchronously and reach showUsers only when the result is an ArrayList.
 * New users get ids from generateId, role 2 and flag 75, are inserted, and are then handed to the
 * view as a UserListView for editing; update, remove and delete go straight to the store without
 * notifying the view.
 */
package com.samsung.lighting.presentation.association;

import android.content.Context;

import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.presentation.contract.BasePresenter;
import com.samsung.lighting.presentation.contract.UserContract;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeUserDao;
import com.samsung.lighting.storage.repository.WiSeUserOrgAssociationDao;
import com.samsung.lighting.storage.database2.UserOrgAssociationRepository;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

public class UserPresenter extends BasePresenter implements UserContract {
    private ActivityView view = null;
    private WiSeUserDao store = null;
    private WiSeUserOrgAssociationDao associationStore = null;

    public UserPresenter(Context context, ActivityView view) {
        super(context);
        this.view = view;
        store = new UserStorage(context);
        associationStore = new UserOrgAssociationRepository(context);
    }

    @Override
    public void loadUserOrgAssociations() {
        ArrayList<WiSeUserOrgAssociation> userOrgCollection = associationStore.getAllUserOrgAssociations();
        view.showUserOrgAssociations(userOrgCollection);
    }

    @Override
    public void loadUsersOfType(int userType, int page, int pageSize) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw callback type delivers the result as Object; anything other than an
                // ArrayList is dropped.
                if (result instanceof ArrayList) {
                    view.showUsers((ArrayList) result);
                }
            }

            @Override
            public void onError(UseCaseError useCaseError) {
            }
        };
        // userType is passed to loadUsersAsync here; loadUsers calls loadUsersPagedAsync without
        // it.
        store.loadUsersAsync(userType, page, pageSize, callback);
    }

    @Override
    public void loadUser(long userId) {
        WiSeUser user = store.getUserByKey(userId);
        view.showUser(user);
    }

    @Override
    public void loadUsers(int page, int pageSize) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ArrayList) {
                    view.showUsers((ArrayList) result);
                }
            }

            @Override
            public void onError(UseCaseError useCaseError) {
            }
        };
        store.loadUsersPagedAsync(page, pageSize, callback);
    }

    @Override
    public void addUser(WiSeUser wiSeUser) {
        // User id and server id come from two separate draws, so they can differ. Each is checked
        // only with hasUser before the insert.
        wiSeUser.setUserId(generateId());
        wiSeUser.setServerId(generateId());
        // Role 2 and flags 75 are fixed for every user created here.
        wiSeUser.setRole(2);
        wiSeUser.setPriority(0);
        wiSeUser.setTimestamp(System.currentTimeMillis());
        wiSeUser.setLastUpdated(System.currentTimeMillis());
        wiSeUser.setFlags(75);
        // The user is stored before the view is cast to UserListView for showUserEdit. The view
        // must implement UserListView, or the cast throws ClassCastException after the insert has
        // already happened.
        store.insertUser(wiSeUser);
        ((UserListView)view).showUserEdit(wiSeUser);
    }

    @Override
    public void removeUser(WiSeUser user) {
        // removeUser and deleteUser both pass the user to store.deleteUser and behave the same.
        store.deleteUser(user);
    }

    @Override
    public void updateUser(WiSeUser wiSeUser) {
        // The user is written as passed; unlike addUser, no flags, priority or timestamps are set
        // here.
        store.updateUser(wiSeUser);
    }

    @Override
    public void deleteUser(WiSeUser wiSeUser) {
        store.deleteUser(wiSeUser);
    }

    // Picks a random negative id that no stored user uses yet
    private long generateId() {
        // Every collision adds a recursion level; the method returns only an id that hasUser
        // rejects.
        long id = Utility.randomShortId() * -1;
        if (store.hasUser(id)) {
            return generateId();
        } else {
            return id;
        }
    }

}
