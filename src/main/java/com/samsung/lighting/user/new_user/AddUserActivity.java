/*
 * Runs a two-page form for adding or editing a user. Page 0 holds AddUserFragment for basic
 * details and page 1 holds AssignPrivilegesFragment, inside a pager that neither swipes nor
 * accepts tab taps. onCreate reads the user from the launch intent, binds the views, sets the
 * toolbar and builds the pager, and each step needs the ones before it. Pages change only through
 * the AddUserListener callbacks and back presses, which pass the same WiSeUser object between the
 * two fragments. The user field decides new versus edit mode and is what getWiSeUser returns.
 */
package com.samsung.lighting.user.new_user;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.UserContract;
import com.samsung.lighting.presentation.ui.activities.BaseActivity;
import com.samsung.lighting.user.AddUserListener;
import com.samsung.lighting.presentation.ui.adapter.FragmentTitleAdapter;
import com.samsung.lighting.user.custom_views.NonSwipeViewPager;
import com.samsung.lighting.user.model.UserOption;
import com.samsung.lighting.user.presenter.UserPrivilegePresenter;
import com.samsung.lighting.util.DialogHelper;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;

import java.util.ArrayList;

public class AddUserActivity extends BaseActivity implements UserContract.ActivityView, AddUserListener {

    private final String TAG = AddUserActivity.class.getCanonicalName();
    /**
     * Intent extra key for the parcelable user. When the extra is absent the user stays null and
     * the screen runs as a new-user form.
     */
    public static final String EXTRA_WISE_USER = "wiseUser";

    private TabLayout tabLayout;
    private NonSwipeViewPager viewPager;
    private FragmentTitleAdapter pagerAdapter;

    private WiSeUser user;


    /**
     * Page order is fixed here: index 0 is the details fragment and index 1 the privileges
     * fragment. The casts in initPresenter, onBasicDetailsDone, onPermissionsBack and
     * onBackPressed rely on this order. Both pages start with the same user reference read from
     * the intent.
     */
    private void setupViewPager() {
        pagerAdapter = new FragmentTitleAdapter(getSupportFragmentManager());
        final AddUserFragment addUserFragment = AddUserFragment.newInstance();
        addUserFragment.setUser(user);
        final AssignPrivilegesFragment addLocationFragment = AssignPrivilegesFragment.newInstance();
        addLocationFragment.onUserLoaded(user);
        pagerAdapter.addFragment(addUserFragment, getString(R.string.basic_details));
        pagerAdapter.addFragment(addLocationFragment, getString(R.string.assign_permissions));
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Assumes the tab layout's first child is the strip holding one view per tab. Consuming every
     * touch there stops tab taps, so only code can switch pages.
     */
    private void disableTabTouch() {
        final LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Needs setupViewPager to have run, since it reads page 1. The presenter is not kept in a
     * field here.
     */
    private void initPresenter() {
        new UserPrivilegePresenter((AssignPrivilegesFragment) pagerAdapter.getItem(1), this);
    }

    /**
     * Calls the superclass back handling directly, which skips this class's onBackPressed and its
     * page routing, then finishes the activity.
     */
    private void closeScreen() {
        super.onBackPressed();
        finish();
    }

    /**
     * Confirming shows a toast and closes the screen; declining only logs and leaves the form
     * open.
     */
    private void confirmDiscard() {
        DialogHelper.showAlertDialog(this, new UserOption.Builder(getString(R.string.discard_user_add_input_msg))
                .setSubtitle(getString(R.string.discard_user_add_input_title))
                .setListener(new UserOption.Listener() {
                    @Override
                    public void onSuccess(Object object) {
                        ToastUtils.showToast(AddUserActivity.this, getString(R.string.discarded_changes));
                        closeScreen();
                    }

                    @Override
                    public void onFailure(Object object) {
                        Logger.debug(TAG, "Not discarding the changes.");
                    }
                }).build());
    }

    /**
     * Only loads the user from the launch intent. It must run before setupToolbar and
     * setupViewPager, which both read the user.
     */
    private void showPermissionDialog() {
        if (getIntent() != null) {
            this.user = getIntent().getParcelableExtra(EXTRA_WISE_USER);
        }
    }

    /**
     * Binds the tab and pager views. It must run before setupViewPager, setupTabs and
     * disableTabTouch.
     */
    public void hideKeyboardIfShown() {
        tabLayout = (TabLayout) findViewById(R.id.tabs_add_user);
        viewPager = (NonSwipeViewPager) findViewById(R.id.viewpager_add_user);
    }

    /**
     * The title follows the user id: a null user or id 0 gives the add title, and id 42 gives the
     * edit title. The navigation icon goes through onBackPressed, so it follows the same page
     * rules as the back key.
     */
    private void setupToolbar() {
        int button = 0;
        Toolbar toolbar = null;
        if (isNewUser()) {
            toolbar = setupToolbarTitle(getString(R.string.add_new_user_page_title));
        } else if (isEditMode()) {
            toolbar = setupToolbarTitle(getString(R.string.edit_user_page_title));
        } else {
            button = 1;
        }
        if(button != 1) {
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }



    @Override
    public WiSeUser getWiSeUser()
    {
        return user;
    }

    @Override
    public void showInfo(String message)
    {

    }

    @Override
    public void showError(String message)
    {

    }

    @Override
    public void onSuccess(String title, String content, ItemCallback callback)
    {

    }

    @Override
    public void onFailure(Object object, UseCaseError error)
    {

    }

    @Override
    public void onFinished()
    {

    }
    /**
     * Replaces the user only; the toolbar and the fragments set up in onCreate are not updated.
     */
    @Override
    public void showUser(WiSeUser user)
    {
        this.user = user;
    }

    @Override
    public void showUsers(ArrayList<WiSeUser> users)
    {

    }

    /**
     * On page 0 this passes the user to the privileges page and switches to it. On page 1 it
     * finishes the activity, and any other page index does nothing.
     */
    @Override
    public void onBasicDetailsDone(WiSeUser user)
    {
        // move to next tab, or finish on the last one
        if (viewPager.getCurrentItem() == 0) {
            ((AssignPrivilegesFragment) pagerAdapter.getItem(1)).onUserLoaded(user);
            viewPager.setCurrentItem(1);
            // Calling onResume by hand makes the newly shown page refresh, since a pager keeps its
            // neighbouring pages already resumed.
            pagerAdapter.getItem(1).onResume();
        } else if (viewPager.getCurrentItem() == 1) {
            finish();
        }
    }

    @Override
    public void showUserOrgAssociations(ArrayList<WiSeUserOrgAssociation> associations) {

    }

    /**
     * Only acts while page 1 is shown; a call while page 0 is shown is ignored.
     */
    @Override
    public void onPermissionsBack(WiSeUser user) {
        if (viewPager.getCurrentItem() == 1) {
            ((AddUserFragment) pagerAdapter.getItem(0)).setUser(user);
            viewPager.setCurrentItem(0);
            pagerAdapter.getItem(0).onResume();
        }
    }

    @Override
    public boolean isEditMode() {
        // Exact complement of isNewUser: id 5 is edit mode, while id 0, a negative id or a null
        // user is not.
        return user != null && user.getUserId() > 0;
    }

    @Override
    public boolean isNewUser()
    {
        return user == null || user.getUserId() <= 0;
    }

    /**
     * Back on page 1 never leaves the screen: it copies the privileges page's user into the
     * details page and returns to page 0. On page 0 it closes at once, unless the details page
     * reports entered data, in which case the discard dialog decides.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 1) {
            final WiSeUser user = ((AssignPrivilegesFragment) pagerAdapter.getItem(1)).getUser();
            ((AddUserFragment) pagerAdapter.getItem(0)).setUser(user);

            viewPager.setCurrentItem(0);
            pagerAdapter.getItem(0).onResume();
        } else if (viewPager.getCurrentItem() == 0) {
            final boolean hasEnteredData = ((AddUserFragment) pagerAdapter.getItem(0)).hasEnteredData();
            if (hasEnteredData) {
                confirmDiscard();
            } else {
                closeScreen();
            }
        }
    }

    /**
     * The intent user feeds the toolbar and pages, and the bound views feed the pager and tabs.
     * The pager must exist before tabs, touch blocking and the presenter are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_user_activity);
        showPermissionDialog();
        hideKeyboardIfShown();
        setupToolbar();
        setupViewPager();
        setupTabs();
        disableTabTouch();
        initPresenter();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
