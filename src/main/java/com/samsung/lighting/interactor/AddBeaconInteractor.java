/*
 * Drives an add-beacon screen: advertisement packets from the scanner listener are parsed into
 * prefix, UUID, major and minor, skipped when the library already holds that beacon, and counted
 * in scannedBeacons. Once a beacon has been seen five times it joins stableBeacons, which is
 * sorted by count and shown. startScanning has to run first, since it loads the library list,
 * resets the counts and attaches the listener. showAddBeaconDialog asks for a name, and a valid,
 * unused name goes through addBeacon and initBeacon to saveBeacon. saveBeacon stores the beacon
 * and restarts scanning.
 */
package com.samsung.lighting.interactor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.BeaconView;
import com.samsung.lighting.domain.model.AddNewBeaconModel;
import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.jaldevex.cloud.utils.HexFormatUtils;
import com.evrabex.wiseconnect.scan.BleScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class AddBeaconInteractor {
    BleScanner scanner;
    BeaconRepository storage;
    Context context;
    /**
     * Library copy reloaded by each startScanning; isBeaconExists uses it to drop packets from
     * saved beacons and isNameTaken to reject duplicate names.
     */
    ArrayList<BeaconLibraryItem> libraryBeacons = new ArrayList<>();
    /**
     * Every distinct beacon heard since the last startScanning, one entry per UUID, major, minor
     * and prefix, each carrying its sighting count.
     */
    ArrayList<AddNewBeaconModel> scannedBeacons = new ArrayList<>();
    /**
     * Entries of scannedBeacons with a count of at least five, rebuilt after every add or replace;
     * this is the list that is sorted and handed to the view.
     */
    ArrayList<AddNewBeaconModel> stableBeacons = new ArrayList<>();
    /**
     * Non-null while the add dialog is open; showAddBeaconDialog returns at once while it is set,
     * so only one dialog exists at a time.
     */
    CustomAlertDialog dialog;
    BeaconView view;
    private String logTag=getClass().getSimpleName();

    BleScanner.ScanListener scanCallback=new BleScanner.ScanListener() {
        @Override
        public void onBatchResults(List<ScanResult> list) {

        }

        @Override
        public void onDeviceFound(BluetoothDevice bluetoothDevice, boolean connect, int rssi, byte[] bytes) {
            // processScanResult reads bytes 5 through 28 directly, so it is called only for
            // packets longer than 31 bytes.
            if (bytes.length > 31) {
                processScanResult(rssi, bytes);
            }

        }

        @Override
        public void onScanFinished(long l) {
            // When the scan ends, the view is told the scanner's current state so its scanning
            // indicator matches.
            view.showScanning(scanner.isScanning());
        }

        @Override
        public void onScanFailed(int i) {

        }

        @Override
        public void onScanStopped(long l) {

        }
    };

    public AddBeaconInteractor(Context context, BeaconView view) {
        this.context = context;
        this.view = view;
        this.storage = new BeaconRepository(context);
    }

    /**
     * Picks a random negative ID: nextInt(65025) gives 0 to 65024, plus one gives 1 to 65025, and
     * negating gives -1 to -65025. The method recurses until storage reports the ID absent from
     * the library. The context argument is only passed on to the next call.
     */
    private long generateOfflineBeaconId(Context context) {
        long beaconId = (new Random().nextInt(65025) + 1) * -1;
        Logger.debug(logTag, "OFFLINE BEACON CLOUD ID " + beaconId);
        if (storage.isLibraryBeaconAbsent(beaconId)) {
            return beaconId;
        } else {
            return generateOfflineBeaconId(context);
        }
    }

    /**
     * Turns a scanned model and a user-chosen name into a library item, passing the same fresh
     * mesh ID as the first two constructor arguments, and hands it to initBeacon. A null model
     * ends the add flow with the progress hidden and an error message.
     */
    private void
    addBeacon(AddNewBeaconModel beacon, String beaconName) {
        if (beacon != null) {
            String uuid = beacon.getUuid();
            String prefix = beacon.getPrefix();
            String altAdd = beacon.getMacAddress();
            int minor = beacon.getMinor();
            int major = beacon.getMajor();
            int meshId = generateMeshId();
            Logger.error(logTag, "ADD BEACON DATA TO DB Minor : " + minor + " Major : " + major +
                    " Mesh Id : " + meshId);

            BeaconLibraryItem newBeacon = new BeaconLibraryItem(meshId, meshId, uuid, prefix,
                    major, minor, beaconName);
            newBeacon.setAlternateAddress(altAdd);
            initBeacon(newBeacon, context);
        } else {
            view.hideProgress();
            view.showMessage(context.getString(R.string.something_went_wrong));
        }

    }

    /**
     * True when any library beacon matches all four of UUID, major, minor and prefix. A major or
     * minor of zero returns false without searching, so such packets are never treated as already
     * saved.
     */
    private boolean isBeaconExists(String address, String prefix, int major, int minor) {
        boolean exists = false;
        if (libraryBeacons!=null && address != "00000000000000000000000000000000" && prefix != "00000000" && major != 0 && minor != 0) {
            for (BeaconLibraryItem beacon : libraryBeacons) {
                if (beacon != null && beacon.getUuid().equals(address) &&
                        beacon.getMajor() == major && beacon.getMinor() == minor &&
                        beacon.getPrefix().equals(prefix)) {

                    exists = true;
                }
            }
        }

        return exists;
    }

    /**
     * Counts repeat sightings. A scanned entry with the same UUID, major, minor and prefix is
     * replaced by the new model, so the latest RSSI is kept, and the new model gets the old count
     * plus one. For example, an entry at count 4 is replaced by one at count 5, which
     * getStableBeacons then includes. Returns the replaced index, or -1 when the beacon was
     * appended or was skipped for a zero major or minor.
     */
    private int addOrReplaceBeacon(AddNewBeaconModel beacon) {
        if (beacon != null) {
            String uuid = beacon.getUuid();
            String prefix = beacon.getPrefix();
            int major = beacon.getMajor();
            int minor = beacon.getMinor();

            Logger.error(logTag, "G UUID     : " + uuid);
            Logger.error(logTag, "G PREFIX   : " + prefix);
            Logger.error(logTag, "G MAJOR    : " + major);
            Logger.error(logTag, "G MINOR    : " + minor);


            if (scannedBeacons != null && major != 0 && minor != 0 && prefix != "00000000") {
                for (int i = 0; i < scannedBeacons.size(); i++) {
                    AddNewBeaconModel b = scannedBeacons.get(i);
                    if (b.getUuid().equals(beacon.getUuid()) &&
                            b.getMajor() == beacon.getMajor() &&
                            b.getMinor() == beacon.getMinor() &&
                            b.getPrefix().equals(beacon.getPrefix())) {
                        int previousCount = scannedBeacons.get(i).getCount();
                        int count = previousCount + 1;
                        beacon.setCount(count);

                        scannedBeacons.set(i, beacon);
                        Logger.info(logTag, "BEACON replaced || BEACON replaced POSITION  :  " + i + "BEACON PKT COUNTER : " + count);
                        stableBeacons = getStableBeacons();
                        return i;
                    }
                }
                Logger.info(logTag, "BEACON ADDED || BEACON ADDED   ");
                scannedBeacons.add(beacon);
            }
            stableBeacons = getStableBeacons();
        }
        return -1;
    }

    /**
     * Restarting the scan reloads libraryBeacons, so the beacon just saved is dropped from later
     * results by isBeaconExists.
     */
    private void saveBeacon(BeaconLibraryItem beacon, Context context) {
        storage.saveLibraryBeacon(beacon);
        view.hideProgress();
        view.showMessage(context.getString(R.string.msg_beaconAddedSuccessfully));
        startScanning();
    }

    private void displayStableBeacons() {
        view.showStableBeacons(stableBeacons);
    }

    private ArrayList<BeaconLibraryItem> loadLibraryBeacons() {
        return storage.getLibraryBeacons();
    }

    /**
     * Builds a new list on each call from the same model objects; a beacon needs at least five
     * counted sightings to appear.
     */
    private ArrayList<AddNewBeaconModel> getStableBeacons() {
        ArrayList<AddNewBeaconModel> gatewayBeacons = new ArrayList<AddNewBeaconModel>();

        for (AddNewBeaconModel beacon : scannedBeacons) {
            if (beacon.getCount() >= 5) {
                gatewayBeacons.add(beacon);
            }
        }
        return gatewayBeacons;
    }

    /**
     * Draws a mesh ID from 1 to 65534 and recurses until it finds one that storage does not
     * already use and that is not 255, 127 or 128.
     */
    private int generateMeshId() {
        int meshId = new Random().nextInt(65534) + 1;
        boolean isTaken = storage.libraryBeaconExists(meshId);

        if (isTaken || meshId == 255 || meshId == 127 || meshId == 128)
            return generateMeshId();

        return meshId;
    }

    /**
     * Each call reloads the library and clears the counts, so every beacon has to reach five
     * sightings again. stableBeacons is not cleared here, so the view keeps showing the previous
     * stable list until the next packet rebuilds it.
     */
    public void startScanning() {
        libraryBeacons = loadLibraryBeacons();
        scannedBeacons.clear();

        if (scanner == null)
            scanner = new BleScanner(context);

        // While a scan is active, the listener is detached before setScanListener attaches it
        // again.
        if (scanner != null && scanCallback != null && scanner.isScanning()) {
            scanner.removeScanListener(scanCallback);
        }

        displayStableBeacons();

        if (scanner != null) {
            // Scan duration passed to the scanner; onScanFinished reports the state to the view
            // when the scan ends.
            scanner.setScanDuration(60000L);
            scanner.setScanListener(scanCallback);
        }

        view.showScanning(scanner.isScanning());
    }

    /**
     * Reads a fixed layout: bytes 5 to 8 are the prefix, 9 to 24 the UUID, 25 and 26 the major and
     * 27 and 28 the minor, with the prefix and UUID as hex text. A packet is ignored when byte 7
     * is 19, 20 or 21, when its RSSI is -120 or lower, or when its beacon is already in the
     * library. Every other packet is counted, and the stable list is then re-sorted and
     * redisplayed.
     */
    public void processScanResult(int rssi, byte[] data) {
        Logger.verbose(logTag, "processing Scan Result");

        String uuid, prefix;
        int major, minor;

        boolean isDefault = containsValue((int) data[7], new int[]{
                20, 21, 19});

        Logger.verbose(logTag, "PACKET FORMAT RECEIVED >>>" + data[7] + ":" + isDefault + ":" + rssi);

        // Major and minor bytes are taken before the filter, but they are only decoded for packets
        // that pass it.
        byte[] majorBytes = new byte[]{data[25], data[26]};
        byte[] minorBytes = new byte[]{data[27], data[28]};
        if (!isDefault && rssi>-120) {
            byte[] prefixByte = new byte[]{data[5], data[6], data[7], data[8]};
            byte[] uuidByte = new byte[16];
            System.arraycopy(data, 9, uuidByte, 0, 16);

            major = HexFormatUtils.bytesToInt(majorBytes, 2);
            minor = HexFormatUtils.bytesToInt(minorBytes, 2);

            prefix = HexFormatUtils.bytesToHex(prefixByte);
            uuid = HexFormatUtils.bytesToHex(uuidByte);

            boolean isExist = isBeaconExists(uuid, prefix, major, minor);

            Logger.info(logTag, "PACKET FORMAT RECEIVED >>>" + data[7] + ":" + isExist);
            if (!isExist) {
                // The unsigned prefix bytes are compared with one fixed sequence; a match only
                // writes a log line and does not change how the packet is handled.
                int x = (data[5] & 0xff);
                int y = (data[6] & 0xff);
                int z = (data[7] & 0xff);
                int w = (data[8] & 0xff);

                if (x == 0x4C && y == 0x0 && z == 0x2 && w == 0x15)
                    Logger.info(logTag, "iBEACON RECEIVED || iBEACON RECEIVED ");

                AddNewBeaconModel beaconObj = new AddNewBeaconModel();
                beaconObj.setUuid(uuid);
                // No device address is kept from the packet, so addBeacon later stores a null
                // alternate address.
                beaconObj.setMacAddress(null);
                beaconObj.setPrefix(prefix);
                beaconObj.setRssi(rssi);
                beaconObj.setMajor(major);
                beaconObj.setMinor(minor);

                addOrReplaceBeacon(beaconObj);
                sortBeacons();
            }
        }
    }

    /**
     * Fills fixed defaults (signal strength 32, TX power 0, first and last seen set to now) before
     * saving. Any beacon ID of zero or more is replaced by a negative ID from
     * generateOfflineBeaconId.
     */
    public void initBeacon(BeaconLibraryItem beacon, Context context) {
        beacon.setSignalStrength(32);
        beacon.setTxPower(0);
        beacon.setLastSeen(System.currentTimeMillis());
        beacon.setFirstSeen(System.currentTimeMillis());
        if(beacon.getBeaconId()>=0) {
            beacon.setBeaconId(generateOfflineBeaconId(context));
        }
        if (beacon != null) {
            saveBeacon(beacon, context);
        }
    }

    /**
     * Opens a full-width dialog that shows the beacon's UUID and prefix as text and its minor and
     * major in hex, with a name field. A null beacon or an already open dialog does nothing.
     */
    public void showAddBeaconDialog(final AddNewBeaconModel beacon) {
        if (dialog != null) {
            return;
        } else if (beacon != null) {
            dialog = new CustomAlertDialog(context);

            WindowManager.LayoutParams layoutParms = new WindowManager.LayoutParams();
            layoutParms.copyFrom(dialog.getWindow().getAttributes());
            layoutParms.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParms.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();
            dialog.getWindow().setAttributes(layoutParms);
            dialog.setTitleText("Add Beacon");

            View dialogView = LayoutInflater.from(context).inflate(R.layout.add_library_beacon_dialog, null);
            dialog.setView(dialogView);
            final TextInputLayout nameLayout = (TextInputLayout) dialogView.findViewById(R.id.et_beaconName);
            TextView tvUuid = (TextView) dialogView.findViewById(R.id.tv_beaconUuid);
            tvUuid.setText(beacon.getUuid());

            TextView tvPrefix = (TextView) dialogView.findViewById(R.id.tv_beaconPrefix);
            tvPrefix.setText(beacon.getPrefix());

            TextView tvMinor = (TextView) dialogView.findViewById(R.id.tv_beaconMinor);
            tvMinor.setText(HexFormatUtils.intToHex(beacon.getMinor()));

            TextView tvMajor = (TextView) dialogView.findViewById(R.id.tv_beaconMajor);
            tvMajor.setText(HexFormatUtils.intToHex(beacon.getMajor()));

            View.OnClickListener dialogInteraction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ll_ok:
                            // Checks run in order: the validator's name rules, then a duplicate
                            // name in the library list. Any failure puts the error on the field
                            // and returns, which leaves the dialog open for another try.
                            String beaconName = nameLayout.getEditText().getText().toString().trim();
                            boolean isExist = isNameTaken(beaconName);
                            InputValidator inputValidator = new InputValidator(context);

                            if (beaconName == null) {
                                nameLayout.setError(context.getString(R.string.invalid_beacon_name));
                                return;
                            } else {
                                String error = inputValidator.validateBeaconName(beaconName);
                                if (error != null) {
                                    nameLayout.setError(error);
                                    return;
                                } else {
                                    if (isExist) {
                                        nameLayout.setErrorEnabled(true);
                                        nameLayout.setError(context.getString(R.string.beacon_name_exist));
                                        return;
                                    }
                                    addBeacon(beacon, beaconName);
                                }
                            }

                        // a successful "ok" also closes the dialog
                        case R.id.ll_cancel:
                            dialog.dismiss();
                            // Clearing the field lets the next showAddBeaconDialog call open a new
                            // dialog.
                            dialog = null;
                    }
                }
            };
            dialog.setOkListener(dialogInteraction);
            dialog.setCancelListener(dialogInteraction);
        }

    }

    /**
     * Linear search that stops at the first match; an empty array gives false.
     */
    public boolean containsValue(int value, int[] range) {
        boolean valid = false;
        for (int i = 0; i < range.length; i++) {
            if (range[i] == value) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Exact, case-sensitive comparison against the names in the library list loaded by the last
     * startScanning. A null or empty name gives false, which leaves it to the validator to reject.
     */
    public boolean isNameTaken(String beaconName) {
        boolean isExist = false;
        if (beaconName != null && !beaconName.matches("") && libraryBeacons!=null) {
            for (BeaconLibraryItem item : libraryBeacons) {
                if (item != null && item.getName().equals(beaconName)) {
                    isExist = true;
                }
            }
        }
        return isExist;
    }

    /**
     * Detaches the listener only while a scan is running; a null scanner is reported to the view
     * as not scanning.
     */
    public void stopScanning() {
        if (scanner != null && scanCallback != null && scanner.isScanning())
            scanner.removeScanListener(scanCallback);

        view.showScanning(scanner != null && scanner.isScanning());
    }

    /**
     * Sorts stableBeacons in place by sighting count, ascending or reversed as the view asks, and
     * then shows it.
     */
    public void sortBeacons() {
        if (view.isReverseSort()) {
            Collections.sort(stableBeacons, Collections.reverseOrder(new BeaconComparator()));
        } else {
            Collections.sort(stableBeacons, new BeaconComparator());
        }

        displayStableBeacons();
    }

    /**
     * A raw Comparator that casts both arguments to AddNewBeaconModel, so it works only on lists
     * of that type; ordering is by count alone.
     */
    public class BeaconComparator implements Comparator {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public int compareModels(AddNewBeaconModel b1, AddNewBeaconModel b2) {
            return Integer.compare(b1.getCount(), b2.getCount());
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public int compare(Object o, Object t1) {
            return compareModels((AddNewBeaconModel) o, (AddNewBeaconModel) t1);
        }
    }
}
