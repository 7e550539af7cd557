/*
 * Decides which navigation menu entries the signed-in user sees, and finds privileges in lists.
 * Privileges are first read synchronously from local storage for a user id and sub-org pair.
 * PrivilegeRepository then loads user groups asynchronously, and each privilege is cloned once for
 * every group member whose flags it covers and whose feature id equals its index, relabelled with
 * that group's name and id. The menu and lookup methods consume these relabelled lists through
 * PrivilegeCallback, so their results arrive only inside callbacks and nothing arrives if the
 * group load fails. The static find helpers search an in-memory list and return the first match or
 * null.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.util.Log;
import android.view.Menu;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.loader.Callback;
import com.samsung.lighting.loader.PrivilegeRepository;
import com.samsung.lighting.storage.repository.WiSeUserPrivilegeDao;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.user.PrivilegeCallback;
import com.samsung.lighting.user.model.UserGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

/**
 * Holds only a Context, used for preference writes, storage reads and repository loads. It keeps
 * no per-user state: the user id and sub-org are read from preferences on each call that needs
 * them.
 */
public class UserPrivilegeManager {

    private static final String TAG = "am";

    private Context context;

    /**
     * Built from the context in the constructor and read only by getPrivileges; the asynchronous
     * loaders open their own PrivilegeStorage instead.
     */
    private WiSeUserPrivilegeDao store;

    public UserPrivilegeManager(Context context) {
        this.context = context;
        store = new PrivilegeStorage(this.context);
    }

    private void configureMenu(final Menu menu, final boolean isAdmin) {
    }

    /**
     * Turns one privilege's group id into menu visibility: ids 0, 1, 2, 4, 5 and 6 each reveal one
     * item, while id 3 and any other id change nothing. It only ever sets items visible, so hiding
     * an item has to happen before this runs. Groups 4 and 5 also record a preference flag, which
     * applyPrivilegesToMenu clears to false before its loop.
     */
    private void showMenuItemsForPrivilege(final WiSeUserPrivilege privilege, final Menu menu) {
        if (privilege.getPrivilegeGroupId() == 0L) {
            menu.findItem(R.id.nav_lighting_control).setVisible(true);
        }
        if (privilege.getPrivilegeGroupId() == 1L) {
            menu.findItem(R.id.nav_wireless_setting).setVisible(true);
        }

        if (privilege.getPrivilegeGroupId() == 2L) {
            menu.findItem(R.id.nav_device_setting).setVisible(true);
        }

        if (privilege.getPrivilegeGroupId() == 3L) {
            // Category 3 has no menu entry.
        }
        if (privilege.getPrivilegeGroupId() == 4L) {
            // Written on every matching privilege, so repeated writes are harmless here because
            // this branch only ever sets the flag to true.
            new PreferenceStore(context).putBoolean("groupPrivilegeGranted", true);
            menu.findItem(R.id.nav_group_setting).setVisible(true);
        }
        if (privilege.getPrivilegeGroupId() == 5L) {
            new PreferenceStore(context).putBoolean("scenePrivilegeGranted", true);
            menu.findItem(R.id.nav_scene_setting).setVisible(true);
        }
        if (privilege.getPrivilegeGroupId() == 6L) {
            menu.findItem(R.id.nav_schedule).setVisible(true);
        }

    }

    /**
     * Maps the session user type to configureMenu: only type 1 passes true. Types 2 to 5 and any
     * unknown value all pass false and differ only in the log message.
     */
    public void applyUserTypeMenu(Menu menu) {
        switch (UserSession.getUserType(context)) {
            case 1:
                Logger.d(TAG, "Root admin has logged in.");
                configureMenu(menu, true);
                break;

            case 2:
                Logger.d(TAG, "Manager user has logged in.");
                configureMenu(menu, false);
                break;

            case 3:
                configureMenu(menu, false);
                Logger.d(TAG, "Standard user has logged in.");
                break;

            case 4:
                configureMenu(menu, false);
                Logger.d(TAG, "Tech user has logged in.");
                break;

            case 5:
                configureMenu(menu, false);
                Logger.d(TAG, "Bridge user has logged in.");
                break;
            default:
                configureMenu(menu, false);
                Logger.d(TAG, "Could not find user type.");
                break;

        }
    }

    /**
     * Returns without loading when either argument is null. Otherwise the list passed in is not
     * read: the loop below iterates the freshly loaded current-user list, which shadows this
     * parameter inside the callback.
     */
    public void applyPrivilegesToMenu(final Menu menu, final ArrayList<WiSeUserPrivilege> privileges) {

        if (menu == null)
            return;

        if (privileges == null)
            return;

        loadCurrentUserPrivileges(new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {
            @Override
            public void onResult(ArrayList<WiSeUserPrivilege> privileges) {
                // Both flags are cleared before the loop so that a grant from an earlier run does
                // not survive. Only group ids 4 and 5 in the new list set them back to true.
                new PreferenceStore(context).putBoolean("groupPrivilegeGranted", false);

                new PreferenceStore(context).putBoolean("scenePrivilegeGranted", false);

                for (WiSeUserPrivilege privilege : privileges)
                    showMenuItemsForPrivilege(privilege, menu);
            }
        });
    }

    /**
     * Reads user_id and sub_org from app preferences on every call, so results follow whichever
     * user is stored there at that moment. The storage read and group matching are done by
     * loadPrivileges.
     */
    public void loadCurrentUserPrivileges(final PrivilegeCallback<ArrayList<WiSeUserPrivilege>> callback) {
        long userId = EvraBexApp.getPreferences().getLong("user_id");
        long subOrg = EvraBexApp.getPreferences().getLong("sub_org");
        this.loadPrivileges(userId, subOrg, callback);
    }

    /**
     * Returns the first element whose organization id equals id, or null when the list is null or
     * nothing matches. Iterables.find throws NoSuchElementException when there is no match, which
     * is caught and logged here.
     */
    public static WiSeUserPrivilege findById(ArrayList<WiSeUserPrivilege> list, final long id) {
        WiSeUserPrivilege retValue = null;

        if (list != null) {
            try {
                retValue = Iterables.find(list, new Predicate<WiSeUserPrivilege>() {
                    @Override
                    public boolean apply(@Nullable WiSeUserPrivilege item) {
                        return item.getOrganizationId() == id;
                    }
                });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
            }

        }

        return retValue;
    }

    /**
     * Subset test: an item matches when every bit of flags is set in its privilege mask. Example:
     * mask 0b1011 with flags 0b0011 gives 0b0011, a match; flags 0b0100 gives 0, no match. Flags
     * of 0 match the first item in the list.
     */
    public static WiSeUserPrivilege findByFlags(ArrayList<WiSeUserPrivilege> list, final long flags) {
        WiSeUserPrivilege retValue = null;

        if (list != null) {
            try {
                retValue = Iterables.find(list, new Predicate<WiSeUserPrivilege>() {
                    @Override
                    public boolean apply(@Nullable WiSeUserPrivilege item) {
                        return (item.getPrivilegeMask() & flags) == flags;
                    }
                });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
            }

        }

        return retValue;
    }

    /**
     * Uses the same subset test as findByFlags, and the item's type must also equal type. Returns
     * the first such item, or null.
     */
    public static WiSeUserPrivilege findByFlagsAndType(ArrayList<WiSeUserPrivilege> list, final long flags, final int type) {
        WiSeUserPrivilege retValue = null;

        if (list != null) {
            try {
                retValue = Iterables.find(list, new Predicate<WiSeUserPrivilege>() {
                    @Override
                    public boolean apply(@Nullable WiSeUserPrivilege item) {
                        return (item.getPrivilegeMask() & flags) == flags && item.getType() == type;
                    }
                });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
            }

        }

        return retValue;
    }

    /**
     * Used by loadTopPrivilege and findFirstPrivilege to probe each category. After loadPrivileges
     * the group id is the matched UserGroup's id, so when several clones share a group the first
     * one in the list is returned.
     */
    public static WiSeUserPrivilege findByPrivilegeGroupId(ArrayList<WiSeUserPrivilege> list, final long privilegeGroupId) {
        WiSeUserPrivilege retValue = null;

        if (list != null) {
            try {
                retValue = Iterables.find(list, new Predicate<WiSeUserPrivilege>() {
                    @Override
                    public boolean apply(@Nullable WiSeUserPrivilege item) {
                        return item.getPrivilegeGroupId() == privilegeGroupId;
                    }
                });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
            }

        }

        return retValue;
    }

    /**
     * Applies exactly the same predicate as findByFlags, so both return the same element for the
     * same arguments.
     */
    public static WiSeUserPrivilege findByFlagSet(ArrayList<WiSeUserPrivilege> list, final long flags) {
        WiSeUserPrivilege retValue = null;

        if (list != null) {
            try {
                retValue = Iterables.find(list, new Predicate<WiSeUserPrivilege>() {
                    @Override
                    public boolean apply(@Nullable WiSeUserPrivilege item) {
                        return (item.getPrivilegeMask() & flags) == flags;
                    }
                });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
            }

        }

        return retValue;
    }

    /**
     * Synchronous read through the store field, with no group matching, so group name and id are
     * as stored.
     */
    public ArrayList<WiSeUserPrivilege> getPrivileges(final long userId, final long subOrg) {
        return store.getPrivilegesByPair(userId, subOrg);
    }



    /**
     * Works like loadPrivileges but matches the caller's list instead of one read from storage.
     * When the group load reports an error, onError does nothing and callback is never called, so
     * a caller waiting on it gets no result.
     */
    public void filterPrivileges(final List<WiSeUserPrivilege> privileges, final PrivilegeCallback<List<WiSeUserPrivilege>> callback) {

        PrivilegeRepository.getInstance().loadPrivileges(context, new Callback<ArrayList<UserGroup>>() {
            @Override
            public void onError(UseCaseError error) {
            }

            @Override
            public void onSuccess(ArrayList<UserGroup> groups) {
                ArrayList<WiSeUserPrivilege> filteredPrivilegeList = new ArrayList<>();

                for (WiSeUserPrivilege privilege : privileges) {
                    for (UserGroup group : groups) {
                        List<UserGroup.Member> members = group.getMembers();

                        for (UserGroup.Member member : members) {
                            // A member matches when its flags are a subset of the privilege mask
                            // and its feature id equals the privilege index. For example, mask
                            // 0b0110 with member flags 0b0100 passes the first test, and with
                            // member flags 0b1000 it fails.
                            if ((privilege.getPrivilegeMask() & member.getFlags()) == member.getFlags()) {
                                if (privilege.getPrivilegeIndex() == member.getFeatureId()) {
                                    // Add new privilege to filtered list.
                                    WiSeUserPrivilege filteredPrivilege = (WiSeUserPrivilege) privilege.clone();

                                    // The clone is null-checked, and a null clone is skipped
                                    // rather than added. Relabelling the clone leaves the input
                                    // privileges unchanged, so one privilege can carry several
                                    // groups' labels across its copies.
                                    if (filteredPrivilege != null) {
                                        filteredPrivilege.setPrivilegeGroupName(group.getName());
                                        filteredPrivilege.setPrivilegeGroupId(group.getId());
                                        filteredPrivilegeList.add(filteredPrivilege);
                                    }
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(filteredPrivilegeList);
                }
            }
        });
    }


    /**
     * Reads the user's privileges from a new PrivilegeStorage synchronously on the calling thread,
     * before the group load starts. The list is captured for the callback. As in filterPrivileges,
     * an error from the group load leaves callback uncalled.
     */
    public void loadPrivileges(final long userId, final long subOrg, final PrivilegeCallback<ArrayList<WiSeUserPrivilege>> callback) {

        final ArrayList<WiSeUserPrivilege> privileges = new PrivilegeStorage(this.context).getPrivilegesByPair(userId, subOrg);


        PrivilegeRepository.getInstance().loadPrivileges(context, new Callback<ArrayList<UserGroup>>() {
            @Override
            public void onError(UseCaseError error) {
            }

            @Override
            public void onSuccess(ArrayList<UserGroup> groups) {
                // Each matching group member adds its own clone, labelled with that group's name
                // and id. A privilege matched by several members or groups therefore
                // appears several times, in privilege, group, member order.
                ArrayList<WiSeUserPrivilege> filteredPrivilegeList = new ArrayList<>();

                for (WiSeUserPrivilege privilege : privileges) {
                    for (UserGroup group : groups) {
                        List<UserGroup.Member> members = group.getMembers();

                        for (UserGroup.Member member : members) {
                            if ((privilege.getPrivilegeMask() & member.getFlags()) == member.getFlags()) {
                                if (privilege.getPrivilegeIndex() == member.getFeatureId()) {
                                    // Add new privilege to filtered list.
                                    WiSeUserPrivilege filteredPrivilege = (WiSeUserPrivilege) privilege.clone();

                                    if (filteredPrivilege != null) {
                                        filteredPrivilege.setPrivilegeGroupName(group.getName());
                                        filteredPrivilege.setPrivilegeGroupId(group.getId());
                                        filteredPrivilegeList.add(filteredPrivilege);
                                    }
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(filteredPrivilegeList);
                }
            }
        });
    }

    /**
     * Matches like loadPrivileges, but only userId comes from the caller; the sub-org is read from
     * preferences as in loadCurrentUserPrivileges.
     */
    public void loadPrivilegesWithHandle(final long userId, final PrivilegeCallback<ArrayList<WiSeUserPrivilege>> callback) {
        long subOrg = EvraBexApp.getPreferences().getLong("sub_org");
        final ArrayList<WiSeUserPrivilege> privileges = new PrivilegeStorage(this.context).getPrivilegesByPair(userId, subOrg);


        PrivilegeRepository.getInstance().loadPrivileges(context, new Callback<ArrayList<UserGroup>>() {
            @Override
            public void onError(UseCaseError error) {
            }

            @Override
            public void onSuccess(ArrayList<UserGroup> groups) {
                ArrayList<WiSeUserPrivilege> filteredPrivilegeList = new ArrayList<>();

                for (WiSeUserPrivilege privilege : privileges) {
                    for (UserGroup group : groups) {
                        List<UserGroup.Member> members = group.getMembers();

                        for (UserGroup.Member member : members) {
                            // This matches the default privilege mask, not the privilege mask that
                            // loadPrivileges and filterPrivileges use. Otherwise the rule is the
                            // same subset test with type equality.
                            if ((privilege.getDefaultPrivilegeMask() & member.getFlags()) == member.getFlags()) {
                                if (privilege.getPrivilegeIndex() == member.getFeatureId()) {
                                    // Add new privilege to filtered list.
                                    WiSeUserPrivilege filteredPrivilege = (WiSeUserPrivilege) privilege.clone();

                                    if (filteredPrivilege != null) {
                                        filteredPrivilege.setPrivilegeGroupName(group.getName());
                                        filteredPrivilege.setPrivilegeGroupId(group.getId());
                                        filteredPrivilegeList.add(filteredPrivilege);
                                    }
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(filteredPrivilegeList);
                }
            }
        });
    }

    /**
     * Loads the current user's privileges and walks CATEGORY_ORDER in sequence. The result is null
     * if the list is empty, if key is not in CATEGORY_ORDER, or if no privilege has that group id.
     * Example: with key 4 and a privilege relabelled to group 4, the walk returns that privilege
     * once it reaches 4 in the order.
     */
    public void loadTopPrivilege(final long key, final PrivilegeCallback<WiSeUserPrivilege> callback) {
        this.loadCurrentUserPrivileges(new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {
            @Override
            public void onResult(ArrayList<WiSeUserPrivilege> privileges) {
                WiSeUserPrivilege privilege = null;

                // An empty or null loaded list skips the walk and reports null.
                if (privileges != null && privileges.size() > 0) {
                    for (int i = 0; i < AppConstants.Indices.CATEGORY_ORDER.length; i++) {
                        WiSeUserPrivilege candidate = UserPrivilegeManager.findByPrivilegeGroupId(privileges, AppConstants.Indices.CATEGORY_ORDER[i]);

                        // Only a privilege whose category matches the requested key is returned.
                        if (candidate != null && key == AppConstants.Indices.CATEGORY_ORDER[i]) {
                            privilege = candidate;
                            break;
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(privilege);
                }
            }
        });
    }

    /**
     * The given list only gates the call: when it is null or empty, null is answered at once and
     * nothing is loaded. Otherwise the result comes from the freshly loaded current-user
     * privileges. It is the privilege of the first category in CATEGORY_ORDER that has one.
     */
    public void findFirstPrivilege(List<WiSeUserPrivilege> privileges, final PrivilegeCallback<WiSeUserPrivilege> callback) {

        if (privileges == null || privileges.size() <= 0) {
            if (callback != null)
                callback.onResult(null);
            return;
        }


        this.loadCurrentUserPrivileges(new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {
            @Override
            public void onResult(ArrayList<WiSeUserPrivilege> privileges) {
                WiSeUserPrivilege privilege = null;

                if (privileges != null && privileges.size() > 0) {
                    for (int i = 0; i < AppConstants.Indices.CATEGORY_ORDER.length; i++) {
                        privilege = UserPrivilegeManager.findByPrivilegeGroupId(privileges, AppConstants.Indices.CATEGORY_ORDER[i]);

                        // privilege is reassigned on each pass, so when no category matches it
                        // ends as the null from the last probe.
                        if (privilege != null)
                            break;
                    }
                }

                if (callback != null) {
                    callback.onResult(privilege);
                }
            }
        });
    }

}
