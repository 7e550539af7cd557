/*
 * Shows live readings for one stored sensor device and for thermometer advertisements, merging
 * Bluetooth scan results seen by the phone with updates relayed through broadcasts. onCreate reads
 * the device's cloud id from the intent. initViews then seeds sensorList with one row built from
 * the stored device, so most later updates only overwrite existing rows; thermometer results are
 * the one path that can append. The scan button, onResume and the Bluetooth-off receiver start or
 * stop the sensor and thermometer scanners. The scanning flag records whether the two sync
 * managers are currently paused and must be resumed. Scanner callbacks switch to the UI thread
 * before touching sensorList, which is shared with the list adapter.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.model.ScanItem;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.presentation.ui.adapter.SensorListAdapter;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.AppSettings;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.scan.thermometer.ScanManager;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerScanCallback;
import com.evrabex.wiseconnect.sensors.SensorScanCallback;
import com.evrabex.wiseconnect.sensors.SensorScanner;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the progress, transfer and item-click callback interfaces so it can be handed to the
 * sync managers and dialogs as their listener; only the dialog callbacks do work here.
 */
public class SensorScanActivity extends BaseActivity implements
        ProgressView, TransferCallback, ItemClickListener, AppSettings {
    private static final String LOG_TAG ="SensorScanActivityWorking" ;
    Toolbar titleToolbar;
    Context context;
    PreferenceStore preferenceStore;
    /**
     * Holds at most one device, loaded by initViews. It is the filter list given to the sensor
     * scanner, and onResume starts a scan on its own only when it is non-empty.
     */
    ArrayList<WiSeMeshDevice> meshDevices = new ArrayList<>();
    SensorScanner sensorScanner;
    ScanManager thermometerScanner;
    /**
     * True from a startScanning call that reached the scanner until the next stopScanning. The
     * menu button, onDestroy and the Bluetooth receiver read it to know whether the sync managers
     * were paused.
     */
    boolean scanning;
    boolean isRegistered, isReady;
    ListView sensorListView;
    int sensorCount;
    TextView noSensorsText;
    /**
     * Rows shown by the adapter. The stored device's row is matched by sensorLongId or by mesh id;
     * thermometer rows are matched by a byte in their raw data.
     */
    ArrayList<ScanItem> sensorList = new ArrayList<>();
    SensorListAdapter sensorAdapter;
    CustomAlertDialog loadingDialog;
    Timer scanTimer;
    TimerTask scanTimerTask;
    WiSeDeviceDao deviceStorage;

    /**
     * Stays -1 if the DEVICE_CLOUD_ID extra is absent. In that case loadDevices looks up -1, and
     * if no device is found the list and meshDevices stay empty.
     */
    long deviceCloudId = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_sensor_details);
        sensorList.clear();
        titleToolbar = setupToolbarTitle(getString(R.string.sensor_scan));
        setToolbarTitleText(getString(R.string.sensor_scan));
        context = this;
        // Must be read before initViews, because loadDevices looks the device up by this id.
        deviceCloudId = getIntent().getLongExtra("DEVICE_CLOUD_ID", -1);
        preferenceStore = new PreferenceStore(context);
        sensorScanner = WiseConnect.getSensors(this);
        sensorListView = (ListView) findViewById(R.id.sensor_data);
        sensorAdapter = new SensorListAdapter(context, sensorList);
        sensorListView.setAdapter(sensorAdapter);
        noSensorsText = (TextView) findViewById(R.id.tv_no_sensors);
        noSensorsText.setVisibility(View.GONE);
        // Replaces the views and adapter assigned just above with fresh ones bound to the same
        // sensorList, and loads the stored device row.
        initViews();
        // Registered once here and removed in onDestroy, so remote updates keep arriving while
        // paused. The Bluetooth receiver, by contrast, follows onResume and onPause.
        registerReceiver(sensorUpdateReceiver, new IntentFilter("SensorUpdates"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        MenuItem item = menu.findItem(R.id.action_menuScan);
        View root = item.getActionView();
        // The menu item is an action view holding a button; its own click listener handles
        // scanning, not onOptionsItemSelected.
        Button btnClick = (Button) root.findViewById(R.id.btnOpeartionItem);
        int buttonTitle = R.string.scan;
        btnClick.setText(getString(R.string.scan));
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting a scan pauses both sync managers through pauseSyncManagers. Stopping
                // resumes them through resumeSyncManagers. The two calls have to stay paired with
                // the scan state.
                if (!scanning) {
                    // startScanning leaves scanning false and shows the Bluetooth prompt when
                    // Bluetooth is off, so the pause runs only once a scan has really started.
                    startScanning();
                    if (scanning) {
                        pauseSyncManagers();
                    }
                } else {
                    stopScanning();
                    resumeSyncManagers();
                }
                // Makes onCreateOptionsMenu run again so the button label is recomputed from the
                // new scan state.
                invalidateOptionsMenu();
            }
        });

        // The label switches to stop only when a device was loaded; with an empty meshDevices it
        // keeps the scan text set above.
        if (meshDevices.size() > 0) {
            btnClick.setText(getString(scanning ? R.string.stop : buttonTitle));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Must run before stopScanning, which clears the flag that tells whether the managers were
        // paused.
        if (scanning) {
            resumeSyncManagers();
        }
        stopScanning();
        // unregisterReceiver throws if the receiver is not registered; the catch lets destruction
        // continue either way.
        try {
            unregisterReceiver(sensorUpdateReceiver);
        } catch(Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read and discarded; handling falls through to the base class.
        item.getActionView().getId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration at the end of onResume, so the receiver is only active while
        // the activity is in the foreground.
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorAdapter != null) {
            sensorAdapter.notifyDataSetChanged();
        }
        if (meshDevices != null) {
            if (meshDevices.size() > 0) {
                // Each resume restarts the scan when a device is loaded and Bluetooth is
                // available.
                if (this != null && BleMStatusChecker.isBluetoothAvailable(context)) {
                    startScanning();
                }
            }
        }

        // Called on every resume; both managers receive this activity as listener, so their
        // progress and errors come back through the TransferCallback methods below.
        startSyncs();
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onTransferProgress(int syncType, int operationId, int progress) {

    }

    private void startSyncs() {
        OfflineSyncManager.getInstance().startSyncWithListener(context, SensorScanActivity.this);

        SyncManager.getInstance().startSync(context, 230, this);
    }

    public void onMessage(String callbackParam) {

    }

    @Override
    public void onItemClick(Object object, View view, int callbackParam, int position) {

    }

    @Override
    public void onTransferFinished(int syncType) {

    }

    @Override
    public void onTransferCancelled(int syncType) {

    }

    public void onTaskStarted(int callbackParam) {

    }

    @Override
    public void onItemAction(Object object, View view, int callbackParam, int position) {

    }

    @Override
    public void onItemLongClick(Object object, View view, int callbackParam, int position) {

    }

    @Override
    public void onTransferError(int syncType, CloudError error) {

    }

    @Override
    public void showProgressDialog(ProgressDialog dialog) {

    }

    @Override
    public void hideProgressDialog(ProgressDialog dialog) {

    }

    @Override
    public void dismissDialog(final CustomAlertDialog data) {
        // Posted to the UI thread so sync callbacks running on other threads can dismiss dialogs;
        // a null dialog is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    data.dismiss();
                }
            }
        });
    }

    @Override
    public void showDialogContent(final CustomAlertDialog data, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    // The dialog is shown first and its message set afterwards, both on the UI
                    // thread.
                    data.show();
                    data.setMessage(message);
                }
            }
        });
    }

    @Override
    public void showDialog(CustomAlertDialog data) {
        // Unlike the two methods above, this runs on the caller's thread.
        if (data != null) data.show();
    }

    @Override
    public void showProgressText(String message) {

    }

    /**
     * initialsing views
     */
    private void initViews() {
        preferenceStore = new PreferenceStore(context);
        context = this;
        deviceStorage = new DeviceRepositoryImpl(context);
        // loadDevices adds the stored device's row to sensorList as a side effect, in addition to
        // returning the device list.
        meshDevices = loadDevices();
        sensorListView = (ListView) findViewById(R.id.sensor_data);
        sensorAdapter = new SensorListAdapter(context, sensorList);
        sensorListView.setAdapter(sensorAdapter);
        noSensorsText = (TextView) findViewById(R.id.tv_no_sensors);
        noSensorsText.setVisibility(View.GONE);
    }


    /**
     * Looks up deviceCloudId in the local repository and converts a found device to a mesh device.
     * It wraps the device in a scan result carrying no data and -1 values, and adds one row keyed
     * by the device id string. The row's status starts as the stored device state. Returns a list
     * with zero or one device.
     */
    private ArrayList<WiSeMeshDevice> loadDevices() {
        ArrayList<WiSeMeshDevice> meshDeviceList = new ArrayList<>();
        WiSeDevice cloudDevice = deviceStorage.getDeviceById(deviceCloudId);
        if(cloudDevice != null)
        {
            WiSeMeshDevice device = cloudDevice.toMeshDevice(context);

            WiSeSensorScanResult result = new WiSeSensorScanResult(device, null, null, null, -1, -1);
            ScanItem item = new ScanItem();
            item.setScanResult(result);
            item.setStatus(cloudDevice.getDeviceState());
            item.setSensorData(null);
            // This string key is what sensorUpdateReceiver and findSensorIndexByLongId compare
            // against.
            item.setSensorLongId(String.valueOf(cloudDevice.getDeviceId()));
            sensorList.add(item);
            meshDeviceList.add(device);
        }
        return meshDeviceList;
    }

    /**
     * Requires Bluetooth to be enabled, otherwise only the settings prompt appears. The sensor
     * scan is limited to meshDevices, while the thermometer scanner is fetched anew on each call.
     * The flag is set only after both scans have started.
     */
    private void startScanning() {

        if (BleMStatusChecker.isBluetoothEnabled()) {
            if (sensorScanner == null) {
                sensorScanner = WiseConnect.getSensors(this);
            }
            if (sensorScanner != null) {
                sensorScanner.startScan(meshDevices, scanCallback);
                thermometerScanner = WiseConnect.getThermometer(this);
                thermometerScanner.startScan(thermometerCallback);
                scanning = true;
                invalidateOptionsMenu();
            }
        } else {
            showBluetoothDialog();
        }
    }

    /**
     * Cancels and clears both timer fields, tolerating nulls so it can run when no timer was ever
     * created.
     */
    private void stopTimers() {
        if (scanTimerTask != null) {
            scanTimerTask.cancel();
        }
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        scanTimer = null;
        scanTimerTask = null;
    }

    /**
     * The thermometer scanner exists only after a startScanning call, hence its null check.
     * Clearing the flag here is what the sync-manager resume logic relies on.
     */
    private void stopScanning() {
        sensorScanner.stopScan(scanCallback);
        if (thermometerScanner != null) {
            thermometerScanner.stopScan(thermometerCallback);
        }
        scanning = false;
        invalidateOptionsMenu();
        stopTimers();
    }

    /**
     * Applies relayed readings: "status" is used as the row status, "appData" is Base64 sensor
     * data, and "sensorLongId" selects the row.
     */
    BroadcastReceiver sensorUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SensorUpdates")) {
                int rssi = intent.getIntExtra("status", -1);
                String sensorData = intent.getStringExtra("appData");
                String sensorLongId = intent.getStringExtra("sensorLongId");
                ScanItem item = new ScanItem();
                int index = -1;
                item.getScanResult().setSensorData(Base64Utils.decode(sensorData));
                item.setSensorData(sensorData);
                item.setSensorLongId(sensorLongId);
                item.setStatus(rssi);
                // The loop reuses item, so after it ends item is the last row examined; only index
                // decides which row gets updated.
                for (int i = 0; i < sensorList.size(); i++) {
                    item = sensorList.get(i);
                    if (item != null && item.getSensorLongId() != null && item.getSensorLongId().equals(sensorLongId)) {
                        index = i;
                        break;
                    }
                }
                // Only an existing row is updated and marked as remote; ids with no row are
                // ignored, and the row's scan result is kept.
                if (index != -1) {
                    item = sensorList.get(index);
                    item.setSensorData(sensorData);
                    item.setStatus(rssi);
                    item.setUpdateSource("Via Remote");
                    sensorList.set(index, item);
                    sensorAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    SensorScanCallback scanCallback = new SensorScanCallback() {
        @Override
        public void onDeviceDiscovered(final WiSeMeshDevice device) {

        }

        @Override
        public void onScanFailed(int status) {

        }


        // Phone-side sensor results replace the data of the row with the same mesh id.
        @Override
        public void onScanResult(final WiSeSensorScanResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int index = findSensorIndex(result);
                    // Copies 26 bytes from raw indexes 5 through 30, for example advData[5] to
                    // encryptedData[0] and advData[30] to encryptedData[25], so the raw data must
                    // be at least 31 bytes long.
                    byte[]  encryptedData = new byte[26];
                    int count = 5;
                    byte[] advData = result.getRawData();
                    for (int i = 0; i <= 25; i++) {
                       encryptedData[i] = advData[count++];
                    }
                    // With index -1 updateSensorEntry does nothing, so sensor scan results never
                    // add rows.
                    updateSensorEntry(index, Base64Utils.encode(encryptedData), result.getMeshDevice().getSignalLevel(), result, "Via phone");
                }
            });
        }

        @Override
        public void onScanStarted() {

        }

        @Override
        public void onBatchScanResults(List<WiSeSensorScanResult> list) {

        }
    };

    ThermometerScanCallback thermometerCallback = new ThermometerScanCallback() {
        @Override
        public void onScanStarted() {

        }

        @Override
        public void onScanFailed(int status) {

        }

        @Override
        public void onDeviceDiscovered(long deviceId) {

        }

        @Override
        public void onScanResult(final WiSeSensorScanResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logs every result as hex bytes separated by " | "; the & 0xff keeps negative
                    // bytes positive, so -1 is logged as FF.
                    byte[] triggerData = result.getRawData();
                    String dump = "SENSOR TRIGGER DATA : >>>";
                    for (int i = 0; i < triggerData.length; i++) {
                        dump = dump + String.format("%02X", Integer.valueOf(triggerData[i] & 0xff)) + " | ";
                    }
                    Logger.debug(LOG_TAG, dump);
                    ScanItem matchedItem = null;
                    // Only results whose raw byte at index 7 equals 37 are kept; all others are
                    // logged and dropped.
                    if (result != null && result.getRawData() != null && result.getRawData()[7] == 37) {
                        int index = -1;
                        // Picks the first row whose stored raw data also has 37 at index 7. All
                        // such results therefore share one row, which is replaced or, if none
                        // exists, appended.
                        for (int i = 0; sensorList != null && i < sensorList.size(); i++) {
                            ScanItem item = sensorList.get(i);
                            if (item != null && item.getScanResult() != null && item.getScanResult().getRawData() != null
                                    && item.getScanResult().getRawData()[7] == 37) {
                                matchedItem = item;
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            matchedItem.setSensorData(Base64Utils.encode(result.getSensorData()));
                            matchedItem.setScanResult(result);
                            matchedItem.setUpdateSource("Via Phone");
                            sensorList.set(index, matchedItem);
                        } else {
                            ScanItem item = new ScanItem();
                            item.setScanResult(result);
                            item.setSensorData(Base64Utils.encode(result.getSensorData()));
                            item.setUpdateSource("Via Phone");
                            sensorList.add(item);
                        }
                        sensorAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onBatchScanResults(List<WiSeSensorScanResult> list) {

        }
    };

    /**
     * Returns the first row whose scan result has the same mesh id as result. Returns -1 when
     * result or its mesh device is null, or when nothing matches.
     */
    private int findSensorIndex(WiSeSensorScanResult result) {
        if (result != null && result.getMeshDevice() != null) {
            for (int i = 0; i < sensorList.size(); i++) {
                ScanItem item = sensorList.get(i);
                if (item != null && item.getScanResult() != null && item.getScanResult().getMeshDevice() != null
                        && item.getScanResult().getMeshDevice().getMeshId() == result.getMeshDevice().getMeshId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int findSensorIndexByLongId(String sensorLongId) {
        for (int i = 0; i < sensorList.size(); i++) {
            ScanItem item = sensorList.get(i);
            // Rows without a scan result or mesh device are skipped before the ids are compared;
            // rows that pass must have a non-null sensorLongId.
            if (item != null && item.getScanResult() != null && item.getScanResult().getMeshDevice() != null
                    && item.getSensorLongId().equals(sensorLongId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index -1 is a no-op. Otherwise the row's data, status, scan result and source label are
     * replaced and the adapter is refreshed.
     */
    private void updateSensorEntry(int index, String sensorData, int rssi, WiSeSensorScanResult result, String timeUpdate) {
        if (index != -1) {
            ScanItem item = sensorList.get(index);
            item.setSensorData(sensorData);
            item.setStatus(rssi);
            item.setScanResult(result);
            item.setUpdateSource(timeUpdate);
            sensorList.set(index, item);
            sensorAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Reads Base64 trigger data, the sensor id as a long and a time string; the uuid extra is read
     * but not used.
     */
    BroadcastReceiver sensorTriggerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SensorTrigger")) {
                String triggerData = intent.getStringExtra("triggerData");
                long sourceLongId = intent.getLongExtra("sensorLongId", -1);
                intent.getStringExtra("uuid");
                String curTime = intent.getStringExtra("time");
                handleRemoteTrigger(triggerData, sourceLongId, curTime);
            }
        }
    };

    /**
     * Payloads shorter than 8 bytes are dropped. A 16-byte payload is decrypted with the matching
     * row device's network key. An 8-byte payload is used as is, and other lengths are logged as
     * invalid.
     */
    private void handleRemoteTrigger(String cipherData, long sourceLongId, String curTime) {
        try {
            byte[] datatype = Base64Utils.decode(cipherData);
            byte[] encryptdata = new byte[16];
            if (datatype != null) {
                if (datatype.length < 8) {
                    return;
                } else if (datatype != null && datatype.length == 16) {
                    // Copies all 16 payload bytes into the block passed to the decrypter.
                    int offset = 0;
                    for (int j = 0; j <= 15; j++) {
                        encryptdata[j] = datatype[offset++];
                    }
                }
                int index = -1;
                // Sets which row is updated at the end; the loop below only finds the device used
                // for decryption.
                index = findSensorIndexByLongId(String.valueOf(sourceLongId));
                WiSeSensorScanResult result = new WiSeSensorScanResult();
                result.setTimestamp(System.currentTimeMillis());
                for (ScanItem item : sensorList) {
                    if (item.getSensorLongId().equals(String.valueOf(sourceLongId))) {
                        WiSeMeshDevice device = item.getScanResult().getMeshDevice();
                        result.setMeshDevice(device);
                        if (datatype.length == 16) {
                            AesDecrypter aesDecrypter = new AesDecrypter(device.getNetworkInfo().getNetworkKey());
                            byte[] decrypted = aesDecrypter.decrypt(encryptdata);
                            byte[] data = new byte[8];
                            int count = 8;
                            // Keeps the second half of the decrypted block, decrypted[8] to
                            // data[0] through decrypted[15] to data[7].
                            for (int i = 0; i < 8; i++) {
                                data[i] = decrypted[count++];
                            }
                            result.setSensorData(data);
                        } else if (datatype.length == 8) {
                            result.setSensorData(datatype);
                        } else {
                            Logger.warn(LOG_TAG, "Sensor trigger data from server is invalid (length)");
                        }
                    }
                }
                // Stores the original Base64 text and status -1 with the new result; when no row
                // matched, index is -1 and nothing changes.
                updateSensorEntry(index, cipherData, -1, result, "Via Remote");
            }
        } catch (Exception e) {
            // Any exception during decoding or decryption is logged and the trigger is dropped.
            Logger.error(LOG_TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Builds the enable-Bluetooth prompt and keeps it in loadingDialog so the click handler can
     * dismiss it.
     */
    private void showBluetoothDialog() {
        View.OnClickListener onDialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_cancel:
                        break;
                    // OK opens the system Bluetooth settings. Both buttons then dismiss the
                    // prompt, while any other view id returns without dismissing.
                    case R.id.ll_ok: {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                    }
                    break;
                    default:
                        return;
                }
                dismissDialog(loadingDialog);
            }
        };
        @SuppressLint("InflateParams") final View regularOptionView = LayoutInflater.from(this).inflate(R.layout.dialog_alert_window, null);
        loadingDialog = Utility.createDialog(this,
                getString(R.string.warning_title_enableBle),
                getString(R.string.warning_msg_enableBle),
                regularOptionView,
                onDialogClickListener, this);
    }

    /**
     * Reacts only to Bluetooth turning off; every other state change is ignored.
     */
    BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Resume first, while the flag still shows the managers were paused by a scan.
                    if (scanning) {
                        resumeSyncManagers();
                    }
                    stopScanning();
                    showBluetoothDialog();
                }
            }
        }
    };

    /**
     * epochSeconds is multiplied by 1000 into milliseconds. The value is formatted in the device
     * time zone and parsed back. Any failure returns -1.
     */
    public long convertTimestamp(long epochSeconds) {
        try {
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            Log.d("Time zone: ", tz.getDisplayName());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(tz);
            // The input is in whole seconds, e.g. 1 gives a Date at 1000 ms. The seconds-precision
            // pattern keeps that value through the round trip, so the result normally equals
            // epochSeconds * 1000.
            String localTime = sdf.format(new Date(epochSeconds * 1000));
            Log.e("Date", localTime);
            // The current time is formatted only for logging and does not affect the result.
            String currentTime = sdf.format(cal.getTime());
            long mills = 0;
            Log.e("currentDate", currentTime);
            Date parsedDate = null;
            parsedDate = sdf.parse(localTime);
            mills = parsedDate.getTime();
            return mills;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Pauses the offline manager and then the cloud manager; resumeSyncManagers resumes them in
     * the same order.
     */
    protected void pauseSyncManagers()
    {
        OfflineSyncManager.getInstance().pauseSync();
        SyncManager.getInstance().pause();
    }

    public void resumeSyncManagers()
    {
        OfflineSyncManager.getInstance().resumeSync();
        SyncManager.getInstance().resume();
    }
}
