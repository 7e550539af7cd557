/*
 * Lets a view list project devices, show a sensor's stored associations, and link or delink a
 * sensor with a switch over the mesh. linkSensor raises the sensor's counts, then picks a vendor
 * or standard mesh operation from the switch's device type and the operation code, and waits on a
 * DeviceOperationCallback. On success it records a WiSeSensorAssociation and saves the sensor; on
 * failure it saves the sensor and reports an error. Devices load through a ResultCallback, while
 * associations are read from storage directly.
 */
package com.samsung.lighting.interactor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;

public class SensorOptionsInteractor {
    final String tag = "SensorOptionsInteractor";
    Context context;
    boolean isLoading;
    /**
     * Passed to loadDevicesPagedAsync as the page size on each load.
     */
    int pageSize = 100;
    /**
     * Set on each linkSensor call to the converted sensor and used by the non-vendor branches.
     */
    WiSeMeshDevice meshDevice;
    SensorOptionsView view;
    WiSeDeviceDao deviceStorage;
    WiSeSensorAssociationDao associationStorage;
    /**
     * The constructor leaves this unset. saveSensorAssociation creates a new GroupStorage on each
     * call.
     */
    WiSeGroupDao groupStorage;

    public SensorOptionsInteractor(Context context, SensorOptionsView view) {
        this.context = context;
        this.view = view;
        deviceStorage = new DeviceRepositoryImpl(this.context);
        associationStorage = new SensorLinkRepository(this.context);
    }

    /**
     * Copies the target's identity and network info into a sensor object for the standard mesh
     * operations. The device type field receives the mesh id, and the type id is copied
     * separately.
     */
    private WiSeMeshSensor buildSensor(WiSeMeshDevice device) {
        WiSeMeshSensor sensor = new WiSeMeshSensor();
        sensor.setMacAddress(device.getMacAddress());
        sensor.setDeviceType(device.getMeshId());
        sensor.setDeviceTypeId(device.getDeviceTypeId());
        sensor.setName(device.getName());
        sensor.setUuid(device.getUuid());
        sensor.setNetworkInfo(device.getNetworkInfo());
        return sensor;
    }

    /**
     * Records a link between the sensor (source) and the switch (target) after a successful
     * operation. Group label and ids are filled only when the sensor's group id finds a group;
     * otherwise they stay unset. Code 27 saves with link type and offline priority 1 through
     * saveSensorAssociation. Any other code inserts with 2 through insertSensorAssociation.
     */
    private void saveSensorAssociation(WiSeDevice source, WiSeDevice target, int associationOperation) {
        groupStorage = new GroupStorage(context);
        WiSeGroup group = groupStorage.getGroupByOrganizationId(source.getGroupId());
        WiSeSensorAssociation wiSeSensorAssociation = new WiSeSensorAssociation();
        wiSeSensorAssociation.setSensorId(source.getDeviceId());
        wiSeSensorAssociation.setDeviceMeshId(source.getCategoryId());
        if (group != null) {
            wiSeSensorAssociation.setGroupId(group.getCloudId());
            wiSeSensorAssociation.setLabel(group.getName());
            wiSeSensorAssociation.setGroupMeshId(group.getLocationId());
        }
        wiSeSensorAssociation.setOrganizationId(source.getOrganizationId());
        wiSeSensorAssociation.setTimestamp(System.currentTimeMillis());
        wiSeSensorAssociation.setCloudId(target.getDeviceId());
        wiSeSensorAssociation.setMeshId(target.getCategoryId());
        wiSeSensorAssociation.setSyncStatus(0);
        wiSeSensorAssociation.setGroupOrDevice(1);
        wiSeSensorAssociation.setDeviceType(source.getDeviceType());
        wiSeSensorAssociation.setControlElement(source.getMode());
        wiSeSensorAssociation.setElement(target.getInputType());
        wiSeSensorAssociation.setTriggerPriority(source.getOutputType());
        wiSeSensorAssociation.setErrorStatus(0);
        if (associationOperation == 27) {
            wiSeSensorAssociation.setLinkType(1);
            wiSeSensorAssociation.setOfflinePriority(1);
            associationStorage.saveSensorAssociation(wiSeSensorAssociation);
        } else {
            wiSeSensorAssociation.setLinkType(2);
            wiSeSensorAssociation.setOfflinePriority(2);
            associationStorage.insertSensorAssociation(wiSeSensorAssociation);
        }
    }

    /**
     * The loaded devices go to the view. An error leaves the view unchanged.
     */
    public void loadSensorDevices(int projectId) {
        ResultCallback<ArrayList<WiSeDevice>> callback = new ResultCallback<ArrayList<WiSeDevice>>() {
            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDeviceArrayList) {
                view.showDevices(wiSeDeviceArrayList);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
            }
        };
        isLoading = true;
        deviceStorage.loadDevicesPagedAsync(projectId, pageSize, callback);
    }

    /**
     * Reads the associations for the sensor's categoryId, its organization and type 1, and passes
     * them to the view.
     */
    public void loadAssociations(WiSeDevice sensor) {
        ArrayList<WiSeSensorAssociation> associationList = associationStorage.getSensorAssociationsOfType(sensor.getCategoryId(), sensor.getOrganizationId(), 1);
        view.showAssociations(associationList);
    }

    /**
     * Code 27 takes the link path and any other value the delink path. In the callback, only code
     * 28 selects the delink message texts.
     */
    public void linkSensor(WiSeDevice sensor, WiSeDevice lightSwitch, int associationOperation) {


        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long operationID, int node) {
                return new byte[0];
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int transactionID, long operationId) {
                // Stores the association, saves the sensor with the operation code, then replaces
                // the progress with a message.
                saveSensorAssociation(sensor, lightSwitch, associationOperation);
                deviceStorage.insertDeviceWithFlag(sensor, associationOperation);
                String msg = context.getString(R.string.sensor_link_success);
                if (associationOperation == 28) {
                    msg = context.getString(R.string.sensor_delink_success);
                }
                view.dismissProgress();
                view.showSuccess(msg);

            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int transactionId) {
                // Failure still saves the sensor with its raised counts but records no
                // association.
                deviceStorage.insertDeviceWithFlag(sensor, associationOperation);
                String msg = context.getString(R.string.sensor_link_failed);
                if (associationOperation == 28) {
                    msg = context.getString(R.string.sensor_delink_failed);
                }
                view.dismissProgress();
                view.showError(msg);
            }

            @Override
            public void onStatus(WiSeMeshDevice meshDevice, int transactionId) {

            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object response, int transactionId, long operationId) {
                Log.e(tag, "Success");
            }

            @Override
            public void onComplete(WiSeMeshDevice meshDevice, long id) {
                Log.e(tag, "Success");
            }
        };

        // The counts on the sensor, and on its parent if present, go up by one before conversion.
        // insertDeviceWithFlag saves them in either callback.
        int sensorModelCount = sensor.getSignalStrength() + 1;
        sensor.setSignalStrength(sensorModelCount);
        if (sensor.getParentDevice() != null) {
            int modelCount = sensor.getParentDevice().getSignalStrength();
            modelCount = modelCount + 1;
            sensor.getParentDevice().setSignalStrength(modelCount);
        }
        meshDevice = sensor.toMeshDevice(context);
        OperationResult result = null;
        if (associationOperation == 27) {//Link
            // Switch type 2018 casts the switch to WiSeVendorDevice and a second conversion of the
            // sensor to WiSeMeshDeviceV2. A type mismatch throws ClassCastException.
            if (lightSwitch.getDeviceType() == 2018) {//vendor
                WiSeVendorDevice device = (WiSeVendorDevice) lightSwitch.toMeshDevice(context);
                WiSeMeshDeviceV2 wiSeMeshDeviceV2 = (WiSeMeshDeviceV2) sensor.toMeshDevice(context);
                result = wiSeMeshDeviceV2.performVendorOperation(context, device, callback);
            } else {
                result = meshDevice.operateSensor(context, buildSensor(lightSwitch.toMeshDevice(context)), callback);
            }
        } else {//Delink
            if (lightSwitch.getDeviceType() == 2018) {//vendor
                WiSeVendorDevice device = (WiSeVendorDevice) lightSwitch.toMeshDevice(context);
                WiSeMeshDeviceV2 wiSeMeshDeviceV2 = (WiSeMeshDeviceV2) sensor.toMeshDevice(context);
                result = wiSeMeshDeviceV2.performVendorSecondaryOperation(context, device, callback);
            } else {
                result = meshDevice.operateSensorAlt(context, buildSensor(lightSwitch.toMeshDevice(context)), callback);
            }
        }
        // Progress appears only for result code 0. Any other code returns with nothing sent to the
        // view.
        if (result != null) {
            if (result.getResultCode() == 0) {
                view.showProgress(context.getString(R.string.pd_msg));
            }
        }
    }
}
