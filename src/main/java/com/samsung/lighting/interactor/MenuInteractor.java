/*
 * Builds the menu items for the More screen and runs the logout flow. loadMenu shows scene items
 * filtered by the user's privileges (all of them when login was skipped), followed by main items
 * whose set depends on the login-skipped preference. Logging out starts at onLogoutClicked, which
 * chooses between a pending-sync dialog, a confirmation and a force-logout notice. Those dialogs
 * lead to syncAndLogout, forceLogout (server logout) or completeLogout (local cleanup). Each
 * dialog is kept in the dialog field and dismissed through the ProgressView given to setListener,
 * so setListener has to be called before any logout path runs.
 */
package com.samsung.lighting.interactor;

import android.content.Context;
import android.view.View;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.loader.IconCache;
import com.samsung.lighting.domain.model.MoreMenuItem;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.presentation.ui.activities.AboutActivity;
import com.samsung.lighting.presentation.ui.activities.BeaconsHomeActivity;
import com.samsung.lighting.presentation.ui.activities.LocationActivity;
import com.samsung.lighting.presentation.ui.activities.ScheduleActivity;
import com.samsung.lighting.presentation.ui.activities.SignInActivity;
import com.samsung.lighting.presentation.ui.activities.UserProfileActivity;
import com.samsung.lighting.storage.database2.SyncDataCleaner;
import com.samsung.lighting.user.PrivilegeCallback;
import com.samsung.lighting.user.listing.UserListActivity;
import com.samsung.lighting.user.view_edit_user.ViewEditUserDetailsActivity;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.UserPrivilegeManager;
import com.samsung.lighting.util.UserSession;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.utils.CloudError;

import java.util.ArrayList;

public class MenuInteractor {

    Context context;
    com.samsung.lighting.callback.ModelListView view;
    /**
     * The dialog currently shown. Each new dialog replaces it, and click handlers dismiss whatever
     * it holds at click time.
     */
    private CustomAlertDialog dialog;
    /**
     * Set only through setListener. It is passed to Utility.createDialog and used to dismiss
     * dialogs.
     */
    com.samsung.lighting.callback.ProgressView listener;
    PreferenceStore preferences;

    public MenuInteractor(Context context, com.samsung.lighting.callback.ModelListView view) {
        this.context = context;
        this.view = view;
        preferences = new PreferenceStore(context);
    }

    private void showLogoutDialog(String reason) {
        try {

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // OK clears local session data before the dialog is dismissed. Cancel and
                    // reset just dismiss, and clicks from any other view are ignored.
                    if (view.getId() == R.id.ll_ok) {
                        completeLogout();

                    } else if (view.getId() == R.id.ll_cancel) {

                    } else if (view.getId() == R.id.ll_reset) {

                    } else {
                        return;
                    }
                    MenuInteractor.this.listener.dismissDialog(MenuInteractor.this.dialog);
                }
            };

            dialog = Utility.createDialog(context, context.getString(R.string.logout), reason, null, listener, this.listener);
            dialog.setOkText(context.getString(R.string.yes));
            dialog.setCancelText(context.getString(R.string.no));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private ArrayList<MoreMenuItem> buildSceneItems() {

        MoreMenuItem scheduleItem = new MoreMenuItem();
        // Scene items carry privilege ids. For signed-in users, loadMenu passes them with the
        // user's privileges to Utility.filterByPrivilegeType; with skipped login both are shown.
        scheduleItem.setPrivilegeId(5L);
        scheduleItem.setTitle("Scene Schedule");
        scheduleItem.setActivityClass(ScheduleActivity.class);
        scheduleItem.setIconResource(R.mipmap.ic_schedule);

        MoreMenuItem beaconItem = new MoreMenuItem();
        beaconItem.setPrivilegeId(8L);
        beaconItem.setTitle("Beacon");
        beaconItem.setActivityClass(BeaconsHomeActivity.class);
        beaconItem.setIconResource(R.mipmap.ic_beacon);

        ArrayList<MoreMenuItem> items = new ArrayList<MoreMenuItem>();
        items.add(scheduleItem);
        items.add(beaconItem);

        return items;
    }

    private ArrayList<MoreMenuItem> buildMainMenuItems() {

        MoreMenuItem locationsItem = new MoreMenuItem();
        locationsItem.setPrivilegeId(7L);
        locationsItem.setTitle("Locations");
        locationsItem.setActivityClass(LocationActivity.class);
        locationsItem.setIconResource(R.mipmap.ic_more_locations);

        MoreMenuItem divider = new MoreMenuItem();
        divider.setTitle("divider");
        divider.setActivityClass(UserProfileActivity.class);
        // View type 1 marks this entry as the divider row; it gets a title and activity but no
        // icon.
        divider.setViewType(1);

        MoreMenuItem profileItem = new MoreMenuItem();
        profileItem.setTitle("Profile");
        profileItem.setActivityClass(UserProfileActivity.class);
        profileItem.setIconResource(R.mipmap.ic_profile);

        MoreMenuItem infoUser = new MoreMenuItem();
        infoUser.setTitle("User");
        // User type 1 opens the user list, and any other type opens the user's own details.
        infoUser.setActivityClass(UserSession.getUserType(context) == 1 ? UserListActivity.class : ViewEditUserDetailsActivity.class);
        infoUser.setIconResource(R.mipmap.ic_profile);

        MoreMenuItem aboutItem = new MoreMenuItem();
        aboutItem.setTitle("About");
        aboutItem.setActivityClass(AboutActivity.class);
        aboutItem.setIconResource(R.mipmap.ic_more_info);

        MoreMenuItem signInItem = new MoreMenuItem();
        signInItem.setTitle(context.getString(R.string.sign_in));
        signInItem.setActivityClass(SignInActivity.class);
        signInItem.setIconResource(R.mipmap.ic_more_login);

        MoreMenuItem logoutItem = new MoreMenuItem();
        logoutItem.setTitle(context.getString(R.string.logout));
        // The only entry built without an activity class.
        logoutItem.setIconResource(R.mipmap.ic_more_logout);

        ArrayList<MoreMenuItem> items = new ArrayList<MoreMenuItem>();
        items.add(locationsItem);

        // Signed-in order after Locations is User, Profile, divider, About, Logout. With skipped
        // login it is divider, About, Sign in.
        if (!preferences.getBoolean("is_skipped_log_in")) {
            items.add(infoUser);
            items.add(profileItem);
            items.add(divider);
            items.add(aboutItem);
            items.add(logoutItem);
        } else {
            items.add(divider);
            items.add(aboutItem);
            items.add(signInItem);
        }

        // Hides the divider under Profile, Sign in and Logout, whichever of them were added.
        profileItem.setDividerVisible(false);
        signInItem.setDividerVisible(false);
        logoutItem.setDividerVisible(false);
        return items;
    }


    private void showPendingSyncDialog() {
        String message = context.getString(R.string.alert_pending_data_sync);

        String title = context.getString(R.string.logout);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK syncs then logs out when online, or falls back to the logout dialog with a
                // connectivity message. Cancel (labelled force logout) goes to the logout dialog,
                // and reset only dismisses.
                if (view.getId() == R.id.ll_ok) {
                    listener.dismissDialog(dialog);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        syncAndLogout();

                    } else {
                        showLogoutDialog(context.getString(R.string.alert_data_sync_connectivity_check_failed));
                    }

                } else if (view.getId() == R.id.ll_cancel) {
                    listener.dismissDialog(dialog);
                    showLogoutDialog(context.getString(R.string.alert_pending_data_sync));

                } else if (view.getId() == R.id.ll_reset) {
                    listener.dismissDialog(dialog);
                }

            }
        };

        dialog = Utility.createDialog(context, title, message, null, clickListener, listener);
        dialog.setOkText(context.getString(R.string.sync_and_logout));
        dialog.setCancelText(context.getString(R.string.force_logout));
        // The same handler serves the reset button, which is why it checks ll_reset.
        dialog.setResetListener(clickListener);
    }


    private void syncAndLogout() {
        TransferCallback listener = new TransferCallback() {
            @Override
            public void onTransferFinished(int syncType) {

            }

            @Override
            public void onTransferProgress(int syncType, int operationId, int progress) {

            }

            @Override
            public void onTransferError(int syncType, CloudError error) {
                // Only SYNC_ERROR_TYPE events end the flow. An error offers the force-logout
                // dialog and a cancel goes straight to forceLogout; either way the listener
                // unregisters itself so later syncs do not call it.
                if (syncType == OfflineSyncManager.SYNC_ERROR_TYPE) {
                    view.hideProgress();
                    OfflineSyncManager.getInstance().removeListener(this);
                    showLogoutDialog(context.getString(R.string.alert_msg_force_logout_after_sync_failed));
                }
            }

            @Override
            public void onTransferCancelled(int syncType) {

                if (syncType == OfflineSyncManager.SYNC_ERROR_TYPE) {
                    view.hideProgress();
                    OfflineSyncManager.getInstance().removeListener(this);
                    forceLogout();
                }
            }
        };
        // Resumes both sync managers and shows progress before the pending sync starts. The view
        // hides the progress when that sync errors or is cancelled.
        SyncManager.getInstance().resume();
        OfflineSyncManager.getInstance().resumeSync();
        ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
        OfflineSyncManager.getInstance().startPendingSync(context, listener);
    }


    private void clearCachedData() {
        IconCache.getInstance().clearAll();
    }


    public void loadMenu() {

        final UserPrivilegeManager privilegeManager = new UserPrivilegeManager(context);

        PrivilegeCallback listener = new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {

            @Override
            public void onResult(ArrayList<WiSeUserPrivilege> response) {

                // The filter may return null, in which case only the main items are shown.
                ArrayList<MoreMenuItem> menuItems = Utility.filterByPrivilegeType(response, buildSceneItems());

                if (menuItems == null) {
                    menuItems = new ArrayList<MoreMenuItem>();
                }
                menuItems.addAll(buildMainMenuItems());
                MenuInteractor.this.view.showMenuItems(menuItems);
            }
        };

        // Signed-in users wait for the privilege lookup; with skipped login the full list is shown
        // at once.
        if (!preferences.getBoolean("is_skipped_log_in")) {

            privilegeManager.loadCurrentUserPrivileges(listener);

        } else {

            ArrayList<MoreMenuItem> menuItems = buildSceneItems();
            menuItems.addAll(buildMainMenuItems());
            view.showMenuItems(menuItems);
        }
    }

    public void setListener(com.samsung.lighting.callback.ProgressView listener) {
        this.listener = listener;
    }

    public void showLogoutConfirm(final String message, final int mode) {
        try {

            String logout = context.getString(R.string.logout);
            String title = logout;
            // Only mode 1 changes the title to Sign in. On OK, mode 0 runs forceLogout and any
            // other mode goes straight to completeLogout.
            if (mode == 1) {
                title = context.getString(R.string.sign_in);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (view.getId() == R.id.ll_ok) {
                        if (mode == 0) {
                            forceLogout();
                        } else {

                            completeLogout();
                        }

                    } else if (view.getId() == R.id.ll_cancel) {

                    } else if (view.getId() == R.id.ll_reset) {

                    } else {
                        return;
                    }
                    MenuInteractor.this.listener.dismissDialog(MenuInteractor.this.dialog);
                }
            };

            dialog = Utility.createDialog(context, title, message, null, listener, MenuInteractor.this.listener);
            dialog.setOkText(context.getString(R.string.yes));
            dialog.setCancelText(context.getString(R.string.no));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }


    public void onLogoutClicked() {

        SyncDataCleaner cleaner = new SyncDataCleaner(context);

        // A ready cleaner leads to the pending-sync dialog. Otherwise online users get the mode 0
        // confirmation, and offline users get the logout dialog, whose OK logs out locally.
        if (cleaner.isReady()) {
            showPendingSyncDialog();

        } else if (NetworkUtils.isNetworkAvailable(context)) {
            showLogoutConfirm(context.getString(R.string.sign_out_alert_msg), 0);

        } else {
            showLogoutDialog(context.getString(R.string.alert_msg_forceLogOut));
        }
    }

    public void forceLogout() {

        // Offline, the server call is not attempted; the user is offered the local-only logout
        // dialog instead.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showLogoutDialog(context.getString(R.string.alert_msg_forceLogOut));
            return;
        }

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response) {
                ToastUtils.hideProgress(context);
                // Only status 20001 counts as a successful server logout. Any other status, or an
                // error, falls back to the logout dialog after hiding progress.
                if (response.statusCode == 20001) {
                    completeLogout();
                } else {
                    showLogoutDialog(context.getString(R.string.alert_msg_forceLogOut));
                }
            }

            @Override
            public void onError(WiseRequest request, CloudError error) {
                ToastUtils.hideProgress(context);
                showLogoutDialog(context.getString(R.string.alert_msg_forceLogOut));
            }
        };

        // Progress is shown only when the logout request returns code 0; both callbacks hide it.
        if (new UserAccount(context).logout(responseCallback).getCode() == 0) {
            ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
        }
    }


    public void completeLogout() {

        // Local cleanup only, with no server call; forceLogout reaches here after the server
        // confirms.
        clearCachedData();
        OfflineSyncManager.getInstance().setSyncPending(false);
        SyncManager.getInstance().stop();


        CloudClient.getInstance().clearSession();
        // Keep the user name and server URL across the preference reset.
        String name = preferences.getString("user_name");
        String mURL = preferences.getString("my_url");
        preferences.clear();
        preferences.putString("user_name", name);
        preferences.putString("my_url", mURL);

        SyncDataCleaner cleaner = new SyncDataCleaner(context);
        // Status 1 is passed to the cleaner before the view is told that logout has finished.
        cleaner.onStatus(1);
        view.onLogoutComplete();
    }


}
