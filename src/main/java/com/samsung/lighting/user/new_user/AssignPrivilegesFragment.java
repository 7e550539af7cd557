/*
 * Runs the last step of adding or editing a user. It shows the user's details, lets the operator
 * pick an organization in a spinner and switch feature groups on or off, and keeps a flat list of
 * per-organization privilege masks that the presenter receives on save. The host activity must
 * implement AddUserListener: its isNewUser and isEditMode flags decide whether default privileges
 * are filled for every organization or only for the missing ones. Data arrives through the
 * PrivilegesView callbacks, the spinner sets selectedOrganizationId, and adapter clicks rewrite
 * bits in the masks of that organization.
 */
package com.samsung.lighting.user.new_user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.storage.database2.UserOrgAssociationRepository;
import com.samsung.lighting.user.AddUserListener;
import com.samsung.lighting.user.PrivilegeCallback;
import com.samsung.lighting.user.adapter.PrivilegesAdapter;
import com.samsung.lighting.presentation.ui.adapter.SpinnerAdapter;
import com.samsung.lighting.user.model.UserGroup;
import com.samsung.lighting.user.model.UserOption;
import com.samsung.lighting.user.new_user.PrivilegesContract.PrivilegesPresenter;
import com.samsung.lighting.user.new_user.PrivilegesContract.PrivilegesView;
import com.samsung.lighting.util.BitUtils;
import com.samsung.lighting.util.DialogHelper;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.UserPrivilegeManager;
import com.samsung.lighting.util.UserSession;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implements the PrivilegesView interface
 */

public class AssignPrivilegesFragment extends Fragment implements View.OnClickListener, PrivilegesView, ItemClickListener {

    public static final int REQUEST_CODE = 1;
    private RecyclerView recyclerView;
    private WiSeUser user;
    private TextView userNameView;
    private TextView emailView;
    private TextView passwordView;
    /**
     * Backs the spinner. Spinner position p maps to index p - 1 here, because position 0 is a
     * placeholder entry.
     */
    private ArrayList<WiSeOrganization> organizations;
    private PrivilegesPresenter presenter;
    /**
     * Flat list with one entry per pair of organization and privilege index. It is created lazily
     * by addDefaultPrivileges or updatePrivilegeFlags, or replaced wholesale by
     * showSelectedPrivileges.
     */
    private ArrayList<WiSeUserPrivilege> privileges;
    private AddUserListener listener;
    /**
     * Zero means no organization is chosen. markSelectedPrivileges and the done button treat any
     * value <= 0 as "none", and showLoadError resets it to 0.
     */
    private long selectedOrganizationId;
    private PrivilegesAdapter privilegesAdapter;
    /**
     * Feature groups shown in the recycler. Each member pairs a feature id, matched against a
     * privilege index, with the flag bits it needs.
     */
    private List<UserGroup> userPrivileges;
    private Button doneButton;
    private AppCompatSpinner spinner;
    private TextView userTypeView;
    private TextView passwordValueView;
    private TextView showPasswordView;
    ImageView ivUserIcon;

    public AssignPrivilegesFragment() {
    }

    public static AssignPrivilegesFragment newInstance() {
        AssignPrivilegesFragment fragment = new AssignPrivilegesFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_user_assign_privileges, container, false);
    }

    @Override
    public void showEmpty() {
        ToastUtils.showDefaultMessage(getContext());
    }

    /**
     * The host must implement AddUserListener, or attaching fails with a RuntimeException. The
     * listener is cleared again in onDetach, so later callbacks guard against null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AddUserListener) {
            listener = (AddUserListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The order matters. Views are bound first because the done-button setup reads doneButton, and
     * the adapter exists before bindAdapter attaches it. The presenter is refreshed last so its
     * callbacks find the adapter ready. setPresenter must have been called before this point.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            bindViews();
            setupDoneButtonTouch();
            updateDoneButtonText();
            updatePasswordVisibility();
            createPrivilegesAdapter();
            bindAdapter();
            populateUserInfo();
            refreshPresenter();
        }
    }

    @Override
    public void showUser(WiSeUser user) {
        this.user = user;
    }

    /**
     * Once the presenter reports the saved user, the host activity is closed; the arguments are
     * not read.
     */
    @Override
    public void showUserWithPrivileges(WiSeUser user, ArrayList<WiSeUserPrivilege> privileges) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void setPresenter(PrivilegesPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter, "Privileges list presenter can't be null.");
    }

    /**
     * An itemState of 1 switches the clicked group on; any other value switches it off. data must
     * be a UserGroup.
     */
    @Override
    public void onItemClick(Object data, View view, int itemState, int id) {
        UserGroup userGroup = (UserGroup) data;
        updatePrivilegeFlags(userGroup, itemState == 1);
    }

    /**
     * An empty list shows the toast and still builds a spinner holding only the placeholder, while
     * null stops after the toast. A new user gets defaults for every organization; in edit mode
     * only organizations without any entry get them.
     */
    @Override
    public void showOrganizations(ArrayList<WiSeOrganization> organizations) {
        this.organizations = organizations;

        if (organizations == null || organizations.size() <= 0) {
            ToastUtils.showToast(getContext(), getString(R.string.no_location_found));
            if (organizations == null) {
                return;
            }
        }
        if (listener!=null && listener.isNewUser()) {
            addAllDefaultPrivileges(this.organizations);
        } else if (listener!=null && listener.isEditMode()){
            addMissingPrivileges(this.organizations);
        }
        setupOrganizationSpinner(organizations);
    }

    @Override
    public void showPrivilegeItems(List<UserGroup> userGroups) {
        this.userPrivileges = userGroups;

        // Session user type 1 sees every group unfiltered. Other types get the list filtered
        // asynchronously against the loaded privileges.
        if (UserSession.getUserType(getActivity()) == 1) {
            privilegesAdapter.setItems(userPrivileges);
            return;
        }
        loadUserPrivileges();
    }

    @Override
    public void setLoading(boolean active) {

    }

    /**
     * Drops the organization choice and hands the current user back to the host through
     * onPermissionsBack.
     */
    @Override
    public void showLoadError() {
        selectedOrganizationId = 0;

        if (listener == null) {
            return;
        }
        listener.onPermissionsBack(user);
    }

    @Override
    public void onItemLongClick(Object data, View view, int itemState, int id) {

    }

    @Override
    public void showSelectedPrivileges(List<WiSeUserPrivilege> privileges) {
        // The cast requires the caller to pass an ArrayList. In edit mode, organizations without
        // entries then receive defaults; if organizations has not arrived yet,
        // addMissingPrivileges returns without change.
        this.privileges = (ArrayList<WiSeUserPrivilege>) privileges;
        markSelectedPrivileges();

        if (listener!=null && listener.isEditMode()) {
            addMissingPrivileges(organizations);
        }
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        if (doneButton != null) {
            doneButton.setEnabled(enabled);
        }
    }

    @Override
    public void onItemChildClick(Object data, View view, int itemState, int id) {

    }

    @Override
    public void showSuccess(String success) {
        // Writes the text onto the show-password toggle label.
        if (getView() != null && success != null) {
            showPasswordView.setText(success);
        }
    }

    public void onUserLoaded(WiSeUser user) {
        this.user = user;
        populateUserInfo();

        // Only in edit mode does the presenter get the user id to toggle organizations.
        if (listener != null && listener.isEditMode()) {
            presenter.toggleOrganization(user.getUserId());
        }
    }

    public WiSeUser getUser() {
        return user;
    }

    @Override
    public void showError(String error) {
        ToastUtils.showToast(getContext(), error);
    }

    @Override
    public void showWarningText(String message) {
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void showInfo(String info) {
        // Stores the string as the view's tag, not its visible text.
        if (getView() != null && info != null){
            passwordValueView.setTag(info);
        }
    }

    @Override
    public void showNotice(String notice) {
        if (getView() != null && notice != null) {
            TextView passwordTextView = (TextView) getView().findViewById(R.id.password_text_view);
            passwordTextView.setText(notice);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads the user and restarts the presenter. Becoming hidden returns
        // the spinner to the placeholder and locks the adapter, so the operator must pick an
        // organization again.
        if (isVisibleToUser) {
            if (presenter != null) {
                presenter.loadUser(user);
                presenter.start();
            }
        } else if (getView() != null){
            if (spinner != null){
                spinner.setSelection(0);
            }
            if (privilegesAdapter != null){
                privilegesAdapter.setSelectable(false);
            }
        }
    }

    @Override
    public void showAlert(String alert) {
        if (getView() != null && alert != null) {
            passwordValueView.setText(alert);
        }
    }

    /**
     * Sets or clears the flag bits, then passes the result through BitUtils.normalize. For
     * example, privilege 0b1010 with flag 0b0110 gives 0b1110 when adding and 0b1000 when
     * removing, before normalizing.
     */
    private long applyPrivilegeFlags(long privilege, long flag, boolean adding) {
        long updated = privilege;
        if (adding) {
            updated |= flag;
        } else {
            updated &= ~flag;
        }
        return BitUtils.normalize(updated);
    }

    /**
     * Iterables.find throws NoSuchElementException when nothing matches. A null entry is compared
     * as id 0.
     */
    private WiSeOrganization findOrganization(final long organizationId) {
        return Iterables.find(organizations, new Predicate<WiSeOrganization>() {
            @Override
            public boolean apply(@javax.annotation.Nullable WiSeOrganization organization) {
                return (organization != null ? organization.getOrganizationId() : 0L) == organizationId;
            }
        });
    }

    /**
     * For each member, only the first privilege whose index equals the member's feature id and
     * whose organization is the selected one is changed; a member with no such entry is skipped.
     * Example: member featureId 2 with flags 0x4, adding, selected org 7: the entry (index 2, org
     * 7) gets its mask ORed with 0x4.
     */
    private void updatePrivilegeFlags(UserGroup featureItem, boolean adding) {

        if (privileges == null) {
            privileges = new ArrayList<>();
        }

        for (UserGroup.Member flag : featureItem.getMembers()) {
            for (WiSeUserPrivilege privilegeModel : privileges) {
                if (privilegeModel.getPrivilegeIndex() == flag.getFeatureId() &&
                        privilegeModel.getOrganizationId() == selectedOrganizationId) {
                    long value = privilegeModel.getPrivilegeMask();
                    value = applyPrivilegeFlags(value, flag.getFlags(), adding);
                    privilegeModel.setPrivilegeMask(value);
                    break;
                }
            }
        }
    }

    /**
     * Dropping both references makes the null guards in later callbacks skip their work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        presenter = null;
    }

    private void updatePasswordVisibility() {
        // In edit mode the password section is hidden.
        if (listener != null && listener.isEditMode() && getView() != null) {
            getView().findViewById(R.id.password_linear_layout).setVisibility(View.GONE);
        }
    }

    private void createPrivilegesAdapter() {
        privilegesAdapter = new PrivilegesAdapter();
        // Groups stay unclickable until a real organization is picked in the spinner.
        privilegesAdapter.setSelectable(false);
    }

    private void bindAdapter() {
        recyclerView.setAdapter(privilegesAdapter);
        privilegesAdapter.setItemClickListener(this);
    }

    /**
     * Returns early until both the user and the views exist. It is called from onViewCreated and
     * from onUserLoaded, so whichever runs second fills the fields. The name field shows the phone
     * number.
     */
    private void populateUserInfo() {
        if (user == null || userNameView == null) {
            return;
        }
        userNameView.setText(user.getPhone());
        emailView.setText(user.getEmail());
        passwordView.setText(user.getPassword());
        String role = Utility.getUserRoleName(user.getRole(), getContext());
        userTypeView.setText(role);
        if (listener != null && listener.isEditMode()) {
            markSelectedPrivileges();
        }
    }

    private void refreshPresenter() {
        presenter.refresh();
    }

    /**
     * Enables a group when any privilege of the selected organization has an index equal to one
     * member's feature id and contains all of that member's flag bits. Example: mask 0b1110 and
     * flags 0b0110 give 0b0110, which matches; flags 0b0001 give 0, which does not. It only sets
     * groups on; clearPrivilegeSelection switches them off beforehand.
     */
    private void markSelectedPrivileges() {
        if (selectedOrganizationId <= 0 || privileges == null) {
            return;
        }

        if (userPrivileges == null) {
            return;
        }

        for (UserGroup featureItem : userPrivileges) {
            for (WiSeUserPrivilege privilege : privileges) {
                for (UserGroup.Member featureFlag : featureItem.getMembers()) {
                    if ((privilege.getPrivilegeMask() & featureFlag.getFlags()) == featureFlag.getFlags() &&
                            privilege.getPrivilegeIndex() == featureFlag.getFeatureId() &&
                            privilege.getOrganizationId() == selectedOrganizationId) {
                        featureItem.setEnabled(true);
                        // This break leaves only the member loop; the remaining privileges are
                        // still checked.
                        break;
                    }
                }
            }
        }
        privilegesAdapter.notifyDataSetChanged();
    }

    /**
     * Reached when done is pressed for a new user with no organization picked. The positive answer
     * saves anyway.
     */
    private void showConfirmDialog() {
        String title = getString(R.string.assign_default_privileges_title);
        String msg = getString(R.string.assign_default_privileges_msg);
        if (listener != null && listener.isEditMode()) {
            title = getString(R.string.edit_privileges_confirm_title);
            msg = getString(R.string.edit_privileges_confirm_message);
        }
        UserOption option = new UserOption.Builder(msg)
                .setSubtitle(title)
                .setSubtitle(getString(R.string.proceed))
                .setPositiveLabel(getString(R.string.select_location_button_text))
                .setListener(new UserOption.Listener() {
                    @Override
                    public void onSuccess(Object tag) {
                        savePrivileges();
                    }

                    @Override
                    public void onFailure(Object tag) {

                    }
                }).build();
        DialogHelper.showAlertDialog(getActivity(), option);
    }

    /**
     * A new user is saved with every organization and the whole privilege list. Without a user
     * only a toast appears. listener must be attached here, as it is read without a null check.
     */
    private void savePrivileges() {
        if (privilegesAdapter == null) {
            return;
        }
        if (user != null) {
            if (listener.isNewUser()) {
                presenter.saveUser(user, organizations, privileges);
            } else if (listener.isEditMode()){
            }
        } else {
            ToastUtils.showToast(getContext(), R.string.plese_add_permission);
        }
    }

    /**
     * The load is asynchronous, and the callback replaces userPrivileges with the filtered list
     * before refreshing the adapter. user must already be set.
     */
    private void loadUserPrivileges() {
        UserPrivilegeManager helper = new UserPrivilegeManager(getActivity());
        helper.loadPrivilegesWithHandle(user.getUserId(), new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {
            @Override
            public void onResult(ArrayList<WiSeUserPrivilege> privileges) {
                userPrivileges = Utility.filterUsersByPrivilege(privileges, userPrivileges);
                privilegesAdapter.setItems(userPrivileges);
            }
        });
    }

    /**
     * Switches every group off. The spinner listener calls this before marking the newly selected
     * organization.
     */
    private void clearPrivilegeSelection() {
        if (userPrivileges == null) {
            return;
        }
        if (privilegesAdapter == null){
            return;
        }
        for (UserGroup featureItem : userPrivileges) {
            featureItem.setEnabled(false);
        }
        privilegesAdapter.notifyDataSetChanged();
    }

    private void addAllDefaultPrivileges(ArrayList<WiSeOrganization> organizations) {
        for (WiSeOrganization org : organizations) {
            addDefaultPrivileges(org);
        }
    }

    /**
     * Any entry found for an organization's id counts as present, and then that organization gets
     * no defaults.
     */
    private void addMissingPrivileges(ArrayList<WiSeOrganization> organizations) {
        if (organizations == null || privileges == null) {
            return;
        }

        for (WiSeOrganization organization : organizations) {
            WiSeUserPrivilege privilege = UserPrivilegeManager.findById(privileges, organization.getOrganizationId());
            if (privilege == null) {
                addDefaultPrivileges(organization);
            }
        }
    }

    /**
     * Adds five entries per organization: indexes 0 to 3 with mask -1L, which sets every bit, and
     * index 4 with a fixed narrower mask. Entries are appended as they are; callers choose which
     * organizations need them.
     */
    private void addDefaultPrivileges(WiSeOrganization organization) {
        for (int i = 0; i < 4; i++) {
            WiSeUserPrivilege privilege = new WiSeUserPrivilege();
            privilege.setPrivilegeIndex(i);
            privilege.setOrganizationId(organization.getOrganizationId());
            privilege.setPrivilegeMask(-1L);

            if (privileges == null) {
                privileges = new ArrayList<>();
            }
            privileges.add(privilege);
        }

        WiSeUserPrivilege privilege = new WiSeUserPrivilege();
        privilege.setPrivilegeIndex(4L);
        privilege.setOrganizationId(organization.getOrganizationId());
        privilege.setPrivilegeMask(144115188075855871L);

        if (privileges == null) {
            privileges = new ArrayList<>();
        }
        privileges.add(privilege);
    }

    /**
     * Every selection first clears all marks. Position p > 0 selects organizationList.get(p - 1);
     * for example, position 2 selects index 1. Choosing the placeholder keeps the previous
     * selectedOrganizationId but locks the adapter.
     */
    private void setupOrganizationSpinner(final ArrayList<WiSeOrganization> organizationList) {
        final ArrayList<String> organizationNames = buildOrganizationNames(organizationList);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getContext().getApplicationContext(),
                android.R.layout.simple_spinner_item, organizationNames);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grey));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clearPrivilegeSelection();
                if (position > 0) {
                    WiSeOrganization org = organizationList.get(position - 1);
                    selectedOrganizationId = org.getOrganizationId();
                    markSelectedPrivileges();
                }
                privilegesAdapter.setSelectable(position > 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The placeholder goes first, which is why spinner positions are shifted by one against the
     * organization list.
     */
    private ArrayList<String> buildOrganizationNames(ArrayList<WiSeOrganization> organizationList) {
        ArrayList<String> organizationNames = new ArrayList<>();
        organizationNames.add(getString(R.string.select_organization));
        for (WiSeOrganization organization : organizationList) {
            organizationNames.add(organization.getName());
        }
        return organizationNames;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_done:
                // In edit mode, changes count as present when the presenter accepts the user or
                // the repository lists organizations not associated with the user.
                if (listener.isEditMode()) {

                    Map<Long, Collection<WiSeUserPrivilege>> mPrivilegesMap = presenter.groupPrivilegesByOrg(privileges);
                    List<WiSeOrganization> oldList = new UserOrgAssociationRepository(getActivity()).listOrganizationsNotForUser(user.getUserId());
                    boolean mPrivilegesChanged = presenter.isUserValid(user) || (oldList != null && oldList.size() > 0);

                    // With no such changes, privileges are updated only if the grouped map holds
                    // the selected organization. Otherwise a warning is shown and the activity
                    // closes.
                    if (!mPrivilegesChanged) {
                        if (mPrivilegesMap != null && presenter.hasPrivilege(mPrivilegesMap, selectedOrganizationId)) {
                            presenter.updatePrivileges(user, privileges);
                            return;
                        } else {
                            showWarningText(getString(R.string.no_edit_user_changes_found));
                            if (getActivity() != null) {
                                getActivity().finish();
                                return;
                            }
                        }
                    } else {
                        // Otherwise the user is saved together with the unassociated
                        // organizations. The flag tells whether the selected organization has
                        // privileges in the map.
                        boolean mSelectedOrgAdded = false;
                        if (mPrivilegesMap != null) {
                            mSelectedOrgAdded = presenter.hasPrivilege(mPrivilegesMap, selectedOrganizationId);
                        }
                        presenter.saveUserWithFlag(user, (ArrayList<WiSeOrganization>) oldList, privileges, mSelectedOrgAdded);
                        return;
                    }
                } else if (selectedOrganizationId <= 0) {
                    showConfirmDialog();
                } else {
                    savePrivileges();
                }
                break;
            case R.id.show_text_view:
                // The presenter writes into the password view.
                presenter.bindSubtitle(passwordValueView);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until the view exists. The password and password-value fields both look up
     * password_text_view. The icon is set at the end, once ivUserIcon is bound.
     */
    private void bindViews() {
        if (getView() == null) {
            return;
        }

        spinner = (AppCompatSpinner) getView().findViewById(R.id.sp_location);
        this.recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_privileges);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        userNameView = (TextView) getView().findViewById(R.id.user_name_text_view);
        emailView = (TextView) getView().findViewById(R.id.email_text_view);
        passwordView = (TextView) getView().findViewById(R.id.password_text_view);
        doneButton = (Button) getView().findViewById(R.id.button_done);
        userTypeView = (TextView) getView().findViewById(R.id.user_type_text_view);

        doneButton.setOnClickListener(this);
        passwordValueView = (TextView) getView().findViewById(R.id.password_text_view);
        showPasswordView = (TextView) getView().findViewById(R.id.show_text_view);
        showPasswordView.setOnClickListener(this);

        ivUserIcon = (ImageView) getView().findViewById(R.id.iv_user_icon);

        updateUserIcon();
    }

    private void updateUserIcon() {
        if (user == null || getView() == null) {
            return;
        }

        if (ivUserIcon == null) {
            return;
        }

        int resId = R.drawable.ic_sub_user;
        // Role 1 shows the admin icon; any other role shows the sub-user icon.
        if (user.getRole() == 1) {
            resId = R.drawable.ic_admin_user;
        }

        ivUserIcon.setImageResource(resId);
    }

    /**
     * Swaps the trailing drawable while the button is pressed and restores it on release or
     * cancel. Returning false lets the normal click still reach onClick.
     */
    private void setupDoneButtonTouch() {
        doneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        doneButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_ok_white), null);
                        break;
                    case MotionEvent.ACTION_UP:
                        doneButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_done_button), null);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        doneButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_done_button), null);
                }
                return false;
            }
        });
    }

    private void updateDoneButtonText() {
        if (getView() == null) {
            return;
        }
        // The listener set in onAttach decides the label: "save changes" in edit mode, otherwise
        // "create user now".
        if (listener != null && listener.isEditMode()) {
            ((Button) getView().findViewById(R.id.button_done)).setText(R.string.save_changes);
        } else {
            ((Button) getView().findViewById(R.id.button_done)).setText(R.string.create_user_now);
        }
    }
}
