/*
 * Runs a group command or a sensor association for a mesh group over BLE, and picks the path from
 * VersionComparator's support mode. In mode 2, startGroupOperation advertises a packet built by
 * AdvertisementPacket; a timer stops each advertisement after 150 ms and, while an acknowledgement
 * is required, re-advertises with a higher retry number before the end is reported through the
 * caller's callback. In mode 1 it scans for a connectable device, or uses the current connection,
 * and sends the same packet over GATT. associateSensor walks a device list one device at a time
 * through DeviceOperationHandler. The handler's state, retryCount and startTime fields, plus the
 * global AdvertiseState, are shared by its operations.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.AdvertisementPacket;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.DeviceOperationHandler;
import com.evrabex.wiseconnect.group.GroupCallback;
import com.evrabex.wiseconnect.group.OperationData;
import com.evrabex.wiseconnect.group.SensorListCallback;
import com.evrabex.wiseconnect.group.StatusCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.NetworkInfoHolder;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.scan.ScanCoordinator;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.status.ScanStatusTracker;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class runs group operations and sensor associations over BLE.
 * Depending on the supported mode, an operation is either pushed via advertisement
 * or sent through a connectable device found nearby.
 */

public class GroupOperationHandler<T> extends BleOperationBase
{

    final String tag = "WiSe SDK : WiSeGroupOperationHandler";
    int state = 0; // 0 - idle, 1 - operation running, 2 - advertising, 3 - advertisement stopped
    final long timeout = 275;
    /**
     * Shared by every operation on this handler. It is passed to buildPacket, so each
     * re-advertisement carries its retry number. Only the advertise cycle's onGroupFailed or a
     * failed start resets it to 0.
     */
    int retryCount = 0;
    /**
     * Set when an advertised operation starts, so the timer's log can show how many milliseconds
     * have passed since then.
     */
    long startTime = 0;

    /**
     * One advertiser per handler; each advertised operation replaces its start and stop callbacks.
     */
    BluetoothAdvertisementUtility advertiser;
    /**
     * Its active-scan count gates associateSensor: any nonzero count makes it return 1001 without
     * starting.
     */
    ScanStatusTracker scanStatus;
    ScanSubscriber scanner;

    private static final int RETRY_LIMIT = 2;

    /**
     * Constructs a new instance of {@code GroupOperationHandler} for given {@code Context }  and  {@code WiseNetworkInfo} obj.
     *
     * @param context     the Context
     * @param networkInfo the network information used for the operations
     */
    public GroupOperationHandler(Context context, WiseNetworkInfo networkInfo)
    {
        this.networkInfo = networkInfo;
        this.context = context;

        advertiser = new BluetoothAdvertisementUtility(context);
        scanCoordinator = new ScanCoordinator(context);
        scanStatus = new ScanStatusTracker<>(context);
        scanner = ScanSubscriber.getInstance(context);

        // Reset the active GATT reference
        BleOperationExecutor.activeGatt = null;
    }

    /**
     * Method to initiate group operation using BTLE advertisement.
     */
    private void startGroupAdvertising(final OperationData operationData, final AdvertisementPacket packet, final T callback)
    {
        // Sequence: stop any leftover advertisement, build the packet with the current retryCount
        // and start. On success, a 150 ms timer stops the advertisement. It then either
        // re-advertises after another 150 ms with retryCount raised by one, or ends the cycle
        // through groupCallback.onGroupFailed.
        currentDevice = null;
        currentGroup = operationData.getGroup();

        if (advertiser == null)
            advertiser = new BluetoothAdvertisementUtility(context);

        // create a group  callback which is only use to stop advertisement only for this operation.

        final GroupCallback groupCallback = new GroupCallback()
        {

            // Ends every started advertise cycle, whether or not a device answered; it is not only
            // a failure path. It resets retryCount and frees AdvertiseState for the next
            // operation. A GroupCallback caller gets onGroupFailed with the operation's group and
            // opcode, a StatusCallback caller gets onOperationFinished, and any other callback
            // type is not notified.
            @Override
            public void onGroupFailed(WiSeMeshGroup meshGroup, int opCode, long timeStamp)
            {
                retryCount = 0;

                AdvertiseState.setState(0);  // Mark as Advertisement  not running
                if (callback != null)
                {
                    if (callback instanceof GroupCallback)
                    {
                        ((GroupCallback) callback).onGroupFailed(operationData.getGroup(), operationData.getOpCode(), System.currentTimeMillis());
                    }
                    else if (callback instanceof StatusCallback)
                    {
                        ((StatusCallback) callback).onOperationFinished(currentGroup, System.currentTimeMillis());

                    }

                    // The scan filter is reset to 65 and reapplied only when the caller passed a
                    // callback.
                    BleAdapterUtil.setScanFilter(65);
                    BleAdapterUtil.applyScanFilter(context);
                }
            }

            @Override
            public void onGroupFeedback(WiSeMeshGroup meshGroup, AdvertiseError error, int opCode)
            {

            }

            @Override
            public void onGroupDataReceived(WiSeMeshGroup meshGroup, Object data, int dataType, long timeStamp)
            {
            }

            @Override
            public void onGroupStatus(WiSeMeshGroup meshGroup, int i)
            {


            }

            @Override
            public byte[] getSignature(BluetoothDevice scanedBluetoothDevice, long scannedTime, int opCode)
            {

                return new byte[0];
            }

            @Override
            public void onOperationFinished(WiSeMeshGroup meshGroup, long timeStamp)
            {

            }
        };

        // This object serves as the start callback and, through self, as the stop callback. That
        // makes the timer's stopAdvertising take the branch that stops the running advertisement
        // and clears the advertiser's flag.
        AdvertiseCallback advertisecallback = new AdvertiseCallback()
        {
            // A failure ends the cycle: the next operation is let in and the caller hears the
            // error. The stop and retry chain only continues after a successful start.
            @Override
            public void onStartFailure(int errorCode)
            {
                super.onStartFailure(errorCode);
                retryCount = 0;
                AdvertiseState.setState(0);
                AdvertiseError error = new AdvertiseError(errorCode, "Advertisement failed to start : " + errorCode);
                // A GroupCallback gets the failure wrapped in an AdvertiseError; a StatusCallback
                // gets only the raw platform error code through onGroupStatus.
                if (callback instanceof GroupCallback)
                    ((GroupCallback) callback).onGroupFeedback(operationData.getGroup(), error, operationData.getOpCode());
                else if (callback instanceof StatusCallback)
                    ((StatusCallback) callback).onGroupStatus(operationData.getGroup(), errorCode);
            }

            // Inside the TimerTask below, this refers to the task, so the callback keeps its own
            // reference to pass to setStopCallback.
            final AdvertiseCallback self = this;

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect)
            {
                super.onStartSuccess(settingsInEffect);
                state = 2; // Advertisement started

                // Any nonzero state makes startGroupOperation reject new operations until
                // onGroupFailed or a failed start sets it back to 0.
                AdvertiseState.setState(4);  // Mark as Advertisement  running

                operationData.isAckRequired();

                // Start a timer to stop the advertisement after 150 ms and re-advertise while retries remain


                new Timer().schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Logger.info(tag, "Group operation advertisement starting : " + System.currentTimeMillis() + ":Difference:" + (System.currentTimeMillis() - startTime));

                        // Registering self as the stop callback lets stopAdvertising clear the
                        // advertiser's flag. The restart below needs that, because
                        // startAdvertising returns early while the flag is set.
                        state = 3;
                        advertiser.setStopCallback(self);
                        advertiser.stopAdvertising();

                        // Worked example: with an acknowledgement required and retryCount starting
                        // at 0, advertisements go out with retry numbers 0, 1, 2 and 3, each about
                        // 150 ms long with 150 ms gaps. When 3 < 3 fails, onGroupFailed ends the
                        // cycle. Without an acknowledgement, one advertisement of about 150 ms is
                        // followed directly by onGroupFailed.
                        if (operationData.isAckRequired() && retryCount < 3)
                        {
                            // Raised before the delayed rebuild, so the next packet carries the
                            // new number, for example 1 on the first re-advertisement.
                            retryCount++;

                            new Timer().schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    // The restart uses the default manufacturer id and the same
                                    // registered start callback, so its onStartSuccess schedules
                                    // the next stop.
                                    byte[] buffer = packet.buildPacket(operationData, retryCount);
                                    advertiser.startAdvertising(buffer);
                                }
                            }, 150);

                        }
                        else
                            groupCallback.onGroupFailed(operationData.getGroup(), operationData.getOpCode(), System.currentTimeMillis());
                    }
                }, 150);
            }
        };

        startTime = System.currentTimeMillis();
        Logger.debug(tag, "Group operation advertisement starting : " + startTime);
        // startAdvertising passes whatever start callback is registered when it is called, so this
        // must come first.
        advertiser.setStartCallback(advertisecallback);
        // Clears any advertisement still flagged from an earlier cycle so the start below is not
        // skipped. It only acts once an earlier cycle has set a stop callback.
        advertiser.stopAdvertising();
        // Normally 0 here, because each finished or failed cycle resets it.
        byte[] buffer = packet.buildPacket(operationData, retryCount);

        advertiser.startAdvertising(buffer);
    }

    /**
     * Associates the sensor with the given devices of the group, one device after another.
     *
     * @param associatingSensor WiSeMeshSensor
     * @param group             WiSeMeshGroup
     * @param devicelist        ArrayList<WiSeMeshDevice>
     * @param opCode            operation code, 100 or 101
     * @return 0 when started, 801 for an unsupported operation code, 902 for an empty device list,
     * 1000 when BLE is not supported, 1001 while a scan is active
     */

    public int associateSensor(WiSeMeshSensor associatingSensor, WiSeMeshGroup group, ArrayList<WiSeMeshDevice> devicelist,
                               int opCode, SensorListCallback callback)
    {
        // Only the active scan count gates this path. AdvertiseState is read just for the busy
        // log, so an association can begin while a group advertisement is running.
        int id = scanStatus.getActiveScanCount();

        int advstatus = AdvertiseState.getState();

        if (id == 0)
        {
            // State is marked as running before validation, so it stays 1 even when 1000 or 801
            // is returned below.
            state = 1;   // Operation is running
            currentDevice = null;
            currentGroup = group;

            int mode = VersionComparator.getSupportMode(context);

            // Modes other than 1 or 2 return 1000, as startGroupOperation does, and no callback
            // is made. Because this check comes first, an unsupported mode with a bad opCode also
            // returns 1000.
            if (mode != 2 && mode != 1)
                return 1000;

            // Only 100 and 101 are accepted: 101 toggles the sensor's association on each device,
            // and 100 associates it.
            if (opCode != 101 && opCode != 100)
                return 801;

            // Returns 0 once the first device's request is handed off, or 902 for an empty list.
            // The outcome arrives later on the callback.
            return associateSensorWithDevices(associatingSensor, group, devicelist, opCode, callback);

        }
        else
        {
            Logger.error(tag, "Operating  some device(s). Please wait some time." + advstatus + ": No of active scan :" + id);
            return 1001;
        }
    }

    /**
     * Method to initiate group operation using BTLE.
     *
     * @param operationData {@link OperationData}
     * @param callback      callback notified about the operation
     */

    public OperationResult startGroupOperation(OperationData operationData, final T callback)
    {
        final OperationResult operationResult = new OperationResult();
        // A new packet builder is made per operation from the handler's network info.
        final AdvertisementPacket packet = new AdvertisementPacket(context, networkInfo);
        // state and currentGroup are written before the busy check, so a rejected call still
        // overwrites them.
        state = 1;   // Operation is running
        currentDevice = null;
        currentGroup = operationData.getGroup();

        int advstatus = AdvertiseState.getState();

        int mode = VersionComparator.getSupportMode(context);

        // Only AdvertiseState 0 lets an operation start. onStartSuccess sets it to 4 and the
        // cycle's end returns it to 0, so a call made while an advertisement runs gets 1003.
        if (advstatus == 0)
        {
            switch (mode)
            {
                case 2:
                {
                    // Reports 0 as soon as the first advertisement is requested; start failures
                    // and the end of the cycle come later through the callback.
                    startGroupAdvertising(operationData, packet, callback);

                    operationResult.setMessage("Group operation   started.");
                    operationResult.setStatusCode(0);
                    break;
                }
                case 1:
                {
                    // The connected path returns its own result, so operationResult built above is
                    // dropped.
                    return startConnectedGroupOperation(operationData, packet, callback);
                }
                default:
                {
                    operationResult.setMessage("Ble NOT SUPPORTED !!!!");
                    operationResult.setStatusCode(1000);
                    // Only a GroupCallback is told about the 1000; other callers learn it only
                    // from the returned result.
                    if (callback instanceof GroupCallback)
                        ((GroupCallback) callback).onGroupFeedback(operationData.getGroup(), operationResult.getError(), operationData.getOpCode());
                    break;
                }

            }

        }
        else
        {
            operationResult.setMessage("Operating  some device(s). Please wait some time.");
            operationResult.setStatusCode(1003);
            // As with 1000, only a GroupCallback caller is notified of the 1003.
            if (callback instanceof GroupCallback)
                ((GroupCallback) callback).onGroupFeedback(operationData.getGroup(), operationResult.getError(), operationData.getOpCode());
        }
        return operationResult;

    }

    /**
     * Devices are handled one at a time. Each completion callback starts the next device, and the
     * final outcome is reported once, after the list is exhausted. Before each send, the device's
     * sequence number is set to getFullSequenceNumber() + 1.
     */
    private int associateSensorWithDevices(WiSeMeshSensor associatingSensor, final WiSeMeshGroup group, final ArrayList<WiSeMeshDevice> devicelist, final int opCdoe, final SensorListCallback callback)
    {

        // Devices are added to successList or failureList as their operations report back through
        // lOperationCallBack.
        final ArrayList<WiSeMeshDevice> successList = new ArrayList<>();
        final ArrayList<WiSeMeshDevice> failureList = new ArrayList<>();
        // One iterator is shared by the first send and both callbacks, so each report advances the
        // walk by at most one device.
        ListIterator<WiSeMeshDevice> iter = devicelist.listIterator();

        DeviceOperationCallback lOperationCallBack = new DeviceOperationCallback()
        {

            @Override
            public void onSuccess(WiSeMeshDevice meshDevice, int opCode, long timeStamp)
            {
                successList.add(meshDevice);
                // onSuccess and onFailure repeat the same hand-off to the next device and differ
                // only in which list records the device and in the final report.
                if (iter.hasNext())
                {
                    WiSeMeshDevice nxt = iter.next();

                    if (opCdoe == 101)
                    {
                        nxt.setSequenceNumber(nxt.getFullSequenceNumber() + 1);
                        OperationResult result = new DeviceOperationHandler(context, group.getNetworkInfo())
                                .toggleSensorAssociation(associatingSensor, nxt, this);

                        if (result.getStatusCode() != 0)
                        {
                            // A later device that cannot be started is reported with the full
                            // original device list and that start's error; the collected success
                            // and failure lists are not passed.
                            callback.onAssociationFailed(group, associatingSensor, devicelist, result.getError());
                        }
                    }
                    else
                    {
                        nxt.setSequenceNumber(nxt.getFullSequenceNumber() + 1);
                        OperationResult result = new DeviceOperationHandler(context, group.getNetworkInfo())
                                .associateSensor(associatingSensor, nxt, this);

                        if (result.getStatusCode() != 0)
                        {
                            callback.onAssociationFailed(group, associatingSensor, devicelist, result.getError());
                        }
                    }

                }
                else
                {
                    // When the last device succeeds, completion is reported even if earlier
                    // devices failed.
                    callback.onAssociationCompleted(group, associatingSensor, successList, failureList);
                }
                Logger.info(tag, "SENSOR ASSOCIATION SUCCESS||SENSOR ASSOCIATION SUCCESS||SENSOR ASSOCIATION SUCCESS||");
            }

            @Override
            public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError error, int opCode)
            {
                failureList.add(meshDevice);

                if (iter.hasNext())
                {
                    WiSeMeshDevice nxt = iter.next();
                    if (opCdoe == 101)
                    {
                        nxt.setSequenceNumber(nxt.getFullSequenceNumber() + 1);
                        OperationResult result = new DeviceOperationHandler(context, group.getNetworkInfo())
                                .toggleSensorAssociation(associatingSensor, nxt, this);

                        if (result.getStatusCode() != 0)
                        {
                            callback.onAssociationFailed(group, associatingSensor, devicelist, result.getError());
                        }
                    }
                    else
                    {
                        nxt.setSequenceNumber(nxt.getFullSequenceNumber() + 1);
                        OperationResult result = new DeviceOperationHandler(context, group.getNetworkInfo())
                                .associateSensor(associatingSensor, nxt, this);

                        if (result.getStatusCode() != 0)
                        {
                            callback.onAssociationFailed(group, associatingSensor, devicelist, result.getError());
                        }
                    }

                }
                else
                {
                    // After the last device fails, the totals decide the outcome: with at least
                    // one success, such as 2 successes and 1 failure, it is still reported as
                    // completed. With no successes, onAssociationFailed gets error 20007.
                    if (successList.size() > 0)
                        callback.onAssociationCompleted(group, associatingSensor, successList, failureList);
                    else
                        callback.onAssociationFailed(group, associatingSensor, devicelist, new AdvertiseError(20007, "No devices responded for this operation"));


                }
            }

            @Override
            public void onComplete(WiSeMeshDevice meshDevice, long scannTime)
            {

            }

            @Override
            public void onData(WiSeMeshDevice meshDevice, Object data, int dataType, long timeStamp)
            {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long scannedTime, int operationCode)
            {
                // Scan signatures for each device come from the caller's SensorListCallback.
                return callback.getSignature(device, scannedTime, operationCode);
            }

            @Override
            public void onStatus(WiSeMeshDevice meshDevice, int i)
            {

            }
        };

        // The first device is started directly. If its start fails, the error goes to the callback
        // and the method still returns 0, so only an empty list gives a nonzero code.
        if (iter.hasNext())
        {
            WiSeMeshDevice nxt = iter.next();
            if (opCdoe == 101)
            {
                nxt.setSequenceNumber(nxt.getFullSequenceNumber() + 1);
                OperationResult result = new DeviceOperationHandler(context, group.getNetworkInfo())
                        .toggleSensorAssociation(associatingSensor, nxt, lOperationCallBack);

                if (result.getStatusCode() == 0)
                    return 0;
                else
                {
                    callback.onAssociationFailed(group, associatingSensor, devicelist, result.getError());
                    return 0;
                }
            }
            else
            {
                nxt.setSequenceNumber(nxt.getFullSequenceNumber() + 1);
                OperationResult result = new DeviceOperationHandler(context, group.getNetworkInfo())
                        .associateSensor(associatingSensor, nxt, lOperationCallBack);

                if (result.getStatusCode() == 0)
                    return 0;
                else
                {
                    callback.onAssociationFailed(group, associatingSensor, devicelist, result.getError());
                    return 0;
                }
            }

        }
        else
        {
            return 902;
        }
    }

    private OperationResult startConnectedGroupOperation(final OperationData operationData, final AdvertisementPacket packet, final T callback)
    {

        if (advertiser == null)
            advertiser = new BluetoothAdvertisementUtility(context);

        currentDevice = null;
        currentGroup = operationData.getGroup();

        BleScanCallback lcallback = new BleScanCallback()
        {

            @Override
            public void onDeviceFound(BluetoothDevice scanedBluetoothDevice, int rssi, long scannedTime)
            {

                byte[] operationdata = new byte[6];
                // Built when a device is found, so the packet carries retryCount as it is at that
                // moment.
                byte[] gattburst = packet.buildPacket(operationData, retryCount);  // create a frame with the help of operation data

                if (operationdata == null)
                {
                    if (callback instanceof GroupCallback)
                    {
                        AdvertiseError error = new AdvertiseError();
                        error.setErrorCode(666);
                        ((GroupCallback) callback).onGroupFeedback(operationData.getGroup(), error, operationData.getOpCode());
                    }
                    else if (callback instanceof StatusCallback)
                    {
                        ((StatusCallback) callback).onGroupStatus(operationData.getGroup(), 666);
                    }
                    Logger.error(tag, "Invalid Signature");
                    return;
                }
                // Connects to the found device by its address and passes the packet, the six-byte
                // buffer and the opcode to the inherited connectAndOperate.
                connectAndOperate(scanedBluetoothDevice.getAddress(), false, gattburst, operationdata, operationData.getOpCode());
            }

            @Override
            public void onDeviceNotFound()
            {

                // A GroupCallback gets error 502 with a message; a StatusCallback gets only the
                // code.
                if (callback instanceof GroupCallback)
                {
                    AdvertiseError error = new AdvertiseError();
                    error.setErrorCode(502);
                    error.setErrorMessage("Could not   find any connectible device near by.");
                    ((GroupCallback) callback).onGroupFeedback(operationData.getGroup(), error, operationData.getOpCode());
                }
                else if (callback instanceof StatusCallback)
                {
                    ((StatusCallback) callback).onGroupStatus(operationData.getGroup(), 502);
                }
            }
        };


        // Group callback that forwards the operation result to the caller's callback.

        operationCallback = new GroupCallback()
        {
            @Override
            public void onGroupFailed(WiSeMeshGroup meshGroup, int opCode, long timeStamp)
            {
                // Passes on the group, opcode and time it receives rather than the operation's own
                // values.
                if (callback instanceof GroupCallback)
                {
                    ((GroupCallback) callback).onGroupFailed(meshGroup, opCode, timeStamp);
                }
                else if (callback instanceof StatusCallback)
                {
                    ((StatusCallback) callback).onOperationFinished(meshGroup, timeStamp);
                }
            }

            @Override
            public void onGroupFeedback(WiSeMeshGroup meshGroup, AdvertiseError error, int opCode)
            {
                // A StatusCallback gets no error details: any feedback is turned into
                // onOperationFinished.
                if (callback instanceof GroupCallback)
                {
                    ((GroupCallback) callback).onGroupFeedback(meshGroup, error, opCode);
                }
                else if (callback instanceof StatusCallback)
                {
                    ((StatusCallback) callback).onOperationFinished(meshGroup, System.currentTimeMillis());
                }
            }

            @Override
            public void onGroupDataReceived(WiSeMeshGroup meshGroup, Object data, int dataType, long timeStamp)
            {

            }

            @Override
            public void onGroupStatus(WiSeMeshGroup meshGroup, int i)
            {


            }

            @Override
            public byte[] getSignature(BluetoothDevice scanedBluetoothDevice, long scannedTime, int opCode)
            {

                return new byte[0];
            }

            @Override
            public void onOperationFinished(WiSeMeshGroup meshGroup, long timeStamp)
            {

            }
        };

        activeGatt = null; // Reset  the GATT obj

        Logger.info(tag, "Network Info 111111 >>>:" + networkInfo + ":" + networkInfo.getNetworkId() + ":" + operationData.getGroup().getName());

        OperationResult operationResult;


        // With no current network info, the returned result is whatever the scan reports, and the
        // send happens later in onDeviceFound. Otherwise the packet goes straight to the connected
        // device.
        if (NetworkInfoHolder.getCurrent() == null)
            operationResult = scanForConnectableDevice(lcallback);
        else if (NetworkInfoHolder.getCurrent() != null)
        {
            // This path sends once; retryCount is only read here and never raised.
            byte[] gattburst = packet.buildPacket(operationData, retryCount);
            operationResult = sendToConnectedDevice(gattburst, false, operationData.getOpCode());
        }
        else
        {
            operationResult = new OperationResult();
            operationResult.setMessage("Unknown error !!!!");
            operationResult.setStatusCode(1000);
            if (callback instanceof GroupCallback)
                ((GroupCallback) callback).onGroupFeedback(operationData.getGroup(), operationResult.getError(), operationData.getOpCode());

        }

        return operationResult;
    }
}
