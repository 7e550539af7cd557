/*
 * Builds the dashboard's "more" menu tab. Each menu item has a row, a label and an icon, and all
 * of them route through one onClick that opens a screen, shows the sign-in dialog or starts
 * logout. Logout is a chain of dialogs. onLogoutClicked checks for unsynced records and network,
 * then either syncs first (syncThenLogout), asks the server to end the session (forceLogout), or
 * goes straight to local logout(). logout() clears caches, session and preferences, then opens
 * SignInActivity. attachedContext and dashboard are set in onAttach, and every click and dialog
 * needs them.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.loader.IconCache;
import com.samsung.lighting.presentation.ui.activities.AboutActivity;
import com.samsung.lighting.presentation.ui.activities.BeaconsHomeActivity;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.presentation.ui.activities.LocationActivity;
import com.samsung.lighting.presentation.ui.activities.ScheduleActivity;
import com.samsung.lighting.presentation.ui.activities.SignInActivity;
import com.samsung.lighting.presentation.ui.activities.UserProfileActivity;
import com.samsung.lighting.storage.database2.SyncDataCleaner;
import com.samsung.lighting.user.listing.UserListActivity;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.VersionComparator;

public class MoreFragment extends BaseFragment implements View.OnClickListener, ProgressView {

    /**
     * Host activity cast in onAttach; onClick calls setPendingTab on it before dispatching each
     * tap.
     */
    DashboardActivity dashboard;
    /**
     * Context saved in onAttach and used for strings, network checks, progress UI and starting
     * activities, including inside dialog and network callbacks.
     */
    Context attachedContext;
    /**
     * Bluetooth warning dialog built in checkBluetoothAndOpen. It is kept in a field because its
     * button listener is created before the dialog exists and reads this field only when a button
     * is tapped.
     */
    CustomAlertDialog loadingDialog;


    public MoreFragment() {
    }


    /**
     * type 1 titles the dialog "sign in", anything else "logout". On Yes, type 0 runs forceLogout
     * (server check first); any other type goes straight to logout(), which also takes a
     * skipped-login user to SignInActivity. Exceptions, such as a null attachedContext before attach, are
     * printed and swallowed.
     */
    private void showAuthDialog(String msg, final int type) {
        try {
            String logout = attachedContext.getString(R.string.logout);
            String title = type == 1 ? attachedContext.getString(R.string.sign_in) : logout;
            new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(attachedContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (type == 0) {
                                forceLogout();
                            } else {
                                logout();
                            }
                        }
                    })
                    .setNegativeButton(attachedContext.getString(R.string.no), null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last confirmation before local logout: Yes calls logout() without contacting the server, and
     * No only closes the dialog. The dialog is non-cancelable, so Back cannot dismiss it.
     * Exceptions are printed and swallowed, as in showAuthDialog.
     */
    private void showForceLogoutDialog(String message) {
        try {
            new android.support.v7.app.AlertDialog.
                    Builder(getActivity())
                    .setTitle(attachedContext.getString(R.string.logout))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(attachedContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .setNegativeButton(attachedContext.getString(R.string.no), null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only inflates here; rows are wired in initViews, called from onViewCreated once the view
        // tree exists.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onGroupClick(WiSeGroup wiSeGroup, int iGROUP_ACTION, View view) {

    }

    @Override
    public void showProgressText(final String message) {
        // Returns early when detached so getActivity() is not dereferenced as null; the toast is
        // posted to the UI thread so this may be called from any thread.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }

    @Override
    public void hideProgressDialog(ProgressDialog progress) {

    }

    @Override
    public void showProgressDialog(ProgressDialog progress) {

    }

    @Override
    public void showDialogContent(final CustomAlertDialog dialog, final String msg) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null dialog is ignored; the dialog is shown first and its title text is set
                // afterwards, both on the UI thread.
                if (dialog != null) {
                    dialog.show();
                    dialog.setTitleText(msg);
                }
            }
        });
    }

    @Override
    public void dismissDialog(final CustomAlertDialog dialog) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showDialog(CustomAlertDialog dialog) {
        // Uses the shared pd_msg text, the same string shown as progress during sync and server
        // logout.
        showDialogContent(dialog, getString(R.string.pd_msg));
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void initViews(View views) {

        // Row, label and icon of each item all get this fragment as click listener, so a tap
        // anywhere on the item reaches the same case in onClick.
        RelativeLayout rlLocations = (RelativeLayout) views.findViewById(R.id.rl_menuMoreLocations);
        rlLocations.setOnClickListener(this);

        RelativeLayout rlAbout = (RelativeLayout) views.findViewById(R.id.rl_menuMoreAbout);
        rlAbout.setOnClickListener(this);

        RelativeLayout rlLogout = (RelativeLayout) views.findViewById(R.id.rl_menuMoreLogout);
        rlLogout.setOnClickListener(this);

        views.findViewById(R.id.tv_pageTitle).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PreferenceStore preferenceStore = new PreferenceStore(getActivity());
                String myUrl = preferenceStore.getString("my_url");
                ToastUtils.showToast(getActivity(), myUrl);
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // click on release and the click listener below runs too.
                return false;
            }
        });

        views.findViewById(R.id.tv_pageTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore preferenceStore = new PreferenceStore(getActivity());
                String myUrl = preferenceStore.getString("my_url");
                ToastUtils.showToast(getActivity(), myUrl);
            }
        });
        // Login and logout rows are mutually exclusive: a user who skipped login sees only Sign
        // in, and a signed-in user sees only Logout.
        if (!isSkippedLogIn()) {
            rlLogout.setVisibility(View.VISIBLE);
        } else {
            rlLogout.setVisibility(View.GONE);
        }

        RelativeLayout rlLogin = (RelativeLayout) views.findViewById(R.id.rl_menuMoreLogin);
        rlLogin.setOnClickListener(this);
        if (isSkippedLogIn()) {
            rlLogin.setVisibility(View.VISIBLE);
        } else {
            rlLogin.setVisibility(View.GONE);
        }


        RelativeLayout rlSchedule = (RelativeLayout) views.findViewById(R.id.rl_menuMoreSchedule);
        rlSchedule.setOnClickListener(this);

        RelativeLayout rlBeacon = (RelativeLayout) views.findViewById(R.id.rl_menuBeacon);
        rlBeacon.setOnClickListener(this);

        RelativeLayout rlProfile = (RelativeLayout) views.findViewById(R.id.rl_menuProfile);
        rlProfile.setOnClickListener(this);

        RelativeLayout rlUser = (RelativeLayout) views.findViewById(R.id.rl_menuUser);
        rlUser.setOnClickListener(this);
        // Reads the skipped-login flag directly from prefs. The user-list row is hidden for
        // skipped-login users and otherwise keeps its layout visibility.
        boolean isSkippedLogin = prefs.getBoolean("is_skipped_log_in");
        if (isSkippedLogin) {
            rlUser.setVisibility(View.GONE);
        }


        TextView tvLocations = (TextView) views.findViewById(R.id.tv_menuMoreLocations);
        tvLocations.setOnClickListener(this);

        TextView tvAbout = (TextView) views.findViewById(R.id.tv_menuMoreAbout);
        tvAbout.setOnClickListener(this);

        TextView tvLogout = (TextView) views.findViewById(R.id.tv_menuMoreLogout);
        tvLogout.setOnClickListener(this);

        TextView tvLogin = (TextView) views.findViewById(R.id.tv_menuMoreLogin);
        tvLogin.setOnClickListener(this);

        ImageView ivLocations = (ImageView) views.findViewById(R.id.iv_menuMoreLocations);
        ivLocations.setOnClickListener(this);

        ImageView ivAbout = (ImageView) views.findViewById(R.id.iv_menuMoreAbout);
        ivAbout.setOnClickListener(this);

        ImageView ivLogout = (ImageView) views.findViewById(R.id.iv_menuMoreLogout);
        ivLogout.setOnClickListener(this);

        ImageView ivLogin = (ImageView) views.findViewById(R.id.iv_menuMoreLogin);
        ivLogin.setOnClickListener(this);

    }

    //Logout
    private void onLogoutClicked() {
        SyncDataCleaner cleaner = new SyncDataCleaner(getActivity());
        // When isReady() is true, the user must choose to sync first or force logout before
        // anything local is cleared.
        if (cleaner.isReady()) { //If pending records available
            showPendingSyncDialog(); //Show a popup to trigger sync
        } else {
            // With network, type 0 makes Yes call forceLogout, which logs out on the server first.
            // Without network, only the local-logout confirmation is offered.
            if (NetworkUtils.isNetworkAvailable(attachedContext)) { //Network check done
                showAuthDialog(attachedContext.getString(R.string.sign_out_alert_msg), 0);
            } else {
                String sMessage = attachedContext.getString(R.string.alert_msg_forceLogOut);
                showForceLogoutDialog(sMessage);
            }
        }
    }

    //Show data sync confirmation dialog(with sync and force sync option)
    private void showPendingSyncDialog() {
        // Three choices. Sync and logout needs network and otherwise falls back to the
        // force-logout dialog. Force logout asks once more and then logs out locally without any
        // sync attempt. Cancel does nothing.
        new android.support.v7.app.AlertDialog.
                Builder(getActivity())
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.alert_pending_data_sync))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.sync_and_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkAvailable(attachedContext)) {
                            syncThenLogout();
                        } else {
                            String msg = attachedContext.getString(R.string.alert_data_sync_connectivity_check_failed);
                            showForceLogoutDialog(msg);
                        }
                    }
                })
                .setNeutralButton(R.string.force_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String msg = attachedContext.getString(R.string.alert_pending_data_sync);
                        showForceLogoutDialog(msg);
                    }
                })
                .setNegativeButton(attachedContext.getString(R.string.cancel), null)
                .show();
    }


    private void syncThenLogout() {
        // Only status -2 is acted on, in either onTransferError or onTransferCancelled. Other statuses leave
        // the progress message shown and the listener registered.
        TransferCallback callback = new TransferCallback() {
            @Override
            public void onTransferProgress(int syncType, int operationId, int progress) {

            }

            @Override
            public void onTransferError(int syncType, CloudError error) {
                if (syncType == OfflineSyncManager.SYNC_ERROR_TYPE) {
                    ToastUtils.hideProgress(getActivity());
                    // The callback unregisters itself so later syncs do not re-run these handlers
                    // against this fragment.
                    OfflineSyncManager.getInstance().removeListener(this);
                    String msg = attachedContext.getString(R.string.alert_msg_force_logout_after_sync_failed);
                    // After a sync error the user is offered local logout only, whereas a
                    // cancelled sync below goes through forceLogout and the server.
                    showForceLogoutDialog(msg);
                }
            }

            @Override
            public void onTransferFinished(int syncType) {

            }

            @Override
            public void onTransferCancelled(int syncType) {
                if (syncType == OfflineSyncManager.SYNC_ERROR_TYPE) {
                    ToastUtils.hideProgress(getActivity());
                    OfflineSyncManager.getInstance().removeListener(this);
                    forceLogout();
                }
            }
        };


        // Both sync managers are resumed before the pending sync starts. The progress is shown
        // first because the callback's handlers are the ones that hide it.
        SyncManager.getInstance().resume();
        OfflineSyncManager.getInstance().resumeSync();
        ToastUtils.showProgress(getActivity(), getString(R.string.pd_msg));
        OfflineSyncManager.getInstance().startPendingSync(attachedContext, callback);
    }

    /**
     * Asks the server to end the session through UserAccount.logout, and the outcome picks the
     * next step. If there is no network, the force-logout dialog is shown instead, so the user can
     * still log out locally.
     */
    public void forceLogout() {
        if (NetworkUtils.isNetworkAvailable(attachedContext)) {
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResponse(WiseRequest request, ApiResponse response) {
                    ToastUtils.hideProgress(attachedContext);

                    // Status code 20001 is the only response that leads straight to logout(). Any
                    // other status, like onError below, shows the force-logout dialog.
                    if (response.statusCode == 20001) {
                        logout();
                    } else {
                        String sMessage = attachedContext.getString(R.string.alert_msg_forceLogOut);
                        showForceLogoutDialog(sMessage);
                    }
                }

                @Override
                public void onError(WiseRequest request, CloudError error) {
                    ToastUtils.hideProgress(attachedContext);
                    String sMessage = attachedContext.getString(R.string.alert_msg_forceLogOut);
                    showForceLogoutDialog(sMessage);
                }
            };

            int nMode = new UserAccount(attachedContext).logout(responseCallback).getCode();

            // Progress is shown only when getCode() returns 0; both callback methods hide it
            // again.
            if (nMode == 0) {
                ToastUtils.showProgress(attachedContext, attachedContext.getString(R.string.pd_msg));
            }
        } else {
            String sMessage = attachedContext.getString(R.string.alert_msg_forceLogOut);
            showForceLogoutDialog(sMessage);
        }
    }

    /**
     * Local logout, independent of the server. It clears icons, marks no sync pending, stops
     * SyncManager and clears the cloud session before wiping preferences.
     */
    public void logout() {
        clearLocalCache();
        OfflineSyncManager.getInstance().setSyncPending(false);
        SyncManager.getInstance().stop();
        CloudClient.getInstance().clearSession();

        // user_name and my_url are read before prefs.clear() and written back after it, so these
        // two keys survive the wipe; reading them after the clear would lose them.
        PreferenceStore preferenceStore = new PreferenceStore(getActivity());
        String user = preferenceStore.getString("user_name");
        String myUrl = preferenceStore.getString("my_url");
        prefs.clear();
        new PreferenceStore(getActivity()).putString("user_name", user); //restore user name
        new PreferenceStore(getActivity()).putString("my_url", myUrl); //restore my url


        new SyncDataCleaner(getActivity()).onStatus(1);

        startActivity(new Intent(getActivity(), SignInActivity.class));
        // finish() removes the dashboard from the back stack, so Back from sign-in does not return
        // to it. getActivity() must still be non-null here.
        getActivity().finish();
    }

    private void clearLocalCache() {
        IconCache.getInstance().clearAll();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
        // The cast throws ClassCastException unless the host is a DashboardActivity, so this
        // fragment can only be attached there.
        this.dashboard = (DashboardActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        // Tab 3 is recorded on the dashboard for every tap, including taps that only open a
        // dialog.
        dashboard.setPendingTab(3);

        switch (v.getId()) {

            // User list, schedule, beacons and profile register only their row in initViews, so
            // only the row id has a case.
            case R.id.rl_menuUser:
                intent = new Intent(getActivity(), UserListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_menuMoreLocations:
            case R.id.tv_menuMoreLocations:
            case R.id.iv_menuMoreLocations:
                intent = new Intent(attachedContext, LocationActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_menuMoreAbout:
            case R.id.tv_menuMoreAbout:
            case R.id.iv_menuMoreAbout:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_menuMoreLogout:
            case R.id.tv_menuMoreLogout:
            case R.id.iv_menuMoreLogout:
                onLogoutClicked();
                break;
            case R.id.rl_menuMoreLogin:
            case R.id.tv_menuMoreLogin:
            case R.id.iv_menuMoreLogin:
                showAuthDialog(attachedContext.getString(R.string.sign_in_alert_msg), 1);
                break;
            case R.id.rl_menuMoreSchedule:
                intent = new Intent(getActivity(), ScheduleActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_menuBeacon:
                checkBluetoothAndOpen();
                break;
            case R.id.rl_menuProfile:
                intent = new Intent(getActivity(), UserProfileActivity.class);
                startActivity(intent);
                break;

            default:
                ToastUtils.showToast(getActivity(), "Work in progress...");
        }
    }

    private void checkBluetoothAndOpen() {
        // Beacons need isBleSupported() to be true and BLE mode 2. Supported hardware in any other
        // mode gets a "feature not supported" toast. Otherwise a warning dialog offers to open
        // Bluetooth settings.
        if (BleMStatusChecker.isBleSupported()) {
            int mode = VersionComparator.getBleMode(attachedContext);
            if (mode == 2) {
                Intent intent = new Intent(getActivity(), BeaconsHomeActivity.class);
                startActivity(intent);
            } else {
                showProgressText(attachedContext.getString(R.string.feature_not_supported));
            }
        } else {
            // Cancel only dismisses the dialog. OK opens the system Bluetooth settings through
            // attachedContext, then dismisses the dialog.
            View.OnClickListener mClickListener =
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View mView) {

                            switch (mView.getId()) {
                                case R.id.ll_cancel:
                                    dismissDialog(loadingDialog);
                                    break;

                                case R.id.ll_ok:
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                    attachedContext.startActivity(intent);
                                    dismissDialog(loadingDialog);
                                    break;
                            }

                        }
                    };

            View mDialogView = LayoutInflater.from(attachedContext).inflate(R.layout.dialog_alert_window, null);
            loadingDialog = Utility.createDialog(attachedContext, attachedContext.getString(R.string.warning_title_enableBle),
                    attachedContext.getString(R.string.warning_msg_enableBle), mDialogView, mClickListener, this);
        }
    }


}
