/*
 * Runs the main dashboard screen: a location spinner filled from stored organizations, a toolbar
 * menu showing organization and user names, and a swipeable tab pager with four pages (groups,
 * scenes, devices, more). onCreate builds the widgets through initViews, which starts the
 * organization load and links the pager to the tab layout. Each onResume refreshes the menu, joins
 * both sync managers and reloads the user's privileges. The privilege callback rebuilds the pages
 * through setupTabs, which puts a permission-denied page in place of any feature the user has no
 * privilege group for, unless login was skipped. A broadcast receiver that lives from onCreate to
 * onDestroy updates compatibility mode when the manufacturer id changes.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.presentation.ui.adapter.FragmentTitleAdapter;
import com.samsung.lighting.presentation.ui.adapter.SpinnerAdapter;
import com.samsung.lighting.presentation.ui.fragments.DeviceListFragment;
import com.samsung.lighting.presentation.ui.fragments.GroupsFragment;
import com.samsung.lighting.presentation.ui.fragments.MoreSettingsFragment;
import com.samsung.lighting.presentation.ui.fragments.PermissionDeniedFragment;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragment;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.repository.WiSeUserPrivilegeDao;
import com.samsung.lighting.user.PrivilegeCallback;
import com.samsung.lighting.util.UserPrivilegeManager;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseActivity {
    Spinner locationSpinner;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    WiSeUserPrivilegeDao privilegeStore;
    WiSeOrganizationDao organizationStore;
    UserPrivilegeManager privilegeManager;
    FragmentTitleAdapter pagerAdapter;
    /**
     * Indexed by tab position and read together with tabTitles and tabLayout.getTabAt(i) in
     * updateTabViews, so both arrays must stay in the same order as the four pages added in
     * setupTabs.
     */
    private int[] tabIcons = {
            R.drawable.ic_group_settingwhite,
            R.drawable.ic_scene_settings_white,
            R.drawable.ic_device_settings_white,
            R.mipmap.menu_more_96
    };
    private int[] tabTitles = {
            R.string.groups,
            R.string.scenes,
            R.string.devices,
            R.string.more,
    };
    /**
     * Pager position saved just before setupTabs clears the pages; -1 means nothing has been saved
     * yet.
     */
    int savedTab = -1;
    private int pendingTab = -1;
    private boolean reloadPending = false;
    /**
     * Scratch value reused for each privilege lookup in setupTabs; it only holds the last lookup's
     * result.
     */
    WiSeUserPrivilege privilege = null;
    boolean skippedLogin = false;

    /**
     * Starts an asynchronous load with arguments 0 and 100. On success it rebuilds the spinner
     * with one entry per organization name, in the order returned. On failure it only shows a
     * toast and leaves the current spinner adapter in place.
     */
    private void loadOrganizations() {
        final OrganizationRepository mOrgRepository = new OrganizationRepository(this);
        mOrgRepository.loadOrgsAsync(0, 100, new ResultCallback<ArrayList<WiSeOrganization>>() {

            @Override
            public void onSuccess(ArrayList<WiSeOrganization> organizations) {
                // Both callbacks post their work with runOnUiThread, so the spinner and the toast
                // are touched on the UI thread whatever thread the repository calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update organization spinner
                        List<String> locationList = new ArrayList<>();
                        // A null result gives an empty spinner instead of an exception.
                        for (int i = 0; organizations != null && i < organizations.size(); i++) {
                            locationList.add(organizations.get(i).getName());
                        }
                        SpinnerAdapter adapter = new SpinnerAdapter(DashboardActivity.this, R.layout.layout_sp_selected, locationList);
                        adapter.setDropDownViewResource(R.layout.layout_sp);
                        locationSpinner.setAdapter(adapter);
                    }
                });
            }


            @Override
            public void onError(UseCaseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DashboardActivity.this, "Unable to load locations", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Does nothing if called before initViews has created pagerAdapter. Privilege group 4 gates
     * groups, 5 gates scenes and 2 gates devices; the More page is always added. Example: if only
     * group 5 is present and login was not skipped, the pages are PermissionDenied, SceneList,
     * PermissionDenied, MoreSettings.
     */
    private void setupTabs(ArrayList<WiSeUserPrivilege> privileges, final UserPrivilegeManager privilegeManager) {
        if (pagerAdapter == null) {
            return;
        }
        skippedLogin = preferences.getBoolean("is_skipped_log_in");
        // Read before clear() so the user stays on the same tab after the pages are rebuilt.
        savedTab = viewPager.getCurrentItem();
        privilege = null;
        pagerAdapter.clear();
        // a tab without privilege shows the permission denied page unless log in was skipped
        privilege = UserPrivilegeManager.findByPrivilegeGroupId(privileges, 4L);
        pagerAdapter.addFragment(privilege == null && !skippedLogin ? new PermissionDeniedFragment() : GroupsFragment.newInstance(), getResources().getString(R.string.tab_group));
        privilege = UserPrivilegeManager.findByPrivilegeGroupId(privileges, 5L);
        pagerAdapter.addFragment(privilege == null && !skippedLogin ? new PermissionDeniedFragment() : SceneListFragment.newInstance(), getResources().getString(R.string.tab_scene));
        privilege = UserPrivilegeManager.findByPrivilegeGroupId(privileges, 2L);
        pagerAdapter.addFragment(privilege == null && !skippedLogin ? new PermissionDeniedFragment() : DeviceListFragment.getInstance(), getResources().getString(R.string.tab_device));
        pagerAdapter.addFragment(new MoreSettingsFragment(), getString(R.string.more));
        // Tells the ViewPager and the linked TabLayout that the page set has changed.
        pagerAdapter.notifyDataSetChanged();
        // Repaints the custom tab views and highlights the restored tab, since the tab layout
        // rebuilds its tabs from the adapter after the change.
        if (savedTab >= 0) {
            viewPager.setCurrentItem(savedTab);
            updateTabViews(savedTab);
        }
    }

    /**
     * Inflates a fresh custom view for each of the four tabs and sets its title and icon. The tab
     * at tabPosition is tinted white and every other tab gets the tabUnselected color; for
     * example, with tabPosition 2 only Devices is white. getTabAt(i) must not be null, so the tab
     * layout needs at least tabIcons.length tabs.
     */
    private void updateTabViews(final int tabPosition) {
        int inActiveColor = ContextCompat.getColor(this, R.color.tabUnselected);
        int activeColor = ContextCompat.getColor(this, R.color.white);

        for (int i = 0; i < tabIcons.length; i++) {
            View customTab = getLayoutInflater().inflate(R.layout.layout_tab_custom_view, null);
            ImageView tabImageView = (ImageView) customTab.findViewById(R.id.icon);
            TextView tabTextView = (TextView) customTab.findViewById(R.id.tv_title);
            tabTextView.setText(tabTitles[i]);
            tabImageView.setImageResource(tabIcons[i]);
            tabLayout.getTabAt(i).setCustomView(customTab);

            if (i == tabPosition) {
                tabTextView.setTextColor(activeColor);
                tabImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            } else {
                tabTextView.setTextColor(inActiveColor);
                tabImageView.setColorFilter(inActiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }


    /**
     * Creates a new storage and manager on every call, which happens on every onResume. The result
     * reaches the screen only through setupTabs in the callback.
     */
    private void loadPrivileges() {
        privilegeStore = new PrivilegeStorage(getApplicationContext());
        privilegeManager = new UserPrivilegeManager(this);
        PrivilegeCallback<ArrayList<WiSeUserPrivilege>> callback = new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {
            @Override
            public void onResult(ArrayList<WiSeUserPrivilege> privileges) {
                setupTabs(privileges, privilegeManager);
            }
        };
        privilegeManager.loadCurrentUserPrivileges(callback);
    }

    public void setPendingTab(int pendingTab) {
        this.pendingTab = pendingTab;
    }

    /**
     * Only stores the flag; isReloadPending returns it to callers.
     */
    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    @Override
    protected void onCreate(@javax.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initViews();
        // Listens for the "manufactureIdChange" action; the matching unregisterReceiver in
        // onDestroy keeps registration tied to the activity's lifetime.
        registerReceiver(manufactureReceiver, new IntentFilter("manufactureIdChange"));
    }

    BroadcastReceiver manufactureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Needs a true boolean extra with the same name as the action; a missing extra
            // defaults to false and nothing is updated.
            if (intent != null && intent.getBooleanExtra("manufactureIdChange", false)) {
                Utility.updateCompatibilityMode(DashboardActivity.this);
            }
        }
    };

    /**
     * Looks up the organization whose id is stored under "sub_org" and reads the user name from
     * preferences. It depends on organizationStore, which initViews assigns during onCreate. When
     * login was skipped, the header view is hidden and both labels are blanked. Clicking either
     * label opens UserProfileActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_in, menu);
        final MenuItem item = menu.findItem(R.id.action_user_in);
        View view = item.getActionView();
        WiSeOrganization organization = organizationStore.getOrganizationById(preferences.getLong("sub_org"));
        String orgName = organization != null ? organization.getName() : "";
        String userName = preferences.getString("user_name");
        if (isLogInSkipped()) {
            view.setVisibility(View.GONE);
            orgName = "";
            userName = "";
        } else {
            view.setVisibility(View.VISIBLE);
        }
        TextView tvOrg = (TextView) view.findViewById(R.id.tvOrgName);
        TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        // Turns a null or empty value into "" so setText always gets a non-null string.
        orgName = TextUtils.isEmpty(orgName) ? "" : orgName;
        userName = TextUtils.isEmpty(userName) ? "" : userName;
        tvOrg.setText(orgName);
        tvUserName.setText(userName);
        // The selected state lets the organization label scroll if its layout uses marquee
        // ellipsizing.
        tvOrg.setSelected(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, UserProfileActivity.class));
            }
        };
        tvOrg.setOnClickListener(listener);
        tvUserName.setOnClickListener(listener);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(manufactureReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu so the organization and user names are read from preferences again
        // each time the screen comes back.
        invalidateOptionsMenu();
        SyncManager.getInstance().addListener(this);
        OfflineSyncManager.getInstance().addListener(this);
        // Reloads privileges on every resume so the tab pages follow the user's current
        // privileges.
        loadPrivileges();
    }

    public boolean isReloadPending() {
        return reloadPending;
    }

    /**
     * Widgets must be found before loadOrganizations, because its callback writes to
     * locationSpinner.
     */
    public void initViews() {
        setupToolbarWithTitle(getString(R.string.groups), false);
        locationSpinner = (Spinner) findViewById(R.id.sp_location);
        viewPager = (ViewPager) findViewById(R.id.vp_dashboard);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        loadOrganizations();

        // The pager starts with no pages; they are added only when the privilege load from
        // onResume calls setupTabs.
        pagerAdapter = new FragmentTitleAdapter(getSupportFragmentManager());
        organizationStore = new OrganizationRepository(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Moves the tab indicator along with a swipe while the page is still scrolling.
                tabLayout.setScrollPosition(i, v, true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // Extends ViewPagerOnTabSelectedListener, so each super call in this listener switches the
        // pager page before the custom styling below runs.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // A negative "sub_org" means no location has been chosen. It calls
                // checkLocationSelected and skips the tab highlighting and the title change,
                // although super has already moved the pager.
                if (preferences.getLong("sub_org") < 0) {
                    checkLocationSelected();
                    return;
                }
                View view = tab.getCustomView();
                if (view != null) {
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    icon.setColorFilter(ContextCompat.getColor
                            (DashboardActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
                    TextView tv = (TextView) view.findViewById(R.id.tv_title);
                    tv.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.white));
                }
                // Choosing Devices raises the offscreen page limit to 4, which with four pages
                // keeps every page alive from then on. Each known position also sets its toolbar
                // title.
                if (tab.getPosition() == 2) {
                    viewPager.setOffscreenPageLimit(4);
                    setupToolbarWithTitle(getString(R.string.devices), false);
                } else if (tab.getPosition() == 1) {
                    setupToolbarWithTitle(getString(R.string.scenes), false);
                } else if (tab.getPosition() == 0) {
                    setupToolbarWithTitle(getString(R.string.groups), false);
                } else if (tab.getPosition() == 3) {
                    setupToolbarWithTitle(getString(R.string.more), false);
                } else {
                    return;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Tints the tab being left back to the tabUnselected color, mirroring
                // onTabSelected.
                super.onTabUnselected(tab);
                View view = tab.getCustomView();
                if (view != null) {
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    icon.setColorFilter(ContextCompat.getColor(DashboardActivity.this, R.color.tabUnselected), PorterDuff.Mode.SRC_IN);
                    TextView tv = (TextView) view.findViewById(R.id.tv_title);
                    tv.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.tabUnselected));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
    }

}
