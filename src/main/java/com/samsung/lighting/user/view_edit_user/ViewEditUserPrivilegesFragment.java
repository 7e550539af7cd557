/*
 * Lists the viewed user's privilege group names for one location in a ListView. onViewCreated
 * builds an ArrayAdapter of strings and creates a ViewEditUserPrivilegesPresenter, whose
 * constructor hands itself back through setPresenter. setOrganization then asks that presenter to
 * load the user's privileges at the given location. Results come back through showPrivileges or
 * showEmpty, and applyChange sets a privilege's mask and redraws the list.
 */
package com.samsung.lighting.user.view_edit_user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.user.model.UserPrivilegeChange;
import com.samsung.lighting.user.presenter.ViewEditUserPrivilegesPresenter;
import com.samsung.lighting.user.view_edit_user.privilege.PrivilegePresenterContract;
import com.samsung.lighting.user.view_edit_user.privilege.PrivilegeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The privilege groups the viewed user holds at the location chosen in
 * ViewEditUserLocationsFragment.
 */
public class ViewEditUserPrivilegesFragment extends Fragment implements PrivilegeView {

    /**
     * Same key the locations fragment uses. newInstance writes it and onCreate reads it.
     */
    private static final String ARG_USER = "wiSeUser";

    private WiSeUser user;
    private PrivilegePresenterContract presenter;
    private ArrayAdapter<String> adapter;
    /**
     * Starts as an empty list, so an applyChange before any load redraws an empty list instead of
     * failing on null.
     */
    private List<WiSeUserPrivilege> privileges = new ArrayList<>();
    private View emptyView;

    public static ViewEditUserPrivilegesFragment newInstance(WiSeUser user) {
        ViewEditUserPrivilegesFragment fragment = new ViewEditUserPrivilegesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_edit_user_privileges_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_user_privileges_empty);
        // The backing list starts empty. showPrivileges and showEmpty refill it through clear and
        // add.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.lv_user_privileges)).setAdapter(adapter);
        // The presenter's constructor calls setPresenter(this), so the presenter field is set once
        // this line returns. start itself does nothing.
        new ViewEditUserPrivilegesPresenter(this, getContext()).start();
    }

    /**
     * Shows the user's privileges at this location.
     */
    public void setOrganization(WiSeOrganization organization) {
        // Calls made before onViewCreated, or without a user argument, are dropped silently, so
        // the host must wait for the view before choosing a location.
        if (presenter != null && user != null) {
            presenter.loadUserPrivileges(user, organization);
        }
    }

    @Override
    public void setPresenter(PrivilegePresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void showPrivileges(List<WiSeUserPrivilege> privileges) {
        // Keeps the list object itself, not a copy, so applyChange can redraw it later.
        this.privileges = privileges;
        emptyView.setVisibility(View.GONE);
        // Cleared first so a new load replaces the rows instead of appending to them. By default
        // ArrayAdapter notifies the ListView on each clear and add.
        adapter.clear();
        for (WiSeUserPrivilege privilege : privileges) {
            adapter.add(privilege.getPrivilegeGroupName());
        }
    }

    @Override
    public void showEmpty() {
        // Clears the rows so an earlier location's privileges do not stay under the empty text.
        adapter.clear();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyChange(UserPrivilegeChange privilegeChange) {
        // The new mask is written into the privilege object itself. The list is then rebuilt from
        // the stored privileges, and only their group names are shown.
        privilegeChange.getPrivilege().setPrivilegeMask(privilegeChange.getPrivilegeMask());
        showPrivileges(privileges);
    }
}
