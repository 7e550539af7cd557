/*
 * Shows a searchable list of users fetched in pages through UserContract, with a header row for
 * the user whose id is stored in preferences. onCreate binds the views and the presenter in
 * hideKeyboardIfShown before setupListeners, because the refresh listener is attached to
 * refreshLayout, which only that method assigns. Each onResume asks for page 0, starts cloud sync
 * and loads the header user, and the results come back through showUsers and showUser. A finished
 * sync, a transfer cancelled with code -2 and both edit outcomes reload page 0. Typed search text
 * filters allUsers into filteredUsers before the adapter sees them.
 */
package com.samsung.lighting.user.listing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.UserContract;
import com.samsung.lighting.presentation.association.UserPresenter;
import com.samsung.lighting.presentation.ui.activities.BaseActivity;
import com.samsung.lighting.presentation.ui.adapter.UserListAdapter;
import com.samsung.lighting.user.new_user.AddUserActivity;
import com.samsung.lighting.user.view_edit_user.ViewEditUserDetailsActivity;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.utils.CloudError;

import java.util.ArrayList;

public class UserListActivity extends BaseActivity implements TransferCallback,
        UserContract.UserListView, View.OnClickListener, ItemClickListener {

    /**
     * Set to this activity in onCreate and passed to the presenter, both sync managers and the
     * layout manager.
     */
    Context appContext;
    private TextView emptyView;
    private UserContract presenter;
    private UserListAdapter adapter;
    /**
     * Page size of every user request from this screen.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Header user delivered to showUser. It stays null until the presenter answers, and clicks on
     * the header row open the details screen for it.
     */
    private WiSeUser selectedUser;
    private TextView userNameView;
    private ImageView userIcon;
    TextView captionView;
    /**
     * allUsers holds the last list from showUsers. filteredUsers holds what the adapter shows
     * while search text is set, so clearing the text can restore allUsers without a new request.
     */
    ArrayList<WiSeUser> allUsers, filteredUsers;
    private SwipeRefreshLayout refreshLayout;

    private void setupListeners() {
        // Click listeners
        ImageView mImageView = (ImageView) findViewById(R.id.fabAdd);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setOnClickListener(this);


        // Refresh listener.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows page 0 right away, and refreshData reloads it again once the sync with
                // request code 270 completes.
                requestUsers(0);
                refreshData();
            }
        });
    }

    private void showUserIcon() {
        userIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_admin_user));
    }

    private void refreshData() {

        // The spinner goes on before either sync starts, and only onTransferProgress with the
        // matching codes or onTransferError turns it off.
        setRefreshingDelayed(refreshLayout, true);

        // Start cloud synchronization.
        OfflineSyncManager.getInstance().startSyncWithListener(appContext, this);
        // 270 has to match the code checked in onTransferProgress. Otherwise the spinner is never
        // stopped and the list is not reloaded after sync.
        SyncManager.getInstance().startSync(appContext, 270, this);
    }

    /**
     * A null or empty list shows the empty-state text, and any non-empty list hides it.
     */
    private void updateEmptyView(ArrayList<WiSeUser> users) {
        if (users != null && users.size() > 0)
            emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTransferProgress(int mode, int requestCode, int status) {

        // Refreshing complete.
        if (mode == -1 && requestCode == 270) {
            setRefreshingDelayed(refreshLayout, false);
            requestUsers(0);
        }
    }


    @Override
    public void onTransferError(int error, CloudError cloudError) {
        // Stops the spinner on error but keeps the list as it is, with no reload requested.
        setRefreshingDelayed(refreshLayout, false);
    }

    @Override
    public void onTransferFinished(int progress) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onFailure(Object item, UseCaseError error) {

    }

    @Override
    public void onSuccess(String title, String message, ItemCallback callback) {

    }

    @Override
    public void showUser(WiSeUser wiSeUser) {
        // Stored even when null, so a later header click does nothing because the instanceof test
        // in onItemClick fails.
        selectedUser = wiSeUser;

        if (wiSeUser != null)
            showUserName(wiSeUser);
    }

    @Override
    public void showError(String message) {
    }


    @Override
    public void showUserOrgAssociations(ArrayList<WiSeUserOrgAssociation> associations) {

    }

    @Override
    public void showUserEdit(WiSeUser wiSeUser) {
        // Both edit outcomes reload page 0, so the list shows the stored state either way.
        requestUsers(0);
    }

    @Override
    public void showUserEditError(WiSeUser wiSeUser) {
        requestUsers(0);
    }

    @Override
    public void showUserEditSaved(WiSeUser wiSeUser) {

    }

    @Override
    public void onTransferCancelled(int resultCode) {
        // Only result code -2 triggers a reload, and other cancellations leave the list unchanged.
        if (resultCode == -2) {
            requestUsers(0);
        }
    }

    @Override
    public void showInfo(String message) {
    }

    @Override
    public void onItemClick(Object item, View view, int pos, int id) {
        // Items that are not users are ignored, including a null selectedUser passed from the
        // header row.
        if (item instanceof WiSeUser) {
            Intent intent = new Intent(UserListActivity.this, ViewEditUserDetailsActivity.class);
            intent.putExtra("wiseUser", (WiSeUser) item);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(Object item, View view, int pos, int id) {

    }

    @Override
    public void onItemChildClick(Object item, View view, int pos, int id) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabAdd:
                // Adding a user needs a network connection, and offline the screen only shows a
                // toast.
                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(UserListActivity.this);
                if (isNetworkConnected)
                    startActivity(new Intent(this, AddUserActivity.class));
                else
                    ToastUtils.showToast(UserListActivity.this, getString(R.string.offline_error));
                break;
            case R.id.rl_user:
                // The header row reuses the list item path with position -1, so it opens the same
                // details screen for selectedUser.
                onItemClick(selectedUser, view, -1, 0);
                break;
        }
    }

    private void showPermissionDialog() {
        // The loaded user arrives later in showUser, which fills the header.
        long userId = EvraBexApp.getPreferences().getLong("user_id");
        presenter.loadUser(userId);
    }

    @Override
    public void showUsers(final ArrayList<WiSeUser> users) {
        // Keeps the unfiltered list so later search edits can filter it without a new request.
        allUsers = users;
        // When the search text is not blank and the result is not empty, the new list is filtered
        // by the current text. Otherwise the whole list is shown on the UI thread.
        if (!TextUtils.isEmpty(captionView.getText().toString().trim()) &&
                users != null && users.size() > 0) {
            filteredUsers = Utility.filterByName(users, captionView.getText().toString());
            adapter.setUsers(filteredUsers);
            updateEmptyView(filteredUsers);

        } else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setUsers(users);
                updateEmptyView(users);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        setupToolbarTitle(getString(R.string.users));
        // Assigned before hideKeyboardIfShown, which passes it to the presenter and the layout
        // manager.
        appContext = UserListActivity.this;
        hideKeyboardIfShown();
        // Must follow hideKeyboardIfShown, which assigns refreshLayout.
        setupListeners();
        showUserIcon();
    }

    private void requestUsers(int page) {
        // Every request from this screen asks for user type 2 with PAGE_SIZE users, and callers
        // here always pass page 0.
        int userType = 2;
        presenter.loadUsersOfType(userType, page, UserListActivity.PAGE_SIZE);
    }

    /**
     * Creates the presenter and the adapter, binds every view field, and wires the header row,
     * adapter clicks and search watcher. The rest of the activity depends on these fields being
     * set.
     */
    public void hideKeyboardIfShown() {
        // Create presenter instance.
        presenter = new UserPresenter(appContext, this);
        emptyView = (TextView) findViewById(R.id.tv_emptyMas);

        userNameView = (TextView) findViewById(R.id.tv_user_name);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.rl_user);
        mLayout.setVisibility(View.VISIBLE);
        captionView = (TextView) findViewById(R.id.tvCaption);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_view);

        applyRefreshColors(refreshLayout);

        // Recycler view initialization
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);

        // Setting svLayoutManager
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(appContext, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Setting adapter
        this.adapter = new UserListAdapter(this);
        mRecyclerView.setAdapter(adapter);

        mLayout.setOnClickListener(this);
        adapter.setOnUserClickListener(this);
        setupSearch();
    }

    private void showUserName(WiSeUser wiseUser) {
        // Shows the part of the phone value that Utility.splitFirstPart returns for "@". A null or
        // blank result keeps the current header text.
        String userName = Utility.splitFirstPart(wiseUser.getPhone(), "@");
        if (userName != null && !userName.trim().equals(""))
            userNameView.setText(userName);
    }

    private void setupSearch() {
        captionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence textValue, int i, int i1, int i2) {

                // Filters only when a list has arrived. If allUsers is null or empty and the text
                // is not blank, filteredUsers keeps its previous value.
                if (allUsers != null && allUsers.size() > 0)
                    filteredUsers = Utility.filterByName(allUsers, textValue.toString());

                // Blank text restores the full list, overriding any filter result from the step
                // above.
                if (TextUtils.isEmpty(textValue.toString().trim()))
                    filteredUsers = allUsers;

                adapter.setUsers(filteredUsers);

                updateEmptyView(filteredUsers);
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order is: show page 0, start the sync that reloads it, then load the header user.
        requestUsers(0);
        refreshData();
        showPermissionDialog();
    }

}
