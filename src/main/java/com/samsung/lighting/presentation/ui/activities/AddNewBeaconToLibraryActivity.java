package com.samsung.lighting.presentation.ui.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.model.AddNewBeaconModel;
import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.presentation.ui.adapter.AddBeaconListAdapter;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.jaldevex.cloud.utils.HexFormatUtils;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.scan.SharedBleScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * <h1 class="header">Add new beacon to library</h1>
 * <p/>
 * Displays the list of beacons, which are discovered through BLE scanner.
 * User can add these beacons individually into the beacon library.
 */
public class AddNewBeaconToLibraryActivity extends BaseActivity implements ProgressView {

    public static final String TAG = "AddNewBeaconToLibraryActivity";
    boolean ascendingOrder = true;
    Context context;
    ListView beaconList;
    TextView noBeaconView;
    CustomAlertDialog addBeaconDialog;
    CoordinatorLayout coordinatorLayout;
    CustomAlertDialog bleWarningDialog;
    ArrayList<BeaconLibraryItem> libraryItems = new ArrayList<>();
    ArrayList<AddNewBeaconModel> scannedBeacons = new ArrayList<>();
    ArrayList<AddNewBeaconModel> displayedBeacons = new ArrayList<>();
    String beaconName;
    AddBeaconListAdapter adapter;
    SharedBleScanner scanner;
    BeaconRepository beaconDb;
    SharedBleScanner.ScanCallback scanCallback = new SharedBleScanner.ScanCallback() {
        @Override
        public void onScanFailed(int status) {
        }

        @Override
        public void onScanTimeout(long scanTimeoutMillis) {
            AddNewBeaconToLibraryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateOptionsMenu();
                }
            });
        }

        @Override
        public void onScanInterval(long stayInterval) {
        }

        @Override
        public void onBatchScanResults(List<ScanResult> scanResults) {
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, boolean isConnectable, final int rssi, final byte[] scanRecord) {
            AddNewBeaconToLibraryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only records longer than 31 bytes are processed
                    if (scanRecord.length > 31) {
                        processScanResult(rssi, scanRecord);
                    }
                }
            });
        }


    };

    /**
     * Stops current ongoing BLE scanning
     */
    private void stopScanning() {
        if (scanner != null && scanCallback != null && scanner.isScanning()) {
            scanner.removeCallback(scanCallback);
        }
        invalidateOptionsMenu();
    }

    /***
     * Initialise layout view elements in UI
     */
    private void initViews() {
        scanner = new SharedBleScanner(context);
        beaconDb = new BeaconRepository(context);
        coordinatorLayout = findViewById(R.id.coordinateLayout);
        noBeaconView = findViewById(R.id.tv_noBeacon);
        beaconList = findViewById(R.id.lv_newBeaconList);
    }

    /**
     * invokes when user click on scanned beacon device item in UI
     */
    private void setupListeners() {
        beaconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                stopScanning();
                AddNewBeaconModel beacon = (AddNewBeaconModel) beaconList.getAdapter().getItem(i);
                if (beacon != null) {
                    if (addBeaconDialog == null) {
                        showAddBeaconDialog(beacon);
                    }
                }
            }
        });
    }

    /**
     * Updates the beacon list view
     */
    private void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    adapter = new AddBeaconListAdapter(context, displayedBeacons);
                    beaconList.setAdapter(adapter);
                } else {
                    adapter.setBeacons(displayedBeacons);
                    adapter.notifyDataSetChanged();
                }
                if (displayedBeacons.size() > 0) {
                    noBeaconView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Generates a random mesh id between 1 and 65534 which is not in use
     * and is none of 127, 128 and 255.
     *
     * @return new mesh id
     */
    private int generateMeshId() {
        Random rand = new Random();
        int n = 65534;
        n = rand.nextInt(n) + 1;

        // Check if meshId is not in use already
        if (beaconDb.libraryBeaconExists(n) || n == 255 || n == 127 || n == 128) {
            return generateMeshId();
        }
        return n;
    }

    /**
     * Gets all the beacons in library
     *
     * @return list of beacon items in library
     */
    private ArrayList<BeaconLibraryItem> loadLibraryItems() {
        return beaconDb.getLibraryBeacons();

    }

    /**
     * Sort the list of scanned beacons depending on the order.
     */
    private void sortBeacons() {
        if (ascendingOrder) {
            Collections.sort(displayedBeacons, Collections.reverseOrder(new ModelComparator()));
        } else {
            Collections.sort(displayedBeacons, new ModelComparator());
        }
        refreshList();
    }

    /**
     * Generates the Negative val cloud ID used for creating an offline beacon
     *
     * @param context
     * @return offline cloud id
     */
    private long generateOfflineCloudId(Context context) {
        int n = 65025;
        n = new Random().nextInt(n) + 1;
        long offlineId = n * -1;
        Logger.debug(TAG, "OFFLINE BEACON CLOUD ID" + " " + offlineId);
        if (beaconDb == null) {
            beaconDb = new BeaconRepository(context);
        }
        // Verify if the new random id generated is unique in the local database. If it is not unique, recurse
        if (beaconDb.isLibraryBeaconAbsent(offlineId)) {
            return offlineId;
        } else {
            return generateOfflineCloudId(context);
        }
    }

    /**
     * Updates the beacon status in local database
     *
     * @param beacon        beacon
     * @param libraryItem   beacon library item
     * @param statusMessage message
     */
    private void updateBeaconStatus(WiseCloudBeacon beacon, BeaconLibraryItem libraryItem, String statusMessage) {
        if (beacon != null) {
            libraryItem.setBeaconId(beacon.getBeaconId());
            libraryItem.setSyncStatus(1);
            insertLibraryItem(libraryItem, context);
            if (!TextUtils.isEmpty(statusMessage)) {
                ToastUtils.cancel(AddNewBeaconToLibraryActivity.this);
                Logger.error(TAG, "beacon status>>." + statusMessage);
            }
        }
    }

    /***
     * Check if beacon added in beacon library
     *
     * @param uuid   uuid of beacon
     * @param prefix prefix of beacon
     * @param major
     * @param minor
     * @return true- If beacon is already available in the library
     * false - if beacon is not available in the library
     */
    private boolean isBeaconInLibrary(String uuid, String prefix, int major, int minor) {
        if (libraryItems != null && major != 0 && minor != 0 && prefix != "00000000" && uuid != "00000000000000000000000000000000") {
            for (BeaconLibraryItem beacon : libraryItems) {
                if (beacon != null && beacon.getUuid().equals(uuid) && beacon.getMajor() == major && beacon.getMinor()
                        == minor && beacon.getPrefix().equals(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds scanned beacon to the list
     *
     * @param item beacon details
     */
    private void saveScannedBeacon(AddNewBeaconModel item) {
        if (item == null) {
            ToastUtils.cancel(AddNewBeaconToLibraryActivity.this);
            ToastUtils.showToast(AddNewBeaconToLibraryActivity.this, getString(R.string.something_went_wrong));
            return;

        }
        String uuid = item.getUuid();
        String prefix = item.getPrefix();
        String macAddress = item.getMacAddress();
        int minor = item.getMinor();
        int major = item.getMajor();
        int meshId = generateMeshId();

        Logger.error(TAG, "ADD BEACON DATA TO DB Minor : " + minor + " Major : " + major + " " +
                "Mesh " + "Id " +
                ": " + meshId);


        BeaconLibraryItem libraryItem = new BeaconLibraryItem(meshId, meshId, uuid, prefix, major, minor, beaconName);
        libraryItem.setMacAddress(macAddress);
        prepareAndSaveItem(libraryItem, context);
    }

    /**
     * Inserts the beacon library items to local database.
     *
     * @param item input parameter beacon details
     */
    private void insertLibraryItem(BeaconLibraryItem item, Context context) {
        if (beaconDb == null) {
            beaconDb = new BeaconRepository(context);
        }
        beaconDb.saveLibraryBeacon(item);
        ToastUtils.cancel(AddNewBeaconToLibraryActivity.this);
        if (context instanceof AddNewBeaconToLibraryActivity) {
            ToastUtils.showToast(AddNewBeaconToLibraryActivity.this, getString(R.string.msg_beaconAddedSuccessfully));
            startScan();
        }

    }

    /**
     * Adds or replaces the scanned beacon.
     *
     * @param item beacon details
     * @return position of the replaced item, or -1 otherwise
     */
    private int addOrReplaceScannedBeacon(AddNewBeaconModel item) {
        if (item != null) {
            String uuid = item.getUuid();
            String prefix = item.getPrefix();
            int major = item.getMajor();
            int minor = item.getMinor();
            Logger.error(TAG, "G UUID     : " + uuid);
            Logger.error(TAG, "G PREFIX   : " + prefix);
            Logger.error(TAG, "G MAJOR    : " + major);
            Logger.error(TAG, "G MINOR    : " + minor);
            if (scannedBeacons != null && major != 0 && minor != 0 && prefix != "00000000") {
                for (int i = 0; i < scannedBeacons.size(); i++) {
                    AddNewBeaconModel scannedBeacon = scannedBeacons.get(i);
                    if (scannedBeacon.getUuid().equals(item.getUuid()) && scannedBeacon.getMajor() == item.getMajor()
                            && scannedBeacon.getMinor() == item.getMinor()
                            && scannedBeacon.getPrefix().equals(item.getPrefix())) {
                        // Same beacon received again: count the packet and replace the entry
                        int packetCounter = scannedBeacons.get(i).getCount() + 1;
                        item.setCount(packetCounter);
                        scannedBeacons.set(i, item);
                        Logger.info(TAG,
                                "BEACON replaced || BEACON replaced POSITION  :  " + i + "BEACON PKT COUNTER : " + packetCounter);
                        displayedBeacons = getBeaconsToDisplay();
                        return i;
                    }
                }
                Logger.info(TAG, "BEACON ADDED || BEACON ADDED   ");
                scannedBeacons.add(item);
            }
            displayedBeacons = getBeaconsToDisplay();
        }
        return -1;
    }

    /**
     * Starts BLE scanning
     */
    private void startScan() {
        libraryItems = loadLibraryItems();
        scannedBeacons.clear();
        noBeaconView.setVisibility(View.VISIBLE);
        if (scanner != null && scanCallback != null && scanner.isScanning()) {
            scanner.removeCallback(scanCallback);
        }

        refreshList();
        if (scanner != null) {
            long scanTime = 60000;
            scanner.setScanTimeout(scanTime);
            scanner.addCallback(scanCallback);
        }
        invalidateOptionsMenu();
    }

    /**
     * Checks whether a value is contained in an array
     *
     * @param packetFormatValue packet format
     * @param packetFormatArray array to be compared
     * @return true- If data matched in the array or false
     */
    public boolean containsValue(int packetFormatValue, int[] packetFormatArray) {
        boolean result = false;
        for (int i = 0; i < packetFormatArray.length; i++) {
            if (packetFormatArray[i] == packetFormatValue) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Process the scan result of BLE data.
     *
     * @param rssi       rssi of device
     * @param scanRecord data
     */
    public void processScanResult(int rssi, byte[] scanRecord) {
        Logger.verbose(TAG, "processing Scan Result");
        int index = 7;

        int enal = 19;
        int rn = 20;
        int ius = 21;
        int[] packetFormatLibrary = new int[]{enal, rn, ius};
        int iBeaconFormat = scanRecord[7];
        boolean find = containsValue(iBeaconFormat, packetFormatLibrary);
        Logger.verbose(TAG, "PACKET FORMAT RECEIVED >>>" + iBeaconFormat + ":" + find + ":" + rssi);
        if (find || rssi <= -120) { // failure
            return;
        }
        byte[] majorBytes = {scanRecord[25], scanRecord[26]};
        byte[] minorBytes = {scanRecord[27], scanRecord[28]};
        byte[] prefixBytes = new byte[]{scanRecord[index -= 2], scanRecord[index += 1], scanRecord[index += 1], scanRecord[index += 1]};
        final byte[] uuidBytes = new byte[16];
        System.arraycopy(scanRecord, index + 1, uuidBytes, 0, 16);

        int altBeaconMajor = HexFormatUtils.bytesToInt(majorBytes, 2);
        int altBeaconMinor = HexFormatUtils.bytesToInt(minorBytes, 2);
        final String prefix = HexFormatUtils.bytesToHex(prefixBytes);
        final String uuid = HexFormatUtils.bytesToHex(uuidBytes);


        // Check if already present in the library
        boolean beaconAdded = isBeaconInLibrary(HexFormatUtils.bytesToHex(uuidBytes),
                HexFormatUtils.bytesToHex(prefixBytes), altBeaconMajor, altBeaconMinor);
        Logger.info(TAG, "PACKET FORMAT RECEIVED >>>" + iBeaconFormat + ":" + beaconAdded);
        if (!beaconAdded) {
            noBeaconView.setVisibility(View.VISIBLE);
            if ((scanRecord[5] & 0xFF) == 0x4c && (scanRecord[6] & 0xFF) == 0x00 &&
                    (scanRecord[7] & 0xFF) == 0x02 && (scanRecord[8] & 0xFF) == 0x15) {
                // yes! This is an iBeacon
                Logger.info(TAG, "iBEACON RECEIVED || iBEACON RECEIVED ");
            }
            AddNewBeaconModel beaconItem = new AddNewBeaconModel();
            beaconItem.setUuid(uuid);
            beaconItem.setMacAddress(null);
            beaconItem.setPrefix(prefix);
            beaconItem.setRssi(rssi);
            beaconItem.setMajor(altBeaconMajor);
            beaconItem.setMinor(altBeaconMinor);

            // Append scanned beacons to the list
            addOrReplaceScannedBeacon(beaconItem);
            sortBeacons();
        }
    }

    @Override
    public void showProgressDialog(ProgressDialog dialog) {

    }

    @Override
    public void hideProgressDialog(ProgressDialog dialog) {

    }

    @Override
    public void showProgressText(String message) {

    }

    @Override
    public void showDialog(CustomAlertDialog dialog) {
        runOnUiThread(dialog::show);
    }

    /**
     * Renders add beacon dialog
     *
     * @param model newly scanned beacon
     */

    public void showAddBeaconDialog(final AddNewBeaconModel model) {
        if (model != null) {
            addBeaconDialog = new CustomAlertDialog(context);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(addBeaconDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            addBeaconDialog.show();
            addBeaconDialog.getWindow().setAttributes(layoutParams);
            addBeaconDialog.setTitleText("Add Beacon");
            LayoutInflater inflater = LayoutInflater.from(context);
            View conView = inflater.inflate(R.layout.add_library_beacon_dialog, null);
            addBeaconDialog.setView(conView);
            final TextInputLayout nameLayout = conView.findViewById(R.id.et_beaconName);
            TextView beaconUuidTextView = conView.findViewById(R.id.tv_beaconUuid);
            TextView beaconPrefixTextView = conView.findViewById(R.id.tv_beaconPrefix);
            TextView beaconMinorTextView = conView.findViewById(R.id.tv_beaconMinor);
            TextView beaconMajorTextView = conView.findViewById(R.id.tv_beaconMajor);
            beaconUuidTextView.setText(model.getUuid());
            beaconPrefixTextView.setText(model.getPrefix());
            beaconMinorTextView.setText(HexFormatUtils.intToHex(model.getMinor()));
            beaconMajorTextView.setText(HexFormatUtils.intToHex(model.getMajor()));

            // define add beacon click listener
            View.OnClickListener dialogClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ll_ok:
                            beaconName = nameLayout.getEditText().getText().toString().trim();
                            boolean beaconNameTaken = isBeaconNameTaken(beaconName);
                            InputValidator validator = new InputValidator(context);
                            String msg;
                            if (beaconName == null) {
                                msg = getResources().getString(R.string.invalid_beacon_name);
                                nameLayout.setError(msg);
                                return;
                            } else if ((msg = validator.validateBeaconName(beaconName)) != null) {
                                nameLayout.setError(msg);
                                return;
                            } else if (beaconNameTaken) {
                                nameLayout.setErrorEnabled(true);
                                msg = getResources().getString(R.string.beacon_name_exist);
                                nameLayout.setError(msg);
                                return;
                            }
                            saveScannedBeacon(model);
                            break;

                        case R.id.ll_cancel:
                            break;

                        default:
                            return;
                    }
                    addBeaconDialog.dismiss();
                    addBeaconDialog = null;
                }
            };
            addBeaconDialog.setOkListener(dialogClickListener);
            addBeaconDialog.setCancelListener(dialogClickListener);
            addBeaconDialog.setDismissCallback(new CustomAlertDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    addBeaconDialog.dismiss();
                    addBeaconDialog = null;
                }

            });
        }
    }

    /**
     * Adds the beacon in local database
     *
     * @param item beacon details
     */
    public void addLibraryItem(BeaconLibraryItem item) {
        prepareAndSaveItem(item, context);
    }

    /**
     * Inserts the beacon in local database
     *
     * @param libraryItem beacon details
     * @param context     current context
     */
    public void prepareAndSaveItem(BeaconLibraryItem libraryItem, Context context) {
        // Set the beacon as an Active Beacon.
        int activeBeaconValue = 32;
        libraryItem.setOfflinePriority(activeBeaconValue);
        libraryItem.setSyncStatus(0);
        libraryItem.setCreatedTime(System.currentTimeMillis());
        libraryItem.setUpdatedTime(System.currentTimeMillis());
        if (libraryItem.getBeaconId() >= 0) {
            // If beacon is an offline beacon, a Negative value cloud ID will be generated
            libraryItem.setBeaconId(generateOfflineCloudId(context));
        }

        if (libraryItem != null) {
            insertLibraryItem(libraryItem, context);
        }
    }

    /**
     * Dismiss the popup dialog in UI
     *
     * @param dialog dialog drawn
     */
    @Override
    public void dismissDialog(final CustomAlertDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the dialog in UI
     *
     * @param dialog  dialog drawn
     * @param message message display on top of textview in the dialog
     */
    @Override
    public void showDialogContent(final CustomAlertDialog dialog, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                    dialog.setTitleText(message);
                }
            }
        });
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_scanning);
        setupToolbarTitle("Add New Beacon");
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        context = this;
        initViews();
        setupListeners();
    }

    /**
     * It is called when device has composed an options menu view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_new_beacon, menu);


        if (!scanner.isScanning()) {
            menu.findItem(R.id.menu_stop).setVisible(false);
            menu.findItem(R.id.menu_scan).setVisible(true);

        } else {
            menu.findItem(R.id.menu_stop).setVisible(true);
            menu.findItem(R.id.menu_scan).setVisible(false);
        }

        if (ascendingOrder == true) {
            menu.findItem(R.id.menu_ascendingOrder).setVisible(true);
            menu.findItem(R.id.menu_descendingOrder).setVisible(false);
        } else {
            menu.findItem(R.id.menu_ascendingOrder).setVisible(false);
            menu.findItem(R.id.menu_descendingOrder).setVisible(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        scanner.removeCallback(scanCallback);
        super.onDestroy();
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_scan:
                startScan();
                break;
            case R.id.menu_stop:
                stopScanning();
                break;
            case R.id.menu_ascendingOrder:
                ascendingOrder = false;
                sortBeacons();
                break;

            case R.id.menu_descendingOrder:
                ascendingOrder = true;
                sortBeacons();
                break;

            default:
                return true;
        }

        invalidateOptionsMenu();
        return true;
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopScanning();
    }

    /**
     * Called when the system is resume a previous activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isBLEFeatureAvailable = BleMStatusChecker.isBluetoothEnabled();
        if (isBLEFeatureAvailable) {
            scanner = new SharedBleScanner(context);
            startScan();
        } else {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ll_ok:
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);
                        case R.id.ll_cancel:
                            dismissDialog(bleWarningDialog);
                            break;
                    }
                }
            };
            LayoutInflater inflater = LayoutInflater.from(this);
            View conView = inflater.inflate(R.layout.dialog_alert_window, null);
            bleWarningDialog = Utility.createDialog(this, getString(R.string.warning_title_enableBle), getString
                            (R.string.warning_msg_enableBle),
                    conView, listener, this);

        }
    }

    /**
     * Returns the scanned beacons which were received at least five times.
     *
     * @return list of beacons to display
     */
    public ArrayList<AddNewBeaconModel> getBeaconsToDisplay() {
        ArrayList<AddNewBeaconModel> newArrayList = new ArrayList<>();
        for (AddNewBeaconModel add_new_beacon_items : scannedBeacons) {
            if (add_new_beacon_items.getCount() >= 5) {
                newArrayList.add(add_new_beacon_items);
            }
        }
        return newArrayList;
    }

    /**
     * Compares two beacon RSSI values
     */
    public class ModelComparator implements Comparator {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public int compareRssi(AddNewBeaconModel lhs, AddNewBeaconModel rhs) {
            return Integer.compare(lhs.getRssi(), rhs.getRssi());
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public int compare(Object lhs, Object rhs) {
            return compareRssi((AddNewBeaconModel) lhs, (AddNewBeaconModel) rhs);
        }
    }

    /**
     * Checks if beacon name is exist in library
     *
     * @param beaconName beacon name
     * @return true - if beacon name avaialbe in library
     * false - if unique
     */
    public boolean isBeaconNameTaken(String beaconName) {
        if (libraryItems != null && beaconName != null && !beaconName.isEmpty()) {
            for (BeaconLibraryItem libraryItem : libraryItems) {
                if (libraryItem != null && libraryItem.getName().equals(beaconName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
