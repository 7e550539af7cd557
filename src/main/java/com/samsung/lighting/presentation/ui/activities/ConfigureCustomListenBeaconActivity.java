/*
 * Lets the user enter a custom listen beacon for one mesh device, send it to the device, and then
 * enable or disable it. The fields are UUID, major, minor, prefix, advertising interval and
 * transmit power, all typed as hex. onCreate reloads the device from its stored record, builds its
 * mesh form and wires both buttons to one click handler. Configure validates the form, rejects a
 * copy of a stored library beacon, picks a random beacon id and hands a BeaconConfig to
 * ConfigureBeaconInteractor, which gets this activity as the view for its callbacks. A successful
 * result records the beacon id and a snapshot of the form, and Enable/Disable sends a state change
 * only while the form still matches that snapshot.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.BeaconSelectView;
import com.samsung.lighting.domain.model.BeaconConfig;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.presentation.ui.activities.beacon.ConfigureBeaconInteractor;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.HexaCustomKeyboard;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.ByteUtils;

import java.util.Random;

public class ConfigureCustomListenBeaconActivity extends BeaconBaseActivity implements BeaconSelectView{


    String LOG_TAG = "Listen Beacon";
    int listenMode = 1;
    /**
     * Stays -1 until Enable/Disable is first pressed; after that it is 1 when the button read
     * "Enable" and 0 otherwise, and it is sent as the beacon state.
     */
    int enableState = -1;
    WiSeMeshDevice meshDevice;
    WiSeDevice device;
    ConfigureBeaconInteractor beaconSender;
    HexaCustomKeyboard keyboard2;
    WiSeDeviceDao deviceStore;
    BeaconRepository beaconStore;
    /**
     * savedBeacon is the form snapshot taken after the last successful configure or enable;
     * currentBeacon is re-read from the form on each comparison. Both stay null until the first
     * success.
     */
    WiseCloudBeacon savedBeacon = null, currentBeacon = null;
    /**
     * Last id drawn by generateBeaconId, including draws whose configure later failed.
     */
    int beaconId;
    /**
     * Copied from beaconId only when a configure succeeds, so later state changes address the
     * beacon actually on the device.
     */
    int configuredBeaconId;
    /**
     * True from a configure click until its result arrives; cleared by onBeaconEnabled, onError
     * and onInvalidConfig.
     */
    boolean configurePending;


    private void saveBeaconSnapshot() {
        savedBeacon = readBeaconFromForm();
        // Both fields point to the same object, so the next isBeaconUnchanged compares a fresh
        // form read against this snapshot.
        currentBeacon = savedBeacon;
    }


    private void setupButtonListeners() {

        View.OnClickListener buttonHandler = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == R.id.btn_configure) {

                    // A null result means invalid input or a matching library beacon, and nothing
                    // is sent.
                    WiSeBeaconData beaconData = readBeaconData();
                    if (beaconData == null)
                        return;


                    // Set before sending so that onBeaconEnabled can tell this result belongs to a
                    // configure and adopt the new id.
                    configurePending = true;
                    // A new id is drawn on every configure, including a reconfigure of an existing
                    // beacon.
                    WiSeMeshBeacon beacon = new WiSeMeshBeacon(generateBeaconId(), beaconData.getBeaconType(), beaconData.getVersion(), -1, -1, beaconData.getUuid(), beaconData.getMajor(), beaconData.getMinor(), -45);

                    beacon.setTxPower(beaconData.getTxPower());

                    if(beacon !=null && meshDevice !=null) {

                        BeaconConfig updatedData = new BeaconConfig();
                        updatedData.setDeviceId(device.getDeviceId());
                        updatedData.setDevice(device);
                        updatedData.setMeshDevice(meshDevice);
                        updatedData.setBeaconState(0);

                        populateFromInputs(updatedData);

                        updatedData.setBeaconData(beaconData);

                        updatedData.setMeshBeacon(beacon);

                        copyButtonTexts(updatedData);

                        // Kept in the field because the rename dialog later calls handleMeshBeacon
                        // on this same interactor.
                        beaconSender = new ConfigureBeaconInteractor(ConfigureCustomListenBeaconActivity.this, ConfigureCustomListenBeaconActivity.this);
                        beaconSender.startValidatedConfiguration(updatedData);
                    }
                    else
                        showMessage(getString(R.string.something_went_wrong));// TODO: give proper message


                } else if(id == R.id.btn_enable) {
                    // The sequence number advances on every press, before validation, so it also
                    // moves when nothing ends up being sent.
                    long seqId= meshDevice.getSequenceNumber();
                    meshDevice.setSequenceNumber(seqId + 1);

                    String buttonText = enableButton.getText().toString();
                    // Once set here, enableState is no longer -1, so later readBeaconData calls skip
                    // the duplicate-library check.
                    enableState = 0;
                    // The state comes from the button label: "Enable" gives 1, and any other
                    // label, such as "Disable", gives 0.
                    if(buttonText.equals("Enable")) {
                        enableState = 1;
                    }

                    WiSeBeaconData beaconData = readBeaconData();
                    if(beaconData == null)
                        return;


                    if(isBeaconUnchanged()) {// fields unchanged: only the state is sent


                        // Uses the id of the last configure that succeeded, so the update targets
                        // the beacon that was configured.
                        WiSeMeshBeacon beacon = new WiSeMeshBeacon(configuredBeaconId, beaconData.getBeaconType(), beaconData.getVersion(), -1, -1, beaconData.getUuid(), beaconData.getMajor(), beaconData.getMinor(), -45);

                        beacon.setTxPower(beaconData.getTxPower());

                        if(beacon !=null && meshDevice !=null) {

                            // Stays disabled until onBeaconEnabled or onBeaconDisabled, or an
                            // error callback while the configure button reads "ReConfigure".
                            enableButton.setEnabled(false);
                            BeaconConfig updatedData = new BeaconConfig();
                            updatedData.setDeviceId(device.getDeviceId());
                            updatedData.setBeaconState(enableState);
                            updatedData.setDevice(device);
                            updatedData.setMeshDevice(meshDevice);
                            populateFromInputs(updatedData);

                            updatedData.setBeaconData(beaconData);

                            updatedData.setMeshBeacon(beacon);

                            copyButtonTexts(updatedData);

                            // update status...
                            ConfigureBeaconInteractor beaconSender = new ConfigureBeaconInteractor(ConfigureCustomListenBeaconActivity.this, ConfigureCustomListenBeaconActivity.this);
                            beaconSender.updateBeaconStatus(updatedData);

                        }
                        else
                            showMessage(getString(R.string.something_went_wrong));//TODO give proper message

                    } else {
                        // The form was edited after the last success, so a state change alone
                        // would not match what the device holds.
                        showMessage(getString(R.string.please_reconfigure_the_beacon));
                    }
                }
            }
        };

        configureButton.setOnClickListener(buttonHandler);
        enableButton.setOnClickListener(buttonHandler);
    }


    /**
     * Draws from 1 to 65025 (nextInt(65025) yields 0..65024, plus 1). It draws again by recursion
     * while the id is already a library beacon or is 255, 127 or 128. The recursive call writes
     * beaconId itself, so the outer return reads the last accepted draw. Example: a draw of 128
     * triggers another draw, say 4000, and 4000 is returned.
     */
    private int generateBeaconId() {
        int random = new Random().nextInt(65025) + 1;
        beaconId = random;

        if (beaconStore.hasLibraryBeacon(beaconId) || beaconId == 255 || beaconId == 127 || beaconId == 128) // check if beaconID exist then reinitiate the process
        {
            generateBeaconId();
        }
        return beaconId;
    }


    /**
     * Returns true before anything is configured. Otherwise it compares major, minor, interval and
     * power as numbers parsed from hex, and UUID and prefix as exact strings, so "0A" and "a"
     * match in major but not in UUID. It also refreshes currentBeacon.
     */
    private boolean isBeaconUnchanged() {

        if(currentBeacon == null && savedBeacon == null)
            return true;// beacon not created yet

        Boolean isEqual =  true;

        currentBeacon = readBeaconFromForm();

        if(currentBeacon.getMajor() != savedBeacon.getMajor())
            isEqual = false;

        if(currentBeacon.getMinor() != savedBeacon.getMinor())
            isEqual = false;

        if(!currentBeacon.getUuid().equals(savedBeacon.getUuid()))
            isEqual = false;

        if(!currentBeacon.getPrefix().equals(savedBeacon.getPrefix()))
            isEqual = false;

        if(currentBeacon.getAdvertisingInterval() != savedBeacon.getAdvertisingInterval())
            isEqual =  false;

        if(currentBeacon.getTxPower() != savedBeacon.getTxPower())
            isEqual =  false;

        return isEqual;

    }

    /**
     * The beaconData argument is replaced, so the result depends only on the other arguments; each
     * hex string becomes bytes through ByteUtils.hexToBytes.
     */
    private WiSeBeaconData buildBeaconData(WiSeBeaconData beaconData, String uuid, String major, String minor, String prefix, int advertisingInterval, int txRxPower) {

        byte[] uuidBytes = ByteUtils.hexToBytes(uuid);
        byte[] majorBytes = ByteUtils.hexToBytes(major);
        byte[] minorBytes = ByteUtils.hexToBytes(minor);
        byte[] prefixBytes = ByteUtils.hexToBytes(prefix);

        beaconData = new WiSeBeaconData(txRxPower, advertisingInterval, uuidBytes, majorBytes, minorBytes);

        beaconData.setPrefix(prefixBytes);
        return beaconData;

    }


    /**
     * Copies the input fields into the beacon configuration
     *
     * @param beaconToConfigure: beacon
     */
    private void populateFromInputs(BeaconConfig beaconToConfigure) {
        // The values are stored as the trimmed hex text the user typed, not as parsed numbers.
        beaconToConfigure.setUuid(uuidField.getText().toString().trim());
        beaconToConfigure.setMajor(majorField.getText().toString().trim());
        beaconToConfigure.setMinor(minorField.getText().toString().trim());
        // getFullPrefix is also used by both read methods, so every path sees the same prefix.
        beaconToConfigure.setPrefix(getFullPrefix());
        beaconToConfigure.setAdvertisingInterval(advertisingIntervalField.getText().toString().trim());
        beaconToConfigure.setTxPower(txRxPowerField.getText().toString().trim());
    }

    private void copyButtonTexts(BeaconConfig beaconToConfigure) {
        // The config carries the button labels as they read when it is sent.
        beaconToConfigure.setConfigureButtonText(configureButton.getText().toString());
        beaconToConfigure.setEnableButtonText(enableButton.getText().toString());
    }

    private void showRenameDialog(final WiSeMeshBeacon beacon, final int action) {
        if (beacon == null) {
            return;
        }
        final CustomAlertDialog dialog = new CustomAlertDialog(ConfigureCustomListenBeaconActivity.this);
        WindowManager.LayoutParams lvp = new WindowManager.LayoutParams();
        // The dialog's current attributes are copied and then widened to full width with
        // wrap-content height.
        lvp.copyFrom(dialog.getWindow().getAttributes());
        lvp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lvp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lvp);
        // set dialog title
        dialog.setTitleText("Beacon Name");

        // set dialog View
        LayoutInflater layoutInflater = LayoutInflater.from(ConfigureCustomListenBeaconActivity.this);
        final View view = layoutInflater.inflate(R.layout.dialog_rename, null);
        dialog.setView(view);

        final TextInputLayout nameLayout = (TextInputLayout) view.findViewById(R.id.til_rename);
        nameLayout.setHint("Beacon Name");

        View.OnClickListener onCLickNotifier = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ll_ok) {
                    String name = nameLayout.getEditText().getText().toString();
                    // The name is checked against the beacon names already stored.
                    boolean re = beaconStore.isBeaconNameTaken(name);
                    InputValidator validator = new InputValidator(ConfigureCustomListenBeaconActivity.this);
                    // The checks run in order (null, then validator rules, then a name already
                    // taken). The first failure is shown on the field and the dialog stays open.
                    if (name == null) {
                        nameLayout.setError("Invalid Beacon Name");
                        return;
                    }
                    String error = validator.validateBeaconName(name);
                    if (error != null) {
                        nameLayout.setError(error);
                        return;
                    }
                    if (re == true) {
                        nameLayout.setError("Beacon Name exist");
                        return;
                    }
                    beacon.setBeaconName(name);
                    // Uses the beaconSender field, which the configure path sets, and passes on
                    // the action received with the provisioned beacon.
                    beaconSender.handleMeshBeacon(beacon, action);
                    dialog.dismiss();
                } else if (v.getId() == R.id.ll_cancel) {
                    // Cancelling ends the flow without sending, so the progress indicator is
                    // hidden here.
                    hideProgressOnUiThread();
                    dialog.dismiss();
                }
            }
        };
        dialog.setOkListener(onCLickNotifier);
        dialog.setCancelListener(onCLickNotifier);
    }


    /**
     * Builds a cloud beacon from the current inputs, for comparison of an unchanged beacon (edit mode)
     */
    public WiseCloudBeacon readBeaconFromForm()
    {

        // Every numeric field is parsed as hex, for example major "00FF" becomes 255.
        // Integer.parseInt throws NumberFormatException on empty or non-hex text.
        String uuid = uuidField.getText().toString().trim();
        String major = majorField.getText().toString().trim();
        String minor = minorField.getText().toString().trim();
        String prefix = getFullPrefix();
        String adInterval = advertisingIntervalField.getText().toString().trim();
        String txPower = txRxPowerField.getText().toString().trim();

        WiseCloudBeacon cloudBeacon = new WiseCloudBeacon();
        cloudBeacon.setUuid(uuid);
        cloudBeacon.setMajor(Integer.parseInt(major, 16));
        cloudBeacon.setMinor(Integer.parseInt(minor, 16));
        cloudBeacon.setAdvertisingInterval(Integer.parseInt(adInterval, 16));
        cloudBeacon.setTxPower(Integer.parseInt(txPower, 16));
        cloudBeacon.setPrefix(prefix);

        return cloudBeacon;
    }


    public WiSeBeaconData readBeaconData() {

        Logger.debug(LOG_TAG, "test...");
        String uuid = uuidField.getText().toString().trim();
        String major = majorField.getText().toString().trim();
        String minor = minorField.getText().toString().trim();
        String prefix = getFullPrefix();
        int advertisingInterval = -1;
        int txRxPower = -1;
        String adInterval = advertisingIntervalField.getText().toString().trim();
        String txPower = txRxPowerField.getText().toString().trim();
        // An empty interval or power stays -1 and goes to validateInputs as -1; "A0" becomes 160.
        if (adInterval != null && !TextUtils.isEmpty(adInterval)) {
            advertisingInterval = Integer.parseInt(adInterval, 16);
        }

        if (txPower != null && !TextUtils.isEmpty(txPower)) {
            txRxPower = Integer.parseInt(txPower, 16);
        }

        Boolean valid = super.validateInputs(uuid, major, minor, prefix, advertisingInterval, txRxPower);
        WiSeBeaconData beaconData = null;

        // The library lookup by prefix, UUID, major and minor runs only while enableState is still
        // -1.
        if (enableState == -1 && valid) {
            Cursor cursor = beaconStore.queryLibraryBeacon(prefix, uuid, Integer.parseInt(major, 16), Integer.parseInt(minor, 16));
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor is closed on both the duplicate path and the normal path.
                cursor.close();
                showMessage(getString(R.string.listen_beacon_already_exist));// TODO: give proper message
                return null;
            }
            if (cursor != null)
                cursor.close();
            beaconData = buildBeaconData(beaconData, uuid, major, minor, prefix, advertisingInterval, txRxPower);
        } else {
            if (valid)
                beaconData = buildBeaconData(beaconData, uuid, major, minor, prefix, advertisingInterval, txRxPower);
        }
        return beaconData;
    }


    @Override
    public void onBeaconEnabled() {

        // A plain enable result leaves configuredBeaconId alone; only a pending configure adopts
        // the id just drawn.
        if (configurePending) {
            configuredBeaconId = beaconId;
            configurePending = false;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                enableButton.setEnabled(true);
                // The snapshot is taken only after a success, so later edits are measured against
                // what the device accepted.
                saveBeaconSnapshot();
                // onError and onInvalidConfig check for this label before they re-enable the
                // enable button.
                configureButton.setText("ReConfigure");
                enableButton.setEnabled(true);
                // The next press reads "Disable" and so sends state 0.
                enableButton.setText("Disable");
            }
        });
        hideProgressOnUiThread();
        showMessage(getString(R.string.msg_listeningStarted));
    }

    @Override
    public void onBeaconConfigured() {
        // a stored listen link: listening has started
        onBeaconEnabled();
    }

    @Override
    public void onBeaconDisabled() {

        runOnUiThread(new Runnable() {
            public void run() {
                // The configure button keeps its "ReConfigure" label, so enabling again needs no
                // new configure while the form is unchanged.
                enableButton.setEnabled(true);
                enableButton.setText("Enable");
            }
        });
        hideProgressOnUiThread();
        showMessage(getString(R.string.beacon_disabled));
    }

    @Override
    public void showProgress(final String message) {

        // The message argument is not shown; the pd_msg string resource is always used.
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtils.showProgress(ConfigureCustomListenBeaconActivity.this, getString(R.string.pd_msg));
            }
        });
    }

    @Override
    public void onBeaconProvisioned(final WiSeMeshBeacon beacon, final int action) {

        runOnUiThread(new Runnable() {
            public void run() {
                // The dialog builds views, so it is created on the UI thread.
                showRenameDialog(beacon, action);
            }
        });
    }

    @Override
    public void onError(final int action, final String errorMessage) {
        // Clearing the flag keeps a later enable success from adopting the beaconId of this failed
        // configure.
        configurePending = false;

        runOnUiThread(new Runnable() {
            public void run() {
                // The enable button comes back only if a configure succeeded earlier; before that
                // it stays disabled.
                if (configureButton.getText().toString().equals("ReConfigure")) {
                    enableButton.setEnabled(true);
                }
            }
        });
        hideProgressOnUiThread();
        // Errors reported with action 1000 hide the progress but show no message.
        if (action != 1000) {
            showMessage(errorMessage);
        }

    }

    @Override
    public void onInvalidConfig(final String message) {
        // Same recovery as onError, but the message is always shown.
        configurePending = false;
        runOnUiThread(new Runnable() {
            public void run() {

                if (configureButton.getText().toString().equals("ReConfigure")) {
                    enableButton.setEnabled(true);
                }
            }
        });
        hideProgressOnUiThread();
        showMessage(message);
    }


    @Override
    public void onBeaconDeleted() {
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(ConfigureCustomListenBeaconActivity.this, message);
            }
        });
    }

    @Override
    public void finish() {
        // All four callbacks are empty, so the sync result is not used by this screen.
        TransferCallback requestListener = new TransferCallback() {
            @Override
            public void onTransferFinished(int syncType) {

            }

            @Override
            public void onTransferCancelled(int syncType) {

            }

            @Override
            public void onTransferError(int syncType, CloudError response) {

            }

            @Override
            public void onTransferProgress(int syncType, int operationId, int progress) {

            }
        };
        // The pending sync starts before super.finish, using this activity as its context.
        OfflineSyncManager.getInstance().startPendingSync(this, requestListener);
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // Back first closes the hex keyboard if it is showing; only a second press leaves the
        // screen.
        if(keyboard2.isHexaCustomKeyboardVisible()) {
            keyboard2.hideCustomKeyboard();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_beacon);

        // Gives meshDevice an instance even when no device arrives in the intent.
        meshDevice = new WiSeMeshDevice();
        keyboard2 = new HexaCustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);
        device = getIntent().getParcelableExtra("mDevice");

        // Without a device extra, onCreate returns before the toolbar, views and listeners are set
        // up.
        if (device == null) {
            return;
        }
        deviceStore = new DeviceRepositoryImpl(this);
        // Reloads the device by id so the stored record replaces the copy in the intent; if none
        // is stored, the screen closes.
        device = deviceStore.getDeviceById(device.getDeviceId());
        if (device == null) {
            finish();
            return;
        }
        meshDevice = device.toMeshDevice(this);
        setupToolbarTitle("Listen Custom Beacon");
        setToolbarSubtitleText(device.getModelName());
        getToolbar().setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Must exist before initViews, because the click handlers registered there use
        // beaconStore.
        beaconStore = new BeaconRepository(getApplicationContext());
        initViews();
        setupKeyboard();
        prefixField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                // The match ignores case and selects the iBeacon radio; an empty prefix leaves the
                // radio as it is, and any other text selects the custom radio.
                if (prefixField.getText().toString().trim().equalsIgnoreCase("4c000215")) {
                    iBeaconRadio.setChecked(true);
                } else if (prefixField.getText().toString().trim().equals("")) {

                } else {
                    customBeaconRadio.setChecked(true);
                }
            }

        });
        // The calibrate button is hidden on this screen.
        calibrateButton.setVisibility(View.GONE);
    }


    @Override
    public void initViews() {
        super.initViews();

        uuidField.requestFocus();
        // Enable stays off until a configure succeeds and onBeaconEnabled turns it on.
        enableButton.setEnabled(false);
        customBeaconRadio.setChecked(true);
        setupButtonListeners();

    }

    public void hideProgressOnUiThread() {
        // Posted to the UI thread because interactor callbacks call this from other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(ConfigureCustomListenBeaconActivity.this);
            }
        });
    }
}
