/*
 * Holds the shared form logic for configuring beacon advertisements in the five modes selected by
 * beaconMode. A subclass binds the widgets by calling showPermissionDialog. That call must come
 * before setupKeyboard and before any fill or validate method, because those all dereference the
 * bound fields. The fill methods load fixed hex sample values into one form group, and the options
 * item R.id.iBeacon re-runs the fill that matches the current beaconMode. The validate methods
 * take values the caller has already read and parsed, check each one against length, content and
 * range rules, set or clear the matching TextInputLayout error, and return whether every check
 * passed.
 */
package com.samsung.lighting.presentation.ui.activities.beacon;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.presentation.ui.activities.BaseActivity;
import com.samsung.lighting.util.HexaCustomKeyboard;
import com.evrabex.wiseconnect.model.ByteUtils;

/**
 * Base activity that keeps the beacon form widgets as shared fields for subclasses. It sets no
 * content view itself, so the subclass must set a layout containing every ID looked up in
 * showPermissionDialog before calling it.
 */
public class BeaconBaseActivity extends BaseActivity {

    // 0 = default beacon, 1 = iBeacon, 2 = AltBeacon, 3 = Eddystone UID, 4 = Eddystone URL
    protected int beaconMode = 0;
    // UI references for ibeacon
    protected EditText txRxPowerField,
            advertiseIntervalField,
            uuidField,
            calibrateField,
            majorField,
            minorField,
            beaconPrefix, lastPrefix;

    // UI references.
    protected TextInputLayout txRxPowerLayout,
            advertiseIntervalLayout,
            uuidLayout,
            calibrateLayout,
            majorLayout,
            minorLayout,
            prefixLayout, lastPrefixLayout;
    /**
     * Bound in showPermissionDialog; no listeners are attached to these buttons in this class.
     */
    protected Button configureButton,
            enableButton,
            calibrateButton,
            deleteButton;
    /**
     * prefixContainer is passed to the keyboard for every registered field in setupKeyboard,
     * whichever form group the field belongs to.
     */
    protected LinearLayout prefixContainer,
            radioButtonContainer,
            txAndIntervalContainer,
            eddystoneUuidContainer,
            encodedUrlContainer;
    /**
     * Handed to the keyboard in setupKeyboard, so it must already be bound by showPermissionDialog
     * at that point.
     */
    ScrollView mainScrollView;
    // Key board Alternative Beacon  Configuration fields
    protected EditText altUuid,
            altManufacturerId,
            altMfgReserved,
            altBeaconCode,
            altAdType, altTxPower,
            altInterval,
            altCapability,
            altCalibrate;

    // Layout for Alt Beacon Configuration fields
    protected TextInputLayout altUuidLayout,altManufacturerIdLayout,
            altMfgReservedLayout,altBeaconCodeLayout,altAdTypeLayout,
            altTxPowerLayout,altIntervalLayout,altCapabilityLayout,
            altCalibrateLayout;

    // Key board Eddystone Beacon Configuration fields
    protected EditText eddystoneUuid,
            eddystoneNamespaceId,
            eddystoneInstanceId,
            eddystoneUrl,
            eddystoneInterval,
            eddystoneFutureUse,
            eddystoneCapability,
            eddystoneTxPower,
            eddystoneCalibrate;

    // Layout for Eddystone Beacon Configuration fields
    protected TextInputLayout eddystoneUuidLayout,eddystoneNamespaceLayout,
            eddystoneInstanceLayout,eddystoneUrlLayout,eddystoneIntervalLayout,
            eddystoneFutureUseLayout,eddystoneCapabilityLayout,
            eddystoneTxPowerLayout,eddystoneCalibrateLayout;

    /**
     * Created only in setupKeyboard and null before that call.
     */
    HexaCustomKeyboard keyboard;
    /**
     * Root views of the three form groups; they are looked up here but not shown or hidden by this
     * class.
     */
    View defaultBeaconView, eddystoneView, altBeaconView;

    /**
     * Bound in showPermissionDialog; nothing else in this class reads it.
     */
    Spinner beaconSpinner;
    protected MenuItem menuItem;

    /**
     * Puts the default/iBeacon form into edit mode: both prefix parts are locked and the five
     * values the user sets become editable. It does not touch calibrateField, which stays in
     * whatever state binding or a fill method left it.
     */
    protected void showKeyboardDefaults() {
        beaconPrefix.setEnabled(false);
        lastPrefix.setEnabled(false);
        majorField.setEnabled(true);
        minorField.setEnabled(true);
        advertiseIntervalField.setEnabled(true);
        txRxPowerField.setEnabled(true);
        uuidField.setEnabled(true);

    }

    /**
     * Resets the default form to its sample values and clears the errors on the five validated
     * fields, so messages from an earlier validation do not remain after the reset. The errors on
     * calibrateLayout and lastPrefixLayout are left as they were.
     */
    public void fillDefaultBeaconFields() {

        beaconPrefix.setEnabled(false);
        calibrateField.setEnabled(false);

        // Only six characters long, so getBeaconPrefix takes its short-prefix branch and appends
        // lastPrefix, giving "97010701" with the value set on the next line.
        beaconPrefix.setText("970107");
        lastPrefix.setText("01");
        calibrateField.setText("BA");
        majorField.setText("2D2D");
        minorField.setText("002D");
        advertiseIntervalField.setText("0002");
        txRxPowerField.setText("05");
        uuidField.setText("B9407F30F5F8466EAFF925556B57ABCD");
        majorLayout.setError(null);
        minorLayout.setError(null);
        advertiseIntervalLayout.setError(null);
        txRxPowerLayout.setError(null);
        uuidLayout.setError(null);
    }

    /**
     * Same reset as the default form, but with an eight-character prefix that getBeaconPrefix
     * returns unchanged. lastPrefix is not written here, so it keeps any earlier text.
     */
    public void fillIBeaconFields() {

        beaconPrefix.setEnabled(false);
        calibrateField.setEnabled(false);

        beaconPrefix.setText("4c000215");
        calibrateField.setText("BA");
        majorField.setText("2D2D");
        minorField.setText("002D");
        advertiseIntervalField.setText("0002");
        txRxPowerField.setText("05");
        uuidField.setText("B9407F30F5F8466EAFF925556B57ABCD");
        majorLayout.setError(null);
        minorLayout.setError(null);
        advertiseIntervalLayout.setError(null);
        txRxPowerLayout.setError(null);
        uuidLayout.setError(null);
    }

    /**
     * Loads the AltBeacon sample values. The UUID has 40 hex digits, which is the length
     * validateAltBeaconFields requires, and "BEAC" and "0F" also pass their checks. Unlike the
     * default and iBeacon fills, this method clears no errors, so old messages stay visible until
     * the next validation.
     */
    public void fillAltBeaconFields() {

        altUuid.setText("B6A6A6FFF6910B91F4002D0FF60F4A0DF6F4ABCD");
        altManufacturerId.setText("0012");
        altMfgReserved.setText("0F");
        altBeaconCode.setText("BEAC");
        altAdType.setText("FF");
        // The AD type, capability and calibration fields are set and then locked again, so a user
        // edit cannot change them after a reset.
        altAdType.setEnabled(false);

        altTxPower.setText("05");
        altInterval.setText("0002");
        altCapability.setText("06");
        altCapability.setEnabled(false);

        altCalibrate.setText("BA");
        altCalibrate.setEnabled(false);

    }

    /**
     * Loads the Eddystone UID sample. The namespace has 20 hex digits and the instance has 12,
     * matching the 10-byte and 6-byte checks in validateEddystoneUidFields. The interval, power,
     * future-use, capability and calibration fields are the same widgets that the URL fill writes,
     * so switching between the two modes overwrites them.
     */
    public void fillEddystoneUuidFields() {

        eddystoneUuid.setText("AAFE");
        eddystoneUuid.setEnabled(false);

        eddystoneNamespaceId.setText("2F234454CF6D4A0FADF2");
        eddystoneInstanceId.setText("2F234454CF6D");

        // The sample interval of 2 falls inside the UID range of 1 to 6, provided the caller
        // parses it as a number.
        eddystoneInterval.setText("0002");
        eddystoneTxPower.setText("05");
        eddystoneFutureUse.setText("2d2d");
        eddystoneCapability.setText("06");
        eddystoneCapability.setEnabled(false);

        eddystoneCalibrate.setText("BA");
        eddystoneCalibrate.setEnabled(false);

    }

    /**
     * Loads the Eddystone URL sample into the shared Eddystone widgets. The namespace and instance
     * fields are not touched, so they keep their earlier text.
     */
    public void fillEddystoneUrlFields() {

        eddystoneUuid.setText("AAFE");
        eddystoneUuid.setEnabled(false);

        // Starts with an https scheme, so it passes the scheme test in isValidUrl.
        eddystoneUrl.setText("https://goo.gl/udddLy");

        eddystoneInterval.setText("0002");
        eddystoneTxPower.setText("05");
        eddystoneFutureUse.setText("2d2d");

        eddystoneCapability.setText("06");
        eddystoneCapability.setEnabled(false);

        eddystoneCalibrate.setText("BA");
        eddystoneCalibrate.setEnabled(false);

    }

    /**
     * Returns true only when all five fields are empty, because each matches("") succeeds only on
     * an empty string. If any one field has text, the result is false. The prefix and calibration
     * fields are not considered.
     */
    public boolean areConfigFieldsEmpty() {

        String major = majorField.getText().toString();
        String minor = minorField.getText().toString();
        String interval = advertiseIntervalField.getText().toString();
        String txrxPower = txRxPowerField.getText().toString();
        String uuid = uuidField.getText().toString();

        return major.matches("") && minor.matches("") && interval.matches("")
                && txrxPower.matches("") && uuid.matches("");

    }

    /**
     * Builds the full advertisement prefix from the two prefix fields.
     */
    public String getBeaconPrefix() {

        String currentPrefix = beaconPrefix.getText().toString();
        String lastPrefixValue = lastPrefix.getText().toString();
        // Example: beaconPrefix "970107" (6 chars) with lastPrefix "01" gives "97010701". An
        // eight-character prefix such as the iBeacon one is returned as is. A one-character
        // lastPrefix is not appended, so the six-character text is returned alone.
        if (currentPrefix.length() < 8 && lastPrefixValue.length() > 1) {
            currentPrefix = "970107" + lastPrefix.getText().toString();
        }
        return currentPrefix;

    }

    /**
     * Validates the Eddystone URL form from values the caller has already read and parsed. Each
     * check sets or clears only its own layout error, so every failing field shows its message at
     * the same time. If any step throws, the result is false and the checks after it are skipped,
     * leaving those layouts with their previous error state.
     */
    public Boolean validateEddystoneUrlBeacon(String url, String futureUse, int interval, int txPower, String calibrate) {

        boolean isValidate = true;
        try {

            if (!isValidUrl(url)) {
                eddystoneUrlLayout.setError("Invalid url");
                isValidate = false;
            } else {
                eddystoneUrlLayout.setError(null);
            }

            if (TextUtils.isEmpty(calibrate)) {
                eddystoneCalibrateLayout.setError("Invalid data");
                isValidate = false;
            } else {
                eddystoneCalibrateLayout.setError(null);
            }


            // The URL form accepts 1 to 254, a wider range than the UID and AltBeacon checks,
            // which allow 1 to 6.
            if (interval > 254 || interval <= 0) {
                eddystoneIntervalLayout.setError("Advertise Interval must be between 1 and 254");
                isValidate = false;
            } else {
                eddystoneIntervalLayout.setError(null);
            }

            if (txPower > 7 || txPower <= 0) {
                eddystoneTxPowerLayout.setError("Tx_RxPower must be between 1 and 7");
                isValidate = false;
            } else {
                eddystoneTxPowerLayout.setError(null);
            }

            // Future use must be exactly four characters, must not be "0000", and must decode to
            // exactly two bytes. Example: "2d2d" passes, "2d2" fails on length, and "0000" is
            // rejected even though it is valid hex.
            if (TextUtils.isEmpty(futureUse)||futureUse.length()!=4 ||futureUse.equals("0000")||ByteUtils.hexToBytes(futureUse).length!=2) {
                eddystoneFutureUseLayout.setError("Invalid data");
                isValidate = false;
            } else {
                eddystoneFutureUseLayout.setError(null);
            }



        } catch (Exception ex) {
            isValidate = false;
        }

        return isValidate;
    }

    /**
     * Validates the Eddystone UID form using the same pattern as the URL check: independent
     * per-field errors, with any exception turning the result false and skipping the checks that
     * follow.
     */
    public boolean validateEddystoneUidFields(String namespaceId, String instanceId, String futureUse, int interval, int txPower, String calibrate) {

        boolean isValidate = true;
        try {

            // The namespace must be 20 characters that decode to 10 bytes and must not be all
            // zeros. A string of 20 non-zero digits that failed to decode to 10 bytes would still
            // be rejected here.
            if(TextUtils.isEmpty(namespaceId)|| namespaceId.length()!=20||namespaceId.equals("00000000000000000000") || ByteUtils.hexToBytes(namespaceId).length != 10){
                eddystoneNamespaceLayout.setError("Invalid data");
                isValidate = false;
            }else{
                eddystoneNamespaceLayout.setError(null);
            }

            if (TextUtils.isEmpty(calibrate)) {
                eddystoneCalibrateLayout.setError("Invalid data");
                isValidate = false;
            } else {
                eddystoneCalibrateLayout.setError(null);
            }

            // Interval is limited to 1 to 6 here, so the sample value 2 passes and 7 fails.
            if (interval > 6 || interval <= 0) {
                eddystoneIntervalLayout.setError("Advertise Interval must be between 1 and 6");
                isValidate = false;
            } else {
                eddystoneIntervalLayout.setError(null);
            }

            if (txPower > 7 || txPower <= 0) {
                eddystoneTxPowerLayout.setError("Tx_RxPower must be between 1 and 7");
                isValidate = false;
            } else {
                eddystoneTxPowerLayout.setError(null);
            }
            // The instance ID must be 12 characters that decode to 6 bytes and must not be all
            // zeros.
            if (TextUtils.isEmpty(instanceId)||instanceId.length()!=12|| instanceId.equals("000000000000") ||ByteUtils.hexToBytes(instanceId).length!=6) {
                eddystoneInstanceLayout.setError("Invalid data");
                isValidate = false;
            } else {
                eddystoneInstanceLayout.setError(null);
            }
            if(TextUtils.isEmpty(futureUse)|| futureUse.length()!=4 ||futureUse.equals("0000")||ByteUtils.hexToBytes(futureUse).length!=2) {
                eddystoneFutureUseLayout.setError("Invalid data");
                isValidate = false;
            }else {
                eddystoneFutureUseLayout.setError(null);
            }

        } catch (Exception ex) {
            isValidate = false;
        }

        return isValidate;
    }

    /**
     * Validates the AltBeacon form. The length checks run before hexToBytes, so a wrong-length
     * string is reported without decoding it. Any exception from decoding makes the whole result
     * false and leaves the checks after it unrun.
     */
    public boolean validateAltBeaconFields(String uuid, String manufactureId, String mfgReseved, String beaconCode, int interval, int txPower, String calibrate, int adType) {

        boolean isValidate = true;
        try {
            if(TextUtils.isEmpty(manufactureId)|| manufactureId.length()!=4||manufactureId.equals("0000") || ByteUtils.hexToBytes(manufactureId).length != 2){
                altManufacturerIdLayout.setError("Invalid manufacture id");
                isValidate = false;
            } else {
                altManufacturerIdLayout.setError(null);
            }

            if (TextUtils.isEmpty(calibrate)) {
                altCalibrateLayout.setError("Invalid calibration value");
                isValidate = false;
            } else {
                altCalibrateLayout.setError(null);
            }

            // adType arrives already parsed by the caller. 0 and anything above 255 are rejected,
            // so "FF" read as 255 passes.
            if (adType >255 || adType <= 0) {
                altAdTypeLayout.setError("Invalid AD Type (Should not be empty and must be in between 00-FF)");
                isValidate = false;
            } else {
                altAdTypeLayout.setError(null);
            }

            if (interval > 6 || interval <= 0) {
                altIntervalLayout.setError("Advertise Interval must be in between 1-6");
                isValidate = false;
            } else {
                altIntervalLayout.setError(null);
            }

            if (txPower > 7 || txPower <= 0) {
                altTxPowerLayout.setError("Tx_RxPower must be between 1 and 7");
                isValidate = false;
            } else {
                altTxPowerLayout.setError(null);
            }

            // MFG reserved must be one byte written as two characters, and "00" is rejected.
            if (TextUtils.isEmpty(mfgReseved) || mfgReseved.length()!=2||mfgReseved.equals("00") || ByteUtils.hexToBytes(mfgReseved).length != 1) {
                altMfgReservedLayout.setError("Invalid MFG reserved");
                isValidate = false;
            } else {
                altMfgReservedLayout.setError(null);
            }

            if (TextUtils.isEmpty(beaconCode) || beaconCode.length()!=4|| beaconCode.equals("0000")||ByteUtils.hexToBytes(beaconCode).length != 2) {
                altBeaconCodeLayout.setError("Invalid beacon code");
                isValidate = false;
            } else {
                altBeaconCodeLayout.setError(null);
            }

            // The UUID must be 40 characters decoding to 20 bytes and must not be all zeros.
            if (TextUtils.isEmpty(uuid)|| uuid.length()!=40||uuid.equals("0000000000000000000000000000000000000000") ||ByteUtils.hexToBytes(uuid).length!=20) {
                altUuidLayout.setError("Invalid UUID");
                isValidate = false;
            } else {
                altUuidLayout.setError(null);
            }

        } catch (Exception ex) {
            isValidate = false;
        }

        return isValidate;
    }

    /**
     * Validates the default/iBeacon form and writes its errors to the shared default-form layouts.
     * The checks run in order, and an exception skips all the remaining ones.
     */
    public boolean validateIBeaconFields(String uuid, String major, String minor, String prefix, int adInterval, String calibrate, int txPower) {

        boolean isValidate = true;
        try {

            // Accepts 1 to 254, so the filled sample interval of 2 passes.
            if ( adInterval > 254 || adInterval <= 0) {
                advertiseIntervalLayout.setError("Advertising Interval must be between 1 and 254");
                isValidate = false;

            } else {
                advertiseIntervalLayout.setError(null);
            }

            if (TextUtils.isEmpty(calibrate)) {
                calibrateLayout.setError("Invalid calibration value");
                isValidate = false;
            } else {
                calibrateLayout.setError(null);
            }

            if (txPower > 7 || txPower <= 0) {
                txRxPowerLayout.setError("Tx Power must be between 1 and 7");
                isValidate = false;
            } else {
                txRxPowerLayout.setError(null);
            }

            if (TextUtils.isEmpty(minor)||minor.length()!=4 ||minor.equals("0000")|| ByteUtils.hexToBytes(minor).length !=2) {
                minorLayout.setError("Invalid Minor");
                isValidate = false;
            } else {
                minorLayout.setError(null);
            }

            if (TextUtils.isEmpty(major) || major.length()!=4 || major.equals("0000")|| ByteUtils.hexToBytes(major).length!=2) {
                majorLayout.setError("Invalid Major");
                isValidate = false;
            } else {
                majorLayout.setError(null);
            }

            // The UUID must be 32 characters decoding to 16 bytes, so the filled sample of 32 hex
            // digits passes and the all-zero UUID is rejected.
            if (TextUtils.isEmpty(uuid) || uuid.length()!=32|| uuid.equals("00000000000000000000000000000000")||ByteUtils.hexToBytes(uuid).length !=16) {
                uuidLayout.setError("Invalid UUID");
                isValidate = false;
            } else {
                uuidLayout.setError(null);
            }

        } catch (Exception ex) {
            isValidate = false;
        }

        return isValidate;
    }

    /**
     * Checks only that lastPrefix text is present and exactly two characters long, so any two
     * characters pass. The error is set or cleared on lastPrefixLayout accordingly.
     */
    public boolean validatePrefix(String prefix) {

        boolean isValidate = false;
        if (!TextUtils.isEmpty(prefix) && prefix.length() == 2) {
            lastPrefixLayout.setError(null);
            isValidate = true;

        } else {
            lastPrefixLayout.setError("Invalid Prefix");

        }

        return isValidate;
    }

    public boolean isValidUrl(String pass) {
        if (!TextUtils.isEmpty(pass) && !pass.startsWith("http://")
                && !pass.startsWith("https://")) {
            return false;
        }
        return Patterns.WEB_URL.matcher(pass).matches();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_beacon_data_new, menu);
        return true;
    }

    /**
     * The R.id.iBeacon item acts as a reset that refills whichever form group beaconMode selects.
     * A beaconMode outside 0 to 4 makes it do nothing. Every item is still passed to super, whose
     * return value is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == R.id.iBeacon) {

            if (beaconMode == 1) {
               fillIBeaconFields();
            } else if(beaconMode == 0) {
                fillDefaultBeaconFields();
            }else if(beaconMode == 2){
                fillAltBeaconFields();
            }else if(beaconMode == 3){
                fillEddystoneUuidFields();
            }else if(beaconMode == 4){
                fillEddystoneUrlFields();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Despite its name, this method only binds views and locks the constant fields. It must run
     * after the content view is set, since each lookup needs its ID to exist in that layout and
     * each cast needs the view to be of the expected type.
     */
    protected void showPermissionDialog() {

        // EditText
        txRxPowerField = (EditText) findViewById(R.id.et_configureBeaconTxRxPower);
        advertiseIntervalField = (EditText) findViewById(R.id.et_configureBeaconAdvrtiseIntrvl);
        uuidField = (EditText) findViewById(R.id.et_configureBeaconUUID);
        calibrateField= (EditText) findViewById(R.id.et_ibeacon_calibrate);
        majorField = (EditText) findViewById(R.id.et_configureBeaconMajor);
        minorField = (EditText) findViewById(R.id.et_configureBeaconMinor);
        beaconPrefix = (EditText) findViewById(R.id.et_configureBeaconPrefix);
        lastPrefix = (EditText) findViewById(R.id.et_configureBeaconLastPrefix);

        // TextInputLayout
        txRxPowerLayout = (TextInputLayout) findViewById(R.id.ti_configureBeaconTxRxPower);
        advertiseIntervalLayout = (TextInputLayout) findViewById(R.id.ti_configureBeaconAdvrtiseIntrvl);
        uuidLayout = (TextInputLayout) findViewById(R.id.ti_configureBeaconUUID);
        calibrateLayout=(TextInputLayout)findViewById(R.id.ti_ibeacon_calibrate);
        majorLayout = (TextInputLayout) findViewById(R.id.ti_configureBeaconMajor);
        minorLayout = (TextInputLayout) findViewById(R.id.ti_configureBeaconMinor);
        prefixLayout = (TextInputLayout) findViewById(R.id.ti_configureBeaconPrefix);
        lastPrefixLayout = (TextInputLayout) findViewById(R.id.ti_configureBeaconLastPrefix);

        // LinearLayout
        prefixContainer = (LinearLayout) findViewById(R.id.linearLayout_prefix);
        radioButtonContainer = (LinearLayout) findViewById(R.id.linearLayout_radioButton);
        txAndIntervalContainer = (LinearLayout) findViewById(R.id.linearLayoutTxAndIntrvl);
        encodedUrlContainer= (LinearLayout) findViewById(R.id.ll_encoded_url);

        // Layouts
        defaultBeaconView = findViewById(R.id.layoutConfigDefaultBeacon);
        eddystoneView = findViewById(R.id.layoutConfigedystone);
        // calibrateField is locked here at binding time, before any fill method runs.
        altBeaconView = findViewById(R.id.layoutConfigAltBeacon);
        // Calibration is never user-editable in the default and iBeacon form. The fill methods
        // fill it and disable it again.
        calibrateField.setEnabled(false);

        //Alt beacon fields
        altManufacturerId=(EditText)findViewById(R.id.et_alt_manu_id);
        altUuid=(EditText)findViewById(R.id.et_alt_uuid);
        altMfgReserved=(EditText)findViewById(R.id.et_alt_mfg_reserved);
        altBeaconCode=(EditText)findViewById(R.id.et_alt_beacon_code);
        altAdType=(EditText)findViewById(R.id.et_alt_ad_type);
        altTxPower=(EditText)findViewById(R.id.et_alt_txpower);
        altInterval=(EditText)findViewById(R.id.et_alt_interval);
        altCapability = (EditText)findViewById(R.id.et_alt_capability);
        altCalibrate = (EditText)findViewById(R.id.et_alt_calibrate);

        altManufacturerIdLayout=(TextInputLayout) findViewById(R.id.ti_alt_manu_id);
        altUuidLayout=(TextInputLayout)findViewById(R.id.ti_alt_uuid);
        altMfgReservedLayout=(TextInputLayout)findViewById(R.id.ti_alt_mfg_reserved);
        altBeaconCodeLayout=(TextInputLayout)findViewById(R.id.ti_alt_beacon_code);
        altAdTypeLayout=(TextInputLayout)findViewById(R.id.ti_alt_ad_type);
        altTxPowerLayout=(TextInputLayout)findViewById(R.id.ti_alt_txpower);
        altIntervalLayout=(TextInputLayout)findViewById(R.id.ti_alt_interval);
        altCapabilityLayout=(TextInputLayout)findViewById(R.id.ti_alt_capability);
        altCalibrateLayout=(TextInputLayout)findViewById(R.id.ti_alt_calibrate);

        // These fields hold fixed values, so they are locked as soon as they are bound, and
        // fillAltBeaconFields locks them again after each refill.
        altBeaconCode.setEnabled(false);//constant
        altCapability.setEnabled(false);//constant
        altAdType.setEnabled(false);//constant
        altCalibrate.setEnabled(false);//constant

        //Eddystone fields
        eddystoneUuid=(EditText)findViewById(R.id.et_edistone_uuid);
        eddystoneNamespaceId=(EditText)findViewById(R.id.et_edistone_name_sapce_id);
        eddystoneInstanceId =(EditText)findViewById(R.id.et_edistone_instance_id);
        eddystoneUrl=(EditText)findViewById(R.id.et_edistone_url);
        eddystoneInterval =(EditText)findViewById(R.id.et_edistone_interval);
        eddystoneFutureUse =(EditText)findViewById(R.id.et_edistone_futre_use);
        eddystoneCapability =(EditText)findViewById(R.id.et_edistone_capability);
        eddystoneTxPower =(EditText)findViewById(R.id.et_eddistone_txpower);
        eddystoneCalibrate=(EditText)findViewById(R.id.et_eddystone_calibrate);
       //text input layout
        eddystoneUuidLayout =(TextInputLayout) findViewById(R.id.ti_edistone_uuid);
        eddystoneNamespaceLayout=(TextInputLayout) findViewById(R.id.ti_edistone_name_sapce_id);
        eddystoneInstanceLayout =(TextInputLayout) findViewById(R.id.ti_edistone_instance_id);
        eddystoneUrlLayout=(TextInputLayout) findViewById(R.id.ti_edistone_url);
        eddystoneIntervalLayout =(TextInputLayout) findViewById(R.id.ti_edistone_interval);
        eddystoneFutureUseLayout =(TextInputLayout) findViewById(R.id.ti_edistone_futre_use);
        eddystoneCapabilityLayout =(TextInputLayout) findViewById(R.id.ti_edistone_capability);
        eddystoneTxPowerLayout =(TextInputLayout) findViewById(R.id.ti_eddistone_txpower);
        eddystoneCalibrateLayout=(TextInputLayout) findViewById(R.id.ti_eddystone_calibrate);

        // Locked at binding time in the same way as the AltBeacon constants, and both Eddystone
        // fill methods lock them again after refilling.
        eddystoneUuid.setEnabled(false);//constant
        eddystoneCapability.setEnabled(false);//constant
        eddystoneCalibrate.setEnabled(false);//constant

        eddystoneUuidContainer=(LinearLayout)findViewById(R.id.ll_eddistone_uuid_data);
        beaconSpinner = (Spinner) findViewById(R.id.sp_beacon_list);
        // Must be bound before setupKeyboard hands it to the keyboard.
        mainScrollView = (ScrollView) findViewById(R.id.sv_main);

        configureButton = (Button) findViewById(R.id.btn_configure);
        enableButton = (Button) findViewById(R.id.btn_enable);
        calibrateButton = (Button) findViewById(R.id.btn_calibrate);
        deleteButton = (Button) findViewById(R.id.btn_delete);

    }

    /**
     * Creates the hex keyboard from R.xml.hexkbd and registers the default, AltBeacon and
     * Eddystone fields with it. Call this only after showPermissionDialog, because it passes
     * mainScrollView and the bound EditTexts directly.
     */
    public void setupKeyboard() {
        keyboard = new HexaCustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);
        keyboard.setScrollView(mainScrollView);
        // Register <EditText>

        keyboard.setupEditText(uuidField, prefixContainer,0);
        keyboard.setupEditText(majorField, prefixContainer,0);
        keyboard.setupEditText(minorField, prefixContainer,0);
        keyboard.setupEditText(beaconPrefix, prefixContainer,1);
        keyboard.setupEditText(lastPrefix, prefixContainer,1);
        keyboard.setupEditText(advertiseIntervalField, prefixContainer,1);
        keyboard.setupEditText(txRxPowerField, prefixContainer,1);
        keyboard.setupEditText(txRxPowerField, prefixContainer,1);

        //Alt Beacon configuration fields
        keyboard.setupEditText(altManufacturerId,prefixContainer,0);
        keyboard.setupEditText(altUuid,prefixContainer,0);
        keyboard.setupEditText(altTxPower,prefixContainer,1);
        keyboard.setupEditText(altMfgReserved,prefixContainer,1);
        keyboard.setupEditText(altBeaconCode,prefixContainer,0);
        keyboard.setupEditText(altAdType,prefixContainer,0);
        keyboard.setupEditText(altTxPower,prefixContainer,1);
        keyboard.setupEditText(altInterval,prefixContainer,1);
        keyboard.setupEditText(altCapability,prefixContainer,0);


        //Eddystone Uuid fields
        keyboard.setupEditText(eddystoneUuid,prefixContainer,0);
        keyboard.setupEditText(eddystoneNamespaceId,prefixContainer,0);
        keyboard.setupEditText(eddystoneInstanceId,prefixContainer,0);
        keyboard.setupEditText(eddystoneInterval,prefixContainer,1);
        keyboard.setupEditText(eddystoneFutureUse,prefixContainer,0);
        keyboard.setupEditText(eddystoneCapability,prefixContainer,0);
        keyboard.setupEditText(eddystoneTxPower,prefixContainer,1);

    }

}
