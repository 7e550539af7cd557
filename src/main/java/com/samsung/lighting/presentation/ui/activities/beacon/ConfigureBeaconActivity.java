/*
 * Lets the user edit the beacon fields for one slot of a mesh device, validates them through the
 * base class and hands a BeaconConfig to ConfigureBeaconInteractor, either to configure the slot
 * (state 0) or to switch the configured beacon on (state 1). onCreate calls showPermissionDialog,
 * which loads the device, the beacon saved for the slot and the spinner entries chosen by firmware
 * version; onCreate then either restores the saved fields or starts with empty ones. The inherited
 * beaconMode, set from the spinner, decides which of five field groups is visible and which
 * builders run when a button is pressed. The interactor reports back through the BeaconSelectView
 * callbacks, which post every UI change with runOnUiThread so they can be called from a background
 * thread. The button labels "ReConfigure", "Enable" and "Disable" double as state, and
 * initialModel/currentModel hold a snapshot of the fields from the last successful configuration
 * so that Enable is refused once those fields change.
 */
package com.samsung.lighting.presentation.ui.activities.beacon;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.BeaconSelectView;
import com.samsung.lighting.domain.model.BeaconConfig;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.HexaCustomKeyboard;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeAltBeacon;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneBeacon;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneUrlBeacon;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.VersionComparator;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ConfigureBeaconActivity extends BeaconBaseActivity implements BeaconSelectView {
    /**
     * Minimum device firmware for the newer beacon_list arrays; a device reported as older gets
     * the beacon_list_old arrays instead.
     */
    private static final String FIRMWARE_VERSION = "2.2.85";
    /**
     * Beacon stored for this device and slot, assigned in showPermissionDialog; null means the
     * slot has nothing saved and the screen starts empty.
     */
    BeaconModel savedBeacon = null;
    WiSeDeviceDao deviceStorage;
    WiSeDevice device;
    WiSeMeshDevice meshDevice;
    /**
     * beaconNames and beaconValues are parallel arrays from the same resource set: spinner
     * position i shows beaconNames[i] and sets beaconMode to beaconValues[i].
     */
    List<String> beaconNames;
    int[] beaconValues;
    int unusedIndex = 0;
    /**
     * initialModel is the snapshot of the default-view fields taken by saveCurrentModel after a
     * successful or restored configuration, and currentModel is the latest rebuild used for
     * comparison; both null means nothing is configured yet, which isModelUnchanged treats as
     * unchanged.
     */
    BeaconModel initialModel = null;
    BeaconModel currentModel = null;
    /**
     * Input layout of the most recently opened URL dialog; the dialog's click listener reads it
     * when OK is pressed.
     */
    private TextInputLayout urlLayout;
    /**
     * Slot read from the "slotNo" extra (0 when absent) and copied into every BeaconConfig sent
     * from this screen.
     */
    private int slotNo;
    /**
     * Random value set on each Configure press and reused by the next Enable press; it stays 0
     * until Configure is pressed in this activity instance.
     */
    private int sequenceNo;
    private int unusedCounter;

    /**
     * Shows the field group that matches beaconMode after resetting the keyboard through
     * showKeyboardDefaults. Modes 0 and 1 share the default view with a locked fixed prefix, mode
     * 0 adding the editable last prefix part; mode 2 shows the alt view; modes 3 and 4 share the
     * eddystone view, with the UUID container or the encoded URL container. A value outside 0 to 4
     * leaves the visibility as it was.
     */
    private void updateFieldVisibility() {
        showKeyboardDefaults();

        switch (beaconMode) {
            case 0:
                eddystoneView.setVisibility(GONE);
                altBeaconView.setVisibility(GONE);
                defaultBeaconView.setVisibility(VISIBLE);
                beaconPrefix.setEnabled(false);
                lastPrefixLayout.setVisibility(VISIBLE);
                // The fixed prefix is rewritten each time this mode is shown, replacing whatever
                // populateFields put there.
                beaconPrefix.setText("970107");
                break;
            case 1:
                eddystoneView.setVisibility(GONE);
                altBeaconView.setVisibility(GONE);
                defaultBeaconView.setVisibility(VISIBLE);
                beaconPrefix.setEnabled(false);
                lastPrefixLayout.setVisibility(GONE);
                beaconPrefix.setText("4c000215");
                break;
            case 2:
                eddystoneView.setVisibility(GONE);
                altBeaconView.setVisibility(VISIBLE);
                defaultBeaconView.setVisibility(GONE);
                break;
            case 3:
                eddystoneView.setVisibility(VISIBLE);
                altBeaconView.setVisibility(GONE);
                defaultBeaconView.setVisibility(GONE);
                eddystoneUuidContainer.setVisibility(VISIBLE);
                encodedUrlContainer.setVisibility(GONE);
                break;
            case 4:
                eddystoneUuidContainer.setVisibility(GONE);
                eddystoneView.setVisibility(VISIBLE);
                altBeaconView.setVisibility(GONE);
                defaultBeaconView.setVisibility(GONE);
                encodedUrlContainer.setVisibility(VISIBLE);
                break;

        }
    }

    /**
     * Both references point to the same freshly built model; isModelUnchanged later replaces
     * currentModel with a new build and compares it against initialModel.
     */
    private void saveCurrentModel() {
        currentModel = initialModel = buildBeaconModel();
    }

    /**
     * Opens a dialog prefilled with the current URL, or with a sample hint when the field is
     * blank. OK copies the text into eddystoneUrl only when isValidUrl accepts it; otherwise the
     * error is shown and the dialog stays open.
     */
    private void showUrlDialog() {

        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_rename, null);
        dialog.show();
        dialog.setView(view);
        dialog.setTitleText(getString(R.string.enter_url));
        urlLayout = (TextInputLayout) view.findViewById(R.id.til_rename);
        urlLayout.setHint(getString(R.string.enter_beacon_url));
        urlLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        // Clearing both flags lets the dialog's text field take focus and bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //For Hint

        if (!TextUtils.isEmpty(eddystoneUrl.getText().toString().trim())) {
            urlLayout.getEditText().setText(eddystoneUrl.getText().toString());
        } else {
            urlLayout.getEditText().setHint(getString(R.string.sample_url));
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    // Valid input falls through into the cancel case, so the dialog is dismissed
                    // after the URL is copied; invalid input breaks out first and keeps the dialog
                    // open.
                    case R.id.ll_ok:
                        if (TextUtils.isEmpty(urlLayout.getEditText().getText())
                                || !isValidUrl(urlLayout.getEditText().getText().toString().trim())) {
                            urlLayout.setError(getString(R.string.url_not_valid));
                            break;
                        } else {
                            urlLayout.setError(null);
                            eddystoneUrl.setText(urlLayout.getEditText().getText().toString());
                        }

                    // Reached both by Cancel and by a valid OK through the fall-through above.
                    case R.id.ll_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };

        dialog.setOkListener(listener);
        dialog.setCancelListener(listener);
    }

    /**
     * Validates the content currently shown and constructs an AltBeacon packet.
     *
     * @return validated WiSeAltBeacon or null.
     */
    private WiSeAltBeacon buildAltBeacon() {
        // All numeric fields are read as hex, for example "1F" becomes 31. Empty interval and TX
        // power stay -1 and the other numbers stay 0 before validation, and text that is not hex
        // makes parseInt throw a NumberFormatException that this method does not catch.
        WiSeAltBeacon altBeacon = new WiSeAltBeacon();

        String strUUID = altUuid.getText().toString().trim();
        String strManufacturerId = altManufacturerId.getText().toString().trim();
        String strReservedData = altMfgReserved.getText().toString().trim();
        String strManufacturerData = altBeaconCode.getText().toString().trim();
        String strTxRx = altTxPower.getText().toString().trim();
        String strInterval = altInterval.getText().toString().trim();
        String strCalibrate = altCalibrate.getText().toString().trim();
        String strAdtype = altAdType.getText().toString().trim();

        int intervalValue = -1;
        int txRxValue = -1;
        int reservedDataValue = 0;
        int calibrateValue = 0;
        int adTypeValue = 0;
        /// screen validation
        if (!TextUtils.isEmpty(strInterval)) {
            intervalValue = Integer.parseInt(strInterval, 16);
        }
        if (!TextUtils.isEmpty(strTxRx)) {
            txRxValue = Integer.parseInt(strTxRx, 16);
        }
        if (!TextUtils.isEmpty(strReservedData)) {
            reservedDataValue = Integer.parseInt(strReservedData, 16);
        }

        if (!TextUtils.isEmpty(strCalibrate)) {
            calibrateValue = Integer.parseInt(strCalibrate, 16);
        }
        if (!TextUtils.isEmpty(strAdtype)) {
            adTypeValue = Integer.parseInt(strAdtype, 16);
        }

        // The validator receives the calibration as raw text, while the packet below gets the
        // parsed value.
        Boolean result = super.validateAltBeaconFields(strUUID,
                strManufacturerId, strReservedData, strManufacturerData, intervalValue, txRxValue, strCalibrate, adTypeValue);

        if (result) {
            byte[] byteUUID = ByteUtils.hexStringToBytes(strUUID);
            ByteUtils.hexStringToBytes(strReservedData);
            byte[] byteManufacturerId = ByteUtils.hexStringToBytes(strManufacturerId);
            byte[] byteMAnufaturerData = ByteUtils.hexStringToBytes(strManufacturerData);

            // Field mapping: altManufacturerId feeds the manufacturer ID, altMfgReserved the
            // reserved data and altBeaconCode the manufacturer data.
            altBeacon.setUuid(byteUUID);
            altBeacon.setAdType(adTypeValue);
            altBeacon.setReservedData(reservedDataValue);
            altBeacon.setManufacturerId(byteManufacturerId);
            altBeacon.setTxPower(txRxValue);
            altBeacon.setAdvertiseInterval(intervalValue);
            altBeacon.setCalibration(calibrateValue);
            altBeacon.setManufacturerData(byteMAnufaturerData);

            return altBeacon;
        }
        return null;
    }

    /***
     * Validate the content of the altbeacon model
     *
     * @return the beaconConfig model
     */

    private BeaconConfig buildAltBeaconConfig() {
        // Reads and validates the same alt fields as buildAltBeacon but keeps most values as text
        // for the stored config; strMajorID comes from altManufacturerId and strMinorID from
        // altMfgReserved.
        BeaconConfig beaconConfig = new BeaconConfig();

        String strUUID = altUuid.getText().toString().trim();
        String strMajorID = altManufacturerId.getText().toString().trim();
        String strMinorID = altMfgReserved.getText().toString().trim();
        String strBeconsPefix = altBeaconCode.getText().toString().trim();
        String strTxRx = altTxPower.getText().toString().trim();
        String strInterval = altInterval.getText().toString().trim();
        String strCalibrate = altCalibrate.getText().toString().trim();
        String strAdtype = altAdType.getText().toString().trim();

        int intervalValue = -1;
        int txRxValue = -1;
        int calibrateValue = 0;
        int adTypeValue = 0;
        /// screen validation
        if (!TextUtils.isEmpty(strInterval)) {
            intervalValue = Integer.parseInt(strInterval, 16);
        }
        if (!TextUtils.isEmpty(strTxRx)) {
            Integer.parseInt(strTxRx, 16);
        }

        if (!TextUtils.isEmpty(strTxRx)) {
            txRxValue = Integer.parseInt(strTxRx, 16);
        }

        if (!TextUtils.isEmpty(strCalibrate)) {
            calibrateValue = Integer.parseInt(strCalibrate, 16);
        }
        if (!TextUtils.isEmpty(strAdtype)) {
            adTypeValue = Integer.parseInt(strAdtype, 16);
        }

        Boolean result = super.validateAltBeaconFields(strUUID,
                strMajorID, strMinorID, strBeconsPefix, intervalValue, txRxValue, strCalibrate, adTypeValue);

        if (result) {
            // The ad type is stored as the decimal form of the parsed hex, for example "FF" is
            // stored as "255", whereas TX power and interval keep the hex text as typed.
            beaconConfig.setAdType(adTypeValue + ""); //Adtype
            beaconConfig.setAltUuid(strUUID); // UUID
            beaconConfig.setReservedData(strMinorID);
            beaconConfig.setManufacturerId(strMajorID);
            beaconConfig.setTxPower(strTxRx); // Txrx power
            beaconConfig.setAdvertiseInterval(strInterval); //Advertise interval
            beaconConfig.setCalibration(calibrateValue); //calibrate
            beaconConfig.setManufacturerData(strBeconsPefix);
            return beaconConfig;
        }
        return null;

    }

    /***
     * build eddystonebeacon model details
     *
     * @return the beaconconfig details for eddystonebeacon
     */

    private BeaconConfig buildEddystoneDeviceConfig() {
        // Validates the UID fields; the eddystoneUuid text takes no part in validation but is
        // still stored in the config. An empty calibration field stays -1.
        BeaconConfig beaconConfig = new BeaconConfig();

        String strNameSpaceId = eddystoneNamespaceId.getText().toString().trim();
        String strUUID = eddystoneUuid.getText().toString().trim();
        String strInstanceId = eddystoneInstanceId.getText().toString().trim();
        String strRfu = eddystoneFutureUse.getText().toString().trim();
        String strTxRx = eddystoneTxPower.getText().toString().trim();
        String strInterval = eddystoneInterval.getText().toString().trim();
        String strCalibrate = eddystoneCalibrate.getText().toString().trim();


        int intervalValue = -1;
        int txRxValue = -1;
        int calibrateValue = -1;
        /// screen validation
        if (!TextUtils.isEmpty(strInterval)) {
            intervalValue = Integer.parseInt(strInterval, 16);
        }
        if (!TextUtils.isEmpty(strTxRx)) {
            txRxValue = Integer.parseInt(strTxRx, 16);
        }


        if (!TextUtils.isEmpty(strCalibrate)) {
            calibrateValue = Integer.parseInt(strCalibrate, 16);
        }

        Boolean result = super.validateEddystoneUidFields(strNameSpaceId,
                strInstanceId, strRfu, intervalValue, txRxValue, strCalibrate);

        if (result) {
            beaconConfig.setNamespaceId(strNameSpaceId); // Namespace UUID
            beaconConfig.setInstanceId(strInstanceId);
            beaconConfig.setReservedForFutureUse(strRfu);
            beaconConfig.setTxPower(strTxRx);
            beaconConfig.setAdvertiseInterval(strInterval);
            beaconConfig.setCalibration(calibrateValue);
            beaconConfig.setEddystoneUuid(strUUID);
            return beaconConfig;
        }
        return null;

    }

    /***
     * build eddystone Url format configure details
     *
     * @return return the beaconConfig details for eddystone Url beacon
     */

    private BeaconConfig buildEddystoneUrlDeviceConfig() {
        // strUUID holds the URL text and strInstanceId the eddystoneUuid field. Only
        // validateEddystoneUrlBeacon checks them here; the encoded-length limit is applied in
        // buildEddystoneUrlBeacon, which the click handler runs before this method.
        BeaconConfig beaconConfig = new BeaconConfig();

        String strUUID = eddystoneUrl.getText().toString().trim();
        String strRfu = eddystoneFutureUse.getText().toString().trim();
        String strTxRx = eddystoneTxPower.getText().toString().trim();
        String strInterval = eddystoneInterval.getText().toString().trim();
        String strCalibrate = eddystoneCalibrate.getText().toString().trim();
        String strInstanceId = eddystoneUuid.getText().toString().trim();

        int intervalValue = -1;
        int txRxValue = -1;
        int calibrateValue = -1;
        /// screen validation
        if (!TextUtils.isEmpty(strInterval)) {
            intervalValue = Integer.parseInt(strInterval, 16);
        }
        if (!TextUtils.isEmpty(strTxRx)) {
            txRxValue = Integer.parseInt(strTxRx, 16);
        }

        if (!TextUtils.isEmpty(strCalibrate)) {
            calibrateValue = Integer.parseInt(strCalibrate, 16);
        }

        Boolean result = super.validateEddystoneUrlBeacon(strUUID,
                strRfu, intervalValue, txRxValue, strCalibrate);

        if (result) {
            beaconConfig.setReservedForFutureUse(strRfu); // Rfu
            beaconConfig.setTxPower(strTxRx);
            beaconConfig.setAdvertiseInterval(strInterval);
            beaconConfig.setCalibration(calibrateValue);
            beaconConfig.setUrl(strUUID); // Url
            beaconConfig.setEddystoneUuid(strInstanceId);
            return beaconConfig;
        }
        return null;

    }

    /**
     * Reads the content currently shown and, when it validates, fills an EddystoneBeacon packet.
     *
     * @return the WiSeEddystoneBeacon, left unfilled when validation fails.
     */
    private WiSeEddystoneBeacon buildEddystoneBeacon() {
        // The returned object is never null, only left unfilled when validation fails, so in the
        // click handler the null checks on the companion config decide whether to continue;
        // buildEddystoneDeviceConfig runs the same validation.
        WiSeEddystoneBeacon eddystoneBeacon = new WiSeEddystoneBeacon();

        String strNameSpaceId = eddystoneNamespaceId.getText().toString().trim();
        String strInstanceId = eddystoneInstanceId.getText().toString().trim();
        String strRfu = eddystoneFutureUse.getText().toString().trim();
        String strTxRx = eddystoneTxPower.getText().toString().trim();
        String strInterval = eddystoneInterval.getText().toString().trim();
        String strCalibrate = eddystoneCalibrate.getText().toString().trim();

        int intervalValue = -1;
        int txRxValue = -1;
        int calibrateValue = -1;
        /// screen validation
        if (!TextUtils.isEmpty(strInterval)) {
            intervalValue = Integer.parseInt(strInterval, 16);
        }
        if (!TextUtils.isEmpty(strTxRx)) {
            txRxValue = Integer.parseInt(strTxRx, 16);
        }


        if (!TextUtils.isEmpty(strCalibrate)) {
            calibrateValue = Integer.parseInt(strCalibrate, 16);
        }

        Boolean result = super.validateEddystoneUidFields(strNameSpaceId,
                strInstanceId, strRfu, intervalValue, txRxValue, strCalibrate);

        if (result) {
            byte[] byteNamespace = ByteUtils.hexStringToBytes(strNameSpaceId);
            byte[] byteInstanceId = ByteUtils.hexStringToBytes(strInstanceId);
            byte[] byteRfu = ByteUtils.hexStringToBytes(strRfu);

            eddystoneBeacon.setNamespaceId(byteNamespace);
            eddystoneBeacon.setInstanceId(byteInstanceId);
            eddystoneBeacon.setReservedForFutureUse(byteRfu);
            eddystoneBeacon.setTxPower(txRxValue);
            eddystoneBeacon.setAdvertiseInterval(intervalValue);
            eddystoneBeacon.setCalibrateValue(calibrateValue);
        }
        return eddystoneBeacon;
    }

    /**
     * Validates the content currently shown and constructs an EddystoneUrlBeacon packet.
     *
     * @return validated WiSeEddystoneUrlBeacon or null.
     */
    private WiSeEddystoneUrlBeacon buildEddystoneUrlBeacon() {
        // Validates the URL fields, then encodes the URL and enforces a length limit on the
        // encoded bytes before returning the packet.
        WiSeEddystoneUrlBeacon eddystoneUrlBeacon = new WiSeEddystoneUrlBeacon();

        String strUrl = eddystoneUrl.getText().toString().trim();
        String strRfu = eddystoneFutureUse.getText().toString().trim();
        String strTxRx = eddystoneTxPower.getText().toString().trim();
        String strInterval = eddystoneInterval.getText().toString().trim();
        String strCalibrate = eddystoneCalibrate.getText().toString().trim();

        int intervalValue = -1;
        int txRxValue = -1;
        int calibrateValue = -1;
        /// screen validation
        if (!TextUtils.isEmpty(strInterval)) {
            intervalValue = Integer.parseInt(strInterval, 16);
        }
        if (!TextUtils.isEmpty(strTxRx)) {
            txRxValue = Integer.parseInt(strTxRx, 16);
        }


        if (!TextUtils.isEmpty(strCalibrate)) {
            calibrateValue = Integer.parseInt(strCalibrate, 16);
        }

        Boolean result = super.validateEddystoneUrlBeacon(strUrl,
                strRfu, intervalValue, txRxValue, strCalibrate);

        if (result) {
            eddystoneUrlBeacon.setReservedForFutureUse(ByteUtils.hexStringToBytes(strRfu));
            eddystoneUrlBeacon.setTxPower(txRxValue);
            eddystoneUrlBeacon.setAdvertiseInterval(intervalValue);
            eddystoneUrlBeacon.setCalibrateValue(calibrateValue);
            eddystoneUrlBeacon.setUrl(strUrl);
            // The length is that of the byte array produced by WiSeEddystoneUrlBeacon's encoding;
            // for example an encoded length of 18 is rejected with invalid_url_length on the field
            // and null is returned, while 17 passes.
            int len = eddystoneUrlBeacon.getEncodedUrl().length;
            if (len > 17) {
                eddystoneUrl.setError(getString(R.string.invalid_url_length));
                return null;
            }
            eddystoneUrlBeacon.setUrl(strUrl);
            // Clears an earlier length error once a URL fits.
            eddystoneUrl.setError(null);
            return eddystoneUrlBeacon;
        }
        return null;
    }

    /**
     * Hides the progress indicator on the UI thread, so callbacks arriving on another thread can
     * call it.
     */
    public void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(ConfigureBeaconActivity.this);
            }
        });
    }


    /**
     * nextInt(65534) yields 0 to 65533, so after adding 1 the result lies in 1 to 65534: never 0
     * and never 65535.
     */
    private int generateRandomId() {
        Random random = new Random();
        return random.nextInt(65534) + 1;
    }

    /**
     * Compares the fields currently shown with the model saved at the last configuration.
     *
     * @return true when nothing was configured yet or the fields are unchanged.
     */
    private boolean isModelUnchanged() {
        // Both null means no configuration has been made or restored on this screen, so Enable is
        // allowed to proceed.
        if (currentModel == null && initialModel == null) {
            return true;
        }
        // Only the default-view fields (UUID, prefix, major, minor, interval, TX power) take part
        // in the comparison, since buildBeaconModel reads nothing else.
        currentModel = buildBeaconModel();
        if (currentModel == null) {
            return false;
        }
        // Interval, TX power, major and minor are compared as parsed numbers and UUID and prefix
        // as text, so "00ff" and "00FF" in the major field compare equal.
        if (currentModel.getAdvertiseInterval() == initialModel.getAdvertiseInterval()
                && currentModel.getTxPower() == initialModel.getTxPower()
                && currentModel.getUuid().equals(initialModel.getUuid())
                && currentModel.getBeaconPrefix().equals(initialModel.getBeaconPrefix())
                && currentModel.getMajor() == initialModel.getMajor()) {
            return currentModel.getMinor() == initialModel.getMinor();
        }
        return false;
    }

    @Override
    public void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showProgress(ConfigureBeaconActivity.this, message);
            }
        });

    }


    @Override
    public void onBeaconConfigured() {
        hideProgressOnUiThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableButton.setEnabled(true);
                // These literal button texts carry state. onInvalidConfig and onError
                // compare against "ReConfigure" to decide whether to re-enable Enable, and
                // applyKeyFieldsTo stores both texts with each config.
                configureButton.setText("ReConfigure");
                final String strConfigButtonText = configureButton.getText().toString();
                final String strEnableButtonText = enableButton.getText().toString();
                if (strConfigButtonText.equals("ReConfigure") &&
                        strEnableButtonText.equals("Disable")) {
                    enableButton.setText("Disable");
                } else {
                    configureButton.setText("ReConfigure");
                }

                // Taken inside the runnable so the fields are read on the UI thread after the
                // labels have been updated.
                saveCurrentModel();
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
    public void onInvalidConfig(final String msg) {
        hideProgressOnUiThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (configureButton.getText().toString().equals("ReConfigure")) {
                    enableButton.setEnabled(true);
                }
                ToastUtils.hideProgress(ConfigureBeaconActivity.this);
            }
        });
        showMessage(msg);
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
    public void onBeaconDeleted() {

    }


    @Override
    public void onError(final int code, final String message) {

        hideProgressOnUiThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (configureButton.getText().toString().equals("ReConfigure")) {
                    enableButton.setEnabled(true);
                }
                if (code != 1000) {
                    showMessage(message);
                }
            }
        });
    }

    @Override
    public void onBeaconProvisioned(WiSeMeshBeacon beacon, int rssi) {

    }


    /**
     * Snapshot of the default-view fields used by saveCurrentModel and isModelUnchanged; it never
     * returns null. Major, minor, interval and TX power are parsed as hex inside one try in that
     * order, so the first field that fails stops the rest: an empty minor field leaves minor,
     * interval and TX power unset even when they would parse.
     */
    public BeaconModel buildBeaconModel() {
        BeaconModel beaconModel = new BeaconModel();

        beaconModel.setUuid(uuidField.getText().toString().trim());
        final String zPrefix;
        zPrefix = getBeaconPrefix();

            try {
                beaconModel.setMajor(Integer.parseInt(majorField.getText().toString().trim(), 16));
                beaconModel.setMinor(Integer.parseInt(minorField.getText().toString().trim(), 16));
                beaconModel.setAdvertiseInterval(Integer.parseInt(advertiseIntervalField.getText().toString().trim(), 16));
                beaconModel.setTxPower(Integer.parseInt(txRxPowerField.getText().toString().trim(), 16));
            } catch (NumberFormatException e) {
                // values that are not valid hex are left unset
            }

        // The prefix comes from the inherited getBeaconPrefix and is set even when the numeric
        // parsing failed.
        beaconModel.setBeaconPrefix(zPrefix);

        return beaconModel;
    }

    /**
     * Validates the content currently shown and constructs an iBeacon packet.
     *
     * @return validated WiSeBeaconData or null.
     */

    public WiSeBeaconData buildMeshBeaconData() {
        // Reads the default view; interval, TX power and calibration are parsed as hex, each
        // staying -1 when empty, and unparsable text throws from parseInt.
        String strUUID = uuidField.getText().toString().trim();
        String strMajor = majorField.getText().toString().trim();
        String strMinor = minorField.getText().toString().trim();

        String strBeconsPefix;
        strBeconsPefix = getBeaconPrefix();

        String strInterval = advertiseIntervalField.getText().toString().trim();
        String strTxRx = txRxPowerField.getText().toString().trim();
        String strCalibrate = calibrateField.getText().toString().trim();

        int intervalValue = -1;
        int txRxValue = -1;
        int calibrateValue = -1;

        if (!TextUtils.isEmpty(strInterval)) {
            intervalValue = Integer.parseInt(strInterval, 16);
        }
        if (!TextUtils.isEmpty(strTxRx)) {
            txRxValue = Integer.parseInt(strTxRx, 16);
        }
        if (!TextUtils.isEmpty(strCalibrate)) {
            calibrateValue = Integer.parseInt(strCalibrate, 16);

        }


        // The validator takes the calibration as text and, unlike the packet builder, takes it
        // before the TX power.
        Boolean result = super.validateIBeaconFields(strUUID,
                strMajor, strMinor, strBeconsPefix, intervalValue, strCalibrate, txRxValue);

        // mode 0 also validates the remaining prefix part
        if (result && beaconMode == 0) {
            result = super.validatePrefix(lastPrefix.getText().toString());
        }
        if (result) {
            return buildBeaconData(strUUID, strMajor, strMinor, strBeconsPefix,
                    intervalValue, txRxValue, calibrateValue);
        }
        return null;
    }


    /**
     * Converts the hex text fields to bytes with ByteUtils.hexStringToBytes and builds the packet;
     * the constructor takes TX power, interval, UUID, major and minor in that order, and the
     * prefix and calibration are set afterwards.
     */
    private WiSeBeaconData buildBeaconData(String strPrimaryUUID, String strMajor, String strMinor, String strBeconsPrefix, int intervalValue, int txRxValue, int calibrateValue) {
        byte[] uuidAsByte = ByteUtils.hexStringToBytes(strPrimaryUUID);
        byte[] majorAsBytes = ByteUtils.hexStringToBytes(strMajor);
        byte[] manorAsBytes = ByteUtils.hexStringToBytes(strMinor);
        byte[] beconsPefixAsByte = ByteUtils.hexStringToBytes(strBeconsPrefix);

        WiSeBeaconData iBeaconData = new WiSeBeaconData(txRxValue, intervalValue, uuidAsByte,
                majorAsBytes, manorAsBytes);
        iBeaconData.setBeaconPrefix(beconsPefixAsByte);
        iBeaconData.setCalibration(calibrateValue);

        return iBeaconData;
    }


    /**
     * Copies the default-view fields into the config as text, the prefix via getBeaconPrefix; only
     * the calibration is parsed as hex, with -1 stored when the field is empty.
     */
    private void applyFieldsTo(BeaconConfig beaconConfig) {
        beaconConfig.setUuid(uuidField.getText().toString().trim());
        beaconConfig.setMajor(majorField.getText().toString().trim());
        beaconConfig.setMinor(minorField.getText().toString().trim());
        beaconConfig.setBeaconPrefix(getBeaconPrefix());

        beaconConfig.setAdvertiseInterval(advertiseIntervalField.getText().toString().trim());
        beaconConfig.setTxPower(txRxPowerField.getText().toString().trim());
        int calibreateval = -1;
        if (!TextUtils.isEmpty(calibrateField.getText().toString())) {
            calibreateval = Integer.parseInt(calibrateField.getText().toString(), 16);
        }
        beaconConfig.setCalibration(calibreateval);
    }

    /**
     * Restores the spinner and visible group for a saved model; a type not found in beaconValues
     * selects the first spinner entry.
     */
    private void showModel(BeaconModel model) {
        beaconMode = model.getBeaconType();
        int position = Utility.indexOfValue(beaconMode, beaconValues);
        if (position == -1) position = 0;
        beaconSpinner.setSelection(position);
        updateFieldVisibility();
    }

    /**
     * Stores the current button labels with the config, so the saved beacon records whether it was
     * configured and enabled.
     */
    private void applyKeyFieldsTo(BeaconConfig beaconConfig) {
        beaconConfig.setConfigureButtonText(configureButton.getText().toString());
        beaconConfig.setEnableButtonText(enableButton.getText().toString());
    }

    /**
     * Fills the field group for the model's type; types 0 and 1 share the default view, and types
     * outside 0 to 4 fill nothing.
     */
    private void populateFields(BeaconModel model) {
        if (model.getBeaconType() == 0 || model.getBeaconType() == 1) {
            uuidField.setText(model.getUuid());

            // The "4c000215" prefix fills only the fixed part and leaves the last prefix part
            // untouched; the calibrate button is hidden on both paths.
            if (model.getBeaconPrefix().equals("4c000215")) {
                beaconPrefix.setText(model.getBeaconPrefix());
                calibrateButton.setVisibility(GONE);
            } else {
                calibrateButton.setVisibility(GONE);
                // A prefix starting with "970107" is split: the first 6 characters fill the fixed
                // part and the rest fills the editable part, e.g. "970107AB" gives "970107" and
                // "AB". Any other prefix fills the fixed part whole and leaves the editable part
                // empty, so it is never rebuilt into a different "970107" prefix.
                final String zPrefixone = model.getBeaconPrefix().startsWith("970107") ? model.getBeaconPrefix().substring(0, 6) : model.getBeaconPrefix();
                beaconPrefix.setText(zPrefixone);
                final String zPrefixRemaining = model.getBeaconPrefix().startsWith("970107") ? model.getBeaconPrefix().substring(6) : "";
                lastPrefixLayout.setVisibility(VISIBLE);
                lastPrefix.setEnabled(true);
                lastPrefix.setText(zPrefixRemaining);
            }

            // Major and minor are written as four upper-case hex digits, for example 255 becomes
            // "00FF", which buildBeaconModel reads back as 255.
            majorField.setText(String.format("%04X", model.getMajor()));
            minorField.setText(String.format("%04X", model.getMinor()));
            txRxPowerField.setText(model.getTxPower() + "");
            String interval = "0002";
            try {
                // The interval is written as lower-case hex without padding, for example 160
                // becomes "a0"; the "0002" default is kept only if this call throws.
                interval = Integer.toHexString(model.getAdvertiseInterval());
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            advertiseIntervalField.setText(interval);

        } else if (model.getBeaconType() == 2) {
            // Type 2 fills the alt view; altUuid receives the alt beacon ID and altBeaconCode the
            // alt ad type, while the calibration and ad type fields are not set.
            altUuid.setText(model.getAltBeaconId() + "");
            altInterval.setText(model.getAdvertiseInterval() + "");
            altTxPower.setText(model.getTxPower() + "");
            altBeaconCode.setText(model.getAltBeaconAdType() + "");
            altMfgReserved.setText(model.getMfgReserved() + "");
            altManufacturerId.setText(model.getManufactureId() + "");

        } else if (model.getBeaconType() == 3) {
            // Type 3 fills the UID fields; the calibration and eddystoneUuid fields are not set.
            eddystoneInterval.setText(model.getAdvertiseInterval() + "");
            eddystoneInstanceId.setText(model.getInstanceId() + "");
            eddystoneNamespaceId.setText(model.getNameSpaceId() + "");
            eddystoneFutureUse.setText(model.getReservedFutureUse() + "");
            eddystoneTxPower.setText(model.getTxPower() + "");

        } else if (model.getBeaconType() == 4) {
            // Type 4 puts the model's encoded URL into the URL field.
            eddystoneInterval.setText(model.getAdvertiseInterval() + "");
            eddystoneFutureUse.setText(model.getReservedFutureUse() + "");
            eddystoneTxPower.setText(model.getTxPower() + "");
            eddystoneUrl.setText(model.getEncodedUrl() + "");

        }

    }

    @Override
    public void onBackPressed() {
        if (keyboard.isHexaCustomKeyboardVisible()) {
            keyboard.hideCustomKeyboard();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("mDevice", device);
            Intent intent = new Intent(ConfigureBeaconActivity.this, BeaconSlotActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_beacon_new);
        keyboard = new HexaCustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);
        setupToolbarTitle("Configure Beacon");
        keyboard.hideCustomKeyboard();
        showPermissionDialog();
        setupKeyboard();

        if (savedBeacon != null) {
            // showModel runs before populateFields so the right field group is visible before its
            // fields are filled.
            showModel(savedBeacon);
            configureButton.setText("ReConfigure");
            populateFields(savedBeacon);

            // A status of -1 sets no labels and takes no snapshot, so both models stay null and
            // isModelUnchanged lets Enable proceed.
            if (savedBeacon.getBeaconStatus() != -1) {
                // status 1 means the beacon is enabled
                if (savedBeacon.getBeaconStatus() != 1) {
                    configureButton.setEnabled(true);
                    enableButton.setEnabled(true);
                    enableButton.setText("Enable");
                } else {
                    configureButton.setEnabled(true);
                    enableButton.setEnabled(true);
                    enableButton.setText("Disable");
                }
                // Snapshots the restored fields, so Enable works without configuring again as long
                // as they stay unchanged.
                saveCurrentModel();
            }
        } else {
            // New slot: Enable stays disabled until onBeaconConfigured reports a successful
            // configuration.
            updateFieldVisibility();
            configureButton.setText("Configure");
            enableButton.setEnabled(false);
            initialModel = null;
            currentModel = null;
        }


        beaconPrefix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    protected void showPermissionDialog() {
        super.showPermissionDialog();
        deviceStorage = new DeviceRepositoryImpl(this);
        Bundle bundle = getIntent().getExtras();
        // -1 marks a missing device ID extra; the saved-beacon lookup uses beaconId, defaulting to
        // 0.
        long longId = bundle.getLong("deviceLongId", -1);
        long beaconId = bundle.getLong("beaconId", 0);


        if (longId != -1) {
            device = deviceStorage.getDeviceById(longId);
        }
        // Falls back to the root device found by the "deviceUUID" extra; the screen is finished
        // when none is found or the found device has a non-zero created time.
        if (device == null) {
            String UUID = bundle.getString("deviceUUID");
            device = deviceStorage.getRootDeviceByUuid(UUID);
            if (device == null) {
                finish();
                return;
            } else if (device.getCreatedTime() != 0) {
                finish();
                return;
            }
        }
        // A null mesh device returns before the saved beacon, spinner entries and listeners are
        // set up.
        meshDevice = device.toMeshDevice(this);
        if (meshDevice == null) {
            return;
        }

        BeaconRepository bd = new BeaconRepository(this);
        slotNo = getIntent().getExtras().getInt("slotNo");

        savedBeacon = bd.getConfiguredBeacon(beaconId, slotNo);

        // The newer beacon list is chosen when compareVersions reports the device firmware as not
        // lower than FIRMWARE_VERSION.
        if (VersionComparator.compareVersions(device.getFirmwareVersion(), FIRMWARE_VERSION) >= 0) {
            beaconNames = Arrays.asList(getResources().getStringArray(R.array.beacon_list));
            beaconValues = getResources().getIntArray(R.array.beacon_list_value);

        } else {
            beaconNames = Arrays.asList(getResources().getStringArray(R.array.beacon_list_old));
            beaconValues = getResources().getIntArray(R.array.beacon_list_value_old);

        }
        ArrayAdapter<String> teamsArrayAdapter = new ArrayAdapter<>(ConfigureBeaconActivity.this,
                android.R.layout.simple_spinner_dropdown_item, beaconNames);
        beaconSpinner.setAdapter(teamsArrayAdapter);

        // On finger lift the hex keyboard is hidden and the URL dialog opened; returning false
        // lets the field handle the touch as well.
        eddystoneUrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    keyboard.hideCustomKeyboard();
                    showUrlDialog();
                }
                return false;
            }
        });

        beaconSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                        // Maps the spinner position to a mode through the parallel beaconValues
                        // array and refreshes the visible group.
                        beaconMode = beaconValues[index];
                        updateFieldVisibility();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
        // Shared by all three buttons; a click whose id is neither btn_configure nor btn_enable
        // takes neither branch and sends nothing.
        View.OnClickListener clickEvent = v -> {
            BeaconConfig config = new BeaconConfig();
            if (v.getId() == R.id.btn_configure) {

                // A fresh sequence number for each Configure press, kept in the field so the next
                // Enable press reuses it.
                sequenceNo = generateRandomId();
                // Modes 0 and 1 build the same byte packet and copy the same text fields,
                // differing only in the stored type.
                if (beaconMode == 0) {
                    WiSeBeaconData iBeaconData = buildMeshBeaconData();
                    if (iBeaconData == null) {
                        return;
                    }
                    config.setBeaconData(iBeaconData);
                    applyFieldsTo(config);
                    config.setBeaconType(0);
                    applyKeyFieldsTo(config);
                } else if (beaconMode == 1) {
                    WiSeBeaconData iBeaconData = buildMeshBeaconData();
                    if (iBeaconData == null) {
                        return;
                    }
                    config.setBeaconData(iBeaconData);
                    applyFieldsTo(config);
                    config.setBeaconType(1);
                    applyKeyFieldsTo(config);

                } else if (beaconMode == 2) {
                    // Modes 2 to 4 build both a packet and a text config from the same fields and
                    // replace the empty config; both must succeed before anything is sent.
                    WiSeAltBeacon altBeacon = buildAltBeacon();
                    config = buildAltBeaconConfig();
                    if (altBeacon == null || config == null) {
                        return;
                    }
                    config.setBeaconType(2);
                    config.setAltBeacon(altBeacon);
                    applyKeyFieldsTo(config);

                } else if (beaconMode == 3) {
                    WiSeEddystoneBeacon eddystoneBeacon = buildEddystoneBeacon();
                    config = buildEddystoneDeviceConfig();
                    if (eddystoneBeacon == null || config == null) {
                        return;
                    }
                    config.setBeaconType(3);
                    config.setEddystoneBeacon(eddystoneBeacon);
                    applyKeyFieldsTo(config);
                } else if (beaconMode == 4) {
                    WiSeEddystoneUrlBeacon eddystoneUrlBeacon = buildEddystoneUrlBeacon();
                    config = buildEddystoneUrlDeviceConfig();
                    if (eddystoneUrlBeacon == null || config == null) {
                        return;
                    }
                    config.setBeaconType(4);
                    config.setEddystoneUrlBeacon(eddystoneUrlBeacon);
                    applyKeyFieldsTo(config);
                }
                // Device, mesh device, slot and sequence are set for every mode once a builder has
                // succeeded.
                config.setDeviceId(device.getDeviceId());
                config.setDevice(device);
                config.setMeshDevice(meshDevice);
                config.setSlotNumber(slotNo);
                // 0 configures the beacon without enabling it
                config.setBeaconState(0);
                config.setSequenceNumber(sequenceNo);

                if (config != null) {
                    new ConfigureBeaconInteractor(this, this).startConfiguration(config);
                }
            } else if (v.getId() == R.id.btn_enable) {

                // Enable path: rebuilds the packet for the current mode, wraps it in a mesh beacon
                // with a random ID, and sends a toggle only when the fields still match the last
                // configuration.
                BeaconConfig enableBeaconConfig = new BeaconConfig();

                int sigStrength = device.getSignalStrength();
                device.setSignalStrength(sigStrength + 1);
                // The mesh device is rebuilt from the device after its signal strength is raised
                // by one, and it replaces the one loaded in showPermissionDialog.
                meshDevice = device.toMeshDevice(this);

                WiSeBeaconData iBeaconData = null;
                WiSeMeshBeacon iBeacon = null;
                WiSeAltBeacon altBeacon = null;
                WiSeEddystoneBeacon eddystoneBeacon = null;
                WiSeEddystoneUrlBeacon eddystoneUrlBeacon = null;

                if (beaconMode == 0 || beaconMode == 1) {
                    iBeaconData = buildMeshBeaconData();
                    if (iBeaconData == null) {
                        return;
                    }
                    // Random beacon ID in 1 to 65534; TX power, interval, UUID, major, minor and
                    // calibration are copied from the freshly built packet.
                    int randNumber = generateRandomId();
                    iBeacon = new WiSeMeshBeacon(randNumber, iBeaconData.getTxPower(), iBeaconData.getAdvertiseInterval(),
                            -1, -1, iBeaconData.getUuid(), iBeaconData.getMajor(),
                            iBeaconData.getMinor(), -45);
                    iBeacon.setCalibration(iBeaconData.getCalibration());
                    enableBeaconConfig.setBeaconData(iBeaconData);

                    enableBeaconConfig.setMeshBeacon(iBeacon);
                    applyFieldsTo(enableBeaconConfig);

                    if (beaconMode == 1) {
                        enableBeaconConfig.setBeaconType(1);
                    } else {
                        enableBeaconConfig.setBeaconType(0);
                    }
                    applyKeyFieldsTo(enableBeaconConfig);

                } else if (beaconMode == 2) {
                    altBeacon = buildAltBeacon();
                    if (altBeacon == null) {
                        return;
                    }
                    // WiSeAltBeacon, WiSeEddystoneBeacon and WiSeEddystoneUrlBeacon are all
                    // assigned to the WiSeMeshBeacon variable, so each is a subtype; only a random
                    // ID and the TX power are set on that wrapper.
                    iBeacon = new WiSeAltBeacon();
                    int randNumber = generateRandomId();
                    iBeacon.setBeaconId(randNumber);
                    iBeacon.setTxPower(altBeacon.getTxPower());

                    // Replaces the empty config with the validated text config, which also carries
                    // the alt fields to be stored.
                    enableBeaconConfig = buildAltBeaconConfig();
                    enableBeaconConfig.setMeshBeacon(iBeacon);
                    enableBeaconConfig.setBeaconType(2);
                    enableBeaconConfig.setAltBeacon(altBeacon);
                    applyKeyFieldsTo(enableBeaconConfig);
                } else if (beaconMode == 3) {
                    eddystoneBeacon = buildEddystoneBeacon();
                    if (eddystoneBeacon == null) {
                        return;
                    }
                    iBeacon = new WiSeEddystoneBeacon();
                    int randNumber = generateRandomId();
                    iBeacon.setBeaconId(randNumber);
                    iBeacon.setTxPower(eddystoneBeacon.getTxPower());

                    enableBeaconConfig = buildEddystoneDeviceConfig();
                    if (enableBeaconConfig == null) {
                        return;
                    }
                    enableBeaconConfig.setMeshBeacon(iBeacon);
                    enableBeaconConfig.setBeaconType(3);
                    enableBeaconConfig.setEddystoneBeacon(eddystoneBeacon);
                    applyKeyFieldsTo(enableBeaconConfig);
                } else if (beaconMode == 4) {
                    eddystoneUrlBeacon = buildEddystoneUrlBeacon();
                    if (eddystoneUrlBeacon == null) {
                        return;
                    }
                    iBeacon = new WiSeEddystoneUrlBeacon();
                    int randNumber = generateRandomId();
                    iBeacon.setBeaconId(randNumber);
                    iBeacon.setTxPower(eddystoneUrlBeacon.getTxPower());

                    // Replaces the empty config with the URL text config; buildEddystoneUrlBeacon
                    // has already passed the same validation above.
                    enableBeaconConfig = buildEddystoneUrlDeviceConfig();

                    enableBeaconConfig.setMeshBeacon(iBeacon);
                    enableBeaconConfig.setBeaconType(4);
                    enableBeaconConfig.setEddystoneUrlBeacon(eddystoneUrlBeacon);
                    applyKeyFieldsTo(enableBeaconConfig);
                }

                enableBeaconConfig.setDeviceId(device.getDeviceId());
                enableBeaconConfig.setDevice(device);
                enableBeaconConfig.setMeshDevice(meshDevice);
                enableBeaconConfig.setSlotNumber(slotNo);
                // Starts as 0 and is changed to 1 only when the toggle below is actually sent.
                enableBeaconConfig.setBeaconState(0);

                // Reuses the sequence number from the last Configure press, or 0 if none was made
                // on this screen.
                enableBeaconConfig.setSequenceNumber(sequenceNo);


                // config here is still the empty BeaconConfig created at the start of the click,
                // so this test passes whenever one of the packets was built.
                if (config != null && (iBeaconData != null || altBeacon != null || eddystoneBeacon != null || eddystoneUrlBeacon != null)) {
                    // Fields changed since the last configuration are refused with a request to
                    // configure again, since the device would otherwise be switched on with stale
                    // settings.
                    if (isModelUnchanged()) {
                        if (iBeacon != null && meshDevice != null) {
                            // Disabled until onBeaconEnabled, onBeaconDisabled, onInvalidConfig or
                            // onError re-enables it.
                            enableButton.setEnabled(false);
                            enableBeaconConfig.setDeviceId(device.getDeviceId());
                            // 1 enables the configured beacon
                            enableBeaconConfig.setBeaconState(1);
                            enableBeaconConfig.setDevice(device);
                            enableBeaconConfig.setMeshDevice(meshDevice);
                            enableBeaconConfig.setSlotNumber(slotNo);
                            // In modes 2 to 4 this stores null, as iBeaconData is built only for
                            // modes 0 and 1.
                            enableBeaconConfig.setBeaconData(iBeaconData);


                            enableBeaconConfig.setSequenceNumber(sequenceNo);
                            applyKeyFieldsTo(enableBeaconConfig);
                            new ConfigureBeaconInteractor(this, this).toggleBeacon(enableBeaconConfig);

                        } else {
                            showMessage(getString(R.string.something_went_wrong));
                        }

                    } else {
                        showMessage(getString(R.string.please_reconfigure_the_beacon));
                    }
                }

            }
        };

        // All three buttons share one listener, which tells them apart by view id.
        configureButton.setOnClickListener(clickEvent);
        enableButton.setOnClickListener(clickEvent);
        calibrateButton.setOnClickListener(clickEvent);

    }


}
