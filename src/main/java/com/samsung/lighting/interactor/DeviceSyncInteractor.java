/*
 * Runs a status query against one device over the mesh and turns the reply into DeviceFailureStat
 * rows for the list view. startSync raises the device's signal-strength counter and sends a
 * parameterized operation, and the listener stores a flag on each outcome: the error's operation
 * type on failure, or -1 on success and retry. On success, each result becomes a stat joined to
 * the stored device with that mesh id. A failure shows an empty list, and a retry sends a
 * parameter query with the same listener.
 */
package com.samsung.lighting.interactor;

import android.content.Context;

import com.samsung.lighting.callback.DeviceModelListView;
import com.samsung.lighting.domain.model.DeviceFailureStat;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.PreferenceStore;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DeviceConfiguration;
import com.evrabex.wiseconnect.devices.config.ConfigurationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;

import java.util.ArrayList;
import java.util.List;

public class DeviceSyncInteractor {
    Context context;
    DeviceModelListView callback;
    PreferenceStore preferences;
    WiSeDeviceDao storage;
    WiSeDevice device;
    public DeviceSyncInteractor(Context context, DeviceModelListView callback, WiSeDevice device) {
        this.context = context;
        this.callback = callback;
        this.device = device;
        storage = new DeviceRepositoryImpl(context);
        preferences = new PreferenceStore(context);
    }

    /**
     * Null or empty results give an empty list, so the view is called in every case. Each result's
     * device id is narrowed to int before the mesh-id lookup.
     */
    private void onDevicesFound(List<DeviceConfiguration.DeviceSyncResult> results) {
        ArrayList<DeviceFailureStat> failureStats = new ArrayList<>();
        if(results != null && results.size() > 0){
            for(DeviceConfiguration.DeviceSyncResult result : results){
                DeviceFailureStat failureStat = new DeviceFailureStat();
                failureStat.setCode(result.getCode());
                failureStat.setStatus(result.getStatus());
                failureStat.setCount(result.getCount());
                failureStat.setDevice(storage.getDeviceByMeshId((int) result.getDeviceId()));
                failureStats.add(failureStat);
            }
        }
        callback.showModels(failureStats);
    }

    /**
     * Repeats startSync's counter increment and conversion, but sends a parameter query. onRetry
     * passes its own listener here, so each further retry comes back through the same handlers.
     */
    private void requestWithListener(WiSeDevice device, ConfigurationCallback listener){
        device.setSignalStrength(device.getSignalStrength() + 1);
        WiSeMeshDevice meshDevice = device.toMeshDevice(context);
        meshDevice.sendParameterQuery(context, listener);
    }

    //  Dummy data
    private ArrayList<DeviceFailureStat> createDummyDevices() {
        ArrayList<DeviceFailureStat> devices = new ArrayList<>();
        for(int i=0; i<5; i++){
            DeviceFailureStat stat = new DeviceFailureStat();
            WiSeDevice device = new WiSeDevice();
            device.setModelName("Device" + (i + 1));
            stat.setDevice(device);
            stat.setCount(i + 50);
            stat.setCode(i + 5);
            devices.add(stat);
        }

        return devices;
    }

    /**
     * An error stores the operation type as the flag and answers the view with an empty list. A
     * retry stores -1 and issues another status request that reuses this same listener.
     */
    public void startSync() {
        device.setSignalStrength(device.getSignalStrength() + 1);
        WiSeMeshDevice meshDevice = device.toMeshDevice(context);
        ConfigurationCallback listener = new ConfigurationCallback() {
            @Override
            public void onStart(WiSeMeshDevice device, DeviceConfiguration.DeviceSyncResult deviceFailure) {
            }

            @Override
            public void onError(WiSeMeshDevice device, AdvertiseError error, int operationType) {
                // The interactor's own device is stored, not the mesh device passed to the
                // callback.
                storage.insertDeviceWithFlag(DeviceSyncInteractor.this.device, operationType);
                onDevicesFound(null);
            }

            @Override
            public void onSuccess(WiSeMeshDevice device, List<DeviceConfiguration.DeviceSyncResult> results) {
                storage.insertDeviceWithFlag(DeviceSyncInteractor.this.device, -1);
                onDevicesFound(results);
            }

            @Override
            public void onRetry(WiSeMeshDevice device, DeviceConfiguration.DeviceSyncResult result) {
                storage.insertDeviceWithFlag(DeviceSyncInteractor.this.device, -1);
                requestWithListener(DeviceSyncInteractor.this.device, this);
            }
        };
        meshDevice.sendParameterizedOperation(context, 3, 3, listener);
    }
}
