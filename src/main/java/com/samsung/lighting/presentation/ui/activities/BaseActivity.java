package com.samsung.lighting.presentation.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.AppConfig;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.presentation.ui.PositionListener;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.utils.CloudError;

/**
 * Base of the app's screens: the preference store, the toolbar set-up, the keyboard, the guest
 * check and the location check; it also listens to the sync managers (TransferCallback) so a
 * screen can register itself with SyncManager / OfflineSyncManager.
 */
public class BaseActivity extends AppCompatActivity implements TransferCallback {
    private static final String TAG = "BaseActivity";
    protected PreferenceStore preferences;
    protected Toolbar toolbar;
    private BroadcastReceiver uiUpdateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this);
    }

    /** A screen turns toasts off (ToastUtils.setEnabled) for as long as it is in front. */
    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.setEnabled(true);
    }

    /**
     * Takes R.id.toolbar of the layout as the action bar with the given title; showBack adds the
     * up arrow, which finishes the screen.
     */
    public Toolbar setupToolbarWithTitle(String title, boolean showBack) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return null;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
        if (showBack) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        return toolbar;
    }

    public Toolbar setupToolbarTitle(String title) {
        return setupToolbarWithTitle(title, true);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarTitleText(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setToolbarSubtitleText(String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    public void applyRefreshColors(SwipeRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.blue, R.color.orange, R.color.yellow);
        }
    }

    /**
     * Shows or hides the refresh spinner 500 ms later, on the UI thread.
     */
    public void setRefreshingDelayed(final SwipeRefreshLayout refreshLayout, final boolean refreshing) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        }, 500);
    }

    /**
     * The sync managers announce each step with the local broadcast ACTION_UI_UPDATE; the
     * listener gets its EXTRA_OPERATION_ID. unregisterUiReceiver undoes it (onPause).
     */
    public void registerUiUpdateListener(final PositionListener listener) {
        unregisterUiReceiver();
        uiUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onPositionChanged(intent.getIntExtra("EXTRA_OPERATION_ID", 0));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(uiUpdateReceiver, new IntentFilter("ACTION_UI_UPDATE"));
    }

    public void unregisterUiReceiver() {
        if (uiUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uiUpdateReceiver);
            uiUpdateReceiver = null;
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Subclasses override it (some for other work than the keyboard); by default hides the keyboard.
     */
    public void hideKeyboardIfShown() {
        hideKeyboard();
    }

    public void showVersion(TextView versionText) {
        versionText.setText(getString(R.string.version_text, AppConfig.VERSION_NAME));
    }

    public boolean isLogInSkipped() {
        return new PreferenceStore(this).getBoolean("is_skipped_log_in");
    }

    /**
     * A signed-in user must pick a location (sub-organization, pref sub_org) before using the
     * tabs; a guest works in the default one. Returns whether a location is selected.
     */
    public boolean checkLocationSelected() {
        PreferenceStore store = new PreferenceStore(this);
        if (!store.getBoolean("is_skipped_log_in") && store.getLong("sub_org") < 0) {
            ToastUtils.showToast(this, getString(R.string.select_location_button_text));
            startActivity(new Intent(this, LocationActivity.class));
            return false;
        }
        return true;
    }

    @Override
    public void onTransferProgress(int syncType, int operationId, int progress) {
    }

    @Override
    public void onTransferError(int syncType, CloudError error) {
        Logger.error(TAG, "sync " + syncType + " failed: " + (error != null ? error.getMessage() : ""));
    }

    @Override
    public void onTransferFinished(int syncType) {
        invalidateOptionsMenu();
    }

    @Override
    public void onTransferCancelled(int syncType) {
    }
}
