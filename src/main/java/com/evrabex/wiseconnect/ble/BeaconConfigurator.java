/*
 * Configures beacons on mesh devices by sending configuration or operation packets and waiting for
 * the device's status reply. The reply comes either through BLE advertising plus a 2-second status
 * scan, or over a connection through sendData and an operationListener. A configuration runs as
 * five packets, counter 1 to 5: each confirmed status sends the next packet after 120 ms, and only
 * the fifth confirmation reports success. Entry points reset shared fields that long-lived
 * callback objects read, so starting another operation overwrites one in progress. setupBeacon can
 * first measure a calibration value as the median RSSI of 25 matching packets.
 */
package com.evrabex.wiseconnect.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.CalibrationCallback;
import com.evrabex.wiseconnect.beacon.CalibratedValueCallback;
import com.evrabex.wiseconnect.beacon.ConfigurationCallback;
import com.evrabex.wiseconnect.beacon.EnableDisableCallback;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.ble.packet.BeaconPacketBuilder;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.model.ConnectionHolder;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.StatusConstants;
import com.evrabex.wiseconnect.model.TimeoutTimer;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.scan.BleScanner;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.StatusScanner;
import com.evrabex.wiseconnect.scan.status.SubscriberManager;
import com.evrabex.wiseconnect.scan.status.WiseStatusHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Marked for Lollipop, the API level that introduced the android.bluetooth.le advertising and scan
 * classes used here.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BeaconConfigurator<T> extends BleDeviceOperation {
    /**
     * Builder read by the field-based callbacks. The apply methods, configureBeaconSigned and
     * configureBeaconSync replace it. configureBeacon, doBeaconOperation and enableOrDisableBeacon
     * use local builders instead.
     */
    BeaconPacketBuilder packetBuilder;
    final String logTag = "WiSe SDK : " + getClass().getSimpleName();
    /**
     * Consecutive failed status checks for the current packet. Every success path sets it back to
     * 0, and the field-based entry points reset it, so the retry limits apply per packet, not per
     * operation.
     */
    public int failureCount = 0;
    /**
     * In MODE_CALLBACK, results go to beaconCallback. Otherwise they go to operationCallback. Only
     * applyCalibratedBeacon and applyBeaconConfig set MODE_CALLBACK here.
     */
    static final int MODE_DEFAULT = 0;
    static final int MODE_CALLBACK = 1;
    /**
     * Transmit power placed in subOperation-1 packets; subOperation-2 packets use 0. Only
     * configureBeacon and configureBeaconSync assign it, so the apply methods reuse the last
     * stored value, which is 0 if none was stored.
     */
    int txPower = 0;
    /**
     * Beacon under configuration. Entry points that set meshBeacon or beaconData null the other,
     * and callbacks that assign from both in turn let meshBeacon win.
     */
    WiSeMeshBeacon meshBeacon;
    WiSeBeaconData beaconData;
    WiSeMeshDevice device;
    /**
     * Latch for waitForScanResult: -1 means waiting, and 1 means a status was already accepted.
     * Each resend sets it back to -1, so only the first matching status per packet counts.
     */
    int scanState = -1;
    /**
     * Placeholder -1, passed as the beacon type, as the operation value in EnableDisableCallback
     * reports, and as the first beacon constructor argument.
     */
    static final int NO_VALUE = -1;
    /**
     * Last packet built by the field-based flows. writeScanCallback and beaconAdvertiseCallback
     * resend it unchanged when meshBeacon is null.
     */
    byte[] advertiseBytes = null;
    /**
     * Result sink in MODE_CALLBACK. Only applyCalibratedBeacon and applyBeaconConfig set it; other
     * entry points clear it.
     */
    CalibrationCallback beaconCallback;
    /**
     * Result sink for scanDeviceStatus. Only enableOrDisableBeacon sets it non-null; the other
     * entry points that touch it clear it.
     */
    EnableDisableCallback beaconOperationCallback;
    /**
     * Result sink in MODE_DEFAULT, assigned by configureBeaconSigned and configureBeaconSync.
     */
    ConfigurationCallback operationCallback;
    int mode = MODE_DEFAULT;
    /**
     * Packet index in flight for the field-based flows. It starts at 1, and each confirmed status
     * raises it until the confirmation at 5 reports success.
     */
    int counter = 0;
    /**
     * One advertiser per configurator, shared by every operation. Each operation registers its own
     * start and stop callbacks on it before advertising.
     */
    BluetoothAdvertisementUtility advertiser;
    /**
     * waitForScanResult stops this general scanner before its status scan. Both status-scan
     * methods start scanning only when it is non-null.
     */
    BleScanner scanner;
    SubscriberManager subscriberManager;

    /**
     * Interface for checking whether the status was received or not.
     */
    interface StatusScanCallback {
        /**
         * Called when scan packet with advertised status received.
         * Not called when scan failed.
         */
        void onSuccess();

        /**
         * Called when the status scan failed or timed out.
         *
         * @param errorValue Value indicating why configuration failed.
         */
        void onFailure(int errorValue);
    }

    /**
     * Advertising flow for subOperation-2 packets built from meshBeacon. Each start success waits
     * 85 ms, stops advertising and scans for status; on success it sends the next attempt after
     * 120 ms until attempt reaches 5. attempt belongs to this one callback object, and nothing in
     * this class sets it back to 1.
     */
    final AdvertiseCallback beaconAdvertiseCallback = new AdvertiseCallback() {
        int attempt = 1;

        @Override
        public void onStartFailure(int errorValue) {
            super.onStartFailure(errorValue);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            // new Handler() binds to the looper of the thread running onStartSuccess. The packet
            // stays on air for 85 ms before it is stopped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(logTag, "Advertisement Success.. Trying for the next one... " + attempt);
                    advertiser.setStopCallback(beaconAdvertiseCallback);
                    advertiser.stopAdvertising();
                    StatusScanCallback statusCallback
                            = new StatusScanCallback() {
                        @Override
                        public void onSuccess() {
                            failureCount = 0;
                            Logger.debug(logTag, "configuration....status scan Success.. status scan Success.." + attempt);
                            // For example, success for attempt 4 makes it 5 and sends that packet;
                            // success at 5 falls through to the report below.
                            if (attempt < 5) {
                                attempt++;
                                BleAdapterUtil.setState(65);
                                BleAdapterUtil.applyState(context);
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {

                                        // Only meshBeacon rebuilds the packet. Without it, the
                                        // previous advertiseBytes is sent again.
                                        if (meshBeacon != null) {
                                            advertiseBytes = packetBuilder.buildConfigPacket((WiSeBeaconData) meshBeacon, NO_VALUE, attempt, 2, 0);
                                        }
                                        scanState = -1;
                                        // Registering this same callback again makes the next
                                        // start success repeat the stop, scan and resend cycle.
                                        advertiser.setStartCallback(beaconAdvertiseCallback);
                                        Logger.debug(logTag, "Advertising data with counter==>" + attempt);
                                        advertiser.startAdvertising(advertiseBytes);
                                    }
                                };
                                new Timer().schedule(task, 120L);
                                return;
                            }
                            if (mode == MODE_CALLBACK) {
                                if (beaconCallback != null)
                                    beaconCallback.onSuccess(meshBeacon);
                            } else
                                operationCallback.onSuccess(device, meshBeacon);
                        }

                        @Override
                        public void onFailure(int errorValue) {
                            failureCount++;
                            // Handles scan failures.
                            Logger.error(logTag, "Advert failed==>" + attempt + " and   " + failureCount);

                            // Failures 1 to 3 resend the same attempt number after 120 ms.
                            if (failureCount < 4) {
                                Logger.error(logTag, "Advertising failed==>" + attempt);

                                BleAdapterUtil.setState(65);
                                BleAdapterUtil.applyState(context);
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        scanState = -1;
                                        byte[] beaconBytes = null;
                                        // When both are set, meshBeacon's packet replaces
                                        // beaconData's because it is built last.
                                        if (beaconData != null) {
                                            beaconBytes = packetBuilder.buildConfigPacket(beaconData, NO_VALUE, attempt, 2, 0);
                                        }
                                        if (meshBeacon != null) {
                                            beaconBytes = packetBuilder.buildConfigPacket((WiSeBeaconData) meshBeacon, NO_VALUE, attempt, 2, 0);
                                        }
                                        advertiser.setStartCallback(beaconAdvertiseCallback);
                                        advertiser.startAdvertising(beaconBytes);
                                    }
                                };
                                new Timer().schedule(task, 120L);
                            }
                        }

                    };
                    Logger.debug(logTag, "scan checking >>> ");

                    waitForScanResult(statusCallback);
                }
            }, 85L);

        }
    };

    /**
     * Advertising flow started by applyCalibratedBeacon for subOperation-1 packets. After each
     * start success it waits StatusConstants.ADVERTISE_TIME, stops advertising and runs a status
     * scan. It then sends the next counter value, resends a retry packet, or reports to
     * beaconCallback or operationCallback according to mode.
     */
    final AdvertiseCallback configAdvertiseCallback = new AdvertiseCallback() {

        @Override
        public void onStartFailure(int errorValue) {
            super.onStartFailure(errorValue);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(logTag, "configuration....Advertisement Success.. Trying for the next one... " + counter);
                    advertiser.setStopCallback(configAdvertiseCallback);
                    advertiser.stopAdvertising();
                    StatusScanCallback statusCallback
                            = new StatusScanCallback() {
                        @Override
                        public void onSuccess() {
                            failureCount = 0;
                            Logger.debug(logTag, "configuration....status scan Success.. status scan Success.." + counter);
                            // For example, success at counter 4 sends packet 5; success at 5 skips
                            // this block and reports the result beacon.
                            if (counter < 5) { // It will check 5 times only
                                counter++;
                                BleAdapterUtil.setState(65);
                                BleAdapterUtil.applyState(context);
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Here beaconData takes precedence, the reverse of the
                                        // failure path. Entry points set only one of the two.
                                        if (beaconData != null)
                                            advertiseBytes = packetBuilder.buildConfigPacket(beaconData, NO_VALUE, counter, 1, txPower);
                                        else
                                            advertiseBytes = packetBuilder.buildConfigPacket(meshBeacon, NO_VALUE, counter, 1, txPower);
                                        scanState = -1;
                                        advertiser.setStartCallback(configAdvertiseCallback);
                                        Logger.debug(logTag, "Advertising data with counter==>" + counter);
                                        advertiser.startAdvertising(advertiseBytes);
                                    }
                                };
                                new Timer().schedule(task, 120L);
                                return;
                            }
                            WiSeMeshBeacon resultBeacon;
                            // With only beaconData set, the result is built from its fields with
                            // NO_VALUE as the first argument, and its calibration value is copied.
                            // This dereferences beaconData, so one of the two fields must be set.
                            if (meshBeacon == null){
                                resultBeacon = new WiSeMeshBeacon(NO_VALUE, beaconData.getMode(), beaconData.getName(), beaconData.getInterval()
                                        , beaconData.getTxPower(), beaconData.getUuid(), beaconData.getMajor(), beaconData.getMinor(), beaconData.getMeasuredPower());
                                resultBeacon.setCalibrationValue(beaconData.getCalibrationValue());
                            } else {
                                resultBeacon = meshBeacon;
                            }
                            if (mode == MODE_CALLBACK) {
                                if (beaconCallback != null) {
                                    beaconCallback.onSuccess(resultBeacon);
                                }
                            } else
                                operationCallback.onSuccess(device, resultBeacon);
                        }

                        @Override
                        public void onFailure(int errorValue) {
                            failureCount++;
                            // Handles scan failures.
                            Logger.error(logTag, "configuration....status scan failed.. status scan failed.." + counter + ":" + failureCount);

                            // The increment comes first, so failures 1 to MAX_RETRY_COUNT-1 resend
                            // the packet and failure number MAX_RETRY_COUNT is reported with the
                            // scan's error value.
                            if (failureCount < StatusConstants.MAX_RETRY_COUNT) {
                                Logger.error(logTag, "Advertising failed==>" + counter);

                                BleAdapterUtil.setState(65);
                                BleAdapterUtil.applyState(context);
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        scanState = -1;
                                        byte[] beaconBytes = null;
                                        // The counter is unchanged, so the same packet index is
                                        // resent. The retry packet carries failureCount, which is
                                        // 1 on the first resend.
                                        if (beaconData != null)
                                            beaconBytes = packetBuilder.buildConfigRetryPacket(beaconData, NO_VALUE, counter, 1, txPower, failureCount);
                                        if (meshBeacon != null)
                                            beaconBytes = packetBuilder.buildConfigRetryPacket(meshBeacon, NO_VALUE, counter, 1, txPower, failureCount);
                                        advertiser.setStartCallback(configAdvertiseCallback);
                                        advertiser.startAdvertising(beaconBytes);
                                    }
                                };
                                new Timer().schedule(task, 120L);
                                return;
                            }
                            if (mode == MODE_CALLBACK) {
                                if (beaconCallback != null)
                                    beaconCallback.onError(meshBeacon, errorValue);
                            } else
                                operationCallback.onResult(device, meshBeacon, new AdvertiseError(errorValue, "Device status scan failed."));
                        }
                    };
                    Logger.debug(logTag, "scan checking / beacon config  >>>........ ");

                    waitForScanResult(statusCallback);
                }
            }, StatusConstants.ADVERTISE_TIME);

        }
    };


    /**
     * Calculates median from the given values.
     */
    private int calculateMedianRssi(ArrayList<Integer> rssiValues) {
        // Sorts the caller's list in place, strongest first; the median is the same in either
        // order. The only caller passes exactly 25 values, so the element at index 12 is returned.
        // An empty list would throw on get.
        Collections.sort(rssiValues, new RssiComparator());
        int medianRssi;
        // For an even size, the two middle values are averaged with truncation toward zero: -60
        // and -63 give -123 / 2 = -61.
        if (rssiValues.size() % 2 == 0) {
            medianRssi = ((int) rssiValues.get(rssiValues.size() / 2) + (int)
                    rssiValues.get(rssiValues.size() / 2 - 1)) / 2;
        } else {
            medianRssi = (int) rssiValues.get(rssiValues.size() / 2);
        }
        Logger.info(logTag, "median for rssi....." + medianRssi);
        return medianRssi;
    }

    /**
     * Orders larger values first: compare(-50, -70) returns -70 - (-50) = -20, so -50 sorts before
     * -70.
     */
    class RssiComparator implements Comparator {

        public int compareDescending(final Integer obj1, final Integer obj2) {
            return obj2 - obj1;
        }

        @Override
        public int compare(Object o, Object o2) {
            return compareDescending((Integer) o, (Integer) o2);
        }
    }

    /**
     * Scans for the status of the given device after an enable or disable operation.
     *
     * @param device
     */
    private void scanDeviceStatus(WiSeMeshDevice device) {
        // The 2000 ms timeout reports 555 with a null device to beaconOperationCallback, unless a
        // status arrives first and cancels it.
        TimeoutTimer.TimerCallback callback = new TimeoutTimer.TimerCallback() {
            @Override
            public void onFinish() {
                if (beaconOperationCallback != null) {
                    AdvertiseError error = new AdvertiseError(555,
                            "Device status scan time out.");
                    beaconOperationCallback.onResult(null, beaconData, error, NO_VALUE);
                }
            }

            @Override
            public void onTick() {
            }
        };

        // Without a status scanner the method returns before starting the timer, so nothing is
        // reported.
        if (statusScanner == null)
            return;

        StatusScanner.ScanListener
                callbackObject = new StatusScanner.ScanListener() {
            // Status decoder for the target device. status keeps the last decoded value across
            // results.
            WiseStatusHandler handler = new WiseStatusHandler(device);
            int status = -1;

            @Override
            public void onScanFinished(long timeTakenForScanning) {

            }

            @Override
            public void onScanResult(final BluetoothDevice bleDevice, boolean hasWiSeData
                    , final int rssi, final byte[] payload) {
                status = handler.processScanData(payload, false);
                Logger.debug(logTag, " check scanStatus>>> " + status);

                // Status 0 from processScanData is treated as success. Other values are ignored until
                // the timer expires.
                if (status == 0) {
                    Logger.debug(logTag, " enable check onScanResult>>> ");
                    // The timeout is cancelled before reporting, so a success is not followed by
                    // its 555 report.
                    TimeoutTimer.cancel(callback);

                    statusScanner.stopScan(this);
                    WiSeMeshBeacon beacon = null;
                    // The reported beacon is built from beaconData with 1 as the first argument,
                    // or is meshBeacon when that is set. enableOrDisableBeacon, the only caller,
                    // sets meshBeacon and clears beaconData.
                    if (beaconData != null) {
                        beacon = new WiSeMeshBeacon(1, beaconData.getMode(), beaconData.getName(), beaconData.getInterval()
                                , beaconData.getTxPower(), beaconData.getUuid(), beaconData.getMajor(), beaconData.getMinor(), beaconData.getMeasuredPower());
                    }

                    if (meshBeacon != null) {
                        beacon = meshBeacon;
                    }
                    if (beaconOperationCallback != null) {
                        beaconOperationCallback.onSuccess(null, beacon, NO_VALUE);
                    }
                }
            }

            @Override
            public void onScanFailed(int errorValue) {
                if (beaconOperationCallback != null) {
                    AdvertiseError error = new AdvertiseError(errorValue,
                            "Unable to connect to device. Connectible device not found.");
                    beaconOperationCallback.onResult(null, beaconData, error, NO_VALUE);
                }
            }

            @Override
            public void onScanStopped(long timeTakenForScanning) {
            }

            @Override
            public void onBatchScanResults(List<ScanResult> beaconScanResults) {

            }
        };

        // Starts only when scanner exists. The timer and the scan duration are both 2000 ms.
        if (scanner != null) {
            Logger.debug(logTag, " enable check null>>> ");
            TimeoutTimer.start(2000L, callback);
            statusScanner.setScanDuration(2000L);
            statusScanner.startScan(callbackObject);
        }
    }

    /**
     * Connection-path counterpart of configAdvertiseCallback, installed as operationListener by
     * applyBeaconConfig and configureBeaconSync. Each status success sends the next counter value
     * through sendData after 120 ms, and each failure resends a retry packet. The final outcome
     * goes to beaconCallback or operationCallback according to mode. Unlike the advertising flow,
     * it does not set adapter state before resending.
     */
    final DeviceOperationCallback configScanCallback = new DeviceOperationCallback() {
        @Override
        public void onStatus(WiSeMeshDevice device, int operation) {

        }

        @Override
        public void onFailure(WiSeMeshDevice device, AdvertiseError error, int operation) {
            failureCount++;
            // Handles scan failures.
            Logger.error(logTag, "configuration....status scan failed.. status scan failed.." + counter + ":" + failureCount);

            // As in the advertising flow, failures 1 to MAX_RETRY_COUNT-1 resend the same counter
            // with a retry packet carrying failureCount. The next failure is reported with the
            // error the callback received.
            if (failureCount < StatusConstants.MAX_RETRY_COUNT) {
                Logger.error(logTag, "Advertising failed==>" + counter);

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        scanState = -1;
                        byte[] beaconBytes = null;
                        if (beaconData != null)
                            beaconBytes = packetBuilder.buildConfigRetryPacket(beaconData, NO_VALUE, counter, 1, txPower, failureCount);
                        if (meshBeacon != null)
                            beaconBytes = packetBuilder.buildConfigRetryPacket(meshBeacon, NO_VALUE, counter, 1, txPower, failureCount);
                        sendData(beaconBytes, true, 0);
                    }
                };
                new Timer().schedule(task, 120L);
                return;
            }
            // In default mode the report carries beaconData, which configureBeaconSync set.
            if (mode == MODE_CALLBACK) {
                if (beaconCallback != null)
                    beaconCallback.onError(meshBeacon, error.getErrorCode());
            } else
                operationCallback.onResult(device, beaconData, error);
        }

        @Override
        public void onComplete(WiSeMeshDevice device, long timeTakenForScanning) {

        }

        @Override
        public void onSuccess(WiSeMeshDevice device, int operation, long timeTakenForScanning) {
            Logger.debug(logTag, "configuration....status scan Success.. status scan Success.." + counter);
            failureCount = 0;
            // For example, success at counter 5 skips this block and reports. Below 5, the next
            // index goes out through sendData instead of the advertiser.
            if (counter < 5) { // It will check 5 times only
                counter++;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (beaconData != null)
                            advertiseBytes = packetBuilder.buildConfigPacket(beaconData, NO_VALUE, counter, 1, txPower);
                        else
                            advertiseBytes = packetBuilder.buildConfigPacket(meshBeacon, NO_VALUE, counter, 1, txPower);
                        scanState = -1;
                        sendData(advertiseBytes, true, 0);
                    }
                };
                new Timer().schedule(task, 120L);
                return;
            }
            WiSeMeshBeacon resultBeacon;
            // Same result rule as the advertising flow: build from beaconData with NO_VALUE when
            // meshBeacon is null, which requires beaconData to be set.
            if (meshBeacon == null){
                resultBeacon = new WiSeMeshBeacon(NO_VALUE, beaconData.getMode(), beaconData.getName(), beaconData.getInterval()
                        , beaconData.getTxPower(), beaconData.getUuid(), beaconData.getMajor(), beaconData.getMinor(), beaconData.getMeasuredPower());
                resultBeacon.setCalibrationValue(beaconData.getCalibrationValue());
            } else {
                resultBeacon = meshBeacon;
            }
            if (mode == MODE_CALLBACK) {
                if (beaconCallback != null) {
                    beaconCallback.onSuccess(resultBeacon);
                }
            } else
                operationCallback.onSuccess(device, resultBeacon);
        }

        @Override
        public void onData(WiSeMeshDevice device, Object data, int operation, long timeTakenForScanning) {

        }

        @Override
        public byte[] onScanRecord(BluetoothDevice device, long millisUntilFinished, int operation) {
            return new byte[0];
        }

    };

    /**
     * Connection-path listener set by configureBeaconSigned for subOperation-2 packets with
     * transmit power 0, and otherwise shaped like configScanCallback. Its resends use
     * buildConfigPacket rather than the retry variant, so a resent packet does not carry
     * failureCount. Both outcomes report meshBeacon.
     */
    final DeviceOperationCallback writeScanCallback = new DeviceOperationCallback() {
        @Override
        public void onStatus(WiSeMeshDevice device, int operation) {

        }

        @Override
        public void onSuccess(WiSeMeshDevice device, int operation, long timeTakenForScanning) {
            failureCount = 0;
            Logger.debug(logTag, "configuration....status scan Success.. status scan Success.." + counter);
            if (counter < 5) {
                counter++;
                BleAdapterUtil.setState(65);
                BleAdapterUtil.applyState(context);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Only meshBeacon rebuilds the packet, and configureBeaconSigned sets it.
                        // Without it, the previous advertiseBytes is sent unchanged.
                        if (meshBeacon != null) {
                            advertiseBytes = packetBuilder.buildConfigPacket((WiSeBeaconData) meshBeacon, NO_VALUE, counter, 2, 0);
                        }
                        scanState = -1;
                        Logger.debug(logTag, "Writing data with counter==>" + counter);
                        sendData(advertiseBytes, true, 0);
                    }
                };
                new Timer().schedule(task, 120L);
                return;
            }
            if (mode == MODE_CALLBACK) {
                if (beaconCallback != null)
                    beaconCallback.onSuccess(meshBeacon);
            } else
                operationCallback.onSuccess(device, meshBeacon);
        }

        @Override
        public void onComplete(WiSeMeshDevice device, long timeTakenForScanning) {

        }

        @Override
        public void onFailure(WiSeMeshDevice device, AdvertiseError error, int operation) {
            failureCount++;
            Logger.error(logTag, "Failed==>" + counter + " and   " + failureCount);
            if (failureCount < StatusConstants.MAX_RETRY_COUNT) {
                Logger.error(logTag, "Failed==>" + counter);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        scanState = -1;
                        byte[] beaconBytes = null;
                        // On failure the same counter is rebuilt; meshBeacon's packet replaces
                        // beaconData's when both are set.
                        if (beaconData != null)
                            beaconBytes = packetBuilder.buildConfigPacket(beaconData, NO_VALUE, counter, 2, 0);
                        if (meshBeacon != null)
                            beaconBytes = packetBuilder.buildConfigPacket((WiSeBeaconData) meshBeacon, NO_VALUE, counter, 2, 0);
                        sendData(beaconBytes, true, 0);
                    }
                };
                new Timer().schedule(task, 120L);
                return;
            }
            if (mode == MODE_CALLBACK) {
                if (beaconCallback != null)
                    beaconCallback.onError(meshBeacon, error.getErrorCode());
            } else
                operationCallback.onResult(device, meshBeacon, error);
        }

        @Override
        public void onData(WiSeMeshDevice device, Object data, int operation, long timeTakenForScanning) {

        }

        @Override
        public byte[] onScanRecord(BluetoothDevice device, long millisUntilFinished, int operation) {
            return new byte[0];
        }
    };

    /**
     * Each configurator creates one advertiser, scanner, status scanner and subscriber manager,
     * which all its operations share.
     */
    public BeaconConfigurator(Context context, WiseNetworkInfo info) {
        this.context = context;
        networkInfo = info;
        advertiser = new BluetoothAdvertisementUtility(this.context);
        scanner = new BleScanner(this.context);
        statusScanner = new StatusScanner(this.context);
        subscriberManager = new SubscriberManager<>(this.context);
    }

    /**
     * Waits for the status packet.
     *
     * @param callback
     */
    private void waitForScanResult(final StatusScanCallback callback) {
        // If no status is accepted within 2000 ms, onFailure(555) is called. The flows treat this
        // like any other failed status check.
        TimeoutTimer.TimerCallback callbackObject = new TimeoutTimer.TimerCallback() {
            @Override
            public void onFinish() {
                Logger.debug(logTag, "TIMER FINISHED||TIMER FINISHED||TIMER FINISHED||TIMER FINISHED||");
                if (callback != null)
                    callback.onFailure(555);
            }

            @Override
            public void onTick() {
            }
        };
        StatusScanner.ScanListener
                scanResultCallback = new StatusScanner.ScanListener() {
            WiseStatusHandler handler = new WiseStatusHandler(device);
            int status = -1;

            @Override
            public void onScanFinished(long timeTakenForScanning) {
                Logger.warn(logTag, "SCANNING FINISHED||SCANNING FINISHED||SCANNING FINISHED||");
            }

            @Override
            public void onScanResult(BluetoothDevice bleDevice, boolean hasWiSeData
                    , final int rssi, final byte[] payload) {
                // Status is decoded against whichever beacon is set, with meshBeacon last. If
                // neither is set, status keeps its previous value.
                if (beaconData != null)
                    status = handler.processBeaconData(beaconData, payload);
                if (meshBeacon != null)
                    status = handler.processBeaconData(meshBeacon, payload);

                Logger.debug(logTag, "WISE BEACON AFTER CONFIGURATION >>> " + status + ":" + counter);
                // This check only adds log lines; it does not affect status handling.
                if (payload[7] == 0x14) {
                    Logger.debug(logTag, "STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||" + (int) payload[7] + ":time :" + System.currentTimeMillis());
                    Logger.verbose(logTag, "configuration....status scan .. status scan .." + counter + ":" + status + ":" + scanState);
                }
                // A status of 0 counts only while scanState is -1. Setting it to 1 keeps later
                // results from this scan from calling onSuccess again until a resend re-arms it.
                if (status == 0) {
                    if (scanState == -1) {
                        scanState = 1;
                        TimeoutTimer.cancel(callbackObject);
                        // Finish scanning here.
                        statusScanner.stopScan(this);
                        if (callback != null)
                            callback.onSuccess();
                    }
                }
            }

            @Override
            public void onScanFailed(int errorValue) {
                // The timeout is cancelled so a scan failure is reported once, with the scanner's
                // own error value.
                TimeoutTimer.cancel(callbackObject);
                if (callback != null)
                    callback.onFailure(errorValue);
            }

            @Override
            public void onScanStopped(long timeTakenForScanning) {
                Logger.error(logTag, "SCANNING STOPPED||SCANNING STOPPED||SCANNING STOPPED||");
            }

            @Override
            public void onBatchScanResults(List<ScanResult> beaconScanResults) {

            }
        };

        // The general scanner is stopped, then the 2000 ms timer and a 2000 ms status scan start
        // together. With scanner null nothing starts, and the callback is never called.
        if (scanner != null) {
            Logger.debug(logTag, "check null>>> ");
            scanner.stopScan();
            TimeoutTimer.start(2000L, callbackObject);
            statusScanner.setScanDuration(2000L);
            statusScanner.startScan(scanResultCallback);
            Logger.debug(logTag, "check start s scan>>> ");
        }
    }

    /**
     * Applies the calibration value and advertises the beacon configuration.
     *
     * @param beacon
     * @param device
     * @param value
     * @param calibrationCallback
     */
    private void applyCalibratedBeacon(WiSeMeshBeacon beacon, WiSeMeshDevice device, int value, CalibrationCallback calibrationCallback) {
        // The value is stored on the beacon, which the success path reports as meshBeacon.
        beacon.setCalibrationValue(value);
        packetBuilder = new BeaconPacketBuilder(context, networkInfo, device);

        Logger.debug(logTag, "WiSeBeaconData AFter Calibration >>> " + beacon + ":" + beacon.getMeasuredPower());
        meshBeacon = beacon;
        beaconData = null;
        // Packet 1 of subOperation 1 uses the beacon's own type and the txPower field, not value.
        byte[] beaconBytes = packetBuilder.buildConfigPacket((WiSeBeaconData) meshBeacon, meshBeacon.getBeaconType(), 1, 1, txPower);
        beaconCallback = calibrationCallback;
        // The configAdvertiseCallback flow reads this state, so it must be reset before
        // advertising starts.
        counter = 1;
        failureCount = 0;
        beaconOperationCallback = null;
        this.device = device;
        mode = MODE_CALLBACK;
        // Registering configAdvertiseCallback first lets its start success begin the stop, scan
        // and resend cycle.
        advertiser.setStartCallback(configAdvertiseCallback);
        advertiser.startAdvertising(beaconBytes);
    }


    /**
     * Applies the calibration value and sends the beacon configuration to the device.
     *
     * @param data
     * @param device
     * @param txPowerValue
     * @param beaconOperations
     */
    private void applyBeaconConfig(WiSeMeshBeacon data, WiSeMeshDevice device, int txPowerValue, CalibrationCallback beaconOperations) {
        // The third argument is stored as the calibration value. The packet's transmit power comes
        // from the txPower field.
        data.setCalibrationValue(txPowerValue);
        packetBuilder = new BeaconPacketBuilder(context, networkInfo, device);

        Logger.debug(logTag, "WiSeBeaconData AFter Calibration >>> " + data + ":" + data.getMeasuredPower());
        meshBeacon = data;
        beaconData = null;
        final byte[] advertiseBytes = packetBuilder.buildConfigPacket((WiSeBeaconData) meshBeacon, meshBeacon.getBeaconType(), 1, 1, txPower);
        beaconCallback = beaconOperations;
        mode = MODE_CALLBACK;
        counter = 1;
        failureCount = 0;
        beaconOperationCallback = null;
        this.device = device;
        targetDevice = this.device;
        // Used only when there is no connection. A found device with an address is connected and
        // sent packet 1. A null address reports 2003, and an invalid signature reports 666, to
        // beaconOperations.
        DeviceScanCallback scanCallback = new DeviceScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice foundDevice, int operation, long timeTakenForScanning) {
                if (foundDevice.getAddress() != null) {
                    String macAddress = foundDevice.getAddress();
                    connectAndSend(macAddress, true, advertiseBytes, null, 0);
                } else {
                    Logger.error(logTag, "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");
                    if (beaconOperations != null)
                        beaconOperations.onError(data, 2003);
                }
            }

            @Override
            public void onSignatureInvalid() {
                if (beaconOperations != null)
                    beaconOperations.onError(data, 666);
            }
        };

        // Installed before either send path runs, so configScanCallback is in place for the
        // results of packet 1.
        operationListener = configScanCallback;
        // With no connection, scanning and connecting deliver the packet; otherwise it goes out on
        // the existing connection.
        if (ConnectionHolder.getConnection() == null) {
            scanForDevice(scanCallback);
            return;
        }
        if (ConnectionHolder.getConnection() != null) {
            sendData(advertiseBytes, true, 0);
        }
    }

    /**
     * Starts the advertising flow driven by BeaconConfigRetryCallback rather than the field-based
     * callbacks. Packet 1 is sent as a retry packet with count 0. After ADVERTISE_TIME the
     * advertisement is stopped and the retry callback is subscribed for the device's status. The
     * method returns 0 at once, and results reach operations later.
     */
    public int configureBeacon(WiSeBeaconData data, WiSeMeshDevice device, int txPowerValue, int operationType, ConfigurationCallback operations) {
        // This local builder shadows the packetBuilder field, which this flow leaves unchanged.
        final BeaconPacketBuilder
                packetBuilder = new BeaconPacketBuilder(context, networkInfo, device);
        this.txPower = txPowerValue;
        Logger.debug(logTag, "doConfigureBeaconOperation():  device name : " + device.getDeviceName()
                + " | beacon UUID length:");
        // beaconType stays NO_VALUE unless data is a WiSeMeshBeacon that supplies its own type.
        int beaconType = NO_VALUE;
        if (data instanceof WiSeMeshBeacon)
            beaconType = ((WiSeMeshBeacon) data).getBeaconType();
        final byte[] advertiseBytes = packetBuilder.buildConfigRetryPacket(data, beaconType,
                1, operationType, txPowerValue, 0);

        ConfigurationCallback customCallback =
                new BeaconConfigRetryCallback(this, packetBuilder, data, beaconType, operationType,
                        txPowerValue, operations);
        // Start advertisement.
        AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorValue) {
                super.onStartFailure(errorValue);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                // Captured so the delayed runnable can register this same callback for the stop.
                final AdvertiseCallback callbackObject = this;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(logTag, Thread.currentThread().getStackTrace()[1].getMethodName() + "() : Advertisement Success.. Trying for the next one... ");
                        advertiser.setStopCallback(callbackObject);
                        advertiser.stopAdvertising();
                        // Subscribes the retry callback for the device, passing 200 where
                        // doBeaconOperation passes its subOperation. From here customCallback
                        // drives packets 2 to 5 and any retries.
                        subscriberManager.subscribe(device, customCallback
                                , 200);
                    }
                }, StatusConstants.ADVERTISE_TIME);
            }
        };

        // Clears the other result sinks. Unlike the field-based entry points, it leaves counter,
        // failureCount, mode, meshBeacon and beaconData as they were.
        beaconCallback = null;
        beaconOperationCallback = null;
        this.device = device;
        scanState = -1;
        advertiser.setStartCallback(advertiseCallback);
        advertiser.startAdvertising(advertiseBytes);
        return 0;
    }

    public int configureBeaconWithCallback(WiSeBeaconData data, WiSeMeshDevice device, ConfigurationCallback beaconOperations,
                                           int txPowerValue) {
        // Delegates with operation type 1. disableBeacon uses type 2 with transmit power 0.
        return configureBeacon(data, device, txPowerValue, 1, beaconOperations);
    }

    /**
     * Advertises a beacon operation packet and subscribes for its status.
     */
    public int doBeaconOperation(WiSeMeshBeacon beacon, WiSeMeshDevice device, int operation, int subOperation,
                                 EnableDisableCallback beaconOperations, int txPowerValue) {
        final BeaconPacketBuilder builder = new BeaconPacketBuilder(context, networkInfo, device);
        byte[] operationBytes = builder.buildOperationPacket(beacon, operation, subOperation, txPowerValue);
        // Subscribed after the operation advertisement. retryCount belongs to this per-call
        // object, so separate operations keep separate counts.
        final EnableDisableCallback statusCallback = new EnableDisableCallback() {
            int retryCount = 0;

            @Override
            public void onSuccess(WiSeMeshDevice meshDevice, WiSeMeshBeacon resultBeacon, int op) {
                Logger.debug(logTag,
                        "doBeaconOperation() : Beacon operation success....Beacon operation success.... Operation code : "
                        + operation + " : sub operation code :" + subOperation);
                // Reports the original beacon and subOperation, not the resultBeacon or op it
                // received.
                beaconOperations.onSuccess(device, beacon, subOperation);
                retryCount = 0;
            }

            @Override
            public void onResult(WiSeMeshDevice meshDevice, WiSeBeaconData data, AdvertiseError error, int op) {
                // The increment comes first, so the first retry packet carries 1. Advertising
                // restarts at once, with no delay and without registering a start callback again.
                if (retryCount < StatusConstants.MAX_RETRY_COUNT) {
                    retryCount++;
                    Logger.warn(logTag,
                            "doBeaconOperation() : Beacon operation failed !!! Beacon operation failed !!! Retrying Operation..retry count ==> "
                            + retryCount);
                    meshDevice.setConnectedHandle(meshDevice.getConnectedHandle());
                    byte[] retryBytes = builder.buildOperationRetryPacket(beacon, operation, subOperation, txPowerValue, retryCount);
                    advertiser.startAdvertising(retryBytes);
                    return;
                }
                Logger.error(logTag,
                        "doBeaconOperation() : Beacon operation failed after retry !!!Beacon operation failed after retry !!!Beacon operation failed after retry !!!");
                // After MAX_RETRY_COUNT retries the subscription is removed, and 555 is reported
                // with the original beacon.
                removeSubscriberAfterFailure(meshDevice, (T) this);
                AdvertiseError timeoutError = new AdvertiseError(555, "Device status scan time out.");
                beaconOperations.onResult(meshDevice, beacon, timeoutError, subOperation);
            }
        };
        AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorValue) {
                super.onStartFailure(errorValue);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                final AdvertiseCallback callbackObject = this;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(logTag, "doBeaconOperation() : Advertisement Success.. Subscribed for scanning... ");
                        advertiser.setStopCallback(callbackObject);
                        advertiser.stopAdvertising();
                        subscriberManager.subscribe(device, statusCallback, subOperation);
                    }
                }, StatusConstants.ADVERTISE_TIME);
            }
        };
        // Only OS version type 2 uses this advertising path. Any other type reports 105 at once
        // and returns -1.
        if (VersionComparator.getOsVersionType(context) == 2) {
            this.advertiser.setStartCallback(advertiseCallback);
            this.advertiser.startAdvertising(operationBytes);
            return 0;
        }
        beaconOperations.onResult(device, beacon, new AdvertiseError(105, "Unknown Error"), subOperation);
        Logger.error(this.logTag, "Will support connectable mode soon ....");
        return -1;
    }


    /**
     * Chooses how the beacon is calibrated and configured, and always returns 0; results reach
     * beaconOperations later. Scan errors during calibration are forwarded through onError, and
     * onResult from calibration is ignored.
     */
    public int setupBeacon(WiSeMeshBeacon data, WiSeMeshDevice device, int calibrationStatus, CalibrationCallback beaconOperations) {
        int phoneVersion = VersionComparator.getOsVersionType(context);
        CalibratedValueCallback beaconOps = new CalibratedValueCallback() {
            @Override
            public void onResult(WiSeMeshBeacon beacon, AdvertiseError error) {

            }

            @Override
            public void onError(WiSeMeshBeacon beacon, int errorValue) {
                beaconOperations.onError(beacon, errorValue);
            }

            @Override
            public void onCalibrated(int value) {
                // The measured median always goes through the advertising path, whatever the OS
                // version type.
                applyCalibratedBeacon(data, device, value, beaconOperations);

            }

        };
        // -1 means measure first. For example, 7 on OS version type 2 is applied by advertising,
        // and 7 on any other type over a connection.
        if (calibrationStatus == -1) {
            calibrateRssi(data, beaconOps);
        } else if (phoneVersion == 2) {
            applyCalibratedBeacon(data, device, calibrationStatus, beaconOperations);

        } else
            applyBeaconConfig(data, device, calibrationStatus, beaconOperations);
        return 0;
    }

    /**
     * Connection-path configuration for subOperation-2 packets with transmit power 0, reported
     * through writeScanCallback to operations. It returns the result of scanForDevice or sendData,
     * and the final outcome arrives later.
     */
    public OperationResult configureBeaconSigned(WiSeMeshBeacon data, WiSeMeshDevice device,
                                                 ConfigurationCallback operations) {
        packetBuilder = new BeaconPacketBuilder(context, networkInfo, device);

        counter = 1;
        failureCount = 0;
        mode = MODE_DEFAULT;

        meshBeacon = data;
        beaconData = null;
        Logger.debug(logTag, "WiSeBeaconData >>> " + data.getBeaconType() + "===" + meshBeacon.getBeaconType() + ":" + data.getUuid().length);
        // Packet 1 uses the beacon's own type; later packets from writeScanCallback use NO_VALUE.
        final byte[] advertiseBytes = packetBuilder.buildConfigPacket((WiSeBeaconData) meshBeacon,
                meshBeacon.getBeaconType(), counter, 2, 0);
        beaconCallback = null;
        beaconOperationCallback = null;
        operationCallback = operations;
        this.device = device;
        targetDevice = this.device;
        scanState = -1;
        // Used only without a connection. A null address reports 2003 and an invalid signature
        // reports 666 to operations, with this call's data.
        DeviceScanCallback scanCallback = new DeviceScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice foundDevice, int operation, long timeTakenForScanning) {
                if (foundDevice.getAddress() != null) {
                    String macAddress = foundDevice.getAddress();
                    connectAndSend(macAddress, true, advertiseBytes, null, 0);
                } else {
                    Logger.error(logTag, "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");

                    AdvertiseError error = new AdvertiseError(2003,
                            "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");
                    if (operations != null) {
                        operations.onResult(device, data, error);
                    }
                }
            }

            @Override
            public void onSignatureInvalid() {
                AdvertiseError error = new AdvertiseError(666, "Invalid Signature");
                if (operations != null) {
                    operations.onResult(device, data, error);
                }
            }
        };

        // Installed before either send path so writeScanCallback receives this operation's
        // results.
        operationListener = writeScanCallback;
        if (ConnectionHolder.getConnection() == null) {
            return scanForDevice(scanCallback);
        }
        if (ConnectionHolder.getConnection() != null) {
            return sendData(advertiseBytes, true, 0);
        }
        OperationResult result = new OperationResult();
        result.setMessage("Unknown error.");
        result.setCode(105);
        if (operations != null)
            operations.onResult(device, data, result.getError());
        return result;
    }

    /**
     * Removes the scan subscriber of an operation that failed after all retries.
     *
     * @param device  Instance of WiSeMeshDevice.
     * @param subscriber Subscriber to be removed.
     */
    protected ScanSubscriber<T> removeSubscriberAfterFailure(WiSeMeshDevice device, T subscriber) {
        // AdvertiseState is reset to 0 before unsubscribing, whether or not the subscriber is
        // found.
        AdvertiseState.setState(0);
        ScanSubscriber
                subscriberDetails = subscriberManager.unsubscribe(device, subscriber);
        if (subscriberDetails != null)
            Logger.error(logTag, "removeSubscriberAfterOperationFailure() : Operation failed after" +
                    " retries.. removing scan subscriber from list..." + subscriberDetails.device.getDeviceName());
        else
            Logger.error(logTag, "removeSubscriberAfterOperationFailure() : Operation failed after" +
                    " retries.. scan subscriber removal from list failed no such subscriber found...");
        // Returns the removed entry, or null when unsubscribe found none for this device and
        // subscriber.
        return subscriberDetails;
    }

    /**
     * Runs configureBeacon with operation type 2 and transmit power 0.
     */
    public int disableBeacon(WiSeMeshBeacon beacon, WiSeMeshDevice device,
                             ConfigurationCallback operations) {
        return configureBeacon(beacon, device, 0, 2, operations);
    }


    /**
     * @param data
     * @param device
     * @param operations
     * @param txPowerValue
     */
    public OperationResult configureBeaconSync(WiSeBeaconData data, WiSeMeshDevice device,
                                               ConfigurationCallback operations, int txPowerValue) {
        packetBuilder = new BeaconPacketBuilder(context, networkInfo, device);
        this.txPower = txPowerValue;
        Logger.debug(logTag, "WiSeBeaconData >>> " + data + ":" + data.getUuid().length);
        beaconData = data;
        meshBeacon = null;
        counter = 1;
        failureCount = 0;
        mode = MODE_DEFAULT;
        scanState = -1;
        // Stored in the field, not a local, because the scan callback below sends whatever
        // advertiseBytes holds when the device is found.
        advertiseBytes = packetBuilder.buildConfigPacket(beaconData, NO_VALUE,
                counter, 1, txPowerValue);
        beaconCallback = null;
        beaconOperationCallback = null;
        operationCallback = operations;
        this.device = device;
        targetDevice = this.device;
        // Without a connection, a found device with an address gets packet 1. A null address
        // reports 2003, and an invalid signature reports 666, to operations with this call's data.
        DeviceScanCallback scanCallback = new DeviceScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice foundDevice, int operation, long timeTakenForScanning) {
                if (foundDevice.getAddress() != null) {
                    String macAddress = foundDevice.getAddress();
                    connectAndSend(macAddress, true, advertiseBytes, null, 0);
                } else {
                    Logger.error(logTag, "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");

                    if (operations != null) {
                        OperationResult result = new OperationResult();
                        result.setMessage("Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");
                        result.setCode(2003);
                        operations.onResult(device, data, result.getError());
                    }
                }
            }

            @Override
            public void onSignatureInvalid() {
                AdvertiseError error = new AdvertiseError(666, "Invalid Signature");
                if (operations != null) {
                    operations.onResult(device, data, error);
                }
            }
        };

        // configScanCallback is installed before sending, and in default mode its failure report
        // carries the beaconData set above.
        operationListener = configScanCallback;
        if (ConnectionHolder.getConnection() == null) {
            return scanForDevice(scanCallback);
        }
        if (ConnectionHolder.getConnection() != null) {
            return sendData(advertiseBytes, true, 0);
        }
        OperationResult result = new OperationResult();
        result.setMessage("Unknown error.");
        result.setCode(105);
        if (operations != null)
            operations.onResult(device, data, result.getError());
        return result;
    }

    /**
     * Sends an operation packet over a connection, scanning for the device first when none exists,
     * and reports to beaconOperations with subOperation. A listener made for this call retries
     * failures with retry packets. A 2000 ms status scan runs with each retry and reports to
     * beaconOperationCallback, which is the same beaconOperations.
     */
    public OperationResult enableOrDisableBeacon(final WiSeMeshBeacon data, WiSeMeshDevice device, final int operation, final int subOperation, final EnableDisableCallback beaconOperations, int txPowerValue) {
        final BeaconPacketBuilder
                packetBuilder = new BeaconPacketBuilder(context, networkInfo, device);
        meshBeacon = data;
        beaconData = null;
        final byte[] advertiseBytes = packetBuilder.buildOperationPacket(data, operation, subOperation, txPowerValue);
        beaconCallback = null;
        beaconOperationCallback = beaconOperations;
        this.device = device;
        targetDevice = device;
        DeviceScanCallback scanCallback = new DeviceScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice foundDevice, int op, long timeTakenForScanning) {
                if (foundDevice.getAddress() != null) {
                    String macAddress = foundDevice.getAddress();
                    connectAndSend(macAddress, true, advertiseBytes, null, 0);
                } else {
                    Logger.error(logTag, "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");

                    AdvertiseError error = new AdvertiseError(2003,
                            "Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");
                    if (beaconOperations != null) {
                        beaconOperations.onResult(device, data, error, subOperation);
                    }
                }
            }

            @Override
            public void onSignatureInvalid() {
                AdvertiseError error = new AdvertiseError(666, "Invalid Signature");
                if (beaconOperations != null) {
                    beaconOperations.onResult(device, data, error, subOperation);
                }
            }
        };

        // A new listener per call, so retryCount starts at 0 for each operation.
        operationListener = new DeviceOperationCallback() {
            int retryCount = 0;

            @Override
            public void onStatus(WiSeMeshDevice meshDevice, int op) {

            }

            @Override
            public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError error, int op) {
                // The increment comes first, so the first retry packet carries 1. After
                // MAX_RETRY_COUNT retries, the next failure reports 555.
                if (retryCount < StatusConstants.MAX_RETRY_COUNT) {
                    Logger.verbose(logTag, "RETRYING BEACON ENABLE OR DISABLE OPERATIONS>>>.....RETRYING BEACON ENABLE OR DISABLE OPERATIONS>>>.....");
                    retryCount++;
                    // Loop and retry here.
                    long connectedHandle = device.getConnectedHandle();
                    device.setConnectedHandle(connectedHandle);

                    byte[] advertiseBytes = packetBuilder.buildOperationRetryPacket(data, operation, subOperation, txPowerValue, retryCount);
                    // The status scan starts before the send, so it is already running when the
                    // retry goes out.
                    scanDeviceStatus(device);
                    sendData(advertiseBytes, true, 0);
                } else {
                    Logger.error(logTag, "RETRYING BEACON ENABLE OR DISABLE OPERATIONS FAILED.RETRYING BEACON ENABLE OR DISABLE OPERATIONS FAILED.");
                    if (beaconOperations != null) {
                        OperationResult result = new OperationResult();
                        result.setMessage("Status scn timed out..");
                        result.setCode(555);
                        beaconOperations.onResult(device, data, result.getError(), subOperation);
                    }
                }

            }

            @Override
            public void onComplete(WiSeMeshDevice meshDevice, long timeTakenForScanning) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice meshDevice, int op, long timeTakenForScanning) {
                retryCount = 0;
                // This call set meshBeacon to data and cleared beaconData, so meshBeacon is
                // reported unless another operation has changed these fields since.
                WiSeMeshBeacon resultBeacon = null;
                if (beaconData != null) {
                    resultBeacon = new WiSeMeshBeacon(1, beaconData.getMode(), beaconData.getName(), beaconData.getInterval()
                            , beaconData.getTxPower(), beaconData.getUuid(), beaconData.getMajor(), beaconData.getMinor(), beaconData.getMeasuredPower());
                }
                if (meshBeacon != null)
                    resultBeacon = meshBeacon;

                if (beaconOperations != null) {
                    beaconOperations.onSuccess(device, resultBeacon, subOperation);
                }
            }

            @Override
            public void onData(WiSeMeshDevice meshDevice, Object result, int op, long timeTakenForScanning) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bleDevice, long millisUntilFinished, int op) {
                return new byte[0];
            }
        };
        if (ConnectionHolder.getConnection() == null) {
            return scanForDevice(scanCallback);
        }
        if (ConnectionHolder.getConnection() != null) {
            return sendData(advertiseBytes, true, 0);
        }
        OperationResult result = new OperationResult();
        result.setMessage("Unknown error.");
        result.setCode(105);
        if (beaconOperations != null)
            beaconOperations.onResult(device, data, result.getError(), subOperation);
        return result;
    }

    /**
     * Measures a calibration value from a 2000 ms status scan. The scan collects the RSSI of
     * packets whose major and minor bytes match the beacon, and after 25 samples it reports their
     * median through onCalibrated. If the scan finishes or fails first, onError is called once,
     * with 555 or the scan's error value.
     */
    public void calibrateRssi(final WiSeMeshBeacon beacon, final CalibratedValueCallback callback) {

        final ArrayList<Integer> rssiValues = new ArrayList<>();
        rssiValues.clear();

        // Recreates the status scanner if it is missing, so calibration can still start.
        if (statusScanner == null) {
            statusScanner = new StatusScanner(context);
        }
        StatusScanner.ScanListener
                scanResultListener = new StatusScanner.ScanListener() {
            // Makes the outcome single: once a result or error is sent, later finish or failure
            // events are ignored.
            boolean reported = false;

            @Override
            public void onScanFinished(long timeTakenForScanning) {
                if (!reported) {
                    reported = true;
                    callback.onError(beacon, 555);
                }
            }

            @Override
            public void onScanFailed(int errorValue) {
                if (!reported) {
                    reported = true;
                    callback.onError(beacon, errorValue);
                }
            }

            @Override
            public void onScanResult(BluetoothDevice bleDevice, boolean hasWiseData, int rssi, byte[] payload) {
                // Packets shorter than 32 bytes are skipped. In longer ones, bytes 25–26 are
                // compared with the beacon's major and bytes 27–28 with its minor.
                if (payload.length >= 32) {
                    byte[] major = new byte[]{payload[25], payload[26]};
                    byte[] minor = new byte[]{payload[27], payload[28]};
                    byte[] beaconMajor = beacon.getMajor();
                    byte[] beaconMinor = beacon.getMinor();

                    if (Arrays.equals(beaconMajor, major) && Arrays.equals(beaconMinor, minor)) {
                        // The list never grows past 25. On the 25th match the median is taken, the
                        // list is cleared and scanning is stopped, all before onCalibrated runs.
                        if (rssiValues.size() < 25)
                            rssiValues.add(rssi);
                        if (rssiValues.size() == 25) {
                            int calibratedValue = calculateMedianRssi(rssiValues);
                            rssiValues.clear();
                            reported = true;
                            statusScanner.stopScan(this);
                            Logger.debug(logTag, "Got calibrated rssi and scanning stopped>>>" + calibratedValue + ":" + scanner.getScanState());
                            callback.onCalibrated(calibratedValue);
                        }
                    } else {
                        Logger.debug(logTag, "Major  check for calibration MAJOR>>" + major[0] + "&" + major[1] + "||" + beaconMajor[0] + "&" + beaconMajor[1]);
                        Logger.info(logTag, "Minor  check for calibration MINOR>>" + minor[0] + "&" + minor[1] + "||" + beaconMinor[0] + "&" + beaconMinor[1]);
                    }
                }
            }

            @Override
            public void onScanStopped(long timeTakenForScanning) {
            }

            @Override
            public void onBatchScanResults(List<ScanResult> beaconScanResults) {

            }
        };


        // Any status scan already running is stopped first. Fewer than 25 matching packets within
        // the 2000 ms scan end in onError with 555.
        if (statusScanner != null) {
            if (statusScanner.isScanning())
                statusScanner.stopScan(scanResultListener);
            statusScanner.setScanDuration(2000L);
            statusScanner.startScan(scanResultListener);
        }
    }

}
