package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.commissioning.config.PIRTriggerSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.ble.BluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.ble.packet.DeviceCommandPacket;
import com.evrabex.wiseconnect.devices.config.ConfigurationCallback;
import com.evrabex.wiseconnect.group.SensorListCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.StatusConstants;
import com.evrabex.wiseconnect.model.TimeUtils;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.DeviceStatusScanSubscriber;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.scan.status.WiseStatusHandler;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.schedule.WiSeScheduleOperationData;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends device commands. Each command is one advert of the packet DeviceCommandPacket builds for
 * the device (its mesh id and current sequence number); the advert runs for
 * StatusConstants.ADVERTISE_TIME and is then stopped. The device's status reply completes the
 * operation: a status scan
 * subscriber is added for the device, and each "BleScanResult" broadcast is checked with
 * WiseStatusHandler until one matches (success) or carries negative feedback (failure). A
 * subscriber that hears nothing is expired by the scanner service with 555.
 *
 * Callbacks may be a DeviceOperationCallback, ConfigCallback, ConfigurationCallback or
 * AdvancedOperationCallback; each is told in its own terms. The returned result only says whether
 * the advert was started (0).
 */
public class DeviceOperationHandler implements DeviceApi {

    private static final String TAG = "DeviceOperationHandler";

    /** Operation code of associating a sensor with a device; 101 toggles the association. */
    static final int SENSOR_ASSOCIATION = 100;
    static final int SENSOR_ASSOCIATION_TOGGLE = 101;

    /** Connectable mode on and off. */
    static final int CONNECTABLE_ENABLE = 4;
    static final int CONNECTABLE_DISABLE = 5;

    /** Group link commands: one group (10), the device's groups (11), a source/destination pair (75). */
    static final int GROUP_LINK_SINGLE = 10;
    static final int GROUP_LINK_MULTIPLE = 11;
    static final int GROUP_LINK_PAIR = 75;

    /** Status scan window in seconds handed to the subscriber. */
    static final int STATUS_TIMEOUT = StatusConstants.DEFAULT_FEEDBACK_TIME;

    /** The scanner service expires a status subscriber after this many milliseconds. */
    static final long STATUS_EXPIRY = 3 * 5 * 1000;

    private final Context context;
    private final WiseNetworkInfo networkInfo;

    public DeviceOperationHandler(Context context, WiseNetworkInfo networkInfo) {
        this.context = context;
        this.networkInfo = networkInfo;
    }

    /**
     * Sends the descriptor's operation for its device. The command targets the descriptor's scene
     * or group when it has one, else the device; its value bytes come from the descriptor.
     */
    public <T> OperationResult executeOperation(DeviceDescriptor descriptor, T callback) {
        WiSeMeshDevice device = descriptor.getDevice();
        int operationCode = descriptor.getOperationCode();

        WiSeMeshGroup target = descriptor.getScene() != null ? descriptor.getScene() : descriptor.getGroup();
        byte[] command = createCommand(target != null ? target.getId() : device.getMeshId(), operationCode);

        return advertise(device, operationCode, command, descriptor, createExtra(descriptor), callback);
    }

    /**
     * Same as executeOperation, with the sensor (when given) added to the descriptor.
     */
    public <T> OperationResult sendOperationData(WiSeMeshSensor sensor, DeviceDescriptor descriptor, T callback) {
        if (sensor != null) {
            descriptor.setSensor(sensor);
        }
        return executeOperation(descriptor, callback);
    }

    /**
     * Sends one operation code for the device, with the sensor (when given) as its argument.
     */
    public <T> OperationResult sendOperation(WiSeMeshSensor sensor, WiSeMeshDevice device, int operationCode, T callback) {
        DeviceDescriptor descriptor = new DeviceDescriptor();
        descriptor.setDevice(device);
        descriptor.setOperationCode(operationCode);
        descriptor.setSensor(sensor);
        return executeOperation(descriptor, callback);
    }

    public OperationResult execute(WiSeMeshSensor sensor, DeviceDescriptor descriptor, DeviceOperationCallback callback) {
        return sendOperationData(sensor, descriptor, callback);
    }

    /**
     * Status request of a prepared descriptor; returns the start code (0 when started).
     */
    public int execute(WiSeMeshDevice device, DeviceDescriptor descriptor, AdvancedOperationCallback callback) {
        descriptor.setDevice(device);
        return executeOperation(descriptor, callback).getCode();
    }

    /**
     * Status request with the mode as its operation code; returns the start code.
     */
    public int execute(WiSeMeshDevice device, int mode, AdvancedOperationCallback callback) {
        return sendOperation(null, device, mode, callback).getCode();
    }

    /**
     * Advanced status scan; the stage value is the operation code. Returns the start code.
     */
    public int startAdvancedScan(WiSeMeshDevice device, int stageValue, AdvancedOperationCallback callback) {
        return sendOperation(null, device, stageValue, callback).getCode();
    }

    public OperationResult associateSensor(WiSeMeshSensor sensor, WiSeMeshDevice device, DeviceOperationCallback callback) {
        return sendOperation(sensor, device, SENSOR_ASSOCIATION, callback);
    }

    public OperationResult toggleSensorAssociation(WiSeMeshSensor sensor, WiSeMeshDevice device, DeviceOperationCallback callback) {
        return sendOperation(sensor, device, SENSOR_ASSOCIATION_TOGGLE, callback);
    }

    @Override
    public OperationResult enableConnectable(WiSeMeshDevice device, DeviceOperationCallback callback) {
        return sendOperation(null, device, CONNECTABLE_ENABLE, callback);
    }

    @Override
    public OperationResult disableConnectable(WiSeMeshDevice device, DeviceOperationCallback callback) {
        return sendOperation(null, device, CONNECTABLE_DISABLE, callback);
    }

    /**
     * Links the device to one group.
     */
    public OperationResult operateSingleGroup(WiSeMeshDevice device, WiSeMeshGroup group, DeviceOperationCallback callback) {
        return sendGroupLink(device, GROUP_LINK_SINGLE, null, group, callback);
    }

    public OperationResult operateMultipleGroups(WiSeMeshDevice device, WiSeMeshGroup group, DeviceOperationCallback callback) {
        return sendGroupLink(device, GROUP_LINK_MULTIPLE, null, group, callback);
    }

    /**
     * Links the source group to each destination group in turn, one command per destination; the
     * result is that of the last one started.
     */
    public <T> OperationResult operateGroups(WiSeMeshDevice device, WiSeMeshGroup sourceGroup,
                                             ArrayList<WiSeMeshGroup> destinationGroups, int mode, T callback) {
        OperationResult result = null;
        for (WiSeMeshGroup destination : destinationGroups) {
            result = sendGroupLink(device, GROUP_LINK_PAIR, sourceGroup, destination, callback);
            if (result.getCode() != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Sends the operation for each sensor in turn, the next one after the device confirmed the
     * previous. The callback gets the device in the success or failure list, once per sensor.
     */
    public OperationResult operateSensorList(final WiSeMeshDevice device, final ArrayList<WiSeMeshSensor> sensorList,
                                             final int operationCode, final SensorListCallback callback) {
        final ArrayList<WiSeMeshDevice> successList = new ArrayList<>();
        final ArrayList<WiSeMeshDevice> failureList = new ArrayList<>();
        final int[] index = {0};

        DeviceOperationCallback chain = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice meshDevice, int opCode, long timeStamp) {
                successList.add(meshDevice);
                next();
            }

            @Override
            public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError error, int opCode) {
                failureList.add(meshDevice);
                next();
            }

            private void next() {
                index[0]++;
                if (index[0] < sensorList.size()) {
                    // A packet that cannot be built is reported through onFailure, which moves on.
                    sendOperation(sensorList.get(index[0]), device, operationCode, this);
                } else {
                    callback.onAssociationCompleted(null, sensorList.get(sensorList.size() - 1), successList, failureList);
                }
            }

            @Override
            public void onComplete(WiSeMeshDevice meshDevice, long timeStamp) {
            }

            @Override
            public void onData(WiSeMeshDevice meshDevice, Object data, int opCode, long timeStamp) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long scannedTime, int opCode) {
                return callback.getSignature(bluetoothDevice, scannedTime, opCode);
            }

            @Override
            public void onStatus(WiSeMeshDevice meshDevice, int opCode) {
            }
        };
        return sendOperation(sensorList.get(0), device, operationCode, chain);
    }

    /**
     * Schedule status request (1103): request type, schedule id and status in the value bytes.
     */
    public OperationResult requestScheduleStatus(WiSeScheduleOperationData operationData, AdvancedOperationCallback callback) {
        WiSeScheduleData schedule = operationData.getScheduleData();
        byte[] extra = new byte[]{(byte) operationData.getRequestType(), (byte) schedule.getScheduleId(),
                (byte) schedule.getStatus(), 0};
        return sendSchedule(operationData, extra, callback);
    }

    /**
     * Schedule command: 1103 carries request type, schedule id and status; 75 and 519 carry the
     * start time in device seconds, 4 bytes big-endian. A schedule (1101) is longer than the 4 value
     * bytes of one command: see sendScheduleRecord.
     */
    public OperationResult sendScheduleOperation(WiSeScheduleOperationData operationData, AdvancedOperationCallback callback) {
        if (operationData.getOperationCode() == 1103) {
            return requestScheduleStatus(operationData, callback);
        }
        if (operationData.getOperationCode() == 1101) {
            return sendScheduleRecord(operationData, createScheduleRecord(operationData), 0, callback);
        }
        return sendSchedule(operationData, ByteUtils.toBytes(operationData.getScheduleData().getStartTime(), 4), callback);
    }

    /**
     * The schedule as the scheduler's record lays it out (SchedulerPacketCreator): TIME (16), id,
     * start and end in device seconds, repeat days, type (enabled) and repeat mode, followed by the
     * operation code; a delete (request type 18) is the DELETE record, 18 and the id. The id is the
     * schedule's mesh id, which WiSeSchedule.toScheduleData hands over as the zone id (the schedule
     * id is set only for a status request).
     */
    private static byte[] createScheduleRecord(WiSeScheduleOperationData operationData) {
        WiSeScheduleData schedule = operationData.getScheduleData();
        boolean delete = operationData.getRequestType() == 18;
        byte[] record = new byte[delete ? 4 : 16];
        record[0] = (byte) (delete ? 18 : 16);
        System.arraycopy(ByteUtils.toBytes(schedule.getZoneId(), 2), 0, record, 1, 2);
        if (!delete) {
            System.arraycopy(ByteUtils.toBytes(TimeUtils.toDeviceTime(schedule.getStartDate() / 1000L), 4), 0, record, 3, 4);
            System.arraycopy(ByteUtils.toBytes(TimeUtils.toDeviceTime(schedule.getEndDate() / 1000L), 4), 0, record, 7, 4);
            record[11] = (byte) schedule.getRepeatCount();
            record[12] = (byte) schedule.getType();
            record[13] = (byte) schedule.getState();
            System.arraycopy(ByteUtils.toBytes(schedule.getSequence(), 2), 0, record, 14, 2);
        }
        return record;
    }

    /**
     * Sends the record as 1101 commands of 4 value bytes each, the flag byte numbering the part
     * from 1. A part goes out once the device acknowledged the one before, under the next sequence
     * number; the caller hears the last acknowledgement or the first failure.
     */
    private OperationResult sendScheduleRecord(final WiSeScheduleOperationData operationData, final byte[] record,
                                               final int part, final AdvancedOperationCallback callback) {
        final WiSeMeshDevice device = operationData.getDevice();
        AdvancedOperationCallback next = callback;
        if ((part + 1) * 4 < record.length) {
            next = new AdvancedOperationCallback() {
                @Override
                public void onAdvancedResult(WiSeMeshDevice meshDevice, WiSeAdvancedOperationResult result, long id) {
                    device.setSequenceNumber(device.getFullSequenceNumber() + 1);
                    sendScheduleRecord(operationData, record, part + 1, callback);
                }

                @Override
                public void onAdvancedResults(WiSeMeshDevice meshDevice, WiSeAdvancedOperationResult[] results) {
                }

                @Override
                public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long id, int expiryTime) {
                    return callback != null ? callback.onScanRecord(bluetoothDevice, id, expiryTime) : null;
                }

                @Override
                public void onDeviceResult(WiSeMeshDevice meshDevice, AdvertiseError error, long id) {
                    if (callback != null) {
                        callback.onDeviceResult(meshDevice, error, id);
                    }
                }

                @Override
                public void onAdvancedUpdate(WiSeMeshDevice meshDevice, WiSeAdvancedOperationResult result, long id) {
                }
            };
        }
        byte[] command = createCommand(device.getMeshId(), 1101);
        command[3] = (byte) (part + 1);
        return advertise(device, 1101, command, operationData, Arrays.copyOfRange(record, part * 4, part * 4 + 4), next);
    }

    private OperationResult sendSchedule(WiSeScheduleOperationData operationData, byte[] extra, AdvancedOperationCallback callback) {
        WiSeMeshDevice device = operationData.getDevice();
        int operationCode = operationData.getOperationType();
        WiSeMeshGroup target = operationData.getScene();
        byte[] command = createCommand(target != null ? target.getId() : device.getMeshId(), operationCode);
        return advertise(device, operationCode, command, operationData, extra, callback);
    }

    private <T> OperationResult sendGroupLink(WiSeMeshDevice device, int operationCode, WiSeMeshGroup sourceGroup,
                                              WiSeMeshGroup group, T callback) {
        byte[] command = createCommand(device.getMeshId(), operationCode);
        byte[] extra = new byte[4];
        byte[] groupId = ByteUtils.toBytes(group.getId(), 2);
        extra[0] = groupId[0];
        extra[1] = groupId[1];
        if (sourceGroup != null) {
            byte[] sourceId = ByteUtils.toBytes(sourceGroup.getId(), 2);
            extra[2] = sourceId[0];
            extra[3] = sourceId[1];
        }
        return advertise(device, operationCode, command, null, extra, callback);
    }

    /**
     * Command bytes 0..3: target id (2, big-endian), operation code, flags; value bytes 4..7 are
     * filled later.
     */
    private byte[] createCommand(int targetId, int operationCode) {
        byte[] command = new byte[8];
        byte[] id = ByteUtils.toBytes(targetId, 2);
        command[0] = id[0];
        command[1] = id[1];
        command[2] = (byte) operationCode;
        return command;
    }

    /**
     * Value bytes that are not light values: the sensor's or vendor device's mesh id, the
     * parameters of 546/547, the scan filter, the timing values of 1 and 93 (on-time, sleep time,
     * delay), the PIR trigger and sensor-off time of 535/536 (sensitivity, mode, delay, timeout) and
     * the daylight range of 522 (minimum, maximum; -1 for the one not set). Null when the
     * descriptor carries none, so the light values stay.
     */
    private byte[] createExtra(DeviceDescriptor descriptor) {
        if (descriptor.getSensor() != null || descriptor.getVendorDevice() != null) {
            WiSeMeshDevice argument = descriptor.getSensor() != null ? descriptor.getSensor() : descriptor.getVendorDevice();
            byte[] id = ByteUtils.toBytes(argument.getMeshId(), 2);
            return new byte[]{id[0], id[1], (byte) descriptor.getTargetType(), 0};
        }
        if (descriptor.getParameters() != null) {
            DeviceDescriptor.OperationParams params = descriptor.getParameters();
            return new byte[]{(byte) params.paramType, (byte) params.firstValue, (byte) params.secondValue,
                    (byte) params.bridgeFlag};
        }
        if (descriptor.getFilterType() != 0) {
            return new byte[]{(byte) descriptor.getFilterType(), (byte) descriptor.getFilterValue(), 0, 0};
        }
        if (descriptor.getOperationCode() == 1 || descriptor.getOperationCode() == 93) {
            return new byte[]{(byte) descriptor.getOnTime(), (byte) descriptor.getSleepTime(), (byte) descriptor.getDelay(), 0};
        }
        WiSeDeviceConfigurationSettings settings = descriptor.getDevice().getDeviceConfigurationSettings();
        if ((descriptor.getOperationCode() == 535 || descriptor.getOperationCode() == 536) && settings != null && settings.getPirTrigger() != null) {
            PIRTriggerSettings trigger = settings.getPirTrigger();
            return new byte[]{(byte) trigger.getSensitivity(), (byte) trigger.getMode(), (byte) trigger.getDelay(), (byte) settings.getTimeout()};
        }
        if (descriptor.getOperationCode() == 522 && settings != null && settings.getSensorConfig() != null) {
            return new byte[]{(byte) settings.getSensorConfig().getRangeMin(), (byte) settings.getSensorConfig().getRangeMax(), 0, 0};
        }
        return null;
    }

    /**
     * Builds the packet and advertises it once; see the class comment for what follows.
     */
    private <T> OperationResult advertise(final WiSeMeshDevice device, final int operationCode, byte[] command,
                                          Object operationData, byte[] extra, final T callback) {
        final OperationResult operationResult = new OperationResult();

        byte[] packet = new DeviceCommandPacket().buildPacket(device, command, operationData, extra, 0);
        if (packet == null) {
            operationResult.setCode(3004);
            operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
            notifyFailure(device, operationResult.getError(), operationCode, callback);
            return operationResult;
        }

        final BluetoothAdvertisementUtility advertiser = new BluetoothAdvertisementUtility(context);

        AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
            final AdvertiseCallback self = this;

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                notifyFailure(device, new AdvertiseError(errorCode, "Advertisement failed to start : " + errorCode),
                        operationCode, callback);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                subscribeStatus(device, operationCode, callback);

                final Timer stopTimer = new Timer();
                stopTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        advertiser.setStopCallback(self);
                        advertiser.stopAdvertising();
                        stopTimer.cancel();
                    }
                }, StatusConstants.ADVERTISE_TIME);
            }
        };

        Logger.info(TAG, "Device operation " + operationCode + " for mesh id " + device.getMeshId()
                + ", sequence number " + device.getFullSequenceNumber());
        advertiser.setStartCallback(advertiseCallback);
        // startAdvertising is ignored while the utility still flags an advert as running.
        advertiser.stopAdvertising();
        advertiser.startAdvertising(packet);

        operationResult.setCode(0);
        operationResult.setMessage("Operation started.");
        return operationResult;
    }

    /**
     * Waits for the device's status reply among the scanner service's broadcasts.
     */
    private <T> void subscribeStatus(final WiSeMeshDevice device, final int operationCode, final T callback) {
        if (callback == null) {
            return;
        }
        final DeviceStatusScanSubscriber subscriber = DeviceStatusScanSubscriber.getInstance(context);
        final WiseStatusHandler statusHandler = new WiseStatusHandler(device);
        final Timer expiryTimer = new Timer();

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            boolean done;

            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                String record = intent.getStringExtra("scanRecord");
                if (done || record == null) {
                    return;
                }
                byte[] scanRecord = ByteStringCodec.decode(record);
                if (scanRecord == null || scanRecord.length < 32) {
                    return;
                }
                int status = statusHandler.processScanData(scanRecord, true);
                if (status == 0) {
                    finish();
                    notifySuccess(device, operationCode, scanRecord, callback);
                } else if (status == 20010 || status == 20011) {
                    finish();
                    notifyFailure(device, new AdvertiseError(status, "Negative feedback received : " + status),
                            operationCode, callback);
                }
            }

            void finish() {
                done = true;
                expiryTimer.cancel();
                try {
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    Logger.e(TAG, "Status receiver already removed");
                }
                subscriber.removeSubscriber(device, callback);
            }
        };

        IntentFilter filter = new IntentFilter("BleScanResult");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        final Object subscription = subscriber.addSubscriber(device, callback, STATUS_TIMEOUT);

        // The service reports the expiry (555) on the scan results it gets; with none, or once the
        // scan service has stopped, its check never runs, so the subscription still waiting here
        // is expired the same way. The receiver goes with the subscriber.
        expiryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    // already removed on a reply
                }
                if (subscriber.getSubscriber(device, callback) == subscription
                        && subscriber.removeSubscriber(device, callback) != null) {
                    notifyFailure(device, new AdvertiseError(555, "Feedback not received : 555"), operationCode, callback);
                }
                expiryTimer.cancel();
            }
        }, STATUS_EXPIRY);
    }

    private <T> void notifySuccess(WiSeMeshDevice device, int operationCode, byte[] scanRecord, T callback) {
        if (callback instanceof DeviceOperationCallback) {
            ((DeviceOperationCallback) callback).onSuccess(device, operationCode, System.currentTimeMillis());
        } else if (callback instanceof ConfigCallback) {
            ((ConfigCallback) callback).onConfigCompleted(device, 0);
        } else if (callback instanceof ConfigurationCallback) {
            ArrayList<DeviceConfiguration.DeviceSyncResult> results = new ArrayList<>();
            results.add(new DeviceConfiguration.DeviceSyncResult(device.getMeshId(), 0, 0, 1));
            ((ConfigurationCallback) callback).onSuccess(device, results);
        } else if (callback instanceof AdvancedOperationCallback) {
            WiSeAdvancedOperationResult result = new WiSeAdvancedOperationResult(context, device, scanRecord);
            // A status read answers with its status byte in place of the source (decoded byte 5,
            // as BridgeDiagnosticsActivity reads it); the sensor-off time read takes it as getStatus.
            if (result.getDecodedPayload() != null) {
                result.setStatus(result.getDecodedPayload()[5] & 0xFF);
            }
            ((AdvancedOperationCallback) callback).onAdvancedResult(device, result, System.currentTimeMillis());
        }
    }

    private <T> void notifyFailure(WiSeMeshDevice device, AdvertiseError error, int operationCode, T callback) {
        if (callback instanceof DeviceOperationCallback) {
            ((DeviceOperationCallback) callback).onFailure(device, error, operationCode);
        } else if (callback instanceof ConfigCallback) {
            ((ConfigCallback) callback).onConfigCompleted(device, error.getCode());
        } else if (callback instanceof ConfigurationCallback) {
            ((ConfigurationCallback) callback).onError(device, error, operationCode);
        } else if (callback instanceof AdvancedOperationCallback) {
            ((AdvancedOperationCallback) callback).onDeviceResult(device, error, System.currentTimeMillis());
        }
    }
}
