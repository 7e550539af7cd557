/*
 * Shows the user's lighting groups in a one-column searchable list and lets them add a group,
 * switch a group with the on and off buttons, open its settings dialog or open its details screen.
 * Sync progress from SyncManager and OfflineSyncManager and the group presenter's callbacks all
 * end in reloadGroups, which asks GroupPresenter for the list; the result comes back through
 * showGroups, which fetches associations and hands the list to the adapter. The search watcher and
 * showGroups share groups and filteredGroups, so a reload keeps any active filter. onAttach must
 * run before onViewCreated, because bindViews builds its stores from the saved context. Sync
 * listeners are registered in onResume and removed in onPause and onDestroy.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.GroupDialogView;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.interactor.GroupOperationInteractor;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.presentation.association.GroupPresenter;
import com.samsung.lighting.presentation.contract.GroupContract;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.ui.adapter.GroupControlAdapter;
import com.samsung.lighting.presentation.ui.activities.GroupDetailsActivity;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.FanControlDialog;
import com.samsung.lighting.util.GroupControlDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.Logger;
import com.jaldevex.cloud.utils.CloudError;

import java.util.ArrayList;

public class GroupsFragment extends Fragment implements GroupDialogView, TransferCallback, GroupContract.ListCallback, ItemClickListener {

    /**
     * Set in onAttach and used for toasts, the association stores and the sync calls, so it is
     * null until the fragment is attached.
     */
    private Context context;
    private String tag = "GroupsFragment";
    private GroupControlAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private GridLayoutManager layoutManager;
    private GroupPresenter groupPresenter;
    private WiSeGroupAssociationDao associationRepo;
    private GroupOperationInteractor switchPresenter;
    private RecyclerView recyclerView;
    TextView emptyView;
    EditText searchBox;
    ImageView addButton;
    /**
     * Last list delivered to showGroups; null until the first load returns.
     */
    ArrayList<WiSeGroup> groups;
    /**
     * Subset shown while a search is active; it is the same list as groups whenever the query is
     * blank.
     */
    ArrayList<WiSeGroup> filteredGroups;
    ArrayList<WiSeGroupAssociation> associations;
    ArrayList<WiSeDevice> devices;
    WiSeGroupAssociationDao membershipRepo;
    private PreferenceStore preferences;
    /**
     * Non-null while the settings dialog is open, which stops a second one being opened; the
     * dialog's close listener sets it back to null.
     */
    GroupControlDialog settingsDialog;
    /**
     * Overwritten by every newInstance call, so it holds the most recently created fragment.
     */
    private static GroupsFragment instance;

    /**
     * Makes refresh icon visible.
     *
     * @param refreshing to make it visible or hide it.
     */
    private void setRefreshingDelayed(final boolean refreshing) {
        // With no activity there is no UI thread to post to, so the spinner state is left
        // unchanged.
        if (getActivity() == null) return;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The change is applied 500 ms after the hop to the UI thread, not at once.
                    swipeRefresh.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(refreshing);

                        }
                    }, 500);
                }
            });

        }
    }

    /**
     * Starts the group sync, together with the offline sync when requested.
     */
    private void loadGroups(boolean offlineSync, boolean showSpinner) {
        // The spinner is forced on whenever no groups are loaded yet; for example, the first call
        // from onViewCreated passes false but still shows it, because groups is null.
        setRefreshingDelayed(showSpinner || groups == null || groups.size() <= 0);
        // The offline path starts the offline sync and also a SyncManager sync with -1; otherwise
        // only a SyncManager sync with -2 runs. Each gets this fragment as its callback.
        if (offlineSync) {
            OfflineSyncManager.getInstance().startSyncWithListener(context, this);
            SyncManager.getInstance().startSync(context, -1, this);
        } else {
            SyncManager.getInstance().startSync(context, -2, this);
        }
    }

    /**
     * Updates visibility of empty view.
     */
    private void updateEmptyView(ArrayList<WiSeGroup> groups) {
        // A null or empty list shows the empty message; any group hides it.
        emptyView.setVisibility(groups != null && groups.size() > 0 ? View.GONE : View
                .VISIBLE);
    }

    public GroupsFragment() {
        // Required empty public constructor
    }

    public static GroupsFragment newInstance() {
        instance = new GroupsFragment();
        return instance;
    }

    /**
     * Binds views to GroupsFragment.
     *
     */
    private void bindViews(View view) {
        // The search box is the view with id tvCaption in the shared list layout.
        searchBox = (EditText) view.findViewById(R.id.tvCaption);
        addButton = (ImageView) view.findViewById(R.id.fabAdd);
        addButton.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_view);
        swipeRefresh.setRefreshing(false);
        applyRefreshColors(swipeRefresh);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports row clicks to onItemClick through this fragment.
        adapter = new GroupControlAdapter(getActivity(), 0);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Both association stores are built from context, which onAttach has already set.
        associationRepo = new GroupAssociationStore(context);
        groupPresenter = new GroupPresenter(getContext(), this);
        // Requests the first load at once; the list arrives later in showGroups.
        groupPresenter.loadGroups(0, 0, 16);
        switchPresenter = new GroupOperationInteractor(getActivity(), this);
        emptyView = (TextView) view.findViewById(R.id.tv_emptyMas);
        emptyView.setText(getString(R.string.no_group_found));
        // setListeners needs searchBox, addButton and swipeRefresh to be bound first.
        setListeners();
        membershipRepo = new GroupAssociationStore(context);

    }

    /**
     * Sets listeners for views.
     */
    private void setListeners() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs only when groups is non-empty; with no groups, filteredGroups
                // keeps its previous value.
                if (groups != null && groups.size() > 0) {
                    filteredGroups = Utility.filterByName(groups, s.toString());
                }
                // A blank or whitespace-only query restores the full list.
                if (TextUtils.isEmpty(s.toString().trim())) filteredGroups = groups;
                adapter.setGroups(filteredGroups);
                updateEmptyView(filteredGroups);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding is refused once 16 or more groups are loaded, the same count that
                // reloadGroups passes to the presenter.
                if (groups != null && groups.size() >= 16) {
                    ToastUtils.showToast(context, getString(R.string.group_limit_reached));
                    Logger.d(tag, getString(R.string.group_limit_reached));
                } else {
                    showAddGroupDialog();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the local list at once, then starts both syncs with the spinner shown.
                reloadGroups();
                loadGroups(true, true);
            }
        });

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
            }
        });
    }

    /**
     * One listener serves both the OK and cancel buttons and tells them apart by view id. The
     * dialog is shown before its window attributes are set to full width.
     */
    private void showAddGroupDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
        dialog.setTitleText(getString(R.string.add_group));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_new, null);
        final EditText input = (EditText) view.findViewById(R.id.edtNewItem);
        TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.txt_input_password);
        inputLayout.setHint(getString(R.string.hint_group));
        dialog.setView(view);
        final InputValidator validator = new InputValidator(getActivity());
        View.OnClickListener listener = new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // The name is trimmed before it is validated and saved.
                String name = input.getText().toString().trim().replaceFirst("\\\\s++$", "");
                if (view.getId() == R.id.ll_ok) {
                    // A null result means the name is valid; otherwise the error is shown on the
                    // field and the dialog stays open.
                    String errorText = validator.validateGroupName(name, 0);
                    if (errorText != null) {
                        input.setError(errorText);
                        Logger.d(tag, errorText);
                        return;
                    } else {
                        // A new group is built as a mesh group with icon 1, the current network id
                        // as last seen and the Base64-encoded network key, then passed to the
                        // presenter.
                        WiSeGroup group = new WiSeGroup();
                        group.setIconId(1);
                        group.setGroupType(WiSeGroup.TYPE_MESH);
                        group.setName(name);
                        WiseNetworkInfo info = Utility.loadNetworkInfo(getContext());
                        group.setLastSeen(info.getNetworkId());
                        group.setNetworkKey(Base64Utils.encode(info
                                .getNetworkKey()));
                        groupPresenter.addGroup(group);
                    }

                } else {
                    // Clicks from any view other than OK or cancel leave the dialog open.
                    if (view.getId() != R.id.ll_cancel) return;
                }

                // Reached only after a valid add or a cancel.
                dialog.dismiss();
            }
        };
        dialog.setOkListener(listener);
        dialog.setCancelListener(listener);

    }

    /**
     * Registers the sync listeners and reloads the groups.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so sync callbacks arrive only while the fragment
        // is resumed.
        SyncManager.getInstance().addListener(this);
        OfflineSyncManager.getInstance().addListener(this);
        // Reloads on every resume so changes made on other screens appear.
        reloadGroups();
    }

    /**
     * Unregisters the sync listeners.
     */
    @Override
    public void onPause() {
        super.onPause();
        OfflineSyncManager.getInstance().removeListener(this);
        SyncManager.getInstance().removeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_list_master, container, false);
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onTransferProgress(int syncType, int operationId, int progress) {
        if (syncType == SyncManager.NO_SYNC_TYPE) {
            // Only operation 210 for the -1 sync reloads the list. Other operations are ignored.
            if (operationId == 210) {
                reloadGroups();
            }
        }
    }

    @Override
    public void onTransferError(int syncType, CloudError error) {
        if (syncType == SyncManager.NO_SYNC_TYPE) {
            // Both error and finish stop the spinner and reload local data, so the list shows
            // whatever the sync stored before it ended.
            setRefreshingDelayed(false);
            reloadGroups();
        }
    }

    @Override
    public void onTransferFinished(int syncType) {
        if (syncType == SyncManager.NO_SYNC_TYPE) {
            setRefreshingDelayed(false);
            reloadGroups();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because bindViews, toasts and sync calls use this context after the view is
        // created.
        this.context = context;
        preferences = new PreferenceStore(context);
    }

    /**
     * Applies refresh colors.
     */
    protected void applyRefreshColors(SwipeRefreshLayout swipeRefresh) {
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.blue, R.color.orange, R.color.yellow);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the sync starts, because its callbacks use the adapter and the
        // spinner.
        bindViews(view);
        loadGroups(false, false);
    }

    @Override
    public void showGroups(final ArrayList<WiSeGroup> groups) {
        // A result that arrives after detach is dropped.
        if (getActivity() == null) return;
        this.groups = groups;
        updateEmptyView(this.groups);
        // The spinner is stopped early when login was skipped or groups exist; otherwise it stays
        // on until a sync finishes or fails.
        if (preferences.getBoolean("is_skipped_log_in") || (this.groups != null && this.groups.size() > 0)) {
            setRefreshingDelayed(false);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Associations for the organization saved under the sub_org preference are read on
                // the UI thread, and only when there is at least one group.
                if (associationRepo != null && groups != null && groups.size() > 0) {
                    associations = associationRepo.getAssociationsOfOrganization(preferences.getLong("sub_org"), 0);
                    adapter.setAssociations(associations);
                }
                // A non-blank query is applied again to the new list so the search survives
                // reloads; otherwise the full list is set after a 10 ms Handler delay.
                if (!TextUtils.isEmpty(searchBox.getText().toString().trim())
                        && GroupsFragment.this.groups != null && GroupsFragment.this.groups.size() > 0) {
                    filteredGroups = Utility.filterByName(GroupsFragment.this.groups, searchBox.getText().toString());
                    adapter.setGroups(filteredGroups);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setGroups(groups);
                        }
                    }, 10);
                }
            }
        });

    }

    @Override
    public void onItemClick(Object object, View itemView, int action, int position) {
        // Clicks with a null item are ignored.
        WiSeGroup group = (WiSeGroup) object;
        if (group == null) return;
        // Tapping the row opens the details screen with the group's location id and organization
        // id as extras.
        if (itemView.getId() == R.id.rl_group) {
            Intent intent = new Intent(new Intent(getActivity(), GroupDetailsActivity.class));
            intent.putExtra("GROUP_MESH_ID", group.getLocationId());
            intent.putExtra("ORGANIZATION_CLOUD_ID", group.getOrganizationId());
            startActivity(intent);
            return;
        }
        if (itemView.getId() == R.id.tv_on) {
            // The group's devices are read from the membership store and their categories counted;
            // tv_on sends operation 501 and tv_off sends 500 with those counts.
            devices = membershipRepo.getDevicesOfGroup(group.getLocationId(), group.getOrganizationId(), group.getGroupType());
            switchPresenter.performOperation(group, 501,
                    Utility.countDeviceCategories(devices));
        } else if (itemView.getId() == R.id.tv_off) {
            devices = membershipRepo.getDevicesOfGroup(group.getLocationId(), group.getOrganizationId(), group.getGroupType());
            switchPresenter.performOperation(group, 500,
                    Utility.countDeviceCategories(devices));
        } else if (itemView.getId() == R.id.iv_settings) {
            // Only one settings dialog may be open at a time.
            if (settingsDialog != null) return;
            settingsDialog = new GroupControlDialog(context, group);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(settingsDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            settingsDialog.show();
            settingsDialog.getWindow().setAttributes(params);
            settingsDialog.setTitleText(group.getName());
            settingsDialog.setCloseListener(new FanControlDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    settingsDialog = null;
                }
            });
        }
    }

    @Override
    public void onItemLongAction(Object object, View itemView, int action, int position) {

    }

    @Override
    public void onItemCheck(Object object, View itemView, int checkedId, int position) {

    }

    public void reloadGroups() {
        // reloadGroups is public and also called from onResume and the sync callbacks, which can run
        // before bindViews has created the presenter.
        if (groupPresenter == null) {
            groupPresenter = new GroupPresenter(getContext(), this);
        }
        // The result comes back through showGroups, not as a return value.
        groupPresenter.loadGroups(0, 0, 16);

    }

    @Override
    public void onOperationSent(WiSeGroup group) {
        // Callbacks may arrive off the main thread, so adapter changes are posted to the UI thread
        // when an activity exists.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sending an operation turns selectable on; onGroupUpdated and the failure
                // callbacks turn it off.
                adapter.setSelectable(true);
            }
        });
    }

    @Override
    public void onGroupUpdated(WiSeGroup group, int devicesRemaining) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectable(false);
            }
        });
    }

    @Override
    public void onOperationFailed(WiSeGroup group, final AdvertiseError error, int type) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectable(false);
                String msg = error.getMessage();
                // Falls back to a generic message when the error has no text.
                String message = TextUtils.isEmpty(msg) ? context.getString(R.string.operation_failed) : msg;
                ToastUtils.showToast(context, message);
            }
        });

    }

    @Override
    public void onRemoteOperationFailed(WiSeGroup group, final String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the progress shown in onRemoteOperationSuccess before reporting the
                // failure.
                ToastUtils.hideProgress(getActivity());
                adapter.setSelectable(false);
                ToastUtils.showToast(getActivity(), message);
            }
        });

    }

    @Override
    public void showInfo(String message) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void dismissDialog(final CustomAlertDialog dialogAlert) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogAlert.dismiss();
            }
        });
    }

    @Override
    public void showDialog(final CustomAlertDialog dialogAlert, final String message, final String label) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown before its body and title are set.
                dialogAlert.show();
                View view = Utility.createAlertView(getActivity(), message);
                dialogAlert.setView(view);
                dialogAlert.setTitleText(label);
            }
        });
    }

    @Override
    public void showGroupAdded(WiSeGroup group) {
        // Reloads so the new group appears, then confirms with a toast.
        groupPresenter.loadGroups(0, 0, 16);
        ToastUtils.showToast(context, getString(R.string.group_creation_success));
    }

    @Override
    public void showGroupUpdated(WiSeGroup group) {

    }

    @Override
    public void showGroup(WiSeGroup group) {

    }

    @Override
    public void onSuccess(String message, String label, ItemCallback callback) {

    }

    @Override
    public void onFailure(Object error, UseCaseError errorDetails) {

    }

    @Override
    public void onRemoteOperationSuccess(WiSeGroup group) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress shown here is hidden in onRemoteOperationFailed and onRemoteOperationSent.
                ToastUtils.showProgress(getActivity(), getString(R.string.please_wait));
                adapter.setSelectable(true);
            }
        });

    }

    @Override
    public void onRemoteOperationSent(WiSeGroup group, final String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(getActivity());
                adapter.setSelectable(false);
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }

    @Override
    public void onTransferCancelled(final int syncType) {

    }

    /**
     * Unregisters the sync listeners.
     */
    @Override
    public void onDestroy() {
        // Removes the same two listeners as onPause, so the fragment is unregistered on either path.
        super.onDestroy();
        SyncManager.getInstance().removeListener(this);
        OfflineSyncManager.getInstance().removeListener(this);
    }
}
