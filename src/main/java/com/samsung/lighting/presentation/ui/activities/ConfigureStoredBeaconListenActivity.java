/*
 * Lets the user manage one stored library beacon on one lighting device: configure listening for
 * it on the device, toggle it between enabled and disabled, or delete it. onCreate loads the
 * device and library item from the intent ids. onResume reads the stored action and fills
 * read-only fields and button states from them. Each button click builds a BeaconConfig from the
 * fields and hands it to a new ConfigureBeaconInteractor. The interactor reports back through the
 * BeaconSelectView callbacks, which post their view changes with runOnUiThread. Every exit goes
 * through finish, which first starts a pending offline sync.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.BeaconSelectView;
import com.samsung.lighting.domain.model.BeaconConfig;
import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.presentation.ui.activities.beacon.ConfigureBeaconInteractor;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.ByteUtils;

/**
 * Acts as the BeaconSelectView passed to every ConfigureBeaconInteractor it creates, so the
 * interactor's results land in the callback methods below.
 */
public class ConfigureStoredBeaconListenActivity extends BeaconBaseActivity implements BeaconSelectView {

    Context context;

    WiSeDevice device;
    WiSeMeshDevice meshDevice;

    String majorHex;
    String minorHex;
    String beaconUuid;
    String beaconPrefix;
    long deviceId;
    long beaconCloudId;
    String deviceName;
    /**
     * Last known listen state for this beacon on this device: 1 and 0 map to the Disable and
     * Enable labels in updateButtonStates, and -1 means nothing stored yet. getStoredAction and
     * the enable click both overwrite it.
     */
    int action = -1;

    BeaconLibraryItem libraryItem;
    ConfigureBeaconInteractor commandSender;
    BeaconRepository beaconDao;
    WiSeDeviceDao deviceStore;
    String tag = "Listen StoredBeacon";
    /**
     * Must run after onCreate has set libraryItem, because every value it shows comes from that
     * item.
     */
    private void fillFromLibraryItem() {

        // Major and minor become four-digit upper-case hex, so major 10 shows as "000A" and 4660
        // as "1234"; readMeshBeacon later turns this text back into bytes.
        this.majorHex = String.format("%04X", libraryItem.getMajor());
        this.minorHex = String.format("%04X", libraryItem.getMinor());
        this.beaconUuid = libraryItem.getUuid();
        this.beaconPrefix = libraryItem.getPrefix();

        uuidField.setText(this.beaconUuid);
        majorField.setText(this.majorHex);
        minorField.setText(this.minorHex);
        prefixField.setText(this.beaconPrefix);
        // A fresh listener is attached on each call, and onResume calls this each time, so the
        // newest listener replaces the old one on each button.
        this.setupButtonListeners();
        updateButtonStates(this.action);

    }

    /**
     * One listener serves all three buttons and branches on the view id. Each branch that reaches
     * the interactor or the dialog returns early. Any branch whose inputs fail validation, or
     * whose mesh device comes back null, falls through to the generic failure toast at the end.
     */
    private void setupButtonListeners() {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WiSeMeshBeacon beacon = null;
                int mId = view.getId();
                BeaconConfig commandBuilder = null;

                if (mId == R.id.btn_configure) {


                    // Raises the device's stored signal-strength value by one, then rebuilds
                    // meshDevice from the updated device before the command is built.
                    int sequenceNumber = device.getSignalStrength();
                    device.setSignalStrength(sequenceNumber + 1);
                    meshDevice = device.toMeshDevice(context);
                    beacon = readMeshBeacon();
                    if (beacon != null) {
                        if (meshDevice != null) {
                            commandBuilder = new BeaconConfig();
                            commandBuilder.setDeviceId(deviceId);
                            commandBuilder.setBeaconCloudId(beaconCloudId);
                            commandBuilder.setDevice(device);
                            commandBuilder.setMeshDevice(meshDevice);
                            commandBuilder.setAction(1);
                            // Text fields are copied after the fixed values so the command carries
                            // what the fields show now, not the values cached by
                            // fillFromLibraryItem.
                            applyTextFields(commandBuilder);
                            commandBuilder.setBeacon(beacon);
                            commandBuilder.setDeviceName(deviceName);
                            applyButtonTexts(commandBuilder);
                            // A new interactor is made per click and kept in commandSender,
                            // replacing any earlier one.
                            commandSender = new ConfigureBeaconInteractor(ConfigureStoredBeaconListenActivity.this, ConfigureStoredBeaconListenActivity.this);
                            commandSender.registerBeacon(commandBuilder);
                            return;
                        }

                    }

                } else if (mId == R.id.btn_enable) {

                    int sequenceNumber = device.getSignalStrength();
                    device.setSignalStrength(sequenceNumber + 1);
                    meshDevice = device.toMeshDevice(context);

                    beacon = readMeshBeacon();
                    if (beacon != null) {
                        if (meshDevice != null) {
                            // Picks the action from the button's current label: "Enable" gives 1
                            // and "Disable" gives 0. It is stored in the field too, so later
                            // resumes without a stored row keep this value.
                            action = enableButton.getText().toString().toLowerCase().equalsIgnoreCase("enable")?1:0;
                            commandBuilder = new BeaconConfig();
                            commandBuilder.setDeviceId(deviceId);
                            // Unlike the configure branch, which uses the beaconCloudId from the
                            // intent, this and the delete path take the id from the loaded library
                            // item.
                            commandBuilder.setBeaconCloudId(libraryItem.getBeaconId());
                            commandBuilder.setDevice(device);
                            commandBuilder.setMeshDevice(meshDevice);
                            commandBuilder.setAction(action);
                            applyTextFields(commandBuilder);
                            commandBuilder.setBeacon(beacon);
                            commandBuilder.setDeviceName(deviceName);
                            applyButtonTexts(commandBuilder);
                            commandSender = new ConfigureBeaconInteractor(ConfigureStoredBeaconListenActivity.this, ConfigureStoredBeaconListenActivity.this);
                            commandSender.updateBeaconStatus(commandBuilder);
                            return;
                        }

                    }

                } else if (mId == R.id.btn_delete) {
                    int sequenceNumber = device.getSignalStrength();
                    device.setSignalStrength(sequenceNumber + 1);
                    meshDevice = device.toMeshDevice(context);

                    beacon = readMeshBeacon();
                    if (beacon != null) {
                        if (meshDevice != null) {
                            // Nothing is sent here; the delete command is only built once the user
                            // confirms in the dialog.
                            confirmDelete(beacon);
                            return;
                        }
                    }
                } else {
                    // Clicks from any other view are ignored without the failure toast.
                    return;

                }
                ToastUtils.showToast(context, getString(R.string.something_went_wrong));
            }
        };

        configureButton.setOnClickListener(clickListener);
        enableButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }
    /**
     * Returns the action column of the first matching row. When the cursor is empty it returns the
     * action field unchanged, which is -1 on a first visit. The cursor is closed on both paths.
     */
    private int getStoredAction(long id){
        Cursor cursor=beaconDao.queryListenedBeacon(id,deviceId);
        beaconDao.getDeviceBeaconLinks(deviceId);
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            action=cursor.getInt(cursor.getColumnIndex("action"));
        }
        cursor.close();
        return action;
    }
    /**
     * Reads all six fields trimmed, including the interval and power fields whose layout
     * hideUnusedSections sets to GONE.
     */
    private void applyTextFields(BeaconConfig commandBuilder) {
        commandBuilder.setUuid(uuidField.getText().toString().trim());
        commandBuilder.setMajor(majorField.getText().toString().trim());
        commandBuilder.setMinor(minorField.getText().toString().trim());
        commandBuilder.setPrefix(prefixField.getText().toString().trim());
        commandBuilder.setAdvertisingInterval(advertisingIntervalField.getText().toString().trim());
        commandBuilder.setTxPower(txRxPowerField.getText().toString().trim());
    }

    /**
     * Captures the beacon validated by the click, and uses the meshDevice field as that click left
     * it when the user confirms.
     */
    private void confirmDelete(final WiSeMeshBeacon beacon) {
        Logger.debug(tag, "ITEM SELECTED TO DELETE CLOUD ID" + libraryItem.getBeaconId());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Delete");
        builder.setMessage("Are you sure you want to delete beacon " + libraryItem.getName() + "?\n");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed before the command is built, so it is gone
                        // whatever the interactor does next.
                        dialog.cancel();

                        BeaconConfig commandBuilder = new BeaconConfig();
                        commandBuilder.setDeviceId(deviceId);
                        commandBuilder.setBeaconCloudId(libraryItem.getBeaconId());
                        commandBuilder.setDevice(device);
                        commandBuilder.setMeshDevice(meshDevice);
                        // Action 2 marks this command as a delete; the configure and enable paths
                        // use 1 and 1 or 0.
                        commandBuilder.setAction(2);
                        applyTextFields(commandBuilder);
                        commandBuilder.setBeacon(beacon);
                        commandBuilder.setDeviceName(deviceName);
                        applyButtonTexts(commandBuilder);
                        commandSender = new ConfigureBeaconInteractor(ConfigureStoredBeaconListenActivity.this, ConfigureStoredBeaconListenActivity.this);
                        commandSender.deleteBeacon(commandBuilder);

                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    private BeaconLibraryItem loadLibraryItem(long beaconCloudId) {
        return beaconDao.getLibraryBeacon(beaconCloudId);
    }

    /**
     * Sends the current button labels along with the command.
     */
    private void applyButtonTexts(BeaconConfig commandBuilder) {
        commandBuilder.setConfigureButtonText(configureButton.getText().toString());
        commandBuilder.setEnableButtonText(enableButton.getText().toString());
    }

    /**
     * Calls the base initViews so the layout fields exist, then hides the interval, power and
     * radio button sections this screen doesn't use.
     */
    public void hideUnusedSections() {
        super.initViews();


        txAndIntervalLayout.setVisibility(View.GONE);
        radioButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Returns null when validateInputs rejects the four trimmed inputs. Every button path
     * treats null as a failure.
     */
    public WiSeMeshBeacon readMeshBeacon() {

        // Reads the same four fields that fillFromLibraryItem filled, trimmed, so validation sees
        // exactly what will be converted to bytes.
        String uuid = uuidField.getText().toString().trim();
        String major = majorField.getText().toString().trim();
        String minor = minorField.getText().toString().trim();
        String prefix = prefixField.getText().toString().trim();
        Boolean valid = super.validateInputs(uuid,
                major, minor, prefix, 6, 1);
        if (valid) {

            // Each hex string becomes raw bytes; the major "000A", for example, is two characters
            // per byte.
            byte[] uuidBytes = ByteUtils.hexStringToBytes(uuid);
            byte[] majorBytes = ByteUtils.hexStringToBytes(major);
            byte[] minorBytes = ByteUtils.hexStringToBytes(minor);
            byte[] prefixBytes = ByteUtils.hexStringToBytes(prefix);

            // These arguments appear in the reverse order of the validateInputs call above
            // (6, 1 there, 1, 6 here). Keep both calls in step if either one changes.
            WiSeBeaconData beaconData = new WiSeBeaconData(1, 6, uuidBytes, majorBytes, minorBytes);
            beaconData.setPrefix(prefixBytes);
            // The mesh id comes from the library item, not the fields. The type, version and ids
            // come from the beaconData just built, with fixed -1, -1 and -45 for the remaining
            // arguments.
            WiSeMeshBeacon beacon = new WiSeMeshBeacon(this.libraryItem.getMeshId(), beaconData.getBeaconType(), beaconData.getVersion(), -1, -1, beaconData.getUuid(), beaconData.getMajor(), beaconData.getMinor(), -45);
            beacon.setTxPower(beaconData.getTxPower());
            return beacon;

        }
        return null;
    }

    /**
     * Action 1 yields Re-Configure (disabled) and Disable. Action 0 yields Re-Configure (disabled)
     * and Enable. Any other value, such as -1, yields Configure (enabled) with the Enable button
     * disabled. The enable button's enabled state is only set in that last branch.
     */
    private int updateButtonStates(int action){
        if (action == 1) {
            configureButton.setEnabled(false);
            configureButton.setText("Re-Configure");
            enableButton.setText("Disable");

        } else if (action == 0) {
            configureButton.setText("Re-Configure");
            enableButton.setText("Enable");
            configureButton.setEnabled(false);

        } else {
            configureButton.setText("Configure");
            enableButton.setText("Enable");
            configureButton.setEnabled(true);
            enableButton.setEnabled(false);

        }
        // All four identity fields stay read-only in every case, so the user can't edit the stored
        // beacon here.
        setFieldsEnabled(false);
        return action;
    }
    private void setFieldsEnabled(boolean b){
        majorField.setEnabled(b);
        minorField.setEnabled(b);
        uuidField.setEnabled(b);
        prefixField.setEnabled(b);
    }

    /**
     * After a successful configure, the view switches to the configured state: configure locked,
     * delete shown, and enable unlocked with the Disable label.
     */
    @Override
    public void onBeaconConfigured() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                configureButton.setText("ReConfigure");
                configureButton.setEnabled(false);
                deleteButton.setVisibility(View.VISIBLE);
                enableButton.setEnabled(true);
                enableButton.setText("Disable");

            }
        });
        // Called outside the Runnable; it posts its own work to the UI thread.
        hideKeyboardIfShown();
        showMessage(getString(R.string.msg_listeningStarted));
    }

    @Override
    public void onBeaconProvisioned(WiSeMeshBeacon spBTag, int status) {

    }

    /**
     * Only the label changes here. The action field is the one the click set, so it already agrees
     * with the label.
     */
    @Override
    public void onBeaconEnabled() {
       runOnUiThread(new Runnable() {
            @Override
            public void run() {

                enableButton.setText("Disable");
            }
        });
        hideKeyboardIfShown();
        showMessage(getString(R.string.beacon_enabled));
    }

    @Override
    public void onBeaconDisabled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButton.setText("Enable");

            }
        });
        hideKeyboardIfShown();
        showMessage(getString(R.string.beacon_disabled));

    }

    /**
     * The msg argument isn't shown; only the keyboard is hidden.
     */
    @Override
    public void showProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                configureButton.getText().toString();

            }
        });
        hideKeyboardIfShown();

    }

    /**
     * Any error code other than 1000 is shown as a toast. Code 1000 is dropped without a message.
     */
    @Override
    public void onError(final int errorCode, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                configureButton.getText().toString();
                if (errorCode != 1000) {

                    showMessage(msg);

                }

            }
        });

        hideKeyboardIfShown();

    }

    /**
     * Shown as an alert through ToastUtils rather than a toast, on the UI thread.
     */
    @Override
    public void onInvalidConfig(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                ToastUtils.showAlert(context, msg);
            }
        });
    }

    /**
     * Deleting ends the screen, which also starts the pending sync in finish.
     */
    @Override
    public void onBeaconDeleted() {
        hideKeyboardIfShown();
        finish();
    }

    @Override
    public void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(context, msg);

            }
        });
    }

    /**
     * Overridden so every exit path, including the early exits in onCreate and the toolbar back
     * arrow, starts the pending offline sync before the activity closes. The callback ignores all
     * results.
     */
    @Override
    public void finish() {
        TransferCallback msgCallback = new TransferCallback() {
            @Override
            public void onTransferFinished(int syncType) {

            }

            @Override
            public void onTransferError(int syncType, CloudError reason) {

            }

            @Override
            public void onTransferProgress(int syncType, int operationId, int progress) {

            }

            @Override
            public void onTransferCancelled(int syncType) {

            }
        };

        OfflineSyncManager.getInstance().startPendingSync(this, msgCallback);

        super.finish();
    }

    /**
     * Runs its steps in order: resolve the device, then the library item, then build views and set
     * delete visibility. Button filling waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_beacon);
        context = this;
        this.beaconDao = new BeaconRepository(getApplicationContext());
        this.deviceStore = new DeviceRepositoryImpl(this);
        Toolbar mToolbar = setupToolbarTitle("Listen Stored Beacon");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigureStoredBeaconListenActivity.this.finish();
            }
        });
        // The intent copy is used only for its id. The device is reloaded from the repository
        // below, and a missing device at either step finishes the activity.
        device = getIntent().getParcelableExtra("mDevice");
        if (device == null) {
            finish();
            return;
        }
        device=deviceStore.getDeviceById(device.getDeviceId());
        if (device == null) {
            finish();
            return;
        }
        this.deviceId=device.getDeviceId();

        // An absent extra yields -1, which skips the library lookup and leaves libraryItem null.
        beaconCloudId = getIntent().getLongExtra("beaconCloudId", -1);
        deviceName=getIntent().getStringExtra("name");
        meshDevice = device.toMeshDevice(this);
        String gid = device.getName();
        if (gid != null) {
            mToolbar.setSubtitle(gid);
        }
        //get required details
        if (beaconCloudId != -1) {

            this.libraryItem = loadLibraryItem(beaconCloudId);
        }
        // A missing library item shows a toast and calls finish.
        if (device == null || libraryItem == null) {
            ToastUtils.showToast(this,"Data are null");
            finish();
        }

        // Builds the views through the base initViews and hides the unused sections; initViews
        // then runs a second time before the prefix layout is hidden.
        hideUnusedSections();

        initViews();
        prefixLayout.setVisibility(View.GONE);
        // The delete button is shown only when at least one listened row exists for this beacon
        // and device. A null cursor counts as none.
        Cursor cursor=beaconDao.queryListenedBeacons(beaconCloudId,deviceId);
        if(cursor!=null && cursor.getCount()>0){

            deleteButton.setVisibility(View.VISIBLE);

        }else{
            deleteButton.setVisibility(View.GONE);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Calibration isn't offered on this screen.
        calibrateButton.setVisibility(View.GONE);


    }

    /**
     * Hides the iBeacon menu item once the base class has built the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        iBeaconMenuItem.setVisible(false);

        return true;
    }

    /**
     * Runs on every resume, so the stored action, field values and button states are refreshed
     * each time the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The stored action must be loaded before fillFromLibraryItem, because fillFromLibraryItem passes it to
        // updateButtonStates to pick the button labels and states.
        this.action=getStoredAction(beaconCloudId);
        fillFromLibraryItem();
    }

    /**
     * Posts the hide to the UI thread, so callbacks may call it from any thread.
     */
    @Override
    public void hideKeyboardIfShown()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                ToastUtils.hideKeyboard(context);
            }
        });
    }

}
