/*
 * Runs the screen that edits one beacon slot of a mesh device. It fills the form from a
 * "configuredBeacon" extra, lets the user pick the iBeacon or the custom prefix mode, and passes
 * configure or enable requests to ConfigureBeaconInteractor. Results come back through the
 * BeaconSelectView callbacks below. The form is read two ways: readBeaconFromForm builds a
 * WiseCloudBeacon for comparison, and readBeaconData builds validated byte data to send. A
 * snapshot saved at load and after each successful configure lets the enable button refuse while
 * the form differs from what was configured.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.BeaconSelectView;
import com.samsung.lighting.domain.model.BeaconConfig;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconSlotActivity;
import com.samsung.lighting.presentation.ui.activities.beacon.ConfigureBeaconInteractor;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.util.HexaCustomKeyboard;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.ByteUtils;

import java.util.Random;

public class ConfigureBeaconActivity extends BeaconBaseActivity implements BeaconSelectView {

    /**
     * Built from device in onCreate and rebuilt before each enable, after the sequence number has
     * been bumped.
     */
    WiSeMeshDevice meshDevice;
    /**
     * Snapshot of the form as last loaded or configured. It stays null when a new slot is opened
     * or when the slot's status is -1.
     */
    WiseCloudBeacon savedBeacon = null;
    WiseCloudBeacon currentBeacon = null;
    /**
     * Slot index from the "slotNo" extra, copied into every BeaconConfig this screen sends.
     */
    private int slotNo;
    WiSeDevice device;
    /**
     * Set on each configure press. The enable path sends whatever value the last configure press
     * stored, or 0 if configure was never pressed.
     */
    private int reqID;


    /**
     * Both fields point to the same object, so the next isBeaconUnchanged call must rebuild
     * currentBeacon from the form before comparing.
     */
    private void saveBeaconSnapshot() {
        currentBeacon = savedBeacon = readBeaconFromForm();
    }

    /**
     * These are click listeners, so they do not fire when applyBeaconMode or the prefix watcher
     * calls setChecked.
     */
    private void setupBeaconModeListeners() {
        // iBeacon mode uses the fixed "4c000215" prefix
        if (iBeaconRadio.isChecked()) {
            prefixField.setText("4c000215");
            prefixField.setEnabled(false);
            lastPrefixField.setVisibility(View.GONE);
            lastPrefixField.setEnabled(false);
            calibrateButton.setVisibility(View.VISIBLE);
        }
        iBeaconRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrateButton.setVisibility(View.VISIBLE);
                // The prefix is rewritten only while clearImage is visible; otherwise only the
                // calibrate button visibility changes.
                if (clearImage.getVisibility() == View.VISIBLE) {
                    prefixField.setText("4c000215");
                    prefixField.setEnabled(false);
                    lastPrefixField.setEnabled(false);
                }
            }
        });
        customBeaconRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrateButton.setVisibility(View.GONE);
                if (clearImage.getVisibility() == View.VISIBLE) {
                    prefixField.setText("970107");
                    lastPrefixField.setVisibility(View.VISIBLE);
                    lastPrefixField.setEnabled(true);
                }
            }
        });
    }

    /**
     * nextInt(65534) yields 0..65533, so the id falls in 1..65534. It is never 0.
     */
    private int generateRequestId() {
        int reqId = new Random().nextInt(65534) + 1;
        return reqId;
    }

    /**
     * Returns true when both fields are null, which happens for a new slot or when the slot status
     * was -1. Otherwise the result depends on the form matching savedBeacon field by field.
     */
    private boolean isBeaconUnchanged() {

        if (currentBeacon == null && savedBeacon == null) {
            return true;
        } else {
            currentBeacon = readBeaconFromForm();
            if (currentBeacon != null) {
                // currentBeacon is rebuilt from the form on every call, so this compares what is
                // typed now against the snapshot taken by saveBeaconSnapshot.
                return currentBeacon.getAdvertisingInterval() == savedBeacon.getAdvertisingInterval() &&
                        currentBeacon.getTxPower() == savedBeacon.getTxPower() &&
                        currentBeacon.getUuid().equals(savedBeacon.getUuid()) &&
                        currentBeacon.getPrefix().equals(savedBeacon.getPrefix()) &&
                        currentBeacon.getMajor() == savedBeacon.getMajor() &&
                        currentBeacon.getMinor() == savedBeacon.getMinor();
            } else {
                return false;
            }
        }

    }

    /**
     * Stores the trimmed hex text as typed, so major and minor are kept as strings here and not as
     * parsed numbers.
     */
    private void fillSlotRecord(BeaconConfig slotRecord) {


        slotRecord.setUuid(uuidField.getText().toString().trim());
        slotRecord.setMajor(majorField.getText().toString().trim());
        slotRecord.setMinor(minorField.getText().toString().trim());
        slotRecord.setPrefix(getFullPrefix());
        slotRecord.setAdvertisingInterval(advertisingIntervalField.getText().toString().trim());
        slotRecord.setTxPower(txRxPowerField.getText().toString().trim());

    }

    /**
     * The iBeacon prefix is matched exactly and case-sensitively here. Any other value, including
     * an empty one, selects the custom radio.
     */
    private void applyBeaconMode(WiseCloudBeacon beacon) {

        String prefix = beacon.getPrefix();
        if (prefix.equals("4c000215")) {

            iBeaconRadio.setChecked(true);
            lastPrefixField.setHint("");
            prefixField.setEnabled(false);
            lastPrefixField.setEnabled(false);
        } else {
            customBeaconRadio.setChecked(true);
        }
    }

    /**
     * ByteUtils.hexToBytes turns each hex string into bytes. The prefix is set separately because
     * the WiSeBeaconData constructor takes no prefix.
     */
    private WiSeBeaconData buildBeaconData(String uuid, String major, String minor,
                                           String prefix, int interval, int txRxPower) {


        byte[] uuidBytes = ByteUtils.hexToBytes(uuid);
        byte[] majorBytes = ByteUtils.hexToBytes(major);
        byte[] minorBytes = ByteUtils.hexToBytes(minor);
        byte[] prefixBytes = ByteUtils.hexToBytes(prefix);

        WiSeBeaconData beaconData = new WiSeBeaconData(txRxPower, interval,
                uuidBytes, majorBytes, minorBytes);
        beaconData.setPrefix(prefixBytes);
        return beaconData;
    }

    /**
     * Stores the current button labels so the record carries whether the slot reads as configured
     * or enabled.
     */
    private void fillSlotExtras(BeaconConfig slotRecord) {

        slotRecord.setConfigureLabel(configureButton.getText().toString());
        slotRecord.setEnableLabel(enableButton.getText().toString());
    }

    /**
     * Major and minor are zero-padded to four hex digits. For example, 5 is shown as "0005". Tx
     * power and interval get no padding: 200 is shown as "C8".
     */
    private void showBeacon(WiseCloudBeacon beacon) {
        uuidField.setText(beacon.getUuid());
        if (beacon.getPrefix().equals("4c000215")) {
            prefixField.setText(beacon.getPrefix());
            calibrateButton.setVisibility(View.VISIBLE);

        } else {
            calibrateButton.setVisibility(View.GONE);
            // A custom prefix is split for display. For example, "970107AB" puts "970107" in
            // prefixField and "AB" in lastPrefixField. Any other prefix is shown whole in
            // prefixField, so getFullPrefix gives it back unchanged.
            prefixField.setText(beacon.getPrefix().startsWith("970107") ? beacon.getPrefix().substring(0, 6) : beacon.getPrefix());
            lastPrefixField.setVisibility(View.VISIBLE);
            lastPrefixField.setEnabled(true);
            lastPrefixField.setText(beacon.getPrefix().startsWith("970107") ? beacon.getPrefix().substring(6) : "");
        }
        // Text written here in hex is read back with radix 16 by readBeaconFromForm and
        // readBeaconData.
        majorField.setText(String.format("%04X", beacon.getMajor()));
        minorField.setText(String.format("%04X", beacon.getMinor()));
        txRxPowerField.setText(Integer.toString(beacon.getTxPower(), 16).toUpperCase());
        advertisingIntervalField.setText(Integer.toString(beacon.getAdvertisingInterval(), 16).toUpperCase());
    }

    /**
     * Parsing stops at the first field that is not valid hex, and the fields after it are not set.
     * The prefix and UUID are set either way.
     */
    public WiseCloudBeacon readBeaconFromForm() {

        WiseCloudBeacon cloudBeacon = new WiseCloudBeacon();
        String uuidStr = uuidField.getText().toString().trim();
        cloudBeacon.setUuid(uuidStr);
        int majorInt, minorInt, advInt, txRxInt;
        String expected_prefix = getFullPrefix();

        try {
            majorInt = Integer.parseInt(majorField.getText().toString().trim(), 16);
            cloudBeacon.setMajor(majorInt);
            minorInt = Integer.parseInt(minorField.getText().toString().trim(), 16);
            cloudBeacon.setMinor(minorInt);
            // Interval and tx power are read as hex here and in readBeaconData.
            advInt = Integer.parseInt(advertisingIntervalField.getText().toString().trim(), 16);
            cloudBeacon.setAdvertisingInterval(advInt);
            txRxInt = Integer.parseInt(txRxPowerField.getText().toString().trim(), 16);
            cloudBeacon.setTxPower(txRxInt);
        } catch (NumberFormatException nfe) {

        }

        cloudBeacon.setPrefix(expected_prefix);
        return cloudBeacon;

    }

    /**
     * An empty interval or tx power field becomes -1, so validateInputs receives a number even
     * when nothing was typed. When validation fails, null is returned and both button handlers
     * then do nothing.
     */
    public WiSeBeaconData readBeaconData() {
        String uuid = uuidField.getText().toString().trim();
        String major = majorField.getText().toString().trim();
        String minor = minorField.getText().toString().trim();

        int interval = 0;
        int txRxPower = 0;
        String expected_prefix = getFullPrefix();


        if (!TextUtils.isEmpty(advertisingIntervalField.getText().toString().trim())) {

            interval = Integer.parseInt(advertisingIntervalField.getText().toString().trim(), 16);

        } else {
            interval = -1;
        }
        if (!TextUtils.isEmpty(txRxPowerField.getText().toString().trim())) {
            txRxPower = Integer.parseInt(txRxPowerField.getText().toString().trim(), 16);

        } else {
            txRxPower = -1;
        }


        if (super.validateInputs(uuid, major, minor, expected_prefix, interval, txRxPower)) {
            return buildBeaconData(uuid, major, minor, expected_prefix, interval, txRxPower);
        } else {
            return null;
        }
    }

    @Override
    public void onBeaconConfigured() {
        // Progress and every UI change are posted to the UI thread, so the interactor can call
        // these callbacks from any thread.
        hideProgressOnUiThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButton.setEnabled(true);
                // The label is set before it is read back, so configure always equals
                // "ReConfigure" in the check below. Either branch leaves the labels as they
                // already are.
                configureButton.setText("ReConfigure");
                String configure = configureButton.getText().toString();
                String enable = enableButton.getText().toString();
                if (configure.equals("ReConfigure") && enable.equals("Disable")) {
                    enableButton.setText("Disable");
                } else {
                    configureButton.setText("ReConfigure");
                }
                // The snapshot is taken from the form as it was configured, so a later enable goes
                // ahead only if nothing was edited since.
                saveBeaconSnapshot();
            }
        });

        showMessage(getString(R.string.msg_beaconConfigurationSuccessfully));
    }

    @Override
    public void onBeaconEnabled() {
        hideProgressOnUiThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButton.setEnabled(true);
                enableButton.setText("Disable");
            }
        });
        showMessage(getString(R.string.beacon_enabled));
    }

    @Override
    public void onError(final int error, final String msg) {
        hideProgressOnUiThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Enable is turned back on only for a slot that has already been configured,
                // matching the disabled state set for a new slot in onCreate.
                if (configureButton.getText().toString().equals("ReConfigure"))
                    enableButton.setEnabled(true);
                // An error with code 1000 hides the progress but shows no message.
                if (error != 1000) {
                    showMessage(msg);
                }
            }
        });
    }

    @Override
    public void onBeaconProvisioned(WiSeMeshBeacon wiSeMeshBeacon, int i) {

    }

    @Override
    public void onBeaconDisabled() {
        hideProgressOnUiThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButton.setEnabled(true);
                enableButton.setText("Enable");
            }
        });
        showMessage(getString(R.string.beacon_disabled));
    }

    @Override
    public void onInvalidConfig(final String message) {
        hideProgressOnUiThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (configureButton.getText().toString().equals("ReConfigure"))
                    enableButton.setEnabled(true);
                ToastUtils.hideProgress(ConfigureBeaconActivity.this);
            }
        });
        showMessage(message);
    }

    @Override
    public void showProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showProgress(ConfigureBeaconActivity.this, msg);
            }
        });

    }

    @Override
    public void onBeaconDeleted() {

    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(ConfigureBeaconActivity.this, message);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The first back press closes the hex keyboard. A later press reopens BeaconSlotActivity
        // with the same device under "mDevice" and finishes this screen.
        if (keyboard.isHexaCustomKeyboardVisible()) {
            keyboard.hideCustomKeyboard();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("mDevice", device);
            Intent cloudStoreIntent = new Intent(this, BeaconSlotActivity.class);
            cloudStoreIntent.putExtras(bundle);
            startActivity(cloudStoreIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_beacon);
        // The keyboard must exist before initViews and setupKeyboard run, because onBackPressed
        // and the form both rely on it.
        keyboard = new HexaCustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);
        setupToolbarTitle("Configure Beacon");
        initViews();
        setupKeyboard();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        device = getIntent().getParcelableExtra("mDevice");

        // Without a device the screen stays blank, and the prefix watcher below is never attached.
        if (device == null) {
            return;
        }
        setToolbarSubtitleText(device.getName());
        meshDevice = device.toMeshDevice(this);

        WiseCloudBeacon wiseBeacon = getIntent().getParcelableExtra("configuredBeacon");
        // getExtras() is read directly here, so the intent must carry extras. That holds whenever
        // device was found above.
        slotNo = getIntent().getExtras().getInt("slotNo");
        if (wiseBeacon != null) {
            // The mode is applied before showBeacon so that the radio and enabled state of the
            // prefix fields match the prefix about to be shown.
            applyBeaconMode(wiseBeacon);
            configureButton.setText("ReConfigure");
            showBeacon(wiseBeacon);
            // -1 means the enable state of the slot is unknown
            if (wiseBeacon.getBeaconStatus() != -1) {

                if (wiseBeacon.getBeaconStatus() == 0) {
                    configureButton.setEnabled(true);
                    enableButton.setEnabled(true);
                    enableButton.setText("Enable");
                } else if (wiseBeacon.getBeaconStatus() == 1) {
                    configureButton.setEnabled(true);
                    enableButton.setEnabled(true);
                    enableButton.setText("Disable");
                } else {
                    configureButton.setEnabled(true);
                    enableButton.setEnabled(true);
                    enableButton.setText("Enable");
                }
                saveBeaconSnapshot();
            }

        } else {
            // A new slot can only be configured. Enable stays off until onBeaconConfigured turns
            // it on.
            configureButton.setText("Configure");
            enableButton.setEnabled(false);
            savedBeacon = null;
            currentBeacon = null;
        }
        // The watcher is attached after showBeacon, so filling the form during load does not
        // trigger it. After load it keeps the radio in step with typed text: a case-insensitive
        // iBeacon prefix selects iBeacon, an empty field leaves the radios as they are, and
        // anything else selects custom.
        prefixField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (prefixField.getText().toString().trim().equalsIgnoreCase("4c000215")) {
                    iBeaconRadio.setChecked(true);
                } else if (prefixField.getText().toString().trim().equals("")) {
                } else {
                    customBeaconRadio.setChecked(true);
                }
            }
        });

    }

    @Override
    protected void initViews() {
        super.initViews();
        // The mode listeners are set after super.initViews because they use the radio, prefix and
        // calibrate views.
        setupBeaconModeListeners();
        uuidField.requestFocus();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_configure:
                        reqID = generateRequestId();
                        final WiSeBeaconData dataConfigure = readBeaconData();
                        if (dataConfigure != null) {
                            // Major and minor are parsed here as hex without trimming. Configuring
                            // is skipped only when the repository returns a slot above -1 and the
                            // form also matches the snapshot.
                            int slotNum = new BeaconRepository(ConfigureBeaconActivity.this).getConfiguredBeaconSlot(device.getDeviceId(),
                                    getFullPrefix(), uuidField.getText().toString(), Integer.parseInt(majorField.getText().toString(), 16),
                                    Integer.parseInt(minorField.getText().toString(), 16));
                            boolean isSame = isBeaconUnchanged();
                            if (slotNum > -1 && isSame) {
                                Toast.makeText(ConfigureBeaconActivity.this, getString(R.string.beacon_already_exist), Toast.LENGTH_SHORT).show();
                            } else {
                                BeaconConfig slotRecordConfigure = new BeaconConfig();
                                slotRecordConfigure.setDeviceId(device.getDeviceId());
                                slotRecordConfigure.setDevice(device);
                                slotRecordConfigure.setMeshDevice(meshDevice);
                                slotRecordConfigure.setSlotNumber(slotNo);
                                // Operation type 0 marks this record as a configure request, and
                                // the enable path below uses 1.
                                slotRecordConfigure.setOperationType(0);
                                fillSlotRecord(slotRecordConfigure);
                                slotRecordConfigure.setBeaconData(dataConfigure);
                                slotRecordConfigure.setRequestId(reqID);
                                fillSlotExtras(slotRecordConfigure);
                                ConfigureBeaconInteractor configureBeaconInteractor = new ConfigureBeaconInteractor(ConfigureBeaconActivity.this, ConfigureBeaconActivity.this);
                                configureBeaconInteractor.startConfiguration(slotRecordConfigure);


                            }

                        }
                        break;
                    case R.id.btn_enable:
                        // bump the sequence number before rebuilding the mesh device
                        int sequenceNumber = device.getSignalStrength();
                        device.setSignalStrength(sequenceNumber + 1);
                        meshDevice = device.toMeshDevice(ConfigureBeaconActivity.this);
                        final WiSeBeaconData dataEnable = readBeaconData();
                        if (dataEnable != null) {
                            boolean isSame = isBeaconUnchanged();
                            // Enabling requires the form to match the last configured snapshot, so
                            // that the device does not enable settings it was never sent.
                            if (!isSame) {
                                showMessage(getString(R.string.please_reconfigure_the_beacon));
                            } else {
                                WiSeMeshBeacon wiSeMeshBeacon = null;
                                // The mesh beacon gets a fresh request id, while the record below
                                // carries reqID.
                                wiSeMeshBeacon = new WiSeMeshBeacon(generateRequestId(), dataEnable.getTxPower(),
                                        dataEnable.getAdvertisingInterval(), -1, -1, dataEnable.getUuid(), dataEnable.getMajor(), dataEnable.getMinor(), -45);
                                wiSeMeshBeacon.setPrefix(dataEnable.getPrefix());
                                if (wiSeMeshBeacon != null && meshDevice != null) {
                                    // Enable is disabled until onBeaconEnabled, onBeaconDisabled,
                                    // onError or onInvalidConfig runs again.
                                    enableButton.setEnabled(false);
                                    BeaconConfig slotRecordEnable = new BeaconConfig();
                                    slotRecordEnable.setDeviceId(device.getDeviceId());
                                    slotRecordEnable.setOperationType(1);
                                    slotRecordEnable.setDevice(device);
                                    slotRecordEnable.setMeshDevice(meshDevice);
                                    slotRecordEnable.setSlotNumber(slotNo);
                                    fillSlotRecord(slotRecordEnable);
                                    slotRecordEnable.setBeaconData(dataEnable);
                                    slotRecordEnable.setMeshBeacon(wiSeMeshBeacon);
                                    slotRecordEnable.setRequestId(reqID);
                                    fillSlotExtras(slotRecordEnable);
                                    ConfigureBeaconInteractor configureBeaconInteractor = new ConfigureBeaconInteractor(ConfigureBeaconActivity.this, ConfigureBeaconActivity.this);
                                    configureBeaconInteractor.enableBeacon(slotRecordEnable);
                                } else {
                                    showMessage(getString(R.string.something_went_wrong));
                                }
                            }
                        }
                        break;
                }
            }
        };

        configureButton.setOnClickListener(onClickListener);
        enableButton.setOnClickListener(onClickListener);
        // The calibrate button shares this listener, but its id matches no case, so clicking it
        // does nothing here.
        calibrateButton.setOnClickListener(onClickListener);


    }

    /**
     * Lets the callbacks above dismiss the progress dialog from any thread.
     */
    public void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(ConfigureBeaconActivity.this);
            }
        });
    }

}
