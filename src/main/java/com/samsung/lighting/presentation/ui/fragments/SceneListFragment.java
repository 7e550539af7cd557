/*
 * Shows the stored scenes as a searchable one-column list and reloads it whenever a sync finishes
 * or fails. The lifecycle methods build the views, start a cloud sync and an offline sync, and
 * register the fragment with both sync managers; their callbacks call refreshScenes, and the
 * presenter answers through showGroups. showGroups stores the list in groups, loads matching
 * associations into the adapter and applies any search text again, while the search watcher
 * filters the same groups field into filteredGroups. The add button opens a name dialog that
 * builds a new scene and passes it to the presenter. Item clicks open the settings dialog, invoke
 * the scene or open its details. Except for its reset in setupViews, the swipe spinner is switched
 * through setRefreshing, which posts each change after a delay.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.samsung.lighting.callback.GroupSettingsDialogView;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.interactor.SceneOperationInteractor;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.association.GroupPresenter;
import com.samsung.lighting.presentation.contract.GroupContract.ListCallback;
import com.samsung.lighting.presentation.ui.activities.SceneDetailsActivity;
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
import com.evrabex.wiseconnect.model.Logger;

import java.util.ArrayList;

/**
 * Scene list screen
 */
public class SceneListFragment extends Fragment
        implements GroupSettingsDialogView, TransferCallback, ListCallback, ItemClickListener {

    /**
     * Holds the last fragment built by newInstance; each call replaces it.
     */
    private static SceneListFragment instance;
    /**
     * Associations read in showGroups for the organization id stored under "sub_org". They are
     * reloaded only when the scene list is non-empty, so an empty result leaves the previous ones
     * in the adapter.
     */
    ArrayList<WiSeGroupAssociation> associations;
    String TAG = "ScenesFragment";
    /**
     * Latest list delivered to showGroups, null until the first delivery. The search filter, the
     * 16-scene add limit and the spinner choice in loadScenes all read it.
     */
    ArrayList<WiSeGroup> groups;
    /**
     * List shown while search text is present. When the text is blank it is set to groups itself,
     * so both fields can refer to the same list object.
     */
    ArrayList<WiSeGroup> filteredGroups;
    TextView emptyView;
    EditText searchField;
    /**
     * Created in setupViews; showGroups skips the association reload while it is still null.
     */
    private WiSeGroupAssociationDao associationStore;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private GroupControlAdapter adapter;
    private GroupPresenter presenter;
    private GridLayoutManager layoutManager;
    /**
     * Set in onAttach and overwritten with getActivity() in onViewCreated. Dialogs, toasts, the
     * presenter and the sync calls all use it.
     */
    private Context context;
    /**
     * Applies a scene when its invoke button is pressed; it is given this fragment as its callback
     * target.
     */
    private SceneOperationInteractor sceneInvoker;
    /**
     * Created in onAttach, so it exists before showGroups reads the skipped-login flag and the
     * "sub_org" id.
     */
    private PreferenceStore preferences;

    /**
     * set empty view state
     *
     * @param items list
     */
    private void updateEmptyState(ArrayList<WiSeGroup> items) {
        // A null or empty list shows the empty view and any item hides it. Callers pass either the
        // full list or the filtered one, so a search with no matches also shows it.
        emptyView.setVisibility((items != null && items.size() > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates a new fragment and also stores it in the static instance field.
     */
    public static SceneListFragment newInstance() {
        instance = new SceneListFragment();
        return instance;
    }

    @Override
    public void onResume() {
        // Registers with both sync managers and reloads. onPause() removes both listeners.
        super.onResume();
        OfflineSyncManager.getInstance().addListener(this);
        SyncManager.getInstance().addListener(this);
        refreshScenes();
    }

    /**
     * Starts both the cloud sync and the offline sync with this fragment as the TransferCallback;
     * the callbacks below stop the spinner and reload the list. The spinner is turned on when a
     * refresh is forced or nothing has been loaded yet, and off otherwise, so a list already on
     * screen is not covered by the indicator.
     */
    private void loadScenes(boolean refresh) {
        if (refresh || groups == null || groups.size() <= 0) {
            setRefreshing(true);
        } else {
            setRefreshing(false);
        }

        SyncManager.getInstance().startSync(context, -1, this);
        OfflineSyncManager.getInstance().startSyncWithListener(context, this);
    }

    /**
     * Removes both listeners so sync callbacks stop while the fragment is not resumed; onResume
     * adds them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        OfflineSyncManager.getInstance().removeListener(this);
        SyncManager.getInstance().removeListener(this);
    }

    @Override
    public void onFinished() {
        // Do nothing
    }

    @Override
    public void onTransferProgress(int syncType, int operationId, int progress) {
        // Only syncType -1 with operation id 220 or 270 stops the spinner and reloads. Any other
        // completion leaves the list and the indicator as they are.
        if (syncType == SyncManager.NO_SYNC_TYPE && (operationId == 220 || operationId == 270)) {
            setRefreshing(false);
            refreshScenes();
        }
    }

    /**
     * A failure of any sync type clears the spinner and reloads the list, while onTransferFinished
     * reacts to only one type.
     */
    @Override
    public void onTransferError(int syncType, CloudError cloudError) {
        setRefreshing(false);
        refreshScenes();
    }

    /**
     * set swipe refresh layout color scheme
     * @param swipe view instance
     */
    protected void setSwipeColorScheme(SwipeRefreshLayout swipe) {
        if (swipe != null) {
            swipe.setColorSchemeResources(R.color.blue,
                    R.color.orange,
                    R.color.yellow);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.activity_list_master, container, false);
    }

    /**
     * Stores the attaching context and builds the preference store here, before any view or
     * presenter callback can need them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.preferences = new PreferenceStore(this.context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the attach-time context with the hosting activity for everything built after
        // this point.
        this.context = getActivity();

        // setupViews must run first, because loadScenes calls setRefreshing, and its posted task
        // uses swipeRefreshLayout.
        setupViews(view);
        loadScenes(false);
    }

    /**
     * initialise view elements
     *
     * @param view instance
     */
    private void setupViews(View view) {
        // Add UI elements
        searchField = (EditText) view.findViewById(R.id.tvCaption);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                //do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs only on a non-empty list, and blank text (after trimming) then
                // resets to the full list. Example: with 3 scenes and the text "  ", filterByName
                // runs first, then its result is replaced by groups, so all 3 show. With an empty
                // list and non-blank text, filteredGroups keeps its previous value.
                if (groups != null && groups.size() > 0) {
                    filteredGroups = Utility.filterByName(groups, s.toString());
                }
                if (android.text.TextUtils.isEmpty(s.toString().trim())) {
                    filteredGroups = groups;
                }
                // The adapter and the empty view always receive the same list.
                adapter.setGroups(filteredGroups);
                updateEmptyState(filteredGroups);
            }
        });

        ImageView fabAdd = (ImageView) view.findViewById(R.id.fabAdd);
        fabAdd.setVisibility(View.VISIBLE);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to add once 16 or more scenes are loaded. With 16 it shows a toast,
                // writes a log line and opens no dialog; with 15 the dialog opens. A null list,
                // meaning nothing is loaded yet, never blocks.
                if (groups != null && groups.size() >= 16) {
                    ToastUtils.showToast(context, getString(R.string.scene_limit_reached));
                    Logger.d(TAG, getString(R.string.scene_limit_reached));
                    return;
                }
                showAddSceneDialog();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerview);
        swipeRefreshLayout = view.findViewById(R.id.srl_view);
        swipeRefreshLayout.setRefreshing(false);
        setSwipeColorScheme(swipeRefreshLayout);
        recyclerView.setHasFixedSize(true);
        // Grid with a span count of 1, so scenes appear one per row.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // Built with the same 3 that is passed to loadGroups and to the name validator.
        adapter = new GroupControlAdapter(getActivity(), 3);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // A swipe reloads the list at once and then forces a sync with the spinner shown; the sync
        // callbacks reload again when the sync ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshScenes();
                loadScenes(true);
            }
        });

        associationStore = new GroupAssociationStore(context);
        sceneInvoker = new SceneOperationInteractor(getActivity(), this);
        presenter = new GroupPresenter(context, this);
        // First load; every reload in this class passes the same three arguments.
        presenter.loadGroups(3, 0, 16);
        emptyView = view.findViewById(R.id.tv_emptyMas);
        emptyView.setText(getString(R.string.no_scene_found));
    }

    /**
     * show dialog for BLE / Wi-Fi error
     */
    private void showOperationFailedDialog() {
        // Builds a full-width alert with the BLE/Wi-Fi error text. The widened attributes are
        // applied after show(), and the OK button only dismisses the dialog.
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitleText(context.getString(R.string.operation_failed));
        dialog.setTitleColor(android.support.v4.content.ContextCompat.getColor(context, R.color.black));
        View dialogView =
                getActivity().getLayoutInflater().inflate(R.layout.dialog_alert_window,
                        null);
        dialog.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.tv_dialog_text)).setText(
                context.getString(R.string.error_both_ble_wifi));

        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_ok:
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showGroupAdded(WiSeGroup group) {
        // A callback arriving after isAdded() turns false or getActivity() becomes null is dropped.
        if (!isAdded()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // Reloads the whole list instead of inserting the new scene, so the adapter shows what the
        // presenter returns.
        presenter.loadGroups(3, 0, 16);

        ToastUtils.showToast(context,
                getString(R.string.scene_creation_success));
    }

    /**
     * These callbacks post their UI work to the activity's UI thread; if there is no activity, the
     * message is dropped.
     */
    @Override
    public void onOperationStatus(WiSeGroup group, String text) {
        if (getActivity() == null) {
            return;
        }

        // Hides the progress indicator shown by onRemoteOperationSent before showing the status
        // text.
        getActivity().runOnUiThread(() -> {
            ToastUtils.hideProgress(getActivity());
            ToastUtils.showToast(getActivity(), text);
        });
    }

    /**
     * Handled the same way as onOperationStatus: the progress indicator is cleared and the text
     * shown as a toast.
     */
    @Override
    public void onRemoteOperationFailed(WiSeGroup groups, String text) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(getActivity());
                ToastUtils.showToast(getActivity(), text);
            }
        });
    }

    /**
     * Shows the wait indicator that onOperationStatus and onRemoteOperationFailed hide later.
     */
    @Override
    public void onRemoteOperationSent(WiSeGroup group) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> ToastUtils.showProgress(getActivity(),
                context.getString(R.string.please_wait)));
    }

    @Override
    public void showGroupUpdated(WiSeGroup group) {
        // Do nothing
    }

    @Override
    public void showGroup(WiSeGroup group) {
        // Do nothing
    }

    @Override
    public void dismissDialog(CustomAlertDialog dialog) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * The dialog is shown first, then its content view and title are set, all in one UI-thread
     * task.
     */
    @Override
    public void showErrorDialog(CustomAlertDialog dialog, String message, String title) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
                View dialogView = Utility.createAlertView(getActivity(), message);
                dialog.setView(dialogView);
                dialog.setTitleText(title);
            }
        });
    }

    /**
     * show dialog for scene name
     */
    private void showAddSceneDialog() {
        // Full-width name dialog. A single listener serves both buttons and tells them apart by
        // view id.
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitleText(getString(R.string.add_scene));

        View dialogView =
                LayoutInflater.from(context).inflate(R.layout.dialog_add_new, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.edtNewItem);
        TextInputLayout textInputLayout = (TextInputLayout) dialogView.findViewById(R.id.txt_input_password);
        textInputLayout.setHint(getString(R.string.hint_scene));
        final InputValidator validator = new InputValidator(context);

        dialog.setView(dialogView);

        View.OnClickListener listener = new View.OnClickListener() {
            @RequiresApi(api = 23)
            @Override
            public void onClick(View v) {
                // The text is trimmed before validation and saved as trimmed, so leading and
                // trailing spaces never reach the scene name.
                String text = input.getText().toString().trim();
                switch (v.getId()) {
                    case R.id.ll_ok:
                        // A non-null result is an error message; the dialog then stays open and
                        // shows the message on the field.
                        String validatedInp = validator.validateGroupName(text, 3);
                        if (validatedInp != null) {
                            input.setError(validatedInp);
                            Logger.d(TAG, validatedInp);
                            return;
                        } else {
                            // A new scene gets icon 17, the scene type, the trimmed name, and the
                            // network id and Base64-encoded network key from the stored network
                            // info; the id is cast to int.
                            WiSeGroup group = new WiSeGroup();
                            group.setIconId(17);
                            group.setGroupType(WiSeGroup.TYPE_SCENE);
                            group.setName(text);
                            WiseNetworkInfo networkInfo = Utility.loadNetworkInfo(context);
                            group.setNetworkId((int) networkInfo.getNetworkId());
                            group.setNetworkKey(Base64Utils.encode(networkInfo.getNetworkKey()));
                            // The dialog closes right after this call, before the presenter
                            // reports any result.
                            presenter.addGroup(group);
                        }
                        break;
                    case R.id.ll_cancel:
                        break;
                    // Clicks from any other view leave the dialog open.
                    default:
                        return;
                }
                dialog.dismiss();
            }
        };

        dialog.setOkListener(listener);
        dialog.setCancelListener(listener);
    }

    /**
     * display/hide swipe refresh layout
     *
     * @param refresh true -> enable, false ->disabled
     */
    private void setRefreshing(final boolean refresh) {
        if (getActivity() != null) {
            // The state change is posted 500 ms later on swipeRefreshLayout, and postDelayed runs
            // equal delays in posting order, so the last setRefreshing call wins. Nothing happens
            // while getActivity() is null.
            getActivity().runOnUiThread(() -> swipeRefreshLayout.postDelayed(() -> {
                swipeRefreshLayout.setRefreshing(refresh);
            }, 500));
        }
    }

    @Override
    public void onItemClick(Object data, View view, int outPosition, int innerPosition) {
        WiSeGroup group = (WiSeGroup) data;
        // The settings icon opens the control dialog, the invoke button applies the scene, and any
        // other click on the row opens the details screen.
        if (view != null && view.getId() == R.id.iv_settings) {
            if (group != null) {
                // The control dialog reads the scene's controls from its stored associations.
                GroupControlDialog groupSettingsDialog = new GroupControlDialog(context, group);
                groupSettingsDialog.show();
            }
        } else if (view.getId() == R.id.btn_invokeScene) {
            invokeScene(group);
        } else {
            // The scene object itself is not passed; only its location id and organization id go
            // to the details screen as extras.
            Intent intent = new Intent(getActivity(), SceneDetailsActivity.class);
            intent.putExtra("GROUP_MESH_ID", group.getLocationId());
            intent.putExtra("ORGANIZATION_CLOUD_ID", group.getOrganizationId());
            startActivity(intent);
        }
    }

    /**
     * refresh scene list
     */
    public void refreshScenes() {
        // Creates the presenter if setupViews has not done so yet, so this public method works
        // whenever it is called.
        if (presenter == null) {
            presenter = new GroupPresenter(context, this);
        }
        presenter.loadGroups(3, 0, 16);
    }

    /**
     * list scenes
     *
     * @param groups scene list
     */
    @Override
    public void showGroups(ArrayList<WiSeGroup> groups) {
        if (!isAdded()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        this.groups = groups;
        updateEmptyState(this.groups);
        // The spinner stops when the list has items or when login was skipped. An empty result
        // while logged in leaves it spinning until a sync callback clears it.
        if (preferences.getBoolean("is_skipped_log_in") || (this.groups != null && this.groups.size() > 0)) {
            setRefreshing(false);
        }

        if (associationStore != null && groups != null && groups.size() > 0) {
            associations = associationStore.getAssociationsOfOrganization(preferences.getLong(
                    "sub_org"),
                    3);
            adapter.setAssociations(associations);
        }

        // Search text still in the field is applied to the new list; with blank text, or with an
        // empty or null list, the full list goes to the adapter and filteredGroups keeps its old
        // value.
        if (!android.text.TextUtils.isEmpty(searchField.getText().toString().trim()) && this.groups != null && this.groups.size() > 0) {
            filteredGroups = Utility.filterByName(this.groups, searchField.getText().toString());
            adapter.setGroups(filteredGroups);
        } else {
            adapter.setGroups(this.groups);
        }

        // Runs on getActivity()'s UI thread after the adapter's groups are replaced.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showError(String error) {
        // Do nothing
    }

    @Override
    public void onTransferCancelled(int syncType) {
        // Do nothing
    }

    @Override
    public void onItemLongClick(Object data, View view, int outPosition, int innerPosition) {
        // Not Implemented
    }

    @Override
    public void onItemOptionClick(Object data, View view, int outPosition, int innerPosition) {
        // Not Implemented
    }

    @Override
    public void onFailure(Object itemTitle, UseCaseError error) {
        // Not Implemented
    }

    @Override
    public void onSuccess(String itemTitle, String itemId, ItemCallback itemCallback) {
        // Not Implemented
    }

    @Override
    public void onOperationStatus(WiSeGroup groups, int errorCode) {
        // Not Implemented
    }

    @Override
    public void onOperationCompleted(WiSeGroup groups) {
        // Not Implemented
    }

    @Override
    public void onTransferFinished(int syncType) {
        // Only syncType -1 stops the spinner and reloads.
        if (syncType == SyncManager.NO_SYNC_TYPE) {
            setRefreshing(false);
            refreshScenes();
        }
    }

    @Override
    public void showInfo(String error) {
        // Do nothing
    }

    /**
     * to invoke saved preset scene
     */
    public void invokeScene(WiSeGroup group) {
        // A null scene is ignored; otherwise the interactor applies it.
        if (group != null) {
            sceneInvoker.applyGroup(group);
        }
    }

    /**
     * Removes the offline-sync listener when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OfflineSyncManager.getInstance().removeListener(this);
    }
}
