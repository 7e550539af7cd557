/*
 * Runs sensor-value reads, sensor-range writes and keyed advanced operations on mesh lighting
 * devices, and records what happens. Each of the three operation methods first raises the
 * signal-strength value of the device, or of its parent when it has one. It then builds a callback
 * and passes it to the mesh object that toMeshDevice returns. Those callbacks store the device or
 * its parent with a sequence number in the repository and report to the DeviceOperationView
 * listener. The remaining methods save a device's state, show a received value in a dialog, and
 * check stored sensor links and device types, all sharing the context, listener and repository
 * fields.
 */
package com.samsung.lighting.interactor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.callback.DeviceOperationView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshOperatableDevice;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;

import java.util.ArrayList;

/**
 * Holds no per-operation state; each call creates its own callback, so calls share only the
 * context, repository and listener.
 */
public class DeviceValueManager {

    /**
     * Used to get mesh objects and strings, and cast to Activity in showValueDialog to inflate its
     * view.
     */
    Context context;
    DeviceOperationView stateListener;
    /**
     * Built from the context in the constructor; every callback below writes device records
     * through it.
     */
    WiSeDeviceDao repository;

    public DeviceValueManager(Context context, DeviceOperationView stateListener) {
        this.context = context;
        repository = new DeviceRepositoryImpl(this.context);
        this.stateListener = stateListener;
    }


    /**
     * Runs the operation given by key (548, 549 or 550) on the device.
     */
    public OperationResult runAdvancedOperation(final WiSeDevice device, final int key) {

        // The object whose signal strength is raised here is the same one that gets the sequence
        // number in the callbacks: the parent when present, otherwise the device.
        if (device.getParentDevice() == null) {
            device.setSignalStrength(device.getSignalStrength() + 1);
        } else {
            device.getParentDevice().setSignalStrength(device.getParentDevice().getSignalStrength() + 1);
        }


        // Only onSuccess and onFailure act; onData, onComplete and onStatus are empty, and
        // onScanRecord returns an empty array.
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int sequenceId, long timestamp) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long macOrUuid, int advPacketRxTimestamp) {
                return new byte[0];
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long seqNo) {

            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int seqNo) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int seqNo, long dateTime) {

                if (device.getParentDevice() == null) {
                    repository.insertDeviceWithFlag(device, seqNo);
                } else {
                    repository.insertDeviceWithFlag(device.getParentDevice(), seqNo);
                }

                // Resets priority and flags on the device itself, never on the parent, before the
                // listener is told.
                updateDeviceState(device);

                stateListener.onDeviceUpdated(device, seqNo);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError error, int seqNo) {

                // An error with code 1000 is dropped: nothing is stored and the listener is not
                // called. A null error takes the failure path.
                if (error != null && error.getErrorCode() == 1000) {
                    return;
                } else {
                    if (device.getParentDevice() == null) {
                        repository.insertDeviceWithFlag(device, seqNo);
                    } else {
                        repository.insertDeviceWithFlag(device.getParentDevice(), seqNo);
                    }

                    stateListener.onDeviceFailed(device, seqNo);
                }

            }
        };

        // Stays null when the mesh object is not V2, when the key is unsupported, or when the call
        // throws.
        OperationResult result = null;
        if (device.toMeshDevice(context) instanceof WiSeMeshDeviceV2) {

            try {
                // Key 549 runs the range operation, 550 the calibrate operation and 548 the stop
                // operation. Any other key shows the not-supported message and leaves the result
                // null.
                switch (key) {
                    case 549:
                        result = ((WiSeMeshDeviceV2) device.toMeshDevice(context)).performUwbRangeOperation(context, callback);
                        break;

                    case 550:
                        result = ((WiSeMeshDeviceV2) device.toMeshDevice(context)).performCalibrateOperation(context, callback);
                        break;

                    case 548:
                        result = ((WiSeMeshDeviceV2) device.toMeshDevice(context)).performUwbStopOperation(context, callback);
                        break;

                    default:
                        stateListener.showMessage(context.getString(R.string.operation_not_supported));
                        break;

                }
            } catch (Exception e) {
                // Exceptions are only printed; the listener is not told, and null is returned.
                ThrowableExtension.printStackTrace(e);
            }

        }

        // A non-zero result code has its message shown at once; code 0 shows nothing.
        if (result != null && result.getResultCode() != 0) {
            stateListener.showMessage(result.getMessage());
        }

        // The callback reports the operation's outcome to the listener; this value does not carry
        // it.
        return result;

    }


    /**
     * <p>Resets the priority of a device, sets its flag by whether it has
     * a device id yet and saves it.</p>
     *
     * @param device Device to be updated.
     */
    public void updateDeviceState(WiSeDevice device) {

        // Every update through this method puts priority back to 0.
        device.setPriority(0);

        // A negative id selects flags 26, and any id of zero or more selects 27. For example, id
        // -1 gives 26 and id 0 gives 27.
        if (device.getDeviceId() < 0) {
            device.setFlags(26);
        } else {
            device.setFlags(27);
        }

        repository.updateDevice(device);
    }


    /**
     * To Show Values for Different Dialogs.
     *
     * @param mode Type of Operation to be Performed.
     */
    public void showValueDialog(WiSeDevice device, int rcvd_value, int mode) {
        // The window attributes are copied, widened to match the parent, and applied only after
        // show().
        final CustomAlertDialog dialog = new CustomAlertDialog(context);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);
        dialog.setTitleText(context.getString(R.string.read_values));
        dialog.setOkText("OK");
        // Requires the context to be an Activity; any other context throws ClassCastException
        // here.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View parentView = layoutInflater.inflate(R.layout.layout_default_dialog_view, null);
        dialog.setView(parentView);
        TextView textView = (TextView) parentView.findViewById(R.id.tv_message);

        // Modes 1 to 3 show 100 minus the value, so a received 30 shows as 70, while -1 shows the
        // not-set string. Any other mode leaves the layout's default text.
        switch (mode) {

            case 1:
                if (rcvd_value == -1)
                    textView.setText(context.getString(R.string.not_set));
                else
                    textView.setText("Daylight Minimum Value : " + (100 - rcvd_value));
                break;

            case 2:
                if (rcvd_value != -1)
                    textView.setText("Daylight Maximum Value : " + (100 - rcvd_value));
                else
                    textView.setText(context.getString(R.string.not_set));

                break;

            case 3:

                if (rcvd_value != -1)
                    textView.setText("Ambient Light Value : " + (100 - rcvd_value));
                else
                    textView.setText(context.getString(R.string.not_set));

                break;

        }

        // Only a click on the view with id ll_ok dismisses the dialog.
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_ok:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }


    /*
     * To Check if a Sensor Device is Linked to the Device.
     * */
    public boolean isSensorLinked(long device_id) {
        // Starts false and is set true on any match. The loop does not stop early, so it checks
        // every association, including one isSensorModel lookup for each that fails the threshold
        // test.
        boolean isSensorLinked = false;
        SensorLinkRepository sensorRepo = new SensorLinkRepository(context);

        ArrayList<WiSeSensorAssociation> sensorList = sensorRepo.getSensorAssociationsOfDevice(device_id);
        if (sensorList != null && sensorList.size() > 0) {
            for (int count = 0; count < sensorList.size(); count++) {
                // An association matches when its low threshold is 17, or when its sensor id
                // belongs to a stored device of a type that isSensorModel accepts.
                if (sensorList.get(count).getLowThreshold() == 17 || isSensorModel(sensorList.get(count).getSensorId()))
                    isSensorLinked = true;

            }
        }

        return isSensorLinked;
    }


    /*
     * To Check if Sensor Device.
     * */
    public boolean isSensorModel(long device_id) {
        // True only for stored device types 2003 and 2007.
        WiSeDevice device = repository.getDeviceById(device_id);
        return device.getDeviceType() == 2003 || device.getDeviceType() == 2007;
    }


    /**
     * To Write Values to BLE Devices.
     */
    public OperationResult writeDeviceValues(WiSeDevice device, int changed_value) {

        if (device.getParentDevice() == null) {
            device.setSignalStrength(device.getSignalStrength() + 1);
        } else {
            device.getParentDevice().setSignalStrength(device.getParentDevice().getSignalStrength() + 1);
        }

        // Like the callback in runAdvancedOperation, except that success also saves the device
        // itself and reports changed_value instead of the sequence number.
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int sequenceId, long timestamp) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long macOrUuid, int advPacketRxTimestamp) {
                return new byte[0];
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long seqNo) {

            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int seqNo) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int seqNo, long dateTime) {

                if (device.getParentDevice() == null) {
                    repository.insertDeviceWithFlag(device, seqNo);
                } else {
                    repository.insertDeviceWithFlag(device.getParentDevice(), seqNo);
                }
                repository.updateDevice(device);
                stateListener.onDeviceWritten(device, changed_value);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int seqNo) {

                // No error code is skipped here: every failure is stored and reported, and the
                // listener gets changed_value.
                if (device.getParentDevice() == null) {
                    repository.insertDeviceWithFlag(device, seqNo);
                } else {
                    repository.insertDeviceWithFlag(device.getParentDevice(), seqNo);
                }

                stateListener.onDeviceFailed(device, changed_value);
            }
        };

        OperationResult result = null;
        WiSeMeshDevice meshDevice = device.toMeshDevice(context);
        // A null mesh object skips the write and returns null without telling the listener.
        if (meshDevice != null) {
            // Range min is loaded as 100 minus the color mode and range max as 100 minus the
            // daylight maximum, so a color mode of 20 gives 80. A mesh object of another type
            // fails the casts and lands in the catch.
            try {
                ((WiSeMeshOperatableDevice) meshDevice).getSensorConfig().setRangeMin(100 - device.getColorMode());
                ((WiSeMeshOperatableDevice) meshDevice).getSensorConfig().setRangeMax(100 - device.getDaylightMax());
                // A changed_value of 2 sets range max to -1 and keeps range min. Any other value
                // sets range min to -1 and keeps range max.
                if (changed_value == 2) {
                    ((WiSeMeshOperatableDevice) meshDevice).getSensorConfig().setRangeMax(-1);
                } else {
                    ((WiSeMeshOperatableDevice) meshDevice).getSensorConfig().setRangeMin(-1);
                }

                result = ((WiSeMeshDeviceV2) meshDevice).performSyncOperation(context, callback);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // A throw is reported here directly, so the caller gets null and the listener gets
                // one onDeviceFailed.
                stateListener.onDeviceFailed(device, changed_value);
            }
        }

        return result;

    }


    /**
     * To Read Values from BLE Devices.
     *
     * @param device Device for which Operation is to be performed.
     */
    public OperationResult readDeviceData(WiSeDevice device, int mode) {

        if (device.getParentDevice() == null) {
            device.setSignalStrength(device.getSignalStrength() + 1);
        } else {
            device.getParentDevice().setSignalStrength(device.getParentDevice().getSignalStrength() + 1);
        }


        // onAdvancedResult carries the read values, while onAdvancedUpdate and onDeviceResult are
        // both handled as failures.
        AdvancedOperationCallback callback = new AdvancedOperationCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long macOrUuid, int advPacketRxTimestamp) {
                return new byte[0];
            }

            @Override
            public void onAdvancedResult(WiSeMeshDevice meshDevice, WiSeAdvancedOperationResult result, long timestamp) {
                // Cancels any toast held by ToastUtils for this context before the payload is
                // handled.
                ToastUtils.cancel(context);
                ByteUtils.toHex(result.getPayloadChunk());


                byte[] received_payload = result.getPayloadChunk();

                // Bytes 5 to 7 of the payload hold the values; the mode picks one.
                int daylight_min_value = received_payload[5];
                int daylight_max_value = received_payload[6];
                int ambient_light_value = received_payload[7];

                // Mode 1 picks byte 5, mode 2 picks byte 6, and every other mode picks byte 7.
                // Java bytes are signed, so a byte with all bits set reads as -1, which
                // showValueDialog shows as not set. A payload shorter than eight bytes throws
                // here.
                int rcvd_value = ambient_light_value;

                if (mode == 2) {
                    rcvd_value = daylight_max_value;
                } else if (mode == 1) {
                    rcvd_value = daylight_min_value;
                }

                // The result's sequence number is stored before the listener gets the value.
                if (device.getParentDevice() == null) {
                    repository.insertDeviceWithFlag(device, result.getSequenceNumber());
                } else {
                    repository.insertDeviceWithFlag(device.getParentDevice(), result.getSequenceNumber());
                }

                stateListener.onOperationSuccess(device, rcvd_value, mode);
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice meshDevice, WiSeAdvancedOperationResult[] results) {

            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice meshDevice, WiSeAdvancedOperationResult result, long timestamp) {

                // The listener is told of the failure first, then the result's sequence number is
                // stored.
                stateListener.onDeviceFailed(device, mode);

                if (device.getParentDevice() == null) {
                    repository.insertDeviceWithFlag(device, result.getSequenceNumber());
                } else {
                    repository.insertDeviceWithFlag(device.getParentDevice(), result.getSequenceNumber());
                }

            }

            @Override
            public void onDeviceResult(WiSeMeshDevice meshDevice, AdvertiseError error, long timestamp) {

                stateListener.onDeviceFailed(device, mode);

                if (device.getParentDevice() == null) {
                    // This callback receives no sequence number, so the fixed value 111 is stored
                    // instead.
                    repository.insertDeviceWithFlag(device, 111);
                } else {
                    repository.insertDeviceWithFlag(device.getParentDevice(), 111);
                }

                Logger.e("FileUtility", "Read device data failed");
            }
        };


        OperationResult result = null;

        // Only a V2 mesh object runs the scan, with operation code 574. Otherwise null is returned
        // and no callback fires.
        if (device != null && device.toMeshDevice(context) instanceof WiSeMeshDeviceV2) {

            result = ((WiSeMeshDeviceV2) device.toMeshDevice(context)).performScanOperation(context, 574, callback);

        }

        return result;
    }


}
