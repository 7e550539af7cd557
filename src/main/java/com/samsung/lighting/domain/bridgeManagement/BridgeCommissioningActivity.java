/*
 * Collects the Wi‑Fi, Ethernet, enterprise router and cloud settings for commissioning or
 * reconfiguring a bridge, checks them, and hands them to BridgeSetupPresenter. onCreate first
 * reads the intent extras into a CommissionParams. initViews then binds the widgets, restores the
 * saved Wi‑Fi and account values, and wires the listeners. The scan button asks the presenter for
 * nearby SSIDs and fills the SSID drop-down from its callback; when firmware is not supported, the
 * drop-down is filled from the phone's own Wi‑Fi results instead. Pressing configure runs both
 * validators, copies the form into a BridgeConfigurationDetails and calls startCommissioning; the
 * presenter's calls to the ProgressView and ScanResultView methods show progress and errors and
 * close the screen.
 */
package com.samsung.lighting.domain.bridgeManagement;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.callback.ScanResultView;
import com.samsung.lighting.domain.controller.FilePicker;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.interactor.BridgeSetupPresenter;
import com.samsung.lighting.presentation.ui.activities.BaseActivity;
import com.samsung.lighting.presentation.ui.adapter.SsidListAdapter;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeUserDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseMetadata;
import com.evrabex.wiseconnect.commissioning.Commissioner;
import com.evrabex.wiseconnect.commissioning.CommissioningCallback;
import com.evrabex.wiseconnect.commissioning.ScanResultListener;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the presenter's view and as the click listener for the configure, show-password,
 * router and certificate controls, all of which onClick dispatches by view id.
 */
public class BridgeCommissioningActivity extends BaseActivity implements View.OnClickListener,
        ScanResultView, ProgressView {

    private static final String TAG = "BridgeCommissioningActivity";
    private static final int TIMEOUT_MS = 50000;

    /**
     * Static so that a gatt given to the one-argument constructor is seen by the instance Android
     * creates with the no-argument constructor; showPermissionDialog attaches it to the scan
     * result from the extras.
     */
    static BluetoothGatt bluetoothGatt;

    CheckBox routerCheckBox;
    CheckBox wifiCheckBox;
    CheckBox etherNetCheckBox;
    CheckBox operatableCheckBox;
    AutoCompleteTextView ssidField;
    EditText passwordField;
    EditText nurfPortField;
    RelativeLayout firstPageLayout;
    CheckBox showWifiPasswordCheckBox;
    CheckBox nurfEnabledCheckBox;
    CheckBox listenerEnabledCheckBox;
    SsidListAdapter ssidAdapter;
    ArrayList<String> scannedSsids;

    EditText radiusIpField;
    EditText radiusPortField;
    EditText userIdentityField;
    CheckBox ipv6CheckBox;
    Button chooseSslButton;
    EditText baseUrlField;
    EditText cloudPathField;
    EditText bridgeUserField;
    EditText cloudPasswordField;
    Button configureButton;
    CheckBox showCloudPasswordCheckBox;

    PreferenceStore preferences2;
    /**
     * Becomes the same object as commissionParams near the end of initViews; scanning and
     * commissioning read it, and updateEtherNetVisibility runs only after that assignment.
     */
    CommissionParams activeParams;
    LinearLayout enterpriseRouterLayout;
    LinearLayout routerDetailsLayout;
    /**
     * Created in initViews with this activity as its view; handles SSID scans, firmware checks and
     * commissioning.
     */
    BridgeSetupPresenter commissioningController;
    WiSeUserDao dataStore;
    Button scanButton;
    /**
     * Latest SSID metadata from the presenter scan; onSsidSuggestionSelected indexes it by
     * drop-down position.
     */
    List<WiseMetadata> scannedResults;
    Spinner encryptionSpinner;
    ArrayAdapter ssidListAdapter;
    /**
     * Loaded only when reconfiguring; supplies the hardware version and the starting operatable
     * mode.
     */
    WiSeDevice existingDevice;
    WiSeDeviceDao deviceStorage;
    LinearLayout bridgeDetailsLayout;
    CustomAlertDialog powerCycleDialog;
    /**
     * Null when the activity starts without extras, and initViews dereferences it immediately.
     */
    public BridgeCommissioningActivity.CommissionParams commissionParams;
    /**
     * Obtained from WiseConnect in initViews; showCancelDialog checks whether it is still
     * scanning.
     */
    public Commissioner meshManager;
    /**
     * Cancel toggles commissioning only when both this and meshManager are non-null.
     */
    public CommissioningCallback commissioningCallback;

    BridgeConfigurationDetails configDetails;
    Context context;
    /**
     * Null until a file is chosen in the certificate picker; it is passed on as is to the config
     * details.
     */
    String certificatePath = null;

    /**
     * Read from the isListenerEnabled extra and used as the starting state of the listener
     * checkbox.
     */
    boolean listenerEnabledExtra = false;

    /**
     * Maps auth spinner positions to mode values: position 0 (the prompt) to 0, Open to 1, WPA-PSK
     * to 3, WPA2-PSK to 4. For example, picking WPA-PSK at position 2 sends 3, and a scanned
     * network of level 4 selects position 3.
     */
    ArrayList<Integer> encryptionModes = new ArrayList<>(Arrays.asList(0, 1, 3, 4));

    public BridgeCommissioningActivity() {
    }

    public BridgeCommissioningActivity(BluetoothGatt gatt) {
        BridgeCommissioningActivity.bluetoothGatt = gatt;
    }

    /**
     * Takes the hardware version from the scan result's getSecret, or else from the stored device,
     * and looks at its first character: "3" shows the Ethernet option, "4" or "7" hides it, and
     * any other value leaves the visibility as the layout set it. An empty or null version skips
     * the check, which also keeps substring from failing.
     */
    private void updateEtherNetVisibility() {

        String hwVersion = "";

        if (activeParams != null && activeParams.scanResult != null) {
            hwVersion = activeParams.scanResult.getSecret();
        }else if (existingDevice != null){
            hwVersion = existingDevice.getHardwareVersion();
        }

        if(!TextUtils.isEmpty(hwVersion)){

            if (hwVersion.substring(0, 1).equals("3")) {
                etherNetCheckBox.setVisibility(View.VISIBLE);
            }else if (hwVersion.substring(0, 1).equals("4") || hwVersion.substring(0,1).equals("7")){
                etherNetCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the warning dialog only once and keeps it in powerCycleDialog; its ok button
     * dismisses it through dismissDialog, and the cancel button is hidden and does nothing.
     */
    private void showPowerCycleDialog() {
        View.OnClickListener onClickListener = view -> {
            if (view.getId() == R.id.ll_cancel) {
                return;
            } else if (view.getId() == R.id.ll_ok) {
                dismissDialog(powerCycleDialog);
                return;
            }
        };

        if (powerCycleDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_window, null, false);
            powerCycleDialog = Utility.createDialog(this, getString(R.string.warning),
                    getString(R.string.msg_brige_power_cycle),
                    view, onClickListener, this);
            powerCycleDialog.setCancelVisibility(View.GONE);
        }
    }

    /**
     * Reads commissionParams throughout, so onCreate must call showPermissionDialog first.
     */
    private void initViews() {
        meshManager = WiseConnect.getCommissioning(this);
        preferences2 = new PreferenceStore(context);
        dataStore = new UserStorage(context);
        String toolbarTitle = "Bridge commissioning";
        // Device type 1505 replaces the default toolbar title with the configure-device string;
        // validateConnectionInputs also passes that type without any checks.
        if (commissionParams.scanResult != null &&
                commissionParams.scanResult.getDeviceTypeId() == 1505) {
            toolbarTitle = getString(R.string.device_configure);
        }
        setupToolbarTitle(toolbarTitle);
        configDetails = new BridgeConfigurationDetails();
        commissioningController = new BridgeSetupPresenter(context, this);
        scanButton = findViewById(R.id.btn_scan);
        encryptionSpinner = findViewById(R.id.sp_encryption);
        bridgeDetailsLayout = findViewById(R.id.ll_bridgeDetails);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanResultListener scanResultListener = new ScanResultListener() {
                    @Override
                    public void onConfigResult(WiSeScanResult result, AdvertiseError error) {
                        // hideKeyboardIfShown only hides the progress indicator, which the scan
                        // button showed when the request was accepted.
                        hideKeyboardIfShown();
                        // A failed scan shows the error text and leaves the current SSID list
                        // unchanged.
                        showError(error.getErrorMessage());
                        Logger.log(TAG, "WiSeSSIDScanCallback: onScanFailure");
                    }

                    @Override
                    public void onNodesResult(WiSeScanResult result, final List<WiseMetadata> nodes) {
                        hideKeyboardIfShown();
                        List<WiseMetadata> results = nodes;
                        // A null node list becomes an empty one, so the loop is safe and the
                        // adapter is cleared, and the user is told that no router was found.
                        if (results == null) {
                            results = new ArrayList<>();
                            showError("Could not find any router");
                        }
                        scannedResults = results;
                        for (WiseMetadata metadata : results) {
                            Logger.log(TAG, "WiSeSSIDScanCallback: onScanResult  "
                                    + "SSID:" + metadata.getName() + " security type:" + metadata.getLevel());
                        }
                        final List<WiseMetadata> list = results;
                        // Adapter updates and showDropDown have to run on the UI thread, while
                        // this callback may arrive on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ssidAdapter.setItems(list);
                                ssidField.showDropDown();
                            }
                        });
                    }
                };
                // Progress is shown only when the presenter accepts the request with code 0; a
                // null or non-zero result leaves the screen unchanged.
                OperationResult result = commissioningController.scanSsids(activeParams, scanResultListener);
                if (result != null && result.getCode() == 0) {
                    showProgress(getString(R.string.please_wait));
                }
            }
        });
        routerCheckBox = findViewById(R.id.cb_router);
        ssidField = findViewById(R.id.et_ssid);
        ssidField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestions are mapped back to scanned metadata only for supported firmware,
                // because only then does the adapter hold presenter scan results.
                if (commissioningController.isFirmwareSupported(commissionParams)) {
                    onSsidSuggestionSelected(position);
                }
            }
        });
        enterpriseRouterLayout = findViewById(R.id.ll_enterpriseRouter);
        routerDetailsLayout = findViewById(R.id.ll_router_details);
        passwordField = findViewById(R.id.et_password);
        // Stays hidden until an auth mode other than Open is picked or a secured scanned network
        // is chosen.
        passwordField.setVisibility(View.GONE);
        boolean isReconfigure = commissionParams.reconfigure;
        nurfPortField = findViewById(R.id.et_nurfPortNumber);
        showWifiPasswordCheckBox = findViewById(R.id.cb_showPassword1);
        firstPageLayout = findViewById(R.id.firstpage);
        nurfEnabledCheckBox = findViewById(R.id.cb_nurfEnabled);
        listenerEnabledCheckBox = findViewById(R.id.cb_listenerEnabled);
        etherNetCheckBox = findViewById(R.id.cb_etherNet);
        wifiCheckBox = findViewById(R.id.cb_wifi);
        operatableCheckBox = findViewById(R.id.cb_isOperatable);
        operatableCheckBox.setVisibility(View.GONE);
        // Reconfiguring, or device type 13001, shows the bridge and router sections; any other
        // device starts with both hidden.
        if (commissionParams.reconfigure || (commissionParams.scanResult != null
                && commissionParams.scanResult.getDeviceTypeId() == 13001)) {
            bridgeDetailsLayout.setVisibility(View.VISIBLE);
            routerDetailsLayout.setVisibility(View.VISIBLE);
        } else {
            bridgeDetailsLayout.setVisibility(View.GONE);
            routerDetailsLayout.setVisibility(View.GONE);
        }


        // A stored mode2 of 1 starts the operatable box checked; the box itself stays hidden.
        if (existingDevice != null) {
            operatableCheckBox.setChecked(existingDevice.getMode2() == 1);
        }

        // Clears a validation error on the password as soon as it is edited.
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passwordField.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passwordField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ssidField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        nurfPortField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // Focusing any of the three Wi‑Fi fields clears the errors on all three, so messages left
        // by a failed validation do not linger on the other fields.
        nurfPortField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    nurfPortField.setError(null);
                    ssidField.setError(null);
                    passwordField.setError(null);
                }
            }
        });

        ssidField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    nurfPortField.setError(null);
                    ssidField.setError(null);
                    passwordField.setError(null);
                }
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    nurfPortField.setError(null);
                    ssidField.setError(null);
                    passwordField.setError(null);
                }
            }
        });


        // The starting states are set before the check listeners below are attached, so none of
        // those listeners fire here: Wi‑Fi on, and Ethernet, router and NURF off.
        nurfEnabledCheckBox.setChecked(false);
        wifiCheckBox.setChecked(true);
        listenerEnabledCheckBox.setChecked(listenerEnabledExtra);
        routerCheckBox.setChecked(false);
        etherNetCheckBox.setChecked(false);

        // Enabled states are synced by hand because no listener has run yet.
        nurfPortField.setEnabled(nurfEnabledCheckBox.isChecked());
        ssidField.setEnabled(wifiCheckBox.isChecked());
        passwordField.setEnabled(wifiCheckBox.isChecked());
        showWifiPasswordCheckBox.setEnabled(wifiCheckBox.isChecked());

        nurfEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                nurfPortField.setEnabled(nurfEnabledCheckBox.isChecked());
            }
        });

        // Router and Ethernet act as opposites: checking router shows the enterprise fields and
        // forces Wi‑Fi on, and unchecking switches to Ethernet. These setChecked calls fire the
        // Ethernet change listener below whenever its state flips, and that listener updates the
        // router details section.
        routerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    enterpriseRouterLayout.setVisibility(View.VISIBLE);
                    etherNetCheckBox.setChecked(false);
                    wifiCheckBox.setChecked(true);
                    ssidField.setEnabled(true);
                    passwordField.setEnabled(true);
                    showWifiPasswordCheckBox.setEnabled(true);
                } else {
                    enterpriseRouterLayout.setVisibility(View.GONE);
                    wifiCheckBox.setChecked(false);
                    etherNetCheckBox.setChecked(true);
                }
            }
        });

        // Ethernet hides the router details section; unchecking it shows the section again.
        etherNetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    routerDetailsLayout.setVisibility(View.GONE);
                } else {
                    routerDetailsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // A click has already toggled the box, so it is forced back on, which makes Wi‑Fi and
        // Ethernet behave like a radio pair. Clicking an already checked Wi‑Fi box therefore
        // leaves it checked.
        wifiCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiCheckBox.setChecked(true);
                etherNetCheckBox.setChecked(false);
                ssidField.setEnabled(wifiCheckBox.isChecked());
                passwordField.setEnabled(wifiCheckBox.isChecked());
                showWifiPasswordCheckBox.setEnabled(wifiCheckBox.isChecked());
            }
        });

        // Mirrors the Wi‑Fi handler: Ethernet is forced on, Wi‑Fi off, and the Wi‑Fi fields are
        // disabled.
        etherNetCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etherNetCheckBox.setChecked(true);
                wifiCheckBox.setChecked(false);
                ssidField.setEnabled(wifiCheckBox.isChecked());
                passwordField.setEnabled(wifiCheckBox.isChecked());
                showWifiPasswordCheckBox.setEnabled(wifiCheckBox.isChecked());
            }
        });

        // A long press on the first page fills the SSID and password fields with fixed values;
        // returning false leaves the long click unconsumed.
        firstPageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ssidField.setText("BRIDGE_EMBEDDED");
                passwordField.setText("<WIFI_PASSWORD>");
                return false;
            }
        });
        // Position 0 is a prompt, not a mode, and validation rejects it when Wi‑Fi is on.
        String[] spinnerItems = {"Authentication mode", "Open", "WPA-PSK", "WPA2-PSK"};

        ArrayAdapter<String> authModesAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinnerItems);

        encryptionSpinner.setAdapter(authModesAdapter);
        int savedAuthMode = preferences2.getInt("WIFI_AUTH_MODE");
        // A stored mode of 1 to 3 is reused as the spinner position, and anything else selects 2.
        // For example, a stored 3 selects WPA2-PSK, while a stored 0 or 5 selects WPA-PSK.
        encryptionSpinner.setSelection(savedAuthMode <= 0 || savedAuthMode >= 4 ? 2 : savedAuthMode);

        // Supported firmware gets the adapter fed by the presenter scan; otherwise the SSID list
        // comes from the phone's Wi‑Fi results and the scan button is hidden.
        if (commissioningController.isFirmwareSupported(commissionParams)) {
            ssidAdapter = new SsidListAdapter(this, R.layout.layout_ssid_view);
            ssidField.setAdapter(ssidAdapter);
        } else {
            initSsidAdapter();
            scanButton.setVisibility(View.GONE);
        }
        radiusIpField = findViewById(R.id.et_radius_ip);
        radiusPortField = findViewById(R.id.et_radius_port);
        userIdentityField = findViewById(R.id.et_user_identity);
        ipv6CheckBox = findViewById(R.id.cb_ipv6);
        chooseSslButton = findViewById(R.id.btn_choose_ssl);
        // Restores the last saved SSID and password; an empty saved value leaves the field as it
        // is.
        if (!TextUtils.isEmpty(preferences2.getString("WIFI_SSID"))) {
            ssidField.setText(preferences2.getString("WIFI_SSID"));
        }
        if (!TextUtils.isEmpty(preferences2.getString("WIFI_PASSWORD"))) {
            passwordField.setText(preferences2.getString("WIFI_PASSWORD"));
        }

        radiusIpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                radiusIpField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        radiusPortField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                radiusPortField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        userIdentityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                userIdentityField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable){
            }
        });

        baseUrlField = findViewById(R.id.et_base_url);
        cloudPathField = findViewById(R.id.et_cloud_path);
        bridgeUserField = findViewById(R.id.et_bridgeUserList);
        cloudPasswordField = findViewById(R.id.et_cloud_password);
        fillSavedCredentials();


        // Any failure while splitting the app's base URL leaves both server fields empty, and
        // validateCloudInputs then rejects them until the user fills them in.
        try {
            populateServerUrl();
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            baseUrlField.setText("");
            cloudPathField.setText("");
        }

        baseUrlField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                baseUrlField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        baseUrlField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                baseUrlField.setError(null);
                cloudPathField.setError(null);
            }
        });

        cloudPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                baseUrlField.setError(null);
                cloudPathField.setError(null);
                cloudPasswordField.setError(null);
            }
        });

        // A view keeps only one focus listener, so this one replaces the listener set just above.
        // On focus, only the URL and path errors are cleared; the password error is cleared by its
        // text watcher.
        cloudPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                baseUrlField.setError(null);
                cloudPathField.setError(null);
            }
        });

        cloudPathField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                cloudPathField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        cloudPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                cloudPasswordField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        configureButton = findViewById(R.id.btn_configure_bridge);
        configureButton.setOnClickListener(this);
        // From here on, activeParams and commissionParams are the same object.
        activeParams = commissionParams;
        if (activeParams.reconfigure) {
            configureButton.setText(getString(R.string.btn_reconfigure));
        } else {
            configureButton.setText(getString(R.string.btn_configure));
        }
        showCloudPasswordCheckBox = findViewById(R.id.cb_showPassword2);
        // Needs showCloudPasswordCheckBox, which is found on the line before.
        bindClickListeners();
        // Runs last because it reads activeParams and etherNetCheckBox, both set above.
        updateEtherNetVisibility();

    }

    private void populateServerUrl()throws Exception {
        String fullUrl = EvraBexApp.getBaseUrl();
        int index = fullUrl.indexOf("://");
        String baseUrl = fullUrl.substring(index + 3);

        String[] parts = baseUrl.split("/");
        baseUrlField.setText(parts[0]);

        String path = "/";
        for (int i = 1; i < parts.length; i++) {
            path += parts[i] + "/";
        }

        cloudPathField.setText(path);
    }

    /**
     * Confirms leaving on back press; "Not now" only closes the dialog.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.alert_cancelBridgeCommissioning));
        builder.setNegativeButton(getString(R.string.alert_button_notNow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.alert_button_yes), (dialog, which) -> {
            // A commissioner that is still scanning is toggled off with the callback, but only
            // when fine location is granted; without it the handler returns and the screen stays
            // open.
            if (meshManager != null && commissioningCallback != null) {
                if (meshManager.isScanning()) {
                    if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    meshManager.toggleCommissioning(commissioningCallback);
                }
            }
            // Params without a scan result skip pairSecured and just finish.
            if (commissionParams != null && commissionParams.scanResult != null) {
                commissionParams.scanResult.pairSecured();
            }
            finish();
        });
        builder.show();
    }

    private void bindClickListeners() {
        // Position 1 (Open) hides the password field and its show toggle; every other position,
        // including the prompt, shows them.
        encryptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {

                    showWifiPasswordCheckBox.setVisibility(View.GONE);
                    passwordField.setVisibility(View.GONE);
                } else {
                    passwordField.setVisibility(View.VISIBLE);
                    showWifiPasswordCheckBox.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // These views route to the activity's onClick, which dispatches by id.
        showWifiPasswordCheckBox.setOnClickListener(this);
        showCloudPasswordCheckBox.setOnClickListener(this);

        routerCheckBox.setOnClickListener(this);
        chooseSslButton.setOnClickListener(this);
    }

    /**
     * Checks in order and stops at the first failure, marking the failing field: the NURF port
     * when enabled, then, only with Wi‑Fi, the auth mode, the SSID, and a password unless the mode
     * is Open. Device type 1505 passes without checks, and Ethernet setups pass once the port is
     * valid.
     */
    private boolean validateConnectionInputs() {
        if (commissionParams.scanResult != null &&
                commissionParams.scanResult.getDeviceTypeId() == 1505) {
            return true;
        }
        if (nurfEnabledCheckBox.isChecked()) {
            if (TextUtils.isEmpty(nurfPortField.getText().toString())) {
                nurfPortField.setError("Invalid Port Number");
                return false;
            }
            // Text that cannot be parsed leaves -1 and fails the range check. Valid ports are 1 to
            // 65535, so "0" or "70000" fail.
            int port = -1;
            try {
                port = Integer.parseInt(nurfPortField.getText().toString());
            } catch (Exception ex) {
            }
            if (port <= 0 || port > 65535) {
                nurfPortField.setError("Invalid Port Number");
                return false;
            }
        }

        if (!wifiCheckBox.isChecked()) {
            return true;
        }

        // Position 0 is the prompt, so a real mode must be picked.
        if (encryptionSpinner.getSelectedItemPosition() < 1) {
            Toast.makeText(context, "Select authentication" +
                    " mode", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(ssidField.getText().toString())) {
            ssidField.setError("Enter SSID");
            return false;
        }

        if (encryptionSpinner.getSelectedItemPosition() != 1) {
            if (TextUtils.isEmpty(passwordField.getText().toString())) {
                passwordField.setError("Enter Password");
                return false;
            }
        }
        return true;
    }

    /**
     * The validator returns null for valid input and an error message otherwise. Both results are
     * computed up front, but they are reported only after the URL and path checks pass, in the
     * order base URL, path, user, password.
     */
    private boolean validateCloudInputs() {
        InputValidator inputValidator = new InputValidator(getApplicationContext());
        String userName = bridgeUserField.getText().toString().trim();
        String cNumber = userName.split("@")[0];
        String phone = inputValidator.validateUserName(userName, true);
        String password = inputValidator.validatePassword(cloudPasswordField.getText().toString());

        if (TextUtils.isEmpty(baseUrlField.getText().toString())) {
            baseUrlField.setError("Enter base url");
            return false;
        }
        if (TextUtils.isEmpty(cloudPathField.getText().toString())) {
            cloudPathField.setError("Enter cloud path");
            return false;
        }

        if (phone != null) {
            bridgeUserField.setError(phone);
            return false;
        }

        if (password != null) {
            cloudPasswordField.setError(password);
            return false;
        }
        return true;
    }

    /**
     * Does nothing when login was skipped. Otherwise it looks up the user for the organisation
     * stored under sub_org and pre-fills that user's phone and password.
     */
    private void fillSavedCredentials() {
        if (preferences2.getBoolean("is_skipped_log_in")) {
            return;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context);
        long selectedOrganization = preferenceStore.getLong("sub_org");
        WiSeUser activeUser = new UserStorage(this).getUserByOrganizationId(selectedOrganization);
        if (activeUser != null) {
            bridgeUserField.setText(activeUser.getPhone());
            cloudPasswordField.setText(activeUser.getPassword());
            ArrayList<String> userNames = new ArrayList<>();
            userNames.add(activeUser.getPhone());
            // bridgeUserField is cast to AutoCompleteTextView, so the view et_bridgeUserList in
            // the layout must be one, or this throws.
            ArrayAdapter simpleSpinnerDropDownItem =
                    new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, userNames);
            ((AutoCompleteTextView) bridgeUserField).setAdapter(simpleSpinnerDropDownItem);
        }
    }

    /**
     * SSID list for unsupported firmware: a plain string adapter over scannedSsids, filled once
     * from the phone's Wi‑Fi results.
     */
    private void initSsidAdapter() {
        scannedSsids = new ArrayList<>();
        ssidListAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, scannedSsids);
        AutoCompleteTextView autoCompleteTextView = ssidField;
        autoCompleteTextView.setAdapter(ssidListAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);
        loadWifiScanResults();

    }

    /**
     * Reads the results WifiManager already holds rather than starting a scan, and appends each
     * SSID without removing duplicates.
     */
    private void loadWifiScanResults() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiScanResults = wifiManager.getScanResults();
        for (ScanResult result : wifiScanResults) {
            scannedSsids.add(result.SSID);
        }
        if (ssidListAdapter != null) {
            ssidListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a drop-down position back to scanned metadata, ignoring out-of-range positions or a
     * missing list. A non-zero level shows the password field and sets the SSID text. The level
     * then goes through encryptionModes: level 3 selects position 2, and a level not in the list,
     * such as 2, falls back to the prompt at 0.
     */
    private void onSsidSuggestionSelected(int position) {
        if (position >= 0 && scannedResults != null && position < scannedResults.size()) {
            WiseMetadata selectedResult = scannedResults.get(position);

            if (selectedResult != null) {
                Log.e("Item", selectedResult.getName());
                if (selectedResult.getLevel() != 0) {
                    passwordField.setVisibility(View.VISIBLE);
                    ssidField.setText(selectedResult.getName());
                }
                int position2 = encryptionModes.indexOf(selectedResult.getLevel());
                encryptionSpinner.setSelection(position2 < 0 ? 0 : position2);
                configDetails.setSsid(selectedResult.getName());
            }
        }
    }

    /**
     * Sets the SSID text and the config SSID from the plain string list; positions outside
     * scannedSsids are ignored.
     */
    private void onScannedSsidSelected(int position) {
        if (position >= 0 && scannedSsids != null && position < scannedSsids.size()) {
            String selecteditem = scannedSsids.get(position);

            if (selecteditem != null) {
                Log.e("Item", selecteditem);
                ssidField.setText(selecteditem);
                configDetails.setSsid(selecteditem);
            }
        }
    }

    public void onSsidReceived(String ssid) {
        // not in use
    }

    @Override
    public void updateProgress(int percentage, int step) {
        // not in use
    }
    /**
     * An empty message falls back to the default progress text; the display is posted to the UI
     * thread so it can be called from any thread.
     */
    @Override
    public void showProgress(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.pd_msg);
        }
        final String msg = message;
        runOnUiThread( () -> ToastUtils.showProgress(this, msg) );
    }

    /**
     * Empty messages are dropped without any toast.
     */
    @Override
    public void showError(final String message) {
        runOnUiThread( () -> {
                if(!TextUtils.isEmpty(message)){
                    ToastUtils.showToast(this, message);
                }
        });
    }

    /**
     * Shows the dialog before setting its title, both on the UI thread; a null dialog is ignored.
     */
    @Override
    public void showDialogContent(CustomAlertDialog customAlertDialog, String message) {
        runOnUiThread(() -> {
            if (customAlertDialog != null) {
                customAlertDialog.show();
                customAlertDialog.setTitleText(message);
            }
        });
    }

    @Override
    public void dismissDialog(CustomAlertDialog customAlertDialog) {
        runOnUiThread( () -> {
            if (customAlertDialog != null) {
                customAlertDialog.dismiss();
            }
        });
    }

    @Override
    public void onScanResults(ArrayList<WiSeScanResult> addedNodes) {
    }

    public void onNodeRemoved(WiSeScanResult removedNode) {
    }

    public void onNodeUpdated(WiSeScanResult removeNode) {
    }

    public void onNodeStatusReceived(WiSeScanResult wiSeMeshDevice, boolean status, byte[] capabilities, int services) {
    }

    public void onNodeStatusChanged(WiSeScanResult wiSeMeshDevice, boolean status, byte[] capabilities, int services) {
    }

    @Override
    public void showProgressDialog(ProgressDialog dialog) {
    }

    @Override
    public void hideProgressDialog(ProgressDialog dialog) {
    }

    /**
     * A successful provision just closes the screen; onDevicePaired also routes here.
     */
    @Override
    public void showDevice(WiSeMeshDevice provisionedNode) {
        finish();
    }

    /**
     * Hides progress, shows the message and closes the screen; statusCode is not used.
     */
    @Override
    public void showFailure(int statusCode, String message) {
        ToastUtils.hideProgress(this);
        ToastUtils.showToast(this, message);
        finish();
    }

    /**
     * Back always asks for confirmation instead of closing straight away.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    /**
     * Dispatches by view id; each branch tests a different id, so at most one acts per click.
     */
    @Override
    public void onClick(View view) {
        int statusCode;
        if (view.getId() == R.id.btn_configure_bridge) {
            hideKeyboard();
            // Connection checks run first, and their errors are reported before any cloud check
            // runs.
            boolean connectionInputsValid = validateConnectionInputs();
            if (!connectionInputsValid) {
                return;
            }

            boolean cloudInputsValid = validateCloudInputs();
            if (connectionInputsValid && cloudInputsValid) {
                // The spinner position indexes encryptionModes. With Wi‑Fi on, validation has
                // already excluded position 0; with Ethernet, the prompt position maps to 0.
                configDetails.setAuthMode(
                        encryptionModes.get(encryptionSpinner.getSelectedItemPosition()));
                // Router type is 1 when the enterprise router box is checked and 2 otherwise, the
                // same rule the cb_router branch applies on each click.
                int routerType = routerCheckBox.isChecked() ? 1 : 2;
                configDetails.setRouterType(routerType);
                configDetails.setNurfEnabled(nurfEnabledCheckBox.isChecked());
                // -1 means no port: NURF is disabled, or the text is empty or cannot be parsed.
                int nurfPort = -1;
                if (nurfEnabledCheckBox.isChecked() && !TextUtils.isEmpty(nurfPortField.getText().toString())) {
                    try {
                        nurfPort = Integer.parseInt(nurfPortField.getText().toString());
                    } catch (Exception ex) {
                    }
                }
                configDetails.setNurfPort(nurfPort);
                configDetails.setEthernetEnabled(etherNetCheckBox.isChecked());
                configDetails.setListenerEnabled(listenerEnabledCheckBox.isChecked());
                configDetails.setSsid(ssidField.getText().toString());
                configDetails.setPassword(passwordField.getText().toString());
                configDetails.radiusIp = radiusIpField.getText().toString();
                configDetails.radiusPort = radiusPortField.getText().toString();
                configDetails.userIdentity = userIdentityField.getText().toString();
                // IP version is 2 when the IPv6 box is checked, else 1.
                configDetails.ipVersion = ipv6CheckBox.isChecked() ? 2 : 1;
                configDetails.setCertificatePath(certificatePath);
                configDetails.baseUrl = baseUrlField.getText().toString().trim();
                configDetails.cloudPath = cloudPathField.getText().toString().trim();
                configDetails.cloudPassword = cloudPasswordField.getText().toString().trim();
                configDetails.bridgeUser = bridgeUserField.getText().toString();
                // Operatable mode is 1 or 0, taken from the hidden box, which reconfiguration
                // seeds from the stored device's mode2.
                int mode1 = operatableCheckBox.isChecked() ? 1 : 0;
                configDetails.setMode(mode1);
                commissioningController.startCommissioning(activeParams, configDetails);
            }
        }
        // Checked shows the cloud password in plain text; unchecked masks it again.
        if (view.getId() == R.id.cb_showPassword2) {
            if (!showCloudPasswordCheckBox.isChecked()) {
                cloudPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                cloudPasswordField.setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
            }
        }

        // Same toggle for the Wi‑Fi password.
        if (view.getId() == R.id.cb_showPassword1) {
            if (!showWifiPasswordCheckBox.isChecked()) {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordField.setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
            }
        }

        if (view.getId() == R.id.cb_router) {
            statusCode = routerCheckBox.isChecked() ? 1 : 2;
            configDetails.setRouterType(statusCode);
        }

        // Opens a file picker; the chosen file's absolute path is kept in certificatePath, shown
        // on the button and toasted. Choosing nothing keeps any earlier path.
        if (view.getId() == R.id.btn_choose_ssl) {
            FilePicker fileChooserDialog = new FilePicker(this);
            fileChooserDialog.setListener(new FilePicker.Listener() {
                @Override
                public void onFileSelected(File file) {
                    certificatePath = file.getAbsolutePath();
                    chooseSslButton.setText(certificatePath);
                    ToastUtils.showToast(context, file.getAbsolutePath());
                }

                @Override
                public void onNoFileSelected() {
                }
            });

            fileChooserDialog.open();
        }

    }

    /**
     * context is set before the two calls below, which pass it to stores and toasts. Extras are
     * read before initViews because initViews reads commissionParams, and the power cycle dialog
     * is built only when reconfiguring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_configure);
        context = this;
        showPermissionDialog();
        initViews();

        if (commissionParams.reconfigure) {
            showPowerCycleDialog();
        }
    }

    /**
     * Builds commissionParams from the intent extras: the reconfigure flag, pairing key, mesh id,
     * connectible flag, device UUID and scan result, plus the listener default. With no extras,
     * only a toast is shown and commissionParams is not created.
     */
    public void showPermissionDialog() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            commissionParams = new BridgeCommissioningActivity.CommissionParams();
            commissionParams.reconfigure = extras.getBoolean("isReconfigure");
            commissionParams.pairingKey = extras.getByteArray("pairingKey");
            commissionParams.meshId = extras.getInt("deviceMeshId");
            commissionParams.connectible = extras.getBoolean("isConnectible");
            commissionParams.deviceUuid = extras.getString("deviceUUID");
            commissionParams.scanResult = (WiSeScanResult) extras.get("scanResult");
            listenerEnabledExtra = extras.getBoolean("isListenerEnabled");
            // The static gatt is attached only when a scan result came in the extras.
            if (extras.get("scanResult") != null) {
                commissionParams.scanResult.setGatt(bluetoothGatt);
            }
            // When reconfiguring, the stored device is found by UUID and the deviceCloudID extra
            // (0 if absent), and it supplies the hardware version and mode.
            if (commissionParams.reconfigure) {
                long deviceCloudId = extras.getLong("deviceCloudID", 0);
                deviceStorage = new DeviceRepositoryImpl(this);
                existingDevice = deviceStorage.getDeviceByAddressAndOrg(commissionParams.deviceUuid, deviceCloudId);
            }
        } else {
            ToastUtils.showToast(context, "Could not commission the bridge" +
                                ", please try again.");
        }
    }

    @Override
    public void hideKeyboardIfShown() {
        runOnUiThread(() -> ToastUtils.hideProgress(this));
    }

    /**
     * Inner class holding the values passed in the intent; the single instance is shared as
     * commissionParams and activeParams.
     */
    public class CommissionParams {

        public WiSeScanResult scanResult;
        public byte[] pairingKey;
        public int meshId;
        public boolean connectible;
        public boolean reconfigure;
        public String deviceUuid;
    }

    @Override
    public void showBehaviourSettings(WiSeScanResult sResult) {
    }

    @Override
    public void onDevicePaired(WiSeMeshDevice device) {
        showDevice(device);
    }

    /**
     * Same effect as hideKeyboardIfShown.
     */
    @Override
    public void dismissProgress() {
        runOnUiThread(() -> ToastUtils.hideProgress(this));
    }

    /**
     * Goes through showError, so empty messages are dropped.
     */
    @Override
    public void showMessage(String message) {
        showError(message);
    }

    @Override
    public void finishView() {
        finish();
    }

    /**
     * Shows the dialog without changing its title, unlike showDialogContent.
     */
    @Override
    public void showDialog(CustomAlertDialog customAlertDialog) {
        runOnUiThread(() -> {
            if (customAlertDialog != null) {
                customAlertDialog.show();
            }
        });
    }

    /**
     * Goes through showProgress, so empty text falls back to the default message.
     */
    @Override
    public void showProgressText(String message) {
        showProgress(message);
    }
}
