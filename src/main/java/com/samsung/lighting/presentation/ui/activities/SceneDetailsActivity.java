/*
 * Shows one scene's devices in a paged list and lets the user change the scene's picture, name,
 * settings and device membership. onCreate reads the scene's mesh id and organization cloud id
 * from the launch intent and asks GroupDetailsInteractor to load the scene. The interactor answers
 * through the GroupDetailView callbacks (showGroup, showDevices, showGroupAssociations and
 * others), which store results in fields and push them to the DeviceListAdapter on the UI thread.
 * showGroup starts the first device page and the association loads. Row actions arrive in
 * onItemAction and go either to DeviceOperationInteractor for on and off or to the scene
 * interactor for membership changes.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.AppConfig;
import com.samsung.lighting.callback.DeviceDialogView;
import com.samsung.lighting.callback.GroupDetailView;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.interactor.DeviceOperationInteractor;
import com.samsung.lighting.interactor.GroupDetailsInteractor;
import com.samsung.lighting.domain.model.DeviceProfile;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.loader.DeviceMappingLoader;
import com.samsung.lighting.loader.IconCache;
import com.samsung.lighting.presentation.ui.PositionListener;
import com.samsung.lighting.presentation.ui.adapter.DeviceListAdapter;
import com.samsung.lighting.rgb.SeekBarRgb;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.BitmapLoader;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.DeviceControlActivity;
import com.samsung.lighting.util.FanControlDialog;
import com.samsung.lighting.util.ImageUtils;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.SceneSettingsDialog;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.DeviceTypes;

import java.io.File;
import java.util.ArrayList;

/**
 * This activity displays the list of devices in particular scene. Here user will
 * have the option to perform operations on specific lights of the particular scene.
 */
public class SceneDetailsActivity extends BaseActivity implements View.OnClickListener,
        GroupDetailView, TransferCallback, PositionListener, ItemClickListener {

    /**
     * Log tag used by the Logger.debug calls in the image save and load paths.
     */
    private static final String TAG = SceneDetailsActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult picks its branch by matching
     * these values.
     */
    private static final int REQUEST_SELECT_ICON = 1;
    private static final int REQUEST_GALLERY_IMAGE = 2;
    private static final int REQUEST_CAPTURED_IMAGE = 3;
    private static final int MODE_SENSOR = 1;     // Required for Sensor related mode dialog/sensor profile mode table check
    private static final int MODE_ELEMENT = 0;     // Required for Sensor related mode dialog/sensor profile mode table check

    private ImageView sceneImage;
    private ImageView sceneThumbnail;
    private RecyclerView deviceList;
    private SeekBarRgb colorSeekBar;
    /**
     * Holds the scene info dialog built by showSceneInfo.
     */
    android.support.v7.app.AlertDialog dialog;
    /**
     * Non-null while the settings dialog is open; onClick refuses to open a second one, and the
     * dialog's close listener sets it back to null.
     */
    SceneSettingsDialog settingsDialog;
    /**
     * Non-null while the association dialog is open; showAssociationDialog returns early when it
     * is set, and dismiss, ok and cancel all clear it.
     */
    DeviceControlActivity associationDialog;


    /**
     * Filtered device rows accumulated across pages: page zero replaces the list and later pages
     * append to it; showSelectableDevices also splices rows into it.
     */
    ArrayList<WiSeDevice> devices;
    /**
     * Device store read by onItemAction to merge the stored copy of a tapped device into the row's
     * copy.
     */
    WiSeDeviceDao deviceStore;
    /**
     * Association store created in onCreate and read by showAssociationDialog to find the scene's
     * existing association for a device.
     */
    WiSeGroupAssociationDao sceneStorage;
    private GroupDetailsInteractor sceneController;
    /**
     * Current scene, null until the first showGroup; removeGroup and showGroupStatus also replace
     * it. Handlers that open dialogs check it before use.
     */
    private WiSeGroup scene;
    Toolbar titleToolbar;
    private DeviceOperationInteractor deviceController;
    private Context context;
    SwipeRefreshLayout refreshLayout;
    /**
     * Device profile for the selected device's type, loaded each time the mode dialog opens.
     */
    private DeviceProfile modeInfo;
    /**
     * Device that the mode and association dialogs act on; showDevice, showDeviceDetails and
     * removeDevice replace it with the device the interactor reports.
     */
    private WiSeDevice selectedDevice;
    boolean sceneChanged;
    LinearLayoutManager layoutManager;
    DeviceListAdapter adapter;
    private boolean loading = false;
    /**
     * Both ids start at -1 and are overwritten by initViews from the launch extras, where 0 means
     * the extra is missing.
     */
    private int groupMeshId = -1;
    private long organizationCloudId = -1;
    private boolean initialized = false;
    /**
     * Offset of the next page to request; showDevices adds pageSize after every page, so after the
     * first page of 100 it is 100.
     */
    private int pageOffset = 0;
    private int pageSize = 100;
    /**
     * Item count taken from the layout manager during scrolling and compared against the visible
     * range to decide when to fetch another page.
     */
    private int totalItems = 0;
    private int firstVisibleItem = 0;
    /**
     * Despite its name this holds the number of attached child views, i.e. roughly how many rows
     * are on screen, not a position.
     */
    private int lastVisibleItem = 5;
    /**
     * True from the moment a page is requested in loadDevices or loadDevicesPage; showDevices
     * clears it, so the scroll listener cannot request the same page twice.
     */
    private boolean loadingMore = false;
    /**
     * Last associations reported by the interactor, null until the first report; DeviceModeAdapter
     * reads them to decide which profile masks are already set.
     */
    private ArrayList<WiSeGroupAssociation> groupAssociations = null;
    private ArrayList<WiSeSensorAssociation> sensorAssociations = null;
    /**
     * Created each time the mode dialog opens; updateDeviceAdapters rebinds them when a device
     * change is reported.
     */
    private SceneDetailsActivity.DeviceModeAdapter elementAdapter = null;
    private SceneDetailsActivity.DeviceModeAdapter sensorAdapter = null;
    private ImageView changeImageView;
    TextView title;
    /**
     * Row index at which action 5 was raised; showSelectableDevices inserts the returned devices
     * right after this row.
     */
    private int lastClickedPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = SceneDetailsActivity.this;
        setContentView(R.layout.activity_scene_details);
        // The returned toolbar is kept so initListeners can attach the long-press handler for the
        // scene info dialog.
        titleToolbar = setupToolbarTitle(getString(R.string.scene));
        initViews();
        // Invalid launch data already closed the activity
        if (isFinishing()) return;
        initListeners();
        // The loaded scene comes back through showGroup, which then starts the device and
        // association loads.
        sceneController.loadGroup(groupMeshId, organizationCloudId);
        sceneStorage = new GroupAssociationStore(this);
    }

    /**
     * Reads the launch ids, wires the header buttons and list, and builds both interactors. Intent
     * defaults of 0 stand for a missing extra, so an intent without GROUP_MESH_ID yields 0, shows
     * the invalid-information toast and finishes before any view is wired.
     */
    private void initViews() {
        refreshLayout = findViewById(R.id.srl_view);
        applyRefreshColors(refreshLayout);
        Intent intent = getIntent();
        groupMeshId = intent.getIntExtra("GROUP_MESH_ID", 0x00);
        organizationCloudId = intent.getLongExtra("ORGANIZATION_CLOUD_ID", 0x00L);
        if (groupMeshId == 0x00 || organizationCloudId == 0x00) {
            ToastUtils.showToast(context, context.getString(R.string.invalid_information));
            finish();
            return;
        }
        TextView editScene = findViewById(R.id.tvSetting);
        TextView renameScene = findViewById(R.id.tvRename);
        TextView deleteScene = findViewById(R.id.tvDelete);

        editScene.setOnClickListener(this);
        renameScene.setOnClickListener(this);
        deleteScene.setOnClickListener(this);


        changeImageView = findViewById(R.id.imgChangeSceneImage);
        changeImageView.setOnClickListener(this);
        sceneImage = findViewById(R.id.imgSceneImage);
        deviceList =  findViewById(R.id.recyclerview);
        deviceList.setHasFixedSize(true);
        // This activity is the adapter's action listener, so every row button tap ends up in
        // onItemAction.
        adapter = new DeviceListAdapter(getApplicationContext());
        layoutManager = new LinearLayoutManager(this);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setAdapter(adapter);
        adapter.setActionListener(this);
        // The interactor gets this activity both as its context and as the GroupDetailView that
        // receives every scene result.
        sceneController = new GroupDetailsInteractor(this, this);
        refreshLayout = findViewById(R.id.srl_view);
        // With the layout disabled the swipe gesture does not start a refresh; the spinner is
        // still driven by setRefreshingDelayed in startSync and the transfer callbacks.
        refreshLayout.setEnabled(false);
        deviceStore = new DeviceRepositoryImpl(this);
        initDeviceOperations();
    }

    /**
     * Builds the DeviceDialogView that turns DeviceOperationInteractor results into UI changes.
     * Each callback posts its UI work through runOnUiThread, so the interactor can call it from
     * any thread.
     */
    private void initDeviceOperations() {
        final DeviceDialogView operationListener = new DeviceDialogView() {
            @Override
            public void showDeviceError(WiSeDevice device, int msgId, String errorMessage) {
                final String msg;

                // A null or empty error text falls back to the generic operation-failed string.
                if (TextUtils.isEmpty(errorMessage))
                    msg = getString(R.string.operation_failed);
                else msg = errorMessage;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.hideProgress(context);
                        // Clears the busy state that showDeviceLoading switched on, so rows accept
                        // taps again.
                        adapter.setSelectionMode(false);
                        ToastUtils.showToast(SceneDetailsActivity.this, msg);
                    }
                });
            }

            @Override
            public void showDeviceMessage(WiSeDevice device, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSelectionMode(false);
                    }
                });
            }

            @Override
            public void showDialog(final CustomAlertDialog dialog) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void showDialogContent(final CustomAlertDialog dialog, final String message, final String title) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                        View alertView = Utility.createAlertView(SceneDetailsActivity.this, message);
                        dialog.setView(alertView);
                        dialog.setTitleText(title);
                    }
                });
            }

            @Override
            public void hideDeviceLoading(WiSeDevice device) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showProgress(SceneDetailsActivity.this, getString(R.string.please_wait));
                    }
                });
            }

            @Override
            public void showDeviceSuccess(WiSeDevice device, String msg) {
                // A null or empty message falls back to the updated-successfully string.
                final String errorMessage;
                if (TextUtils.isEmpty(msg))
                    errorMessage = getString(R.string.updated_successfully);
                else errorMessage = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSelectionMode(false);

                        ToastUtils.showToast(SceneDetailsActivity.this, errorMessage);
                    }
                });
            }

            @Override
            public void showDeviceLoading(WiSeDevice device) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSelectionMode(true);
                    }
                });
            }

            @Override
            public void showDeviceStatus(WiSeDevice device, String msg) {
                final String errorMessage;
                if (TextUtils.isEmpty(msg))
                    errorMessage = getString(R.string.remote_operation_send);
                else errorMessage = msg;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSelectionMode(false);
                        ToastUtils.hideProgress(SceneDetailsActivity.this);
                        ToastUtils.showToast(SceneDetailsActivity.this, errorMessage);
                    }
                });
            }

        };
        // deviceController is used only by the on and off branches of onItemAction.
        deviceController = new DeviceOperationInteractor(this, operationListener);
    }

    /**
     * Installs the scroll-based pagination, the refresh handler and the toolbar long press.
     */
    private void initListeners() {
        deviceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Upward scrolls and layout passes with dy of 0 never trigger a page load.
                if(dy > 0) //check for scroll down
                {
                    lastVisibleItem = layoutManager.getChildCount();
                    totalItems = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (!loadingMore) {
                        // Pagination fires once firstVisibleItem plus lastVisibleItem reaches
                        // totalItems, e.g. 40 + 60 >= 100. The loadingMore guard keeps repeated
                        // scroll events from requesting the same page twice until
                        // showDevices clears it.
                        if ( (lastVisibleItem + firstVisibleItem) >= totalItems) {
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data
                            loadDevices(pageOffset);
                        }
                    }
                }
            }
        });
        // A refresh reloads from page zero and also starts a sync, whose completion reloads page
        // zero again in onTransferProgress.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDevices(0);
                startSync();
            }
        });


        // The info dialog opens only once a scene is loaded and analytics are enabled in
        // AppConfig; returning false leaves the long press unconsumed.
        titleToolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (scene != null && AppConfig.ENABLE_ANALYTICS) {
                    showSceneInfo(scene);
                }

                return false;
            }
        });

    }

    /**
     * Shows the spinner, registers this activity with the offline sync manager (removed again in
     * onPause) and starts a sync tagged 230, the code onTransferProgress waits for before hiding
     * the spinner.
     */
    private void startSync() {
        setRefreshingDelayed(refreshLayout, true);
        OfflineSyncManager.getInstance().startSyncWithListener(context, this);
        SyncManager.getInstance().startSync(context, 230, this);
    }

    /**
     * Requests both group and sensor associations for the scene; results arrive in
     * showGroupAssociations and showSensorAssociations. The null check covers calls after
     * onDestroy has cleared sceneController.
     */
    private void loadSceneAssociations() {
        if(sceneController != null) {
            sceneController.loadGroupAssociations(groupMeshId, organizationCloudId, 3);
            sceneController.loadSensorAssociations(groupMeshId, organizationCloudId, 3);
        }
    }

    /**
     * Icon ids 1 to 32 map to bundled scene images, e.g. iconId 5 loads the matching resource; any
     * other id, such as 0 or 40, loads from the label, or from the description when the label is
     * empty.
     */
    private void loadSceneImage() {
        if (scene == null) return;
        runOnUiThread(() -> {
            if (scene.getIconId() > 0 && scene.getIconId() <= 32) {
                int placeHolder = Utility
                        .getGroupIconResource(scene.getIconId());
                sceneImage.setImageResource(placeHolder);
                Utility
                        .loadPlaceholderImageById(context,
                                placeHolder,
                                R.drawable.scene_place_holder,
                                sceneImage);
                return;
            }
            String uri = scene.getLabel();
            loadSceneImageUrl(TextUtils.isEmpty(uri) ? scene.getDescription() : uri);
        });

    }

    /**
     * Offers two sources for the scene picture: the app's icon picker, launched with type 1 and
     * the current icon id under REQUEST_SELECT_ICON, or openGallery under REQUEST_GALLERY_IMAGE.
     */
    private void showChangePictureDialog() {
        final CustomAlertDialog customDialog = new CustomAlertDialog(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(customDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The layout parameters are applied after show, so the dialog opens full width and as tall
        // as its content.
        customDialog.show();
        customDialog.getWindow().setAttributes(layoutParams);
        customDialog.setTitleText(getString(R.string.change_scene_picture));

        View view = getLayoutInflater().inflate(R.layout.dialog_chanage_picture, null);
        customDialog.setView(view);
        TextView chooseFromApp = view.findViewById(R.id.txt_choose_from_app);
        TextView chooseFromGallery = view.findViewById(R.id.txt_choose_from_gallery);
        chooseFromApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SceneDetailsActivity.this, SelectImageActivity.class);
                int iconId = scene.getIconId();
                intent.putExtra("type", 1);
                intent.putExtra("iconId", iconId);
                startActivityForResult(intent, REQUEST_SELECT_ICON);
                customDialog.dismiss();

            }
        });

        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                customDialog.dismiss();
            }
        });
        customDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener closes the dialog only for the ll_cancel view.
                if (v.getId() == R.id.ll_cancel) customDialog.dismiss();
            }
        });


    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or outside taps; only Yes
     * passes the scene to removeGroupDevices.
     */
    private void showDeleteDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.warn_msg_delete_scene))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), (dialogInterface, which) ->
                        sceneController.removeGroupDevices(scene)).
                setNegativeButton(getString(R.string.no), null).show();
    }

    /**
     * Opens a rename dialog prefilled with the scene name; one listener serves both ok and cancel,
     * telling them apart by view id.
     */
    private void showRenameDialog() {

        CustomAlertDialog customDialog = new CustomAlertDialog(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(customDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        customDialog.show();
        customDialog.getWindow().setAttributes(layoutParams);
        customDialog.setTitleText(getString(R.string.rename));
        View view = getLayoutInflater().inflate(R.layout.dialog_rename, null);
        EditText rename = view.findViewById(R.id.et_groupName);
        InputValidator validator = new InputValidator(getApplicationContext());
        rename.setText(scene.getName());

        customDialog.setView(view);
        View.OnClickListener listener = view1 -> {
            if (view1.getId() == R.id.ll_ok) {
                String groupName = rename.getText().toString().trim().replaceFirst("\\\\s++$", "");
                // The validator checks the trimmed name; its error is only shown when the entered
                // text differs from the current name.
                String errorMessage = validator.validateGroupName(groupName, 3);

                // The comparison uses the untrimmed text, so typing exactly the current name, e.g.
                // "Evening" for "Evening", skips validation and saving and just closes the dialog.
                if (!scene.getName().equals(rename.getText().toString())) {
                    if (errorMessage != null) {
                        rename.setError(errorMessage);
                        return;
                    }

                    scene.setName(rename.getText().toString().trim());
                    scene.setPriority(0);
                    // A negative cloud id gives flags 16 and any other gives 17, e.g. cloudId -1
                    // gives 16 and cloudId 42 gives 17; showAssociationDialog uses the same rule.
                    int flags = scene.getCloudId() < 0 ? 16 : 17;
                    scene.setFlags(flags);
                    sceneChanged = true;
                    sceneController.deleteGroup(scene); // stores the renamed scene and reports back
                }
            } else if (view1.getId() != R.id.ll_cancel)
                return;

            customDialog.dismiss();

        };
        customDialog.setOkListener(listener);
        customDialog.setCancelListener(listener);
    }

    /**
     * Copies the stored network id, Base64-encoded network key and network type into the scene's
     * lastSeen, networkKey and sortIndex fields; showSceneInfo later displays lastSeen as the
     * network id.
     */
    private void applyNetworkInfo() {
        WiseNetworkInfo networkInfo = Utility.loadNetworkInfo(this);
        if (scene != null) {
            scene.setLastSeen(networkInfo.getNetworkId());
            scene.setNetworkKey(Base64Utils.encode(networkInfo.getNetworkKey()));
            scene.setSortIndex(networkInfo.getNetworkType());
        }
    }

    /**
     * Opens the per-device scene association editor. It looks up the scene's association for the
     * selected device by location id and category id; if none exists a new one is seeded from the
     * device, and if one exists with retry 0 it is refreshed from the scene's values before the
     * dialog shows it.
     */
    private void showAssociationDialog() {
        if (associationDialog != null) return;
        associationDialog = new DeviceControlActivity(this, selectedDevice);

        associationDialog.setGroupMode(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(associationDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        associationDialog.setOnDismissListener(d -> associationDialog = null);

        ArrayList<WiSeGroupAssociation> list = sceneStorage.getAssociationsOfType(scene.getLocationId(),
                scene.getOrganizationId(), scene.getGroupType());
        // A one-element array lets the slot be filled or replaced below while the click lambda can
        // still capture it, since captured locals must be effectively final.
        WiSeGroupAssociation newAssociations[] = new WiSeGroupAssociation[]{Utility.findGroupAssociationByIds(list,
                scene.getLocationId(), selectedDevice.getCategoryId())};

        if (newAssociations[0] == null) {
            newAssociations[0] = new WiSeGroupAssociation(selectedDevice.getDeviceId(),
                    selectedDevice.getCategoryId(),
                    scene.getCloudId(),
                    scene.getLocationId(),
                    scene.getOrganizationId(),
                    scene.getGroupType());

            // Seeds the new association from the selected device's live values, so the editor
            // opens showing the device as it is now.
            newAssociations[0].setOrder(selectedDevice.getBrightness());
            newAssociations[0].setLevel(selectedDevice.getIntensity());
            newAssociations[0].setStatus(selectedDevice.getColor());
            newAssociations[0].setDelay(selectedDevice.getFanSpeed());
            newAssociations[0].setFanSpeed(selectedDevice.getFanMode());
            newAssociations[0].setMode(selectedDevice.getChannel());
        } else {
            // An existing association with retry 0 is reloaded from the scene-level values; one
            // with a nonzero retry keeps what it already holds. Ok sets retry to 1 on the
            // association it passes on.
            if (newAssociations[0].getRetry() == 0x00) {
                newAssociations[0].setOrder(scene.getHue());
                newAssociations[0].setLevel(scene.getTemperature());
                newAssociations[0].setStatus(scene.getColor());
                newAssociations[0].setDelay(scene.getSaturation());
                newAssociations[0].setFanSpeed(scene.getBrightness());
                newAssociations[0].setMode(scene.getPower());
            }
        }

        associationDialog.setGroupAssociation(newAssociations[0]);

        // A separate interactor instance that still reports back to this activity.
        final GroupDetailsInteractor gdc = new GroupDetailsInteractor(this, this);
        View.OnClickListener clicker = view -> {
            if (R.id.ll_ok == view.getId()) {
                associationDialog.dismiss();
                associationDialog = null;
                // The lookup runs against the list read before the dialog opened, so ok sends the
                // change only when the scene already had an association for this device; a freshly
                // built association is not sent.
                if (Utility.findGroupAssociationByIds(list, scene.getLocationId(),
                        selectedDevice.getCategoryId()) != null) {
                    scene.setGroupType(WiSeGroup.TYPE_SCENE);
                    scene.setPriority(0);
                    int flags = scene.getCloudId() < 0 ? 16 : 17;
                    scene.setFlags(flags);
                    newAssociations[0].setRetry(0x01);
                    gdc.removeDeviceFromGroup(scene, selectedDevice, newAssociations[0]);
                }
            } else if (R.id.ll_cancel == view.getId()) {
                associationDialog.dismiss();
                associationDialog = null;
            }
        };
        // The dialog is shown before its title and click listeners are set.
        associationDialog.show();
        associationDialog.setTitleText(selectedDevice.getModelName());
        associationDialog.setOkClickListener(clicker);
        associationDialog.setCancelClickListener(clicker);
    }

    /**
     * Lets the user pick which profile entries of the selected device belong to the scene. Two
     * adapters are built over the profile's light entries and sensor entries; the list starts with
     * the light entries, and the sensor tab view is set to GONE here so only the light list is
     * reachable.
     */
    private void showSensorModeDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitleText("");
        View rootView = getLayoutInflater().inflate(R.layout.dialog_sensor_modes, null);
        dialog.setView(rootView);
        final ListView list = rootView.findViewById(R.id.lv_device_type);
        final TextView selectAll = rootView.findViewById(R.id.tv_select_element);
        final TextView selectNone = rootView.findViewById(R.id.tv_select_sensor);
        selectAll.setSelected(true);
        selectNone.setSelected(false);
        selectAll.setTextColor(ContextCompat.getColor(context, R.color.white));
        selectNone.setTextColor(ContextCompat.getColor(context, R.color.blue));
        selectAll.setVisibility(View.VISIBLE);
        selectNone.setVisibility(View.GONE);

        modeInfo = new DeviceMappingLoader(context).findDeviceMapping(selectedDevice.getDeviceType());
        sensorAdapter = new SceneDetailsActivity.DeviceModeAdapter(modeInfo.getSensors(), selectedDevice, MODE_SENSOR);
        elementAdapter = new SceneDetailsActivity.DeviceModeAdapter(modeInfo.getLights(), selectedDevice, MODE_ELEMENT);

        list.setAdapter(elementAdapter);

        View.OnClickListener listener = view -> {
            int viewId = view.getId();
            if (viewId == R.id.ll_cancel) {
                dialog.dismiss();
                return;
            }

            ListView tempList = null;
            // tempList stays null for view ids outside the switch, so those clicks leave the
            // current adapter in place.
            SceneDetailsActivity.DeviceModeAdapter selAdapter = elementAdapter;
            switch(viewId) {
                case R.id.tv_select_element:
                    selectAll.setSelected(true);
                    selectNone.setSelected(false);

                    selectAll.setTextColor(ContextCompat.getColor(context, R.color.white));
                    selectNone.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    tempList = list;
                    selAdapter = elementAdapter;

                    break;

                case R.id.tv_select_sensor:
                    selectAll.setSelected(false);
                    selectNone.setSelected(true);

                    selectAll.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    selectNone.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tempList = list;
                    selAdapter = sensorAdapter;
                    break;
            }

            // Set the correct adapter
            if(tempList != null) {
                tempList.setAdapter(selAdapter);
            }
        };
        selectAll.setOnClickListener(listener);
        selectNone.setOnClickListener(listener);
        dialog.setCancelListener(listener);
    }

    /**
     * Requests selectable devices for the given device id used as a port id; the result arrives in
     * showSelectableDevices, which inserts it after lastClickedPosition.
     */
    private void loadDevicesPage(int offset, long portId) {
        pageOffset = offset;
        loadingMore = true;
        sceneController.loadSelectableDevices(offset, pageSize, portId);
    }

    /**
     * Launches the app's image selection screen; its result is handled under
     * REQUEST_GALLERY_IMAGE, which reads the image Uri from data.getData().
     */
    public void openGallery() {
        Intent intent = new Intent(context, SelectedImageViewActivity.class);
        startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
    }

    /**
     * Lists the profile entries of one device, reusing the main list's row layout. mode decides
     * where membership is read: MODE_ELEMENT reads the group association's group mask, MODE_SENSOR
     * reads the sensor association's low threshold. A row counts as selected when all bits of its
     * entry mask are set in that value.
     */
    private class DeviceModeAdapter extends BaseAdapter {
        private ArrayList<DeviceProfile.ProfileEntry> items = null;
        private WiSeDevice device;
        private int mode;

        public DeviceModeAdapter(ArrayList<DeviceProfile.ProfileEntry> items,
                                 WiSeDevice device, int mode) {
            super();
            this.items = items;

            this.device = device;
            this.mode = mode;
        }

        /**
         * Replacing the device and notifying rebinds every row, so the add and remove icons follow
         * the latest reported device.
         */
        public void setDevice(WiSeDevice device) {
            this.device = device;
            notifyDataSetChanged();
        }

        public void setItems(ArrayList<DeviceProfile.ProfileEntry> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null item list shows as an empty list instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Find the DeviceProfile.ProfileEntry instance
            DeviceProfile.ProfileEntry entry = items.get(position);
            DeviceListAdapter.DeviceViewHolder holder;

            // Standard holder reuse: a new row is inflated only when there is no recycled view,
            // and the holder is stored in the view's tag for reuse.
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.rv_device_list_item, null, false);
                holder = new DeviceListAdapter.DeviceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DeviceListAdapter.DeviceViewHolder) convertView.getTag();
            }
            holder.nameView.setText(entry.getName());
            // The on and off controls of the shared row layout are hidden because these rows only
            // toggle membership.
            holder.operationView.setVisibility(View.GONE);
            bindItemState(holder, entry);
            bindCheckListener(holder, entry);
            return convertView;
        }

        /**
         * The membership value is read when the button is tapped, not when the row was bound, so
         * it reflects the association lists as they stand at tap time. The same all-bits test that
         * shows the remove icon in bindItemState selects code 302 for lights or 101 for sensors;
         * otherwise 301 or 100 is sent.
         */
        private void bindCheckListener(DeviceListAdapter.DeviceViewHolder holder,
                                       final DeviceProfile.ProfileEntry entry) {
            holder.detailsButton.setOnClickListener(view -> {
                int curFlags = 0;
                if (mode == MODE_ELEMENT) {
                    WiSeGroupAssociation assoc = Utility.findGroupAssociationForDevice(groupAssociations, scene.getLocationId(),
                            device);
                    curFlags = assoc == null ? 0 : assoc.getGroupMask();
                } else {
                    WiSeSensorAssociation assoc = Utility.findSensorAssociation(sensorAssociations,
                            scene.getLocationId(),
                            selectedDevice.getCategoryId(), entry.getMask());
                    curFlags = assoc == null ? 0 : assoc.getLowThreshold();
                }
                // e.g. mask 0x04 with flags 0x06 gives 0x04, equal to the mask, so the set branch
                // runs; with flags 0x02 it gives 0. A two-bit mask 0x03 with flags 0x01 also
                // counts as not set.
                if ((curFlags & entry.getMask()) == entry.getMask()) {
                    if (mode == MODE_ELEMENT) {
                        device.setMode(entry.getControlElement());
                        sceneController.addDeviceToScene(device, scene,
                                entry.getMask(),
                                groupAssociations, 302);
                    } else {
                        device.setInputType(entry.getControlElement());
                        // A sensor link needs the scene to have at least one group association on
                        // the main list; otherwise a warning is shown and nothing is sent.
                        ArrayList<WiSeGroupAssociation> portShorts = adapter.getGroupAssociations();
                        if (portShorts == null || portShorts.size() <= 0) {
                            showMessage(getString(R.string.warn_msg_link_device));
                            return;
                        }

                        sceneController.addSensorAssociation(device, scene,
                                entry.getControlElement(), entry.getMask(),
                                101);
                    }
                } else {
                    if (mode == MODE_ELEMENT) {
                        device.setMode(entry.getControlElement());
                        sceneController.addDeviceToScene(device, scene,
                                entry.getMask(),
                                groupAssociations, 301);
                    } else {
                        device.setInputType(entry.getControlElement());
                        ArrayList<WiSeGroupAssociation> portKeys = adapter.getGroupAssociations();
                        if (portKeys == null || portKeys.size() <= 0) {
                            showMessage(getString(R.string.warn_msg_link_device));
                            return;
                        }

                        sceneController.addSensorAssociation(device, scene,
                                entry.getControlElement(), entry.getMask(),
                                100);
                    }
                }
            });
        }

        /**
         * Sets the row's colour, icon and enabled state from the current associations. Rows are
         * recycled, so the enabled branch must re-enable views that a previous binding disabled.
         */
        private void bindItemState(DeviceListAdapter.DeviceViewHolder holder,
                                   DeviceProfile.ProfileEntry entry) {
            int curFlags = 0;
            if (mode == MODE_ELEMENT) {
                WiSeGroupAssociation assoc = Utility.findGroupAssociationForDevice(groupAssociations, scene.getLocationId(), device);
                curFlags = assoc == null ? 0 : assoc.getGroupMask();
            } else {
                WiSeSensorAssociation assoc = Utility.findSensorAssociation(sensorAssociations, scene.getLocationId(),
                        device.getCategoryId(), entry.getMask());
                curFlags = assoc == null ? 0 : assoc.getLowThreshold();
            }

            // In sensor mode, entries with a nonzero control type on device type 1502 are greyed
            // out and made untappable.
            if (mode != MODE_ELEMENT && entry.getControlType() !=0 && device.getDeviceType() == 1502) {
                holder.deviceLayout.setEnabled(false);
                holder.detailsButton.setEnabled(false);
                holder.detailsButton.setImageResource(R.drawable.ic_add_black);
                holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ash_6e));
                return;
            } else {
                holder.deviceLayout.setEnabled(true);
                holder.detailsButton.setEnabled(true);
            }

            // All mask bits set gives a grey row with the remove icon; anything less gives a white
            // row with the add icon.
            if ((curFlags & entry.getMask()) == entry.getMask()) {
                holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_back));
                holder.detailsButton.setImageResource(R.drawable.ic_remove_black);
            } else {
                holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.detailsButton.setImageResource(R.drawable.ic_add_black);
            }
        }
    }

    /**
     * First redraws the header from the current label, which the gallery branch has already set to
     * the picked Uri, then saves the bitmap to the icon cache. When the save completes, the
     * scene's label, description and icon id are replaced by the cached icon's URL, file name and
     * id.
     */
    private void saveSceneImage(Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSceneImageUrl(scene.getLabel());
            }
        });
        IconCache.getInstance().saveGroupIcon(context, bitmap, scene, new IconCache.IconSaveListener() {
            @Override
            public void onIconSaved(WiSeIcon icon, File file) {
                Logger.debug(TAG, "IMAGE SaVED To Local success");
                scene.setLabel(icon.getUrl());
                scene.setDescription(icon.getFileName());
                scene.setIconId(icon.getIconId());
            }
        });
    }

    /**
     * Replaces the cached scene only; no view is refreshed here.
     */
    @Override
    public void removeGroup(WiSeGroup scene) {
        this.scene = scene;
    }

    /**
     * Replaces the cached scene only; the mode argument is not used.
     */
    @Override
    public void showGroupStatus(WiSeGroup scene, int mode) {
        this.scene = scene;
    }

    /**
     * Shows a read-only summary of the group. Numeric fields become text through string
     * concatenation, and the network id row shows lastSeen, which applyNetworkInfo filled with the
     * network id.
     */
    private void showSceneInfo(WiSeGroup group) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.scene_info));
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.scene_info_dialog, null);
        builder.setView(view);

        TextView sceneName = view.findViewById(R.id.tv_SceneName);
        TextView group_cloud_id = view.findViewById(R.id.tv_scene_cloud_id);
        TextView group_id = view.findViewById(R.id.tv_SceneId);
        TextView seq_no = view.findViewById(R.id.tv_sequenceNo);
        TextView org_id = view.findViewById(R.id.tv_scene_org);
        TextView network_id = view.findViewById(R.id.tv_networkID);

        sceneName.setText(group.getName());
        group_cloud_id.setText("" + group.getCloudId());
        group_id.setText("" + group.getLocationId());
        seq_no.setText("" + group.getNetworkId());
        org_id.setText("" + group.getOrganizationId());
        network_id.setText("" + group.getLastSeen());
        dialog = builder.create();
        dialog.show();
    }


    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showProgress(SceneDetailsActivity.this, getString(R.string.pd_msg));
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SceneDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showError(final String message) {
        showMessage(message);
    }

    @Override
    public void hideLoading() {
        ToastUtils.hideProgress(SceneDetailsActivity.this);
    }

    public void onCountChanged(int count) {

    }

    @Override
    public void showGroup(final WiSeGroup scene) {
        this.scene = scene;
        if (this.scene == null) {
            this.finish();
            return;
        }
        applyNetworkInfo();

        loadSceneImage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setGroup(scene);
                // Falls back to the generic scene-settings title when the scene name is empty.
                setToolbarTitleText(!TextUtils.isEmpty(SceneDetailsActivity.this.scene.getName()) ? SceneDetailsActivity.this.scene.getName()
                        : getString(R.string.scene_setting));

            }
        });
        loadDevices(0);
        loadSceneAssociations();
    }

    @Override
    public void finishView() {
        showMessage(getString(R.string.scene_delete_success));
        finish();
    }

    public void onSceneDeleteFailed() {
        showMessage(getString(R.string.scene_delete_fail));
    }

    @Override
    public void showGroupAssociations(final ArrayList<WiSeGroupAssociation> associations) {
        this.groupAssociations = associations;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setGroupAssociations(associations);
            }
        });
    }

    @Override
    public void showSensorAssociations(final ArrayList<WiSeSensorAssociation> associations) {
        this.sensorAssociations = associations;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setSensorAssociations(associations);
            }
        });
    }

    /**
     * Loads a URL or path centered into the header image, with the group placeholder resource
     * passed for the load.
     */
    private void loadSceneImageUrl(final String groupIconUrl) {
        ImageUtils.loadUrlCentered(groupIconUrl, R.drawable.group_place_holder, sceneImage);
    }

    /**
     * The mode adapters exist only after the mode dialog has been opened once, hence the null
     * checks.
     */
    private void updateDeviceAdapters(final WiSeDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sensorAdapter != null) {
                    sensorAdapter.setDevice(device);
                }
                if(elementAdapter != null) {
                    elementAdapter.setDevice(device);
                }
            }
        });
    }

    @Override
    public void showDevice(WiSeDevice changedDevice) {
        loadSceneAssociations();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        selectedDevice = changedDevice;
        updateDeviceAdapters(changedDevice);
    }

    @Override
    public void showEmpty() {
        sceneController.loadGroup(groupMeshId, organizationCloudId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(SceneDetailsActivity.this, getString(R.string.updated_failed));
            }
        });

    }

    @Override
    public void onItemClick(Object item, View view, int action, int position) {

    }

    @Override
    public void showGroupDetails() {
        sceneController.loadGroup(groupMeshId, organizationCloudId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(SceneDetailsActivity.this, getString(R.string.updated_successfully));
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgChangeSceneImage:
                showChangePictureDialog();
                break;
            case R.id.tvRename:
                if (scene == null) break;
                showRenameDialog();
                break;
            case R.id.tvDelete:
                showDeleteDialog();
                break;
            case R.id.tvSetting:
                if (settingsDialog != null || scene == null) return;
                settingsDialog = new SceneSettingsDialog(SceneDetailsActivity.this,
                        scene);
                // The cast picks the GroupDetailView callback type, so the settings dialog reports
                // through this activity's scene callbacks.
                settingsDialog.setCallback((GroupDetailView) this);
                settingsDialog.show();
                settingsDialog.setTitleText(scene.getName());
                settingsDialog.setCloseListener(new FanControlDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        settingsDialog = null;
                    }
                });
                break;
        }
    }

    @Override
    public void showSelectableDevices(ArrayList<WiSeDevice> devices) {
        if(this.devices != null && this.devices.size() > 0) {
            ArrayList<WiSeDevice> filtered =
                    Utility.filterDevicesByMode(devices,
                            3);
            this.devices.addAll(lastClickedPosition + 1, filtered);
            adapter.setDevices(new ArrayList<>(this.devices));
        }
    }

    @Override
    public void showDevices(ArrayList<WiSeDevice> devices) {
        loadingMore = false;
        ArrayList<WiSeDevice> filtered = Utility.filterDevicesByMode(devices,
                3);

        if (filtered != null && filtered.size() > 0) {
            // The offset is captured before pageOffset is advanced below, because the runnable
            // runs later and must still see the page it belongs to.
            final int offset = pageOffset;
            if (offset == 0x00 || this.devices == null) this.devices = new ArrayList<>(filtered);
            else this.devices.addAll(filtered);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(offset == 0x00) adapter.setDevices(filtered);
                    else adapter.addDevices(filtered);
                }
            });
        }
        pageOffset += pageSize;

    }

    @Override
    public void onTransferProgress(int syncType, int operationId, final int progress) {
        // The code 230 must match the request code passed to SyncManager in startSync.
        if (syncType == SyncManager.NO_SYNC_TYPE && operationId == 230) {
            // Stops the spinner started in startSync and reloads page zero with the synced data.
            setRefreshingDelayed(refreshLayout, false);
            loadDevices(0);
        }
    }

    private void loadDevices(int pageOffset) {
        // Sets the field, which the parameter of the same name shadows, so showDevices knows
        // whether the page replaces or appends.
        this.pageOffset = pageOffset;
        loadingMore = true;
        sceneController.loadDevices(pageOffset, pageSize);
    }

    @Override
    public void onTransferError(int syncType, CloudError error) {
        // Any sync error only stops the spinner; the list is left as it is.
        setRefreshingDelayed(refreshLayout, false);
    }

    @Override
    public void showDeviceDetails(WiSeDevice device) {
        loadSceneAssociations();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        selectedDevice = device;
        updateDeviceAdapters(device);
    }

    @Override
    public void onItemAction(Object item, View view, int action, int position) {
        WiSeDevice device = (WiSeDevice) item;
        if (device == null) return;

        WiSeDevice dbDevice = deviceStore.getDeviceById(device.getDeviceId());
        if (dbDevice == null) return;

        // e.g. a row reading 40 and a stored reading 55 leave the device at 55; a lower stored
        // value is ignored.
        if (dbDevice.getSignalStrength() > device.getSignalStrength()) {
            device.setSignalStrength(dbDevice.getSignalStrength());
        }
        WiSeDevice parent = dbDevice.getParentDevice();
        if (parent != null) {
            device.setSignalStrength(parent.getSignalStrength());
            // The device takes the parent's strength and the parent object gets one more, e.g.
            // parent 30 gives device 30 and parent 31.
            parent.setSignalStrength(parent.getSignalStrength() + 1);
            device.setParentDevice(parent);
        }

        if (view.getId() == R.id.tv_on) {
            if (deviceController != null) {
                deviceController.turnOn(device);
            }
        } else if (view.getId() == R.id.tv_off) {
            if (deviceController != null) {
                deviceController.turnOff(device);
            }
        } else if (action == 3 || action == 4) {
            sceneController.linkSensor(device, scene, action);
        } else if (action == 5) {
            lastClickedPosition = position;
            loadDevicesPage(0x00, device.getDeviceId());
        } else if (action == 6) {
            loadDevices(0);
        } else {
            boolean isSensor = DeviceTypes.isSensorRangeType(device.getDeviceType());
            if (!isSensor) {
                // applyDeviceProfile returns how many modes the device's profile offers; with more
                // than one, a tap on the details icon opens the mode dialog instead of changing
                // membership directly.
                int modeCount = Utility.applyDeviceProfile(context, device);

                if(modeCount > 1 &&
                        view.getId() == R.id.iv_deviceDetails) {
                    selectedDevice = device;
                    showSensorModeDialog();
                    return;
                }
                if (view.getId() == R.id.iv_retry) {
                    // The action code is stored as the scene id before the retry and settings
                    // paths use the scene.
                    scene.setSceneId(action);
                    sceneController.addDeviceToGroup(scene, device);
                } else if (view.getId() == R.id.iv_settings) {
                    scene.setSceneId(action);
                    selectedDevice = device;
                    showAssociationDialog();
                } else {
                    // Default path: the device's channel mode and the main list's group
                    // associations go to addDeviceToScene with the action code passed through.
                    sceneController.addDeviceToScene(device, scene,
                            device.getChannelMode(), adapter.getGroupAssociations(), action);
                }
            } else if (isSensor) {
                // Sensors can only be linked once the scene has at least one group association;
                // otherwise a warning is shown and nothing is sent.
                ArrayList<WiSeGroupAssociation> portValues = adapter.getGroupAssociations();
                if (portValues == null || portValues.size() <= 0) {
                    showMessage(getString(R.string.warn_msg_link_device));
                    return;
                }

                // Sensor links from the main list pass 0 for both the control element and the
                // mask, unlike the mode dialog, which passes the chosen entry's values.
                sceneController.addSensorAssociation(device, scene, 0, 0, action);
            }
        }
    }

    @Override
    public void onItemLongClick(Object item, View view, int action, int position) {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onTransferCancelled(int syncType) {

    }

    @Override
    public void showDeviceGroups(ArrayList<WiSeDevice> devices, ArrayList<WiSeDevice> selectedDevices) {
        loadSceneAssociations();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sceneController.loadGroup(groupMeshId, organizationCloudId);
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(SceneDetailsActivity.this, "Scene Settings Updated");
            }
        });
    }

    @Override
    public void hideEmpty() {
        loadSceneAssociations();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(SceneDetailsActivity.this, "Scene Settings failed");
            }
        });
    }

    @Override
    public void removeDevice(final WiSeDevice changedDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        loadSceneAssociations();
        selectedDevice = changedDevice;
        updateDeviceAdapters(changedDevice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            try {
                WiSeGroupDao store = new GroupStorage(context);
                if (requestCode == REQUEST_SELECT_ICON) {
                    // A missing iconId extra falls back to 10, a value in the 1 to 32 range that
                    // loadSceneImage maps to a bundled image.
                    int icon_id = data.getIntExtra("iconId", 10);

                    String iconPath = data.getStringExtra("localUri");
                    String desc = data.getStringExtra("cloudUri");
                    scene.setIconId(icon_id);
                    scene.setLabel(iconPath);
                    scene.setDescription(desc);

                    // Here a cloud id of 0 or less gives 16, e.g. cloudId 0 gives 16, while the
                    // rename and association paths give 17 for 0.
                    int flags = scene.getCloudId() <= 0x00 ? 16 : 17;
                    scene.setPriority(0);
                    scene.setFlags(flags);
                    store.updateGroup(scene);
                    loadSceneImage();
                } else if (requestCode == REQUEST_GALLERY_IMAGE) {
                    Uri imageUri = data.getData();
                    // The label is set to the picked Uri before decoding, so saveSceneImage's
                    // immediate redraw shows the picked image.
                    scene.setLabel(imageUri.toString());
                    BitmapLoader.loadBitmap(imageUri, this, new BitmapLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                // The save receives a copy with the same config and mutability
                                // rather than the loader's bitmap.
                                bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                                saveSceneImage(bitmap);
                            } else {
                                Logger.debug(TAG, "Could not save null bitmap.");
                            }
                        }
                    });
                } else if (requestCode == REQUEST_CAPTURED_IMAGE) {
                    // A captured image arrives as a parcelable bitmap under the data extra.
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    saveSceneImage(bitmap);
                }
            } catch (Exception e) {

                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the interactor makes later loadSceneAssociations calls do nothing.
        sceneController = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the offline sync listener pairs with the registration made in startSync.
        unregisterUiReceiver();
        OfflineSyncManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers for UI updates that onPause unregistered.
        registerUiUpdateListener(this);
    }

    /**
     * Hides the progress through the UI thread, for callers running off it.
     */
    public void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(SceneDetailsActivity.this);
            }
        });
    }
}
