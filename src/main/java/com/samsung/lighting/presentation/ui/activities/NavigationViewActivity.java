/*
 * Base activity for screens that share a navigation drawer. onCreate inflates the shared layout,
 * wires the drawer toggle to the toolbar, attaches the subclass's content view and fills the
 * drawer from stored preferences. Drawer selections go through navigateTo, which either opens
 * another screen and finishes this one, or starts the logout flow. Logout runs from
 * handleLogoutClick through confirmation dialogs, an optional pending offline sync and a server
 * logout request, and ends in performLogout, which clears local state and opens sign-in. While
 * resumed, the activity listens to SyncManager so that a finished sync can schedule a time sync.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.interactor.TimeSyncInteractor;
import com.samsung.lighting.loader.IconCache;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.SyncDataCleaner;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.utils.CloudError;

import javax.annotation.Nullable;

/**
 * Subclasses supply the screen body and the drawer item to select; this class owns the drawer, the
 * logout flow and the back-press handling.
 */
public abstract class NavigationViewActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{

    /**
     * Set to this in onCreate before setupDrawer runs; dialogs, network checks and the logout flow
     * all read it.
     */
    protected  Context context;
    /**
     * Assigned only in initNavigationMenu, so triggerTimeSyncIfNeeded and performLogout need
     * onCreate to have finished.
     */
    protected  PreferenceStore preferences;
    /**
     * Whatever createContentView returned; when null, nothing is attached to contentFrame.
     */
    protected View contentView;
    protected FrameLayout contentFrame;
    String logTag = NavigationViewActivity.class.getName();
    Activity activity;
    // in minutes
    private static long MAX_SYNC_INTERVAL = 720L;
    private static int DEFAULT_FLAG = 1;
    /**
     * Null until initNavigationMenu runs; the drawer callbacks check for null, but the nav_user
     * branch of navigateTo does not.
     */
    private MenuItem logoutItem;

    private DrawerLayout drawerLayout;

    private NavigationView navigationView;

    private WiSeGroupDao groupDao;
    private SyncDataCleaner syncDataCleaner;

    /**
     * True means the next back press only shows a hint; it is cleared on that press and set again
     * two seconds later by a background thread.
     */
    private boolean backPressArmed = true;

    private long lastBackPressTime = 0;

    /**
     * Registered in onResume and removed in onPause, so only the activity in the foreground reacts
     * to sync completion.
     */
    private TransferCallback timeSyncListener = new TransferCallback() {
        @Override
        public void onTransferProgress(int syncType, int operationId, int progress) {

        }

        @Override
        public void onTransferError(int syncType, CloudError error) {

        }

        @Override
        public void onTransferFinished(int syncType) {
            // Only the end of the -1 sync triggers the time sync check; all other flags are
            // ignored.
            if (syncType == SyncManager.NO_SYNC_TYPE) {
                Logger.info(logTag, "time sync api call start");
                triggerTimeSyncIfNeeded();
            }
        }

        @Override
        public void onTransferCancelled(int syncType) {

        }
    };

    /**
     * Opened by tapping the version label in the drawer. The dialog's title shows the current base
     * URL. Window params are copied before show() and applied after it, giving a dialog that
     * matches the parent width and wraps its content height.
     */
    private void showBaseUrlDialog(){
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setTitleText(EvraBexApp.getBaseUrl());
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the ok view dismisses the dialog; clicks from any other id are ignored.
                switch (view.getId()) {
                    case R.id.ll_ok:
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        };
        dialog.setOkListener(okListener);
    }

    /**
     * Called once from onCreate after the drawer is set up; returning null leaves the content
     * frame empty.
     */
    protected abstract View createContentView();

    /**
     * Needs both contentFrame and contentView to be set, which onCreate does before calling this.
     */
    private void attachContentView()
    {
        contentFrame.addView(contentView);
    }

    /**
     * Menu id that setupDrawer selects and checks when the screen opens.
     */
    protected abstract int getNavigationItemId();

    /**
     * Called at the end of onCreate, after setupDrawer has looked up navigationView. Creates the
     * preference store and data cleaner that the logout and time-sync code rely on. Titles the
     * user item with the stored display name and swaps it for the login item when login was
     * skipped. Also fills the header with the app name and version; tapping the version opens the
     * base URL dialog.
     */
    public void initNavigationMenu()
    {
        checkLocationSelected();
        preferences = new PreferenceStore(context);
        syncDataCleaner = new SyncDataCleaner(context);
        Menu m = navigationView.getMenu();
        logoutItem = m.findItem(R.id.nav_logout);
        MenuItem loginItem = m.findItem(R.id.nav_login);
        MenuItem userItem = m.findItem(R.id.nav_user);
        String usrDispName = preferences.getString("user_display_name");
        // A missing or empty display name keeps the title defined in the menu resource.
        if (usrDispName != null && !TextUtils.isEmpty(usrDispName))
        {
            userItem.setTitle(usrDispName);
        }
        if(preferences.getBoolean("is_skipped_log_in"))
        {
            loginItem.setVisible(true);
            userItem.setVisible(false);
        }
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        String applVersion = pInfo.versionName;
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        TextView appName = (TextView)findViewById(R.id.txt_app_name);
        appName.setText(getString(R.string.app_name));
        tvVersion.setText(getString(R.string.version)+" "+applVersion);
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBaseUrlDialog();
            }
        });
    }

    /**
     * If the cleaner's isReady() is true, the user gets the sync-and-logout choices. Otherwise an
     * online user gets a sign-out confirmation that contacts the server, and an offline user gets
     * the force-logout confirmation that skips it.
     */
    private void handleLogoutClick()
    {
        SyncDataCleaner dbCleaner = new SyncDataCleaner(getApplicationContext());
        boolean alertNeeded = dbCleaner.isReady();
        if (alertNeeded)
        {
            showSyncAndLogoutDialog();
        } else {
            if (NetworkUtils.isNetworkAvailable(context))
            {
                showSignOutAlert(context.getString(R.string.sign_out_alert_msg));
            } else {
                showForceLogOutAlert(context.getString(R.string.alert_msg_forceLogOut));
            }
        }

    }

    /**
     * The dialog is not cancelable by outside touch, so the user must pick one of three buttons.
     * Sync-and-logout needs network and falls back to the force-logout alert without it. Force
     * logout asks for confirmation again. Cancel just closes.
     */
    private void showSyncAndLogoutDialog()
    {
        new AlertDialog.Builder(NavigationViewActivity.this)
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.alert_pending_data_sync))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.sync_and_logout), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (NetworkUtils.isNetworkAvailable(context))
                        {
                            syncAndLogout();
                        } else {
                            showForceLogOutAlert(context.getString(R.string.alert_data_sync_connectivity_check_failed));
                        }


                    }
                }).setNeutralButton(R.string.force_logout, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {

                showForceLogOutAlert(context.getString(R.string.alert_pending_data_sync));
            }
        }).setNegativeButton(context.getString(R.string.cancel), null).show();

    }

    /**
     * Resumes both sync managers so the pending sync can run, shows a spinner, and then starts the
     * offline sync with a listener. The listener reacts only to SYNC_ERROR_TYPE events and
     * unregisters itself on the first one. A failure leads to the force-logout alert; success
     * continues to logoutFromServer.
     */
    private void syncAndLogout()
    {
        TransferCallback listener = new TransferCallback() {
            @Override
            public void onTransferProgress(int syncType, int operationId, int progress) {

            }

            @Override
            public void onTransferError(int syncType, CloudError error) {
                // Errors of any other sync type are ignored, so the spinner stays up and the
                // listener stays registered.
                if (syncType == OfflineSyncManager.SYNC_ERROR_TYPE) {
                    ToastUtils.hideProgress(getApplicationContext());
                    OfflineSyncManager.getInstance().removeListener(this);
                    showForceLogOutAlert(context.getString(R.string.alert_msg_force_logout_after_sync_failed));
                }
            }

            @Override
            public void onTransferFinished(int syncType) {
                // The pending offline sync (-2) has finished, so the listener drops
                // the spinner, unregisters itself to fire only once, and moves on to the server
                // logout.
                if (syncType == OfflineSyncManager.SYNC_ERROR_TYPE) {
                    ToastUtils.hideProgress(getApplicationContext());
                    OfflineSyncManager.getInstance().removeListener(this);
                    logoutFromServer();
                }
            }

            @Override
            public void onTransferCancelled(int syncType) {

            }
        };
        // The managers are resumed before startPendingSync so that the sync is not started while
        // paused.
        SyncManager.getInstance().resume();
        OfflineSyncManager.getInstance().resumeSync();
        ToastUtils.showProgress(this, getString(R.string.pd_msg));
        OfflineSyncManager.getInstance().startPendingSync(context, listener);
    }

    private void clearIconCache()
    {
        IconCache.getInstance().clearAll();
    }

    /**
     * Yes runs logoutFromServer and No only closes. Any exception thrown while building or showing
     * the dialog is printed and dropped, and in that case no dialog appears.
     */
    private void showSignOutAlert(String message)
    {
        try
        {
            new AlertDialog.Builder(NavigationViewActivity.this)
                    .setTitle(context.getString(R.string.logout))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            logoutFromServer();
                        }
                    }).setNegativeButton(context.getString(R.string.no), null).show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Yes goes straight to performLogout without contacting the server. This alert is the fallback
     * when the network is missing, the offline sync fails or the server logout fails. It is also
     * used by the force-logout and login entries.
     */
    private void showForceLogOutAlert(String message)
    {
        try
        {
            new AlertDialog.Builder(NavigationViewActivity.this)
                    .setTitle(context.getString(R.string.logout))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            performLogout();
                        }
                    }).setNegativeButton(context.getString(R.string.no), null).show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Needs toolbar, which BaseActivity holds and onCreate prepares through setupToolbarTitle
     * beforehand. Both drawer callbacks hide the logout item, so it is visible only after tapping
     * the user item while the drawer is open. Then the subclass's item is selected through the
     * normal handler.
     */
    protected void setupDrawer() {
        if (toolbar == null) {
            throw new UnsupportedOperationException("Toolbar can't be null");
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if(logoutItem != null)
                {
                    logoutItem.setVisible(false);
                }
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if(logoutItem != null)
                {
                    logoutItem.setVisible(false);
                }
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        try
        {
            MenuItem item = navigationView.getMenu().findItem(getNavigationItemId());
            // Runs before initNavigationMenu, so preferences and logoutItem are still null here.
            // Any exception, such as a null item when the id is not in the menu, is swallowed so
            // that the screen still opens.
            onNavigationItemSelected(item);
            item.setChecked(true);
        } catch (Exception e)
        {
        }

    }

    /**
     * Schedules a time sync when a group exists for the stored sub_org and the first server sync
     * has not completed. It also schedules one when the interval and alert time are both positive
     * and either the alert time in minutes is at least the interval or the interval exceeds 720.
     * Example: interval 60 with a stored alert time of 7,200,000 ms gives 120 minutes, which is at
     * least 60, so a sync is scheduled. A stored 59,999 ms divides to 0 minutes and fails the
     * positive check.
     */
    public void triggerTimeSyncIfNeeded()
    {

        TimeSyncInteractor timeSyncInteractor = new TimeSyncInteractor(context);
        WiSeGroupDao wiSeGroupDao = new GroupStorage(context);
        boolean isFirstTimeSyncCompleted = preferences.getBoolean("first_time_server_sync");
        WiSeGroup group = wiSeGroupDao.getGroupByOrg(0, preferences.getInt("sub_org"), 0);
        long interval = preferences.getLong("TIME_SYNC_INTERVAL");
        long syncAlertCallTime = preferences.getLong("sync_alert_call_time");
        if (syncAlertCallTime > 0) {
            // milliseconds to minutes
            syncAlertCallTime = syncAlertCallTime / (1000 * 60);
        }
        if ((group != null && !isFirstTimeSyncCompleted) || (interval > 0 && syncAlertCallTime > 0 && (syncAlertCallTime >= interval || interval > MAX_SYNC_INTERVAL))) {
            timeSyncInteractor.scheduleTimeSync();
        }
    }

    /**
     * Offline goes straight to the force-logout alert. Otherwise it sends the logout request:
     * status 20001 leads to performLogout, while any other status or an error hides the spinner
     * and offers force logout.
     */
    public void logoutFromServer()
    {
        boolean isConnected = NetworkUtils.isNetworkAvailable(context);
        if (!isConnected)
        {
            showForceLogOutAlert(context.getString(R.string.alert_msg_forceLogOut));
        } else {
                      UserAccount account = new UserAccount(context);
                      ResponseCallback responseCallback = new ResponseCallback() {
                          @Override
                          public void onResponse(WiseRequest request, ApiResponse response) {
                              ToastUtils.hideProgress(context);
                              if (response.statusCode == 20001) {
                                  performLogout();
                              } else {
                                  showForceLogOutAlert(context.getString(R.string.alert_msg_forceLogOut));
                              }
                          }

                          @Override
                          public void onError(WiseRequest request, CloudError error)
                          {
                              ToastUtils.hideProgress(context);
                              showForceLogOutAlert(context.getString(R.string.alert_msg_forceLogOut));
                          }
                      };
                      // When getCode() is non-zero, no spinner is shown and this method takes no
                      // further step; whatever follows depends on the callback.
                      com.jaldevex.cloud.utils.ApiResult req = account.logout(responseCallback);
                      int result = req.getCode();
                      // The spinner is shown only when getCode() returns 0; both response
                      // callbacks dismiss it.
                      if(result == 0) { // request successfully sent
                        ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
                      }
        }
    }

    /**
     * Order of steps: clear cached icons, mark offline sync as not pending, stop SyncManager,
     * clear the cloud session, wipe preferences, report status 1 to the cleaner, then open
     * SignInActivity and finish. user_name is read before the wipe and written back through a
     * fresh store, so it is the only key this method restores.
     */
    public void performLogout()
    {
        clearIconCache();
        OfflineSyncManager.getInstance().setSyncPending(false);
        SyncManager.getInstance().stop();
        CloudClient.getInstance().clearSession();
        Intent signUpIntent = new Intent(this, NavigationViewActivity.class);
        PreferenceStore prefs = new PreferenceStore(this);
        String user = prefs.getString("user_name");
        // Clears through the field created in initNavigationMenu, so this depends on onCreate
        // having run.
        preferences.clear();
        prefs = new PreferenceStore(this);
        prefs.putString("user_name", user);
        syncDataCleaner.onStatus(1);
        startActivity(new Intent(this, SignInActivity.class));
        finish();
    }

    /**
     * For each screen entry, starts the target and finishes the current screen unless the given
     * activity already is that type. In that case nothing starts and the title is kept. Example:
     * nav_schedule from ScheduleActivity only closes the drawer. The title changes only when a
     * screen was actually started. Always returns true.
     */
    public boolean navigateTo(@NonNull MenuItem item, @NonNull Activity activity)
    {
        final int selectedItemId = item.getItemId();
        int titleResId = R.string.app_name;
        switch (selectedItemId)
        {
            case R.id.nav_group_setting:
                if (!(activity instanceof GroupListActivity))
                {
                    titleResId = R.string.group_setting;
                    Intent intent = new Intent(activity, GroupListActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.nav_scene_setting:
                if (!(activity instanceof SceneActivity))
                {
                    titleResId = R.string.scene_setting;
                    Intent intent = new Intent(activity, SceneActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.nav_wireless_setting:
                if (!(activity instanceof DeviceCommissioningActivity))
                {
                    titleResId = R.string.wireless_setting;
                    Intent intent = new Intent(activity, DeviceCommissioningActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.nav_device_setting:
                if (!(activity instanceof DeviceListActivity))
                {
                    titleResId = R.string.device_setting;
                    Intent intent = new Intent(activity, DeviceListActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.nav_location:
                if (!(activity instanceof LocationActivity))
                {
                    titleResId = R.string.locations;
                    Intent intent = new Intent(activity, LocationActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.nav_schedule:
                if (!(activity instanceof ScheduleActivity))
                {
                    titleResId = R.string.schedule;
                    Intent intent = new Intent(activity, ScheduleActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.nav_lighting_control:
                if (!(activity instanceof DashboardActivity))
                {
                    titleResId = R.string.lighting_control;
                    Intent intent = new Intent(activity, DashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.nav_logout:
                handleLogoutClick();
                break;
            case R.id.nav_login:
                // The login item is shown only after a skipped login. Yes on this alert runs
                // performLogout, which wipes local state and opens SignInActivity.
                showForceLogOutAlert(context.getString(R.string.sign_in_alert_msg));
                break;
            case R.id.nav_user:
                // Toggles the logout entry; it needs initNavigationMenu to have set logoutItem.
                if (logoutItem.isVisible())
                {
                    logoutItem.setVisible(false);
                } else {
                    logoutItem.setVisible(true);
                }
                break;

            default:
                break;
        }
        if (titleResId != R.string.app_name) {
            setToolbarTitleText(getString(titleResId));
        }

        // The drawer stays open for the user item so that the logout entry it just revealed can be
        // tapped.
        if (selectedItemId != R.id.nav_user)
        {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        }
        return true;
    }


    /**
     * An open drawer is closed first. Otherwise the first press shows a hint and disarms for two
     * seconds. A second press within that window falls through to the default handling, which
     * leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if(backPressArmed == true){
                Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
                backPressArmed = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            backPressArmed = true;
                        } catch (InterruptedException ignore) {
                        }
                    }
                }).start();

            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The order of steps matters. content_frame must be found before the content is attached, and
     * context must be set before setupDrawer. setupDrawer runs its startup selection before
     * initNavigationMenu creates preferences and finds logoutItem.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_main);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        context = this;
        setupToolbarTitle("");
        setupDrawer();

        contentView = createContentView();
        if (contentView != null)
        {
            attachContentView();
        }
        activity = this;
        initNavigationMenu();
    }

    /**
     * Pairs with onResume so that a paused activity never triggers a time sync.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        SyncManager.getInstance().removeListener(timeSyncListener);
    }

    /**
     * Registers the time-sync listener and tells TimeSyncInteractor which activity is current.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        SyncManager.getInstance().addListener(timeSyncListener);
        // Set on every resume, so the most recently resumed activity is the one passed.
        TimeSyncInteractor.setCurrentActivity(this);
    }

}
