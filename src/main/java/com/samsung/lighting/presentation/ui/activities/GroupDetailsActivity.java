/*
 * Shows one lighting group and lets the user rename it, delete it, change its icon and link or
 * unlink devices and their sensors. onCreate reads the group's mesh and organization ids from the
 * intent and asks GroupLinkPresenter for the group. showGroup then starts the first device page
 * and the association loads, and the presenter's results come back through the view callbacks,
 * which cache them and hand them to DeviceListAdapter. Row actions arrive in onItemAction, which
 * either sends on/off commands through DeviceOperationInteractor or picks a link path, sometimes
 * through a dialog built on the inner DeviceAssociationAdapter. Paging state (pageOffset, loading,
 * pagedDevices) is shared by the scroll listener, loadPage and showDevices.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.AppConfig;
import com.samsung.lighting.callback.DeviceDialogView;
import com.samsung.lighting.callback.GroupDeviceView;
import com.samsung.lighting.domain.model.DeviceProfile;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.interactor.DeviceOperationInteractor;
import com.samsung.lighting.interactor.GroupLinkPresenter;
import com.samsung.lighting.loader.DeviceMappingLoader;
import com.samsung.lighting.loader.IconCache;
import com.samsung.lighting.presentation.ui.PositionListener;
import com.samsung.lighting.presentation.ui.adapter.DeviceListAdapter;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.util.BitmapLoader;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.ImageUtils;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.jaldevex.cloud.utils.CloudError;

import java.util.ArrayList;

/**
 * Displays groups details.
 */

public class GroupDetailsActivity extends BaseActivity implements DeviceDialogView, GroupDeviceView, TransferCallback,
        PositionListener, ItemClickListener {

    TextView deleteButton;
    SwipeRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    WiSeGroupAssociationDao groupStorage;
    GroupLinkPresenter groupController;
    WiSeDeviceDao deviceStorage;
    WiSeGroup group;
    AlertDialog infoDialog;
    ImageView groupImageView;
    Toolbar titleToolbar;
    RecyclerView recyclerView;
    ImageView addImageView;
    TextView renameView;
    /**
     * Filtered devices gathered across pages. showDevices replaces it on offset 0 and appends
     * otherwise, and showDevicesRemoved inserts rows into it.
     */
    ArrayList<WiSeDevice> pagedDevices;
    ArrayList<WiSeDevice> devices;
    private static final String TAG = GroupDetailsActivity.class.getSimpleName();
    /**
     * The three mode constants decide which tabs showSensorModeDialog shows: element only, both
     * tabs, or sensor only.
     */
    private static final int MODE_ELEMENT = 1;
    private static final int MODE_ELEMENT_AND_SENSOR = 2;
    private static final int MODE_SENSOR = 3;

    ProgressDialog progressDialog = null;
    private DeviceListAdapter deviceAdapter;
    private Context context;
    /**
     * Both ids come from the intent in readIntent, and 0 in either one counts as missing.
     */
    private int groupMeshId;
    private long organizationCloudId;
    private DeviceOperationInteractor deviceControl;
    /**
     * Offset of the page being requested. loadPage and loadDevices set it, and showDevices moves
     * it forward by pageSize after each response.
     */
    private int pageOffset = 0;
    private int pageSize = 100;
    /**
     * These three are recomputed on every downward scroll and are only read by the scroll
     * listener.
     */
    private int totalItemCount = 0;
    private int firstVisibleItem = 0;
    private int visibleItemCount = 5;
    private DeviceProfile deviceProfile;
    /**
     * Device the sensor mode dialog and its adapters work on. It must be set before
     * showSensorModeDialog is called, because that method reads it at once.
     */
    private WiSeDevice selectedDevice;
    /**
     * Set by loadPage and loadDevices and cleared only in showDevices. While it is
     * true, the scroll listener does not request another page.
     */
    private boolean loading = false;
    /**
     * Cached from showGroupAssociations. The inner adapter reads it directly when binding and
     * clicking rows.
     */
    private ArrayList<WiSeGroupAssociation> groupAssociations = null;
    /**
     * Cached from showSensorAssociations. onItemAction and the inner adapter's sensor mode read
     * it.
     */
    private ArrayList<WiSeSensorAssociation> sensorAssociations = null;
    /**
     * Both adapters exist only while the sensor mode dialog is open. They are built in
     * showSensorModeDialog, cleared on OK, and refreshAdapters updates them only when they are
     * non-null.
     */
    private DeviceAssociationAdapter elementAdapter = null;
    private DeviceAssociationAdapter sensorAdapter = null;
    /**
     * Position of the row last expanded through action type 5. showDevicesRemoved inserts new rows
     * right after it.
     */
    private int lastClickedIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // context is assigned before anything else so that readIntent's toast and later helpers
        // have it.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        // The ids must be read before loadGroupDetails sends them to the presenter.
        readIntent();
        initViews();
        loadGroupDetails();
    }
    private void initViews() {
        titleToolbar = setupToolbarTitle(getString(R.string.group_setting));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_view);
        applyRefreshColors(refreshLayout);
        renameView = (TextView) findViewById(R.id.tv_rename);
        addImageView = (ImageView) findViewById(R.id.iv_addImage);
        groupImageView = (ImageView) findViewById(R.id.iv_groupImage);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        // Listeners are attached only after every view they use has been looked up. They reach
        // groupController only on a click, so it can be created afterwards.
        setupListeners();
        groupStorage = new GroupAssociationStore(this);
        groupController = new GroupLinkPresenter(this, this);
        // A long press shows the info dialog only once a group has loaded and the analytics flag
        // is on. Returning false leaves the long click unconsumed.
        titleToolbar.setOnLongClickListener(view -> {
            if (group != null && AppConfig.ENABLE_ANALYTICS) {
                showSceneInfo(group);
            }
            return false;
        });
        deviceAdapter = new DeviceListAdapter(this);
        // Row actions from the list come back to this activity through onItemAction.
        deviceAdapter.setActionListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(deviceAdapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_view);
        refreshLayout.setRefreshing(false);
        // Initialize device interactor for on/off control operations
        deviceControl = new DeviceOperationInteractor(this, this);
        deviceStorage = new DeviceRepositoryImpl(this);
    }
    private void readIntent() {
        Intent intent = getIntent();
        // Both extras default to 0, so an absent extra and a 0 value are treated the same: a toast
        // is shown and the activity finishes.
        groupMeshId = intent.getIntExtra("GROUP_MESH_ID", 0);
        organizationCloudId = intent.getLongExtra("ORGANIZATION_CLOUD_ID", 0);
        if (groupMeshId == 0 || organizationCloudId == 0) {
            ToastUtils.showToast(context, getString(R.string.invalid_information));
            finish();
        }
    }
    // Update group icon based on saved resource or text label.
    private void updateGroupIcon() {
        if (group == null) return;
        // Ids from 1 to 32 map to bundled resources through Utility. Any other id, such as 0 or
        // 40, loads the image named by the label instead, or by the description when the label is
        // empty.
        if (group.getIconId() > 0 && group.getIconId() <= 32) {
            int iconRes = Utility.getGroupIconResource(group.getIconId());
            groupImageView.setImageResource(iconRes);
        } else {
            String label = group.getLabel();
            loadGroupImage(TextUtils.isEmpty(label) ? group.getDescription() : label);
        }
    }
    // Wire click listeners for buttons.
    private void setupListeners() {
        // One listener serves the add-image, rename and delete views and chooses the action by
        // view id.
        View.OnClickListener listener = view -> {
            if (view.getId() == R.id.iv_addImage) {
                showChangePictureDialog();
            } else if (view.getId() == R.id.tv_rename) {
                showRenameDialog();
            } else if (view.getId() == R.id.tv_delete) {
                showDeleteConfirm();
            }
        };

        addImageView.setOnClickListener(listener);
        renameView.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll can trigger paging. For example, 5 visible children with
                // the first at 95 and 100 items gives 5 + 95 >= 100, so the next page is requested
                // at pageOffset, which showDevices has already moved forward.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // The loading flag stops repeated scroll events from requesting the same page
                    // again before showDevices clears it.
                    if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        Log.v( "...", "Last Item Wow !");
                        loadPage(pageOffset);
                    }
                }
            }
        });
        // Pull to refresh reloads the first page and starts both syncs. The spinner is stopped
        // later by onTransferProgress or onTransferError.
        refreshLayout.setOnRefreshListener(() -> {
            loadPage(0);
            startSyncs();
        });
    }
    private void showDeleteConfirm() {
        // The dialog cannot be cancelled, so the user must pick yes or no. The delete result comes
        // back through finishView on success or showError on failure.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.warning_delete_group)).setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The delete call reads the group field, which showGroup sets once the
                        // presenter has loaded the group.
                        groupController.deleteGroup(group);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }
    private void showRenameDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        // The dialog window's attributes are copied and widened to full width, then applied after
        // show().
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitleText("Rename Group");
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rename, null);
        dialog.setView(view);

        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.til_rename);
        // The current name is kept so that saving it unchanged can be reported as an error.
        String currentName = group.getName();
        textInputLayout.getEditText().setText(currentName);

        View.OnClickListener dialogClickListener = view1 -> {
            if (view1.getId() == R.id.ll_ok) {
                InputValidator inputValidator = new InputValidator(context);
                String newName = textInputLayout.getEditText().getText().toString().trim().replaceFirst("\\\\s++$", "");
                String error = inputValidator.validateGroupName(newName, 0);
                // The no-change check runs before the validator's error, so an unchanged name
                // always shows message_no_change_in_name.
                if (newName.equals(currentName)) {
                    textInputLayout.setError(getString(R.string.message_no_change_in_name));
                    return;
                } else if (error != null) {
                    textInputLayout.setError(error);
                    return;
                } else {
                    renameGroup(newName);
                }
            } else if (view1.getId() != R.id.ll_cancel) {
                return;
            }

            dialog.dismiss();
        };
        // One listener is given to both OK and cancel and tells them apart by view id.
        dialog.setOkListener(dialogClickListener);
        dialog.setCancelListener(dialogClickListener);
    }
    // Open the dialog that hosts icon selection options.
    private void showChangePictureDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitleText(getString(R.string.change_group_picture));

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_chanage_picture, null);
        dialog.setView(view);

        TextView selectFromAssests = (TextView) view.findViewById(R.id.txt_choose_from_app);
        TextView selectFromGallery = (TextView) view.findViewById(R.id.txt_choose_from_gallery);

        // Picking from the app starts SelectImageActivity with request code 1 and the current icon
        // id. The result is handled in onActivityResult.
        selectFromAssests.setOnClickListener((View.OnClickListener) view1 -> {
            Intent intent = new Intent(GroupDetailsActivity.this, SelectImageActivity.class);
            int iconId = group.getIconId();
            intent.putExtra("type", 3);
            intent.putExtra("iconId", iconId);
            startActivityForResult(intent, 1);
            dialog.dismiss();
        });

        // The gallery path uses request code 2 through openImagePicker.
        selectFromGallery.setOnClickListener((View.OnClickListener) view12 -> {
            openImagePicker();
            dialog.dismiss();
        });
        dialog.setCancelListener((View.OnClickListener) view13 -> {
            if (view13.getId() == R.id.ll_cancel) {
                dialog.dismiss();
            }
        });
    }
    private void loadGroupDetails() {
        // groupController is null after onDestroy, so a late call does nothing there. The
        // presenter answers through showGroup.
        if (groupController != null) {
            groupController.loadGroup(groupMeshId, organizationCloudId);
        }
    }
    // Reload group associations and sensor links after updates.
    private void reloadGroupData() {
        if (groupController != null) {
            // Both associations load from offset 0. The results come back through
            // showGroupAssociations and showSensorAssociations.
            groupController.loadGroupAssociations(groupMeshId, organizationCloudId, 0);
            groupController.loadSensorAssociations(groupMeshId, organizationCloudId, 0);
        }
    }
    /**
     * Loads devices filtered by deviceId, setting pageOffset and loading the same way loadPage
     * does.
     */
    private void loadDevices(int offset, long deviceId) {
        pageOffset = offset;
        loading = true;

        // Unlike the other loaders, this one rebuilds the presenter when it is null instead of
        // skipping the request.
        if (groupController == null) {
            groupController = new GroupLinkPresenter(context, this);
        }
        groupController.loadFilteredDevices(offset, pageSize, deviceId);
    }
    // Save a new group icon from a bitmap and update the group's icon fields.
    private void saveGroupIcon(Bitmap bitmap) {
        // The view is refreshed at once from the current label, which onActivityResult has set to
        // the picked image URI, before the cache finishes saving.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadGroupImage(group.getLabel());
            }
        });

        // When saving succeeds, the callback replaces the group's label, description and icon id
        // with the cached icon's URL, file name and icon id.
        IconCache.getInstance().saveGroupIcon(context, bitmap, group, (icon, file) -> {
            Logger.debug(GroupDetailsActivity.TAG, "Icon saved successfully");
            group.setLabel(icon.getUrl());
            group.setDescription(icon.getFileName());
            group.setIconId(icon.getIconId());
        });
    }
    // Show debug information about the currently displayed group.
    private void showSceneInfo(WiSeGroup group) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.scene_info));

        View sceneLayout = LayoutInflater.from(this).inflate(R.layout.scene_info_dialog, null);
        builder.setView(sceneLayout);
        TextView sceneName = (TextView) sceneLayout.findViewById(R.id.tv_SceneName);
        TextView sceneCloudId = (TextView) sceneLayout.findViewById(R.id.tv_scene_cloud_id);
        TextView sceneId = (TextView) sceneLayout.findViewById(R.id.tv_SceneId);
        TextView sequenceNo = (TextView) sceneLayout.findViewById(R.id.tv_sequenceNo);
        TextView sceneOrganization = (TextView) sceneLayout.findViewById(R.id.tv_scene_org);
        TextView sceneNetworkId = (TextView) sceneLayout.findViewById(R.id.tv_networkID);


        // The scene-named fields show group values: name, cloud id, location id, network id,
        // organization id and last-seen value.
        sceneName.setText(group.getName());
        sceneCloudId.setText(String.valueOf(group.getCloudId()));
        sceneId.setText(String.valueOf(group.getLocationId()));
        sequenceNo.setText(String.valueOf(group.getNetworkId()));
        sceneOrganization.setText(String.valueOf(group.getOrganizationId()));
        sceneNetworkId.setText(String.valueOf(group.getLastSeen()));
        // The dialog is kept in infoDialog.
        infoDialog = builder.create();
        infoDialog.show();
    }
    private void loadPage(int offset) {
        // The presenter's result arrives in showDevices, which clears loading and moves pageOffset
        // forward.
        pageOffset = offset;
        loading = true;
        if (groupController != null) {
            groupController.loadDevices(pageOffset, pageSize);
        }
    }
    private void showSensorModeDialog(int mode) {
        // Needs selectedDevice to be set beforehand. The dialog opens on the element tab, and
        // MODE_SENSOR opens it on the sensor list instead.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        android.view.WindowManager.LayoutParams layoutParms = new android.view.WindowManager.LayoutParams();
        layoutParms.copyFrom(dialog.getWindow().getAttributes());
        layoutParms.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParms.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParms);
        dialog.setTitleText("");

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_sensor_modes, null);
        dialog.setView(view);

        ListView listView = (ListView) view.findViewById(R.id.lv_device_type);
        TextView ele = (TextView) view.findViewById(R.id.tv_select_element);
        TextView sen = (TextView) view.findViewById(R.id.tv_select_sensor);

        // The element tab starts highlighted. MODE_SENSOR switches the highlight to the sensor tab
        // further down.
        ele.setSelected(true);
        sen.setSelected(false);
        ele.setTextColor(ContextCompat.getColor(context, R.color.white));
        sen.setTextColor(ContextCompat.getColor(context, R.color.blue));

        if (mode == MODE_ELEMENT) {
            ele.setVisibility(View.VISIBLE);
            sen.setVisibility(View.GONE);
        } else if (mode == MODE_ELEMENT_AND_SENSOR) {
            ele.setVisibility(View.VISIBLE);
            sen.setVisibility(View.VISIBLE);
        } else if (mode == MODE_SENSOR) {
            sen.setSelected(true);
            ele.setVisibility(View.GONE);
            sen.setVisibility(View.VISIBLE);
        }
        // When the device's sensor threshold is 1, its model code chooses the profile; otherwise
        // its device type does.
        int deviceModel = selectedDevice.getSensorThreshold() == 1 ? selectedDevice.getModelCode(): selectedDevice.getDeviceType();
        DeviceMappingLoader deviceMappingLoader = new DeviceMappingLoader(context);
        deviceProfile = deviceMappingLoader.findDeviceMapping(deviceModel);
        // With no profile for the device there is nothing to list, so the dialog closes at once.
        if (deviceProfile == null) {
            dialog.dismiss();
            return;
        }
        // Mode 0 lists the profile's lights and checks them against group masks. Mode 1 lists its
        // sensors and checks them against sensor thresholds.
        elementAdapter = new DeviceAssociationAdapter(deviceProfile.getLights(), selectedDevice, 0);
        sensorAdapter = new DeviceAssociationAdapter(deviceProfile.getSensors(), selectedDevice, 1);
        DeviceAssociationAdapter adapter = (mode == MODE_SENSOR ) ? sensorAdapter:  elementAdapter;
        if (mode == MODE_SENSOR) {
            sen.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        listView.setAdapter(adapter);

        View.OnClickListener dialogClickListener = view1 -> {
            int confirmId = view1.getId();
            // OK closes the dialog and drops the profile and both adapters, so later
            // refreshAdapters calls skip them.
            if (confirmId == R.id.ll_ok) {
                dialog.dismiss();
                deviceProfile = null;
                elementAdapter = null;
                sensorAdapter = null;
                return;
            }
            // The tab clicks change the highlight and swap the list between the two adapters,
            // which keep their state between swaps.
            switch (confirmId) {
                case R.id.tv_select_element:
                    ele.setSelected(true);
                    sen.setSelected(false);
                    ele.setTextColor(ContextCompat.getColor(context, R.color.white));
                    sen.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    listView.setAdapter(elementAdapter);
                    break;
                case R.id.tv_select_sensor:
                    ele.setSelected(false);
                    sen.setSelected(true);
                    ele.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    sen.setTextColor(ContextCompat.getColor(context, R.color.white));
                    listView.setAdapter(sensorAdapter);
                    break;
                default:
                    break;
            }
        };
        ele.setOnClickListener(dialogClickListener);
        sen.setOnClickListener(dialogClickListener);
        dialog.setOkListener(dialogClickListener);
    }
    /**
     * Gives the updated device to whichever dialog adapters exist so their rows rebind against
     * fresh link state. It posts to the UI thread because the presenter callbacks may call it off
     * that thread.
     */
    private void refreshAdapters(WiSeDevice updatedDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sensorAdapter != null) {
                    sensorAdapter.setDevice(updatedDevice);
                }
                if (elementAdapter != null) {
                    elementAdapter.setDevice(updatedDevice);
                }
            }
        });
    }
    private void loadGroupImage(String imageUrl) {
        // Shows the group placeholder drawable for the image.
        ImageUtils.loadUrlCentered(imageUrl, R.drawable.group_place_holder, groupImageView);
    }
    /**
     * Renames the group in memory and sends it to the presenter.
     */
    private void renameGroup(String name) {
        group.setName(name);
        // Flags 17 and priority 0 match what onActivityResult sets for a group with a positive
        // cloud id.
        group.setFlags(17);
        group.setPriority(0);
        groupController.saveGroup(group);
        // The success toast and the new title are shown straight after saveGroup returns, without
        // waiting for any presenter callback.
        showToast(getString(R.string.updated_successfully));
        setToolbarTitleText(group.getName());
    }
    @Override
    public void finishView() {
        // Runs after a delete succeeds. The toast is shown before the activity closes.
        runOnUiThread(()-> {
            showToast(getString(R.string.group_delete_success));
            finish();
        });
    }
    @Override
    public void showEmpty() {
    }
    @Override
    public void onTransferProgress(int syncType, int operationId, int progress) {
        // 230 is the request code passed to SyncManager.startSync in startSyncs. A match
        // stops the spinner and reloads the first page.
        if (syncType == SyncManager.NO_SYNC_TYPE && operationId == 230) {
            setRefreshingDelayed(refreshLayout, false);
            loadPage(0);
        }
    }
    @Override
    public void onTransferError(int syncType, CloudError error) {
        setRefreshingDelayed(refreshLayout, false);
    }
    @Override
    public void removeDevice(WiSeDevice device) {
        deviceAdapter.setSelectionMode(false);
        reloadGroupData();
        refreshAdapters(device);
    }
    @Override
    public void showDeviceError(WiSeDevice device, int messageId, String message) {
        // An empty message falls back to the generic operation_failed text.
        String messageBody = TextUtils.isEmpty(message) ? getString(R.string.operation_failed) : message;
        runOnUiThread(()-> {
            ToastUtils.hideProgress(context);
            deviceAdapter.setSelectionMode(false);
            ToastUtils.showToast(this, messageBody);
        });
    }
    @Override
    public void showDeviceMessage(WiSeDevice device, String status) {
        runOnUiThread(()->deviceAdapter.setSelectionMode(false));
    }
    @Override
    public void showGroup(WiSeGroup group) {
        this.group = group;
        runOnUiThread(() -> {
            updateGroupIcon();
            deviceAdapter.setGroup(group);
            // An empty group name falls back to the group_setting title.
            setToolbarTitleText(TextUtils.isEmpty(this.group.getName()) ? getString(R.string.group_setting): this.group.getName());
        });
        // The device page and the associations are only requested once the group is known.
        loadPage(0);
        reloadGroupData();
    }
    @Override
    public void showDialog(CustomAlertDialog progressDialog) {
        runOnUiThread(()-> progressDialog.dismiss());
    }
    @Override
    public void showDialogContent(CustomAlertDialog dialog, String content, String operationType) {
        runOnUiThread(()-> {
            dialog.show();
            View view = Utility.createAlertView(this, content);
            dialog.setView(view);
            dialog.setTitleText(operationType);
        });
    }
    @Override
    public void onItemAction(Object action, View view, int actionType, int position) {
        WiSeDevice device = (WiSeDevice) action;
        if (device == null) {
            return;
        }
        // Acts only on devices that the repository knows. A row whose id is not stored is ignored.
        WiSeDevice foundDevice = deviceStorage.getDeviceById(device.getDeviceId());
        if (foundDevice == null) {
            return;
        }
        // The higher of the row's and the stored signal strength is kept. If the row has 3 and
        // storage has 5, the device gets 5.
        if (foundDevice.getSignalStrength() > device.getSignalStrength()) {
           device.setSignalStrength(foundDevice.getSignalStrength());
        }
        WiSeDevice parentDevice = foundDevice.getParentDevice();
        // With a parent, the device takes the parent's strength and the parent's own value goes up
        // by one. A parent at 7 gives the device 7 and leaves the parent at 8.
        if (parentDevice != null) {
            device.setSignalStrength(parentDevice.getSignalStrength());
            parentDevice.setSignalStrength(parentDevice.getSignalStrength() + 1);
            device.setParentDevice(parentDevice);
        }
        if (view.getId() == R.id.tv_on) {
            if (this.deviceControl != null) {
                this.deviceControl.turnOn(device);
            }
        } else if (view.getId() == R.id.tv_off) {
            if (this.deviceControl != null) {
                this.deviceControl.turnOff(device);
            }
        } else {
            if (actionType == 5) {
                // The clicked position is kept so that showDevicesRemoved can insert the device's
                // rows right below it.
                lastClickedIndex = position;
                loadDevices(0, device.getDeviceId());
            } else if (actionType == 6) {
                this.loadPage(0);
            } else {
                int mode;
                // Finds this group's sensor association for the device. If there is one, the light
                // entry whose mask equals the association's high threshold sets the device mode
                // and input type, and a later match overwrites an earlier one. With no match,
                // inputType stays 0.
                if (actionType == 3 || actionType == 4) {
                    WiSeSensorAssociation association = Utility.findSensorAssociationByDeviceType(this.sensorAssociations,
                            this.group.getLocationId(), device);
                    int inputType = 0;
                    if(association!= null) {
                        DeviceMappingLoader deviceMappingLoader = new DeviceMappingLoader(context);
                        DeviceProfile deviceProfile = deviceMappingLoader.findDeviceMapping(device.getDeviceType());
                        if (deviceProfile != null) {
                            for  (DeviceProfile.ProfileEntry entry : deviceProfile.getLights()) {
                                if (entry.getMask() == association.getHighThreshold()) {
                                    device.setMode(entry.getControlElement());
                                   inputType = entry.getMask();
                                }
                            }

                        }
                    }
                    groupController.linkSensorToGroup(device, this.group, inputType, actionType);
                }  else if (!DeviceTypes.isSensorRangeType(device.getDeviceType()) && !DeviceTypes.isRemoteRangeType(device.getDeviceType())) {
                    // Type 1501 opens the dialog with only the element tab.
                    if (device.getDeviceType() == 1501) {
                        selectedDevice = device;
                        showSensorModeDialog(MODE_ELEMENT);
                    } else {
                        // These types, or a sensor threshold of 1, open the dialog with both tabs.
                        // selectedDevice is set first because the dialog reads it at once.
                        if (device.getDeviceType() == 1502 ||
                                device.getDeviceType() == 1503 ||
                                device.getSensorThreshold() == 1 || device.getDeviceType() == 1505) {
                            mode = MODE_ELEMENT_AND_SENSOR;
                            selectedDevice = device;
                            showSensorModeDialog(mode);
                        } else {
                            // Every other device is linked directly using the list adapter's
                            // current group associations.
                            groupController.linkDeviceToGroup(device, this.group, 1, deviceAdapter.getGroupAssociations(), actionType);
                        }
                    }
                } else if (DeviceTypes.isSensorRangeType(device.getDeviceType()) || DeviceTypes.isRemoteRangeType(device.getDeviceType())) {
                    // Sensors and remotes can only be linked once the group has at least one
                    // device association; otherwise a warning toast is shown.
                    ArrayList<WiSeGroupAssociation> associations = this.deviceAdapter.getGroupAssociations();
                    if (associations != null && associations.size() > 0) {
                        // Type 2009, type 5004, and type 2018 with threshold 4 open the
                        // sensor-only dialog. Other sensors and remotes get updateSensorLink with
                        // control element and mask both 0.
                        if (device.getDeviceType() == 2009 || device.getDeviceType() == 5004 || (device.getDeviceType()
                                == 2018 && device.getSensorThreshold() == 4)) {
                            selectedDevice = device;
                            showSensorModeDialog(MODE_SENSOR);
                        } else {
                            groupController.updateSensorLink(device, this.group, 0, 0, actionType);
                        }
                    } else {
                        this.showToast(this.getString(R.string.warn_msg_link_device));
                    }
                }
            }
        }
    }
    @Override
    public void showDevicesRemoved(ArrayList<WiSeDevice> devices) {
        if (pagedDevices != null) {
            ArrayList<WiSeDevice> filteredDevices = Utility.filterDevicesByMode(devices, 0);
            pagedDevices.addAll(lastClickedIndex + 1,filteredDevices);
            deviceAdapter.setDevices(new ArrayList<>(pagedDevices));
        }
    }
    @Override
    public void showError(String message) {
        runOnUiThread(()-> {
            showToast(getString(R.string.group_delete_fail));
        });
    }
    @Override
    public void onPositionChanged(int index) {
       runOnUiThread(()-> {
           loadGroupDetails();
       });
    }
    @Override
    public void showDevices(ArrayList<WiSeDevice> devices) {
        loading = false;
        ArrayList<WiSeDevice> filteredDevices = Utility.filterDevicesByMode(devices, 0);
        if  (filteredDevices != null && filteredDevices.size() > 0) {
            // The offset is copied into a final local because the posted lambda runs after
            // pageOffset has already been moved forward below.
            final int offset = pageOffset;
            if (offset == 0 || pagedDevices == null) {
                pagedDevices = new ArrayList<>(filteredDevices);
            } else {
                pagedDevices.addAll(filteredDevices);
            }
            runOnUiThread(()-> {
                if (offset == 0) {
                    deviceAdapter.setDevices(filteredDevices);
                } else {
                    deviceAdapter.addDevices(filteredDevices);
                }
            });
        }
        // pageOffset moves forward even when a page is empty or filtered down, so it counts rows
        // requested, not rows shown.
        pageOffset = pageOffset + pageSize;
    }
    @Override
    public void showDeviceGroups(ArrayList<WiSeDevice> devices, ArrayList<WiSeDevice> selectedDevices) {

    }
    public void onLoadingChanged(int status) {
    }
    @Override
    public void showDevice(WiSeDevice device) {
        runOnUiThread(()-> {
            deviceAdapter.setSelectionMode(false);
            reloadGroupData();
            refreshAdapters(device);
        });
    }
    @Override
    public void showDeviceSuccess(WiSeDevice type, String message) {
        // An empty message falls back to updated_successfully.
        String messageBody = TextUtils.isEmpty(message) ? getString(R.string.updated_successfully) : message;
        runOnUiThread(()-> {
            deviceAdapter.setSelectionMode(false);
            ToastUtils.showToast(this, messageBody);
        });
    }
    @Override
    public void onItemLongAction(Object action, View view, int actionType, int position) {
    }
    @Override
    public void showDeviceLoading(WiSeDevice device) {
        runOnUiThread(()->deviceAdapter.setSelectionMode(true));
    }
    @Override
    public void showDeviceStatus(WiSeDevice device, String message) {
       // An empty message falls back to remote_operation_send, and any open progress indicator is
       // hidden.
       String messageBody = TextUtils.isEmpty(message) ? getString(R.string.remote_operation_send) : message;
        runOnUiThread(()-> {
            deviceAdapter.setSelectionMode(false);
            ToastUtils.hideProgress(this);
            ToastUtils.showToast(this, messageBody);
        });
    }
    @Override
    public void onItemCheck(Object action, View view, int actionType, int position) {

    }
    @Override
    public void showSensorAssociations(ArrayList<WiSeSensorAssociation> sensorAssociations) {
        this.sensorAssociations = sensorAssociations;
        runOnUiThread(()-> deviceAdapter.setSensorAssociations(this.sensorAssociations));
    }
    @Override
    public void showLoading() {
        if (isDestroyed()) {
            return;
        }
        runOnUiThread(()-> ToastUtils.showProgress(this, getString(R.string.pd_msg)));
    }
    @Override
    public void hideDeviceLoading(WiSeDevice device) {
        runOnUiThread(()-> ToastUtils.showProgress(this,
        getString(R.string.please_wait)));
    }
    @Override
    public void showGroupAssociations(ArrayList<WiSeGroupAssociation> associations) {
        this.groupAssociations = associations;
        runOnUiThread(()->deviceAdapter.setGroupAssociations(associations));
    }
    @Override
    public void showMessage(String message) { showToast(message); }
    /**
     * Posts to the UI thread, so presenter callbacks on other threads can call it.
     */
    public void showToast(String message) {
        runOnUiThread(()-> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the presenter makes loadGroupDetails, reloadGroupData and loadPage skip their
        // requests. loadDevices builds a new presenter instead.
        groupController = null;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The UI receiver registered in onResume is released here, so updates arrive only while
        // the activity is in the foreground.
        this.unregisterUiReceiver();
    }
    @Override
    protected void onResume() {
        super.onResume();
        registerUiUpdateListener(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Removes the listener that startSyncs registered with OfflineSyncManager.
        OfflineSyncManager.getInstance().removeListener(this);
    }
    public void onEvent(int event) {
    }
    public void startSyncs() {
        // The spinner is turned on before either sync starts. It is turned off by
        // onTransferProgress for the matching operation or by onTransferError.
        setRefreshingDelayed(refreshLayout, true);
        OfflineSyncManager.getInstance().startSyncWithListener(context, this);
        SyncManager.getInstance().startSync(context, 230, this);
    }

    @Override
    public void hideLoading() {
        if (isDestroyed()) {
            return;
        }
        runOnUiThread(()-> ToastUtils.hideProgress(this));
    }
    public void openImagePicker() {
        // The gallery picker result comes back with request code 2.
        Intent intent = new Intent(context, SelectedImageViewActivity.class);
        startActivityForResult(intent, 2);
    }
    // Handle load results for gallery or asset selection and persist the change.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, or that have no data, are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                WiSeGroupDao groupDao = new GroupStorage(context);
                if (requestCode == 1) {
                    // A missing iconId extra defaults to 10. The local URI becomes the label and
                    // the cloud URI becomes the description, which updateGroupIcon reads for ids
                    // outside 1 to 32.
                    int iconId = data.getIntExtra("iconId", 10);
                    String iconUrl = data.getStringExtra("localUri");
                    String signedUrl = data.getStringExtra("cloudUri");
                    group.setIconId(iconId);
                    group.setLabel(iconUrl);
                    group.setDescription(signedUrl);
                    // The flag value depends on whether the group's cloud id is positive. The
                    // group is written to GroupStorage before the icon view refreshes.
                    int serviceType = group.getCloudId() <= 0 ? 16
                            : 17;
                    group.setPriority(0);
                    group.setFlags(serviceType);
                    groupDao.updateGroup(group);
                    updateGroupIcon();
                } else if (requestCode == 2) {
                    // The picked URI is stored as the label first, so that saveGroupIcon's
                    // immediate refresh can show it.
                    Uri imageUri = data.getData();
                    group.setLabel(imageUri.toString());
                    BitmapLoader.loadBitmap(imageUri, this, new BitmapLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                // A copy of the bitmap, with the same config and mutability, is
                                // what gets saved.
                                Bitmap tempBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                                saveGroupIcon(tempBitmap);
                            } else {
                                Logger.debug(TAG, "Could not save null bitmap.");
                            }
                        }
                    });
                } else if (requestCode == 3) {
                    // A bitmap passed in the "data" extra is saved directly.
                    Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
                    saveGroupIcon(bitmap);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Lists one device's profile entries, either lights or sensors, in the mode dialog. Each row
     * shows whether the entry is linked, and its button toggles the link through the presenter.
     */
    private class DeviceAssociationAdapter extends BaseAdapter {
        private WiSeDevice device;
        private int mode;
        private ArrayList<DeviceProfile.ProfileEntry> items = null;

        public DeviceAssociationAdapter(ArrayList<DeviceProfile.ProfileEntry> data, WiSeDevice device,
                                        int mode) {
            this.items = data;
            this.device = device;
            this.mode = mode;
        }
        public void setDevice(WiSeDevice device) {
            // Replacing the device and notifying makes every row rebind against the latest
            // associations.
            this.device = device;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // A null entry list counts as empty.
            if (this.items == null) {
                return 0;
            }
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            DeviceListAdapter.DeviceViewHolder holder = null;
            DeviceProfile.ProfileEntry value = items.get(position);
            // A view is inflated only when none is given for reuse. Otherwise its holder is read
            // back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.rv_device_list_item, null, false);
                holder = new DeviceListAdapter.DeviceViewHolder(view);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (DeviceListAdapter.DeviceViewHolder) convertView.getTag();
            }
            holder.nameView.setText(value.getName());
            // The on/off controls of the shared row layout are hidden because these rows only link
            // or unlink.
            holder.operationView.setVisibility(View.GONE);
            bindItemState(holder, value);
            bindSelectionClick(holder, value);
            return convertView;
        }

        private void bindItemState(DeviceListAdapter.DeviceViewHolder holder,   DeviceProfile.ProfileEntry value) {
            // The state is computed from the cached association lists every time a row is bound,
            // and stays 0 when no association matches.
            int mask = 0;
            if (mode == 0) {
                WiSeGroupAssociation association = Utility.findGroupAssociationForDevice(groupAssociations,
                        group.getLocationId(), device);
                if (association != null) {
                    mask = association.getGroupMask();
                }
            } else {
                // The sensor lookup uses the adapter's device category and the entry's mask.
                WiSeSensorAssociation association = Utility.findSensorAssociation(sensorAssociations,
                        group.getLocationId(), device.getCategoryId(), value.getMask());
                if (association != null) {
                        mask = association.getLowThreshold();
                }
            }
            holder.deviceLayout.setEnabled(true);
            holder.detailsButton.setEnabled(true);
            // An entry is linked when all of its mask bits are set. Mask 4 with current value 6
            // gives 4 & 6 = 4, so the row is grey with a remove icon; with value 2 it gives 0, so
            // it is white with an add icon. An entry mask of 0 always counts as linked.
            if  ((value.getMask() & mask) == value.getMask()) {
                holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_back));
                holder.detailsButton.setImageResource(R.drawable.ic_remove_black);
            } else {
                holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.detailsButton.setImageResource(R.drawable.ic_add_black);
            }
        }

        private void bindSelectionClick(DeviceListAdapter.DeviceViewHolder holder, DeviceProfile.ProfileEntry value) {
            // The mask is recomputed when the button is clicked, so the toggle follows the caches
            // at that moment. The sensor lookup here uses selectedDevice's category.
            holder.detailsButton.setOnClickListener(view -> {
                int mask = 0;
                if (mode == 0) {
                    WiSeGroupAssociation association = Utility.findGroupAssociationForDevice(groupAssociations,
                            group.getLocationId(), device);
                    if (association != null) {
                        mask = association.getGroupMask();
                    }
                } else {
                    WiSeSensorAssociation association = Utility.findSensorAssociation(sensorAssociations,
                            group.getLocationId(), selectedDevice.getCategoryId(), value.getMask());
                    if (association != null) {
                        mask = association.getLowThreshold();
                    }
                }
                // A linked entry takes the unlink path: elements send 302 and sensors send 101. An
                // unlinked one sends 301 or 100 in the branch below. The result comes back through
                // showDevice or removeDevice, which rebind these rows.
                if  ((value.getMask() & mask) == value.getMask()) {
                    if (mode == 0) {
                        device.setMode(value.getControlElement());
                        groupController.linkDeviceToGroup(device, group, value.getMask(), groupAssociations, 302);
                    } else {
                        // Before a sensor update, the entry's control element is set as the
                        // device's input type. As in onItemAction, the update needs at least one
                        // group association.
                        device.setInputType(value.getControlElement());
                        ArrayList<WiSeGroupAssociation> associations = deviceAdapter.getGroupAssociations();
                        if (associations != null && associations.size() > 0) {
                            groupController.updateSensorLink(device, group, value.getControlElement(), value.getMask(), 101);
                        } else {
                            showToast(getString(R.string.warn_msg_link_device));
                        }
                    }
                } else {
                    if (mode == 0) {
                        device.setMode(value.getControlElement());
                        groupController.linkDeviceToGroup(device, group, value.getMask(), groupAssociations, 301);
                    } else {
                        device.setInputType(value.getControlElement());
                        ArrayList<WiSeGroupAssociation> associations = deviceAdapter.getGroupAssociations();
                        if (associations != null && associations.size() > 0) {
                            groupController.updateSensorLink(device, group, value.getControlElement(), value.getMask(), 100);
                        } else {
                            showToast(getString(R.string.warn_msg_link_device));
                        }
                    }
                }
            });
        }
    }
}
