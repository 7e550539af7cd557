/*
 * Shows the organizations a user can be linked to as a multi-select list and acts as the view half
 * of NewUserContract. The host must implement AddUserListener, which onAttach checks, and a
 * presenter arrives through setPresenter. The presenter is started each time the page becomes
 * visible. Selections are written onto the user given through setUser and passed on to the
 * presenter or the host listener. onDetach drops both the listener and the presenter, so later
 * callbacks reach neither.
 */
package com.samsung.lighting.user.new_user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Preconditions;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.presentation.ui.adapter.LocationListAdapter;
import com.samsung.lighting.user.AddUserListener;
import com.samsung.lighting.user.custom_views.MulticolorSwipeRefreshLayout;
import com.samsung.lighting.util.DialogHelper;
import com.samsung.lighting.util.ToastUtils;

import java.util.ArrayList;

public class AddUserLocationFragment extends Fragment implements NewUserContract.NewUserView {
    private AddUserListener listener;
    private NewUserContract.NewUserPresenter presenter;
    /**
     * Set only through setUser. onLocationToggled does nothing while it is null, and
     * onLocationsSelected and onNextStep pass it on as is.
     */
    private WiSeUser user;

    private LocationListAdapter adapter;

    private RecyclerView recyclerView;


    public static final int PAGE_INDEX = 1;

    public static AddUserLocationFragment newInstance() {
        return new AddUserLocationFragment();
    }

    /**
     * Runs on every onViewCreated, so a recreated view gets a new adapter with no earlier
     * organizations or selections.
     */
    private void initAdapter() {
        adapter = new LocationListAdapter();
        // Allow multiselect
        adapter.setMultiSelect(true);
    }

    private void bindAdapter() {
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_user_select_location, container, false);
    }

    @Override
    public void showNoLocations() {
        ToastUtils.showToast(getContext(), getString(R.string.no_location_found));
    }

    /**
     * Writes the toggled organization id into the user's id before reporting it. For example,
     * toggling organization 7 sets the user id to 7 and calls the host's onBasicDetailsDone.
     * Skipped when no user or host is set.
     */
    @Override
    public void onLocationToggled(long organizationId) {
        if (user != null && listener != null) {
            user.setUserId(organizationId);
            listener.onBasicDetailsDone(user);
        }
    }

    /**
     * Hosts that do not implement AddUserListener get a RuntimeException when the fragment
     * attaches.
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
     * Sets up a vertical linear list, then creates and binds the adapter. showLocations and
     * showAssociations need that adapter before they run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        if(view != null) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_locations);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);
        }
        initAdapter();
        bindAdapter();
    }

    public void setUser(final WiSeUser user) {
        this.user = user;
    }

    /**
     * The user argument is not used; only the message is shown.
     */
    @Override
    public void showError(@NonNull WiSeUser user, @NonNull String error) {
        ToastUtils.showToast(getContext(), error);
    }

    /**
     * Guava's checkNotNull throws NullPointerException with the given message when the presenter
     * is null.
     */
    @Override
    public void setPresenter(@NonNull NewUserContract.NewUserPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter, "Location list presenter can't be null.");
    }

    @Override
    public void showLocations(ArrayList<WiSeOrganization> list) {
        adapter.setOrganizations(list);
    }

    /**
     * Does nothing once the view is gone. The change is posted to the refresh layout so it runs on
     * the UI thread.
     */
    @Override
    public void showRefreshing(boolean refreshing) {

        if (getView() == null) {
            return;
        }
        final MulticolorSwipeRefreshLayout refreshLayout = ((MulticolorSwipeRefreshLayout) getView().findViewById(R.id.locations_refresh_layout));

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void showLoadError() {
        ToastUtils.showToast(getContext(), getString(R.string.location_load_error_msg));
    }

    /**
     * Hands the user's existing organization links to the adapter, which applies them to the list.
     */
    @Override
    public void showAssociations(ArrayList<WiSeUserOrgAssociation> associations) {
        adapter.applyUserAssociations(associations);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            DialogHelper.showProgressDialog(getContext(), getString(R.string.pd_msg));
        } else {
            DialogHelper.hideProgressDialog();
        }
    }

    @Override
    public void showSelectError() {
        ToastUtils.showToast(getContext(), getString(R.string.please_select_at_least_one_location));
    }

    /**
     * Needs setUser and setPresenter to have run first, since both fields are used without null
     * checks.
     */
    @Override
    public void onLocationsSelected(@NonNull ArrayList<WiSeOrganization> organizations) {
        user.setOrganizations(organizations);
        presenter.setUser(user);
    }

    @Override
    public void showCreateSuccess() {
        ToastUtils.showToast(getContext(), getString(R.string.user_create_success));
    }

    /**
     * Reports the user back to the host through onPermissionsBack.
     */
    @Override
    public void onNextStep() {
        if (listener != null) {
            listener.onPermissionsBack(user);
        }
    }

    @Override
    public void showWarning(@NonNull String localise) {
        ToastUtils.showToast(getContext(), localise);
    }

    @Override
    public void showFailure(@NonNull String localise) {
        ToastUtils.showToast(getContext(), localise);
    }

    /**
     * Because the presenter starts here, loading repeats each time the pager shows this page. It
     * is skipped until setPresenter has run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        presenter = null;
    }

}
