/*
 * Lists the user's groups and lets them add a group, open a group's details, switch it on or off,
 * or open its control dialog. onCreate builds the views, wires the pull-to-refresh and
 * group-operation callbacks, and starts two sync managers. The sync callbacks stop the refresh
 * spinner and reload the list. Loading goes through groupPresenter, which receives this activity
 * as its list callback; the list arrives in showGroups and is posted to groupAdapter on the UI
 * thread. The operation callbacks toggle whether the adapter's rows are selectable, and the
 * activity registers for UI updates only while resumed.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.GroupDialogView;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.interactor.GroupOperationInteractor;
import com.samsung.lighting.presentation.contract.GroupContract;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.association.GroupPresenter;
import com.samsung.lighting.presentation.ui.PositionListener;
import com.samsung.lighting.presentation.ui.adapter.GroupControlAdapter;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.GroupControlDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.Logger;

import java.util.ArrayList;

/**
 * Acts as the sync listener (TransferCallback), the presenter's list callback, the row click
 * listener and a position listener, so every outside event reaches the adapter through one of
 * these overrides.
 */
public class GroupListActivity extends NavigationViewActivity
        implements TransferCallback,
        GroupContract.ListCallback,
        PositionListener, ItemClickListener {
    private RecyclerView groupRecyclerView;
    /**
     * Built in initCallbacks with the operation callback below, and used only by the on/off branch
     * of onItemClick.
     */
    GroupOperationInteractor powerController;

    /**
     * Refilled from groupStorage on every row click, before the click is dispatched, so it always
     * holds the devices of the last group clicked.
     */
    ArrayList<WiSeDevice> groupDevices;
    /**
     * Assigned a GroupAssociationStore in initViews; onItemClick reads device lists from it.
     */
    WiSeGroupAssociationDao groupStorage;
    private GroupPresenter groupPresenter;
    private GroupControlAdapter groupAdapter;
    private PreferenceStore preferenceStore;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The fully qualified class name, used as the Logger tag.
     */
    String logTag = GroupListActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitleText(getString(R.string.group_setting));
        // initViews must run first. initCallbacks attaches a listener to refreshLayout, and
        // startSyncs starts its spinner, and initViews assigns that field.
        initViews();
        initCallbacks();
        startSyncs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so UI updates are received only while the
        // screen is in front.
        unregisterUiReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in GroupDetailsActivity or elsewhere show up on
        // return.
        loadGroups();
        registerUiUpdateListener(this);
    }

    @Override
    public View createContentView() {

        // Inflated with no parent and without attaching; the base activity decides where the view
        // goes.
        return LayoutInflater.from(this).inflate(R.layout.activity_list_master, null, false);
    }

    @Override
    protected int getNavigationItemId() {

        return R.id.nav_group_setting;
    }

    private void initCallbacks() {

        // Pull-to-refresh reloads the stored list at once and also starts a new sync. The spinner
        // is stopped later in onTransferProgress or onTransferError.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups();
                startSyncs();
            }
        });

        // Each handler posts its work through runOnUiThread before it touches groupAdapter or
        // shows a toast. Rows become selectable again after onRemoteOperationSuccess and
        // onOperationSent, and stay unselectable after a remote send, an update or either failure.
        GroupDialogView callback = new GroupDialogView() {
            @Override
            public void onRemoteOperationSuccess(WiSeGroup group) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.setSelectable(true);
                    }
                });
            }

            @Override
            public void onRemoteOperationSent(WiSeGroup group, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.setSelectable(false);
                        ToastUtils.showToast(context, message);
                    }
                });
            }

            @Override
            public void onOperationSent(WiSeGroup group) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.setSelectable(true);
                    }
                });
            }

            @Override
            public void onGroupUpdated(WiSeGroup group, int duration) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.setSelectable(false);
                    }
                });
            }

            @Override
            public void onRemoteOperationFailed(WiSeGroup group, final String error) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.setSelectable(false);
                        ToastUtils.showToast(GroupListActivity.this, error);
                    }
                });
            }

            @Override
            public void onOperationFailed(WiSeGroup group, final AdvertiseError error, int successCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.setSelectable(false);
                        ToastUtils.showToast(context, error.getErrorMessage());
                    }
                });
            }


            @Override
            public void showDialog(final CustomAlertDialog content, final String text, final String title) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        content.show();
                        View v = Utility.createAlertView(GroupListActivity.this, text);
                        content.setView(v);
                        content.setTitleText(title);
                    }
                });
            }

            @Override
            public void dismissDialog(CustomAlertDialog alertDialogContent) {

            }
        };

        // This must exist before any on/off click reaches onItemClick, which is why initCallbacks
        // runs in onCreate.
        powerController = new GroupOperationInteractor(this, callback);
    }

    private void initViews() {
        preferenceStore = new PreferenceStore(getApplicationContext());
        //noinspection ConstantConditions
        ((TextView) (findViewById(R.id.tvCaption))).setText(getText(R.string.groups));
        groupStorage = new GroupAssociationStore(this);
        ImageView mButton = (ImageView) findViewById(R.id.fabAdd);
        mButton.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button refuses once the adapter holds 16 or more rows; 16 is also the
                // last argument loadGroups passes. For example, with 16 groups shown, a toast and
                // a log line appear and no dialog opens.
                if (groupAdapter.getItemCount()>=16) {
                    ToastUtils.showToast(context, getString(R.string.group_limit_reached));
                    Logger.d(logTag, getString(R.string.group_limit_reached));
                    return;
                }
                showAddGroupDialog();

            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_view);
        applyRefreshColors(refreshLayout);
        groupRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The presenter gets this activity both as context and as its list callback, so results
        // return to showGroups and showGroupAdded.
        groupPresenter = new GroupPresenter(this, this);
        groupAdapter = new GroupControlAdapter(GroupListActivity.this, 0);
        // Row and child-view clicks from the adapter are delivered to onItemClick below.
        groupAdapter.setItemClickListener(GroupListActivity.this);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupRecyclerView.setAdapter(groupAdapter);
    }

    private void loadGroups() {

        // Asynchronous from this class's view: nothing is returned, and the list arrives later
        // through showGroups.
        groupPresenter.loadGroups(0, 0, 16);
    }

    private void startSyncs() {
        // Request id 210 is one of the two ids onTransferProgress accepts as a finished sync,
        // along with 270.
        SyncManager.getInstance().startSync(context, 210, this);
        OfflineSyncManager.getInstance().startSyncWithListener(context, this);
        // The spinner is switched on only after both syncs are started, and it is switched off by
        // onTransferProgress or onTransferError.
        setRefreshingDelayed(refreshLayout, true);
    }

    private void showAddGroupDialog() {

        final CustomAlertDialog dialog = new CustomAlertDialog(this);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied first so that only width and height change.
        // They are applied after show(), with the width matching the parent and the height
        // wrapping the content.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setTitleText(getString(R.string.add_group));
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_new, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.edtNewItem);
        TextInputLayout inputLayout = (TextInputLayout) dialogView.findViewById(R.id.txt_input_password);
        inputLayout.setHint(getString(R.string.hint_group));
        dialog.setView(dialogView);
        final InputValidator inputValidator = new InputValidator(getApplicationContext());
        // One listener serves both OK and Cancel and branches on the clicked view's id; any other
        // id returns without closing the dialog.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is trimmed before the name is validated and
                // stored.
                String value = editText.getText().toString().trim().replaceFirst("\\\\s++$", "");
                if (v.getId() == R.id.ll_ok) {
                    // A null result means the name passed. Otherwise the message is shown on the
                    // field and logged, and the dialog stays open for correction.
                    String valid = inputValidator.validateGroupName(value, 0);
                    if (valid != null) {
                        editText.setError(valid);
                        Logger.d(logTag, valid);
                        return;

                    }
                    // The new group gets icon 1 and the mesh type, and it is tied to the current
                    // network: lastSeen holds the network id, and the network key is stored
                    // Base64-encoded.
                    WiSeGroup group = new WiSeGroup();
                    group.setIconId(1);
                    group.setGroupType(WiSeGroup.TYPE_MESH);
                    group.setName(value);
                    WiseNetworkInfo networkInfo = Utility.loadNetworkInfo(GroupListActivity.this);
                    group.setLastSeen(networkInfo.getNetworkId());
                    group.setNetworkKey(Base64Utils.encode(networkInfo.getNetworkKey()));

                    // The result comes back through the contract; showGroupAdded reloads the list
                    // and confirms with a toast.
                    groupPresenter.addGroup(group);

                } else if (v.getId() != R.id.ll_cancel) {
                    return;
                }
                // Reached after a successful add or a Cancel click; a failed validation has
                // already returned.
                dialog.dismiss();
            }
        };

        dialog.setOkListener(onClickListener);
        dialog.setCancelListener(onClickListener);
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onTransferProgress(int syncType, int operationId, int progress) {
        // Only syncType -1 for request 210 or 270 stops the spinner and reloads. Other values
        // are ignored, so the spinner keeps running.
        if (syncType == SyncManager.NO_SYNC_TYPE && (operationId == 210
                || operationId == 270)) {
            setRefreshingDelayed(refreshLayout, false);
            loadGroups();
        }
    }

    @Override
    public void onTransferError(int syncType, CloudError result) {
        setRefreshingDelayed(refreshLayout, false);
        loadGroups();
    }

    @Override
    public void onItemClick(Object item, View view, int viewType, int position) {
        WiSeGroup wiSeGroup = (WiSeGroup) item;
        if (wiSeGroup == null) return;
       groupDevices = groupStorage.getDevicesOfGroup
                (wiSeGroup.getLocationId(),
                        wiSeGroup.getOrganizationId(),
                        wiSeGroup.getGroupType());

        if (view.getId()== R.id.rl_group) {
            Intent i = new Intent(new Intent(this, GroupDetailsActivity.class));
            // GroupDetailsActivity receives the group's location id under GROUP_MESH_ID and its
            // organization id under ORGANIZATION_CLOUD_ID.
            i.putExtra("GROUP_MESH_ID", wiSeGroup.getLocationId());
            i.putExtra("ORGANIZATION_CLOUD_ID", wiSeGroup.getOrganizationId());
            startActivity(i);
        }else if (view.getId() == R.id.tv_on || view.getId() == R.id.tv_off) {
            // The on and off views share this call with identical arguments: the group, the
            // category count of its devices, and 0. Which button was pressed is not passed on.
            powerController.performOperation(wiSeGroup, Utility.countDeviceCategories(groupDevices), 0);
        }else if (view.getId()== R.id.iv_settings){
            // Like the add dialog, this one is shown before its full-width, wrap-height layout is
            // applied.
            GroupControlDialog groupControlDialog = new GroupControlDialog(context,wiSeGroup);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(groupControlDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            groupControlDialog.show();
            groupControlDialog.setTitle(wiSeGroup.getName());
            groupControlDialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onItemLongClick(Object item, View view, int viewType, int position) {

    }

    @Override
    public void onItemError(Object item, UseCaseError error) {

    }

    @Override
    public void showInfo(String message) {

    }

    @Override
    public void showError(String warning) {

    }

    @Override
    public void onItemChildClick(Object item, View view, int viewType, int position) {

    }


    @Override
    public void onSuccess(final String title, final String message, final ItemCallback callback) {

    }

    @Override
    public void showGroups(final ArrayList<WiSeGroup> groups) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupAdapter.setGroups(groups);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return navigateTo(item, this);
    }


    @Override
    public void onTransferFinished(int syncType) {
        // Only a finish reported under SYNC_ERROR_TYPE reloads the list.
        if (syncType == OfflineSyncManager.SYNC_ERROR_TYPE) {
            loadGroups();
        }

    }

    @Override
    public void onPositionChanged(int position) {
        loadGroups();
    }

    @Override
    public void showGroupAdded(WiSeGroup group) {
        loadGroups();
        ToastUtils.showToast(context, getString(R.string.group_creation_success));

    }

    @Override
    public void onFailure(Object tag, UseCaseError error) {

    }

    @Override
    public void showGroupUpdated(WiSeGroup group) {

    }

    @Override
    public void showGroup(WiSeGroup group) {

    }

    @Override
    public void onTransferCancelled(int syncType) {

    }
}
