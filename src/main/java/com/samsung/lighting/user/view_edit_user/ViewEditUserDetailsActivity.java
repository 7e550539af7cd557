/*
 * Hosts the view and edit screen for one user, with three fragments (basic details, locations and
 * privileges) that each receive the same user. onCreate loads the user first because every later
 * step reads it, then sets the edit option's visibility and places the fragments in their
 * containers. The activity relays events between fragments: an organization picked in the
 * locations fragment goes to the privileges fragment, and a status change from the details
 * fragment can hide the edit option. Editing hands the user to AddUserActivity.
 */
package com.samsung.lighting.user.view_edit_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.presentation.ui.activities.BaseActivity;
import com.samsung.lighting.storage.repository.WiSeUserDao;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.user.new_user.AddUserActivity;
import com.samsung.lighting.util.FragmentHelper;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.UserSession;

public class ViewEditUserDetailsActivity extends BaseActivity
    implements ViewEditUserBasicDetailsFragment.BasicDetailsListener,
    ViewEditUserLocationsFragment.LocationsListener {

    private final String TAG = ViewEditUserDetailsActivity.class.getCanonicalName();

    /**
     * Intent extra key for the user, used both to receive it here and to pass it on to
     * AddUserActivity.
     */
    public static final String EXTRA_WISE_USER = "wiseUser";

    private WiSeUser user;
    private WiSeUserDao userRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_user_details_activity);

        setupToolbarTitle(getString(R.string.view_edit_user_details_page_title));

        loadUser();


        updateEditDetailsVisibility();

        showDetailsFragment();

        showLocationsFragment();

        showPrivilegesFragment();
    }

    /**
     * To show the {@link ViewEditUserLocationsFragment} for the user.
     */
    private void showLocationsFragment() {
        ViewEditUserLocationsFragment fragment = ViewEditUserLocationsFragment.newInstance(user);
        if (fragment != null)
            FragmentHelper.replaceFragment(getSupportFragmentManager(), fragment,
                R.id.view_edit_user_locations_fragment_container);
        else
            Logger.error(TAG, "Can't load null ViewEditUserLocationsFragment.");
    }

    /**
     * To show the {@link ViewEditUserPrivilegesFragment} for the user.
     */
    private void showPrivilegesFragment() {
        ViewEditUserPrivilegesFragment fragment = ViewEditUserPrivilegesFragment.newInstance(user);
        if (fragment != null)
            FragmentHelper.replaceFragment(getSupportFragmentManager(), fragment,
                R.id.view_edit_user_privileges_fragment_container);
        else
            Logger.error(TAG, "Can't load null ViewEditUserPrivilegesFragment.");
    }

    private void loadUser() {
        Intent intent = getIntent();
        if (intent != null) {
            // A user passed in the intent takes precedence. The fallback lookup uses the signed-in
            // user id from EvraBexApp.
            user = intent.getParcelableExtra(EXTRA_WISE_USER);
            // Without a passed user, fall back to the stored user unless the user type is 1
            if (user == null && UserSession.getUserType(this) != 1) {
                userRepository = new UserStorage(this);
                user = userRepository.getUserByKey(EvraBexApp.getSignedInUserId());
            }
        } else {
            Logger.error(TAG, "Invalid WiSeUser details. Finishing the activity.");
            finish();
        }
    }

    /**
     * Hides the edit user details option for disabled users.
     */
    private void updateEditDetailsVisibility() {
        if (user != null) {
            TextView textViewEditUserDetails = (TextView) findViewById(
                R.id.text_view_edit_user_details);
            // Status 0 hides the edit option. This method only hides it and never shows it again.
            if (user.getStatus() == 0)
                textViewEditUserDetails.setVisibility(View.GONE);
        }
    }

    /**
     * To display the fragment {@link ViewEditUserBasicDetailsFragment} to show the details
     * of the user account.
     */
    private void showDetailsFragment() {
        ViewEditUserBasicDetailsFragment fragment = ViewEditUserBasicDetailsFragment
            .newInstance(user);
        if (fragment != null)
            FragmentHelper.replaceFragment(getSupportFragmentManager(), fragment,
                R.id.view_edit_user_details_fragment_container);
        else
            Logger.error(TAG, "Can't load null ViewEditUserDetailsFragment.");
    }

    @Override
    public void onOrganizationSelected(@NonNull WiSeOrganization organization) {
        // The privileges fragment is found by its container id. If that container holds another
        // fragment type or nothing, the organization is dropped.
        Fragment privileges = getSupportFragmentManager().findFragmentById(R.id.view_edit_user_privileges_fragment_container);
        if (privileges instanceof ViewEditUserPrivilegesFragment) {
            ((ViewEditUserPrivilegesFragment) privileges).setOrganization(organization);
        }
    }

    @Override
    public void onUserUpdated(@NonNull WiSeUser updatedUser) {
        //Status of the user has changed. Hide the edit option if status = 0
        if (user != null) {
            // Only the status is copied before visibility is recomputed, so disabling the account
            // from the details fragment hides the edit option at once.
            user.setStatus(updatedUser.getStatus());
            updateEditDetailsVisibility();
        }
    }

    /**
     * To handle the button click event of the edit user account details.
     *
     * @param view Button view.
     */
    public void editUserDetailsTapped(View view) {
        // Passes the held user, which may be null if none was found, under the same extra key.
        Intent editUserActivity = new Intent(this, AddUserActivity.class)
            .putExtra(EXTRA_WISE_USER, user);
        startActivity(editUserActivity);
    }
}
