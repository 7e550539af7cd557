/*
 * Shows the viewed user's locations in a RecyclerView and forwards a tapped location to the host
 * activity. The user comes from the arguments that newInstance sets. onViewCreated builds the list
 * and, when a user is present, creates a UserOrganizationPresenter for this fragment and starts
 * it. showOrganizations and showEmpty then switch between the rows and the empty text.
 */
package com.samsung.lighting.user.view_edit_user;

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
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.presentation.ui.adapter.LocationListAdapter;
import com.samsung.lighting.user.presenter.UserOrganizationPresenter;
import com.samsung.lighting.util.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations the viewed user belongs to. Tapping one tells the host, which shows the user's
 * privileges there.
 */
public class ViewEditUserLocationsFragment extends Fragment
    implements OrganizationContract.OrganizationView, ItemClickListener {

    /**
     * Key under which newInstance stores the user and onCreate reads it back.
     */
    private static final String ARG_USER = "wiSeUser";

    private WiSeUser user;
    private LocationsListener listener;
    private OrganizationContract.PresenterContract presenter;
    private LocationListAdapter adapter;
    private View emptyView;

    public static ViewEditUserLocationsFragment newInstance(WiSeUser user) {
        ViewEditUserLocationsFragment fragment = new ViewEditUserLocationsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, user stays null and onViewCreated starts no presenter, so the
            // list stays empty.
            user = getArguments().getParcelable(ARG_USER);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement LocationsListener is accepted, and taps are then ignored.
        if (context instanceof LocationsListener) {
            listener = (LocationsListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_edit_user_locations_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_user_locations_empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_user_locations);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created anew each time the view is. Any show call must come after onViewCreated, because
        // before it both adapter and emptyView are null.
        adapter = new LocationListAdapter();
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        if (user != null) {
            // Started only after the adapter and emptyView exist, since showing results needs
            // both.
            new UserOrganizationPresenter(this, user, getContext()).start();
        }
    }

    @Override
    public void setPresenter(OrganizationContract.PresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void showOrganizations(List<WiSeOrganization> organizations) {
        // Hides the empty text in case an earlier showEmpty turned it on.
        emptyView.setVisibility(View.GONE);
        // Hands the adapter a copy of the list, so later changes to the caller's list do not reach
        // it. A null list throws here.
        adapter.setOrganizations(new ArrayList<>(organizations));
    }

    @Override
    public void showEmpty() {
        // Only turns the empty text on and does not clear the adapter.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(Object item, View view, int type, int position) {
        // The item is cast to WiSeOrganization, so the adapter must report organization items. The
        // type and position arguments are not used.
        if (listener != null) {
            listener.onOrganizationSelected((WiSeOrganization) item);
        }
    }

    /**
     * Implemented by the host activity, and onAttach picks it up from the context.
     */
    interface LocationsListener {
        void onOrganizationSelected(@NonNull WiSeOrganization organization);
    }
}
