/*
 * Sends a device's PIR sensor configuration over the mesh and records the outcome. configurePir
 * looks the device up in local storage and raises the model's signal-strength value from the
 * stored copy and its parent. It then copies one PIR trigger entry and the sensor timeout into
 * configuration settings on the mesh device and sends them with opcode 535 or 536. The anonymous
 * callback saves the model through the same storage, reporting failure to the listener's
 * onSettingsResult and success to onActionResult.
 */
package com.samsung.lighting.interactor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.samsung.lighting.domain.model.PirTriggerSetting;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.commissioning.config.PIRTriggerSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;

import java.util.ArrayList;

public class DeviceConfigInteractor {

    Context context;
    /**
     * Holds the result of the latest send across calls. An opcode other than 535 or 536 sends
     * nothing and returns whatever this already holds, which is null before the first send.
     */
    OperationResult lastResult = null;
    com.samsung.lighting.callback.DeviceActionView listener;
    WiSeDeviceDao deviceStorage;

    public DeviceConfigInteractor(Context context, com.samsung.lighting.callback.DeviceActionView listener) {
        this.context = context;
        this.listener = listener;
        deviceStorage = new DeviceRepositoryImpl(this.context);
    }


    // Returns null when the device is not stored locally.
    public OperationResult configurePir(final WiSeDevice model, final int opcode, final int versionNo) throws Exception {

        final WiSeDevice device = deviceStorage.getDeviceById(model.getDeviceId());
        if (device == null) {
            return null;
        }
        // Example: a stored strength of 5 and a model value of 3 gives 5. If a parent with 7
        // exists, the model takes 7 and the parent object becomes 8. The final increment then
        // leaves the model at 8.
        if (device.getSignalStrength() > model.getSignalStrength()) {
            model.setSignalStrength(device.getSignalStrength());
        }
        WiSeDevice parent = device.getParentDevice();
        if (parent != null) {
            model.setSignalStrength(parent.getSignalStrength());
            parent.setSignalStrength(parent.getSignalStrength() + 1);
            model.setParentDevice(parent);
        }

        model.setSignalStrength(model.getSignalStrength() + 1);

        DeviceOperationCallback callback = new DeviceOperationCallback() {

            @Override
            public void onFailure(WiSeMeshDevice device, AdvertiseError advertiseError, int operation) {
                deviceStorage.insertDeviceWithFlag(model, operation);
                listener.onSettingsResult(model, opcode);
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long randomNumber, int versionNumber) {
                return new byte[0];
            }

            @Override
            public void onComplete(WiSeMeshDevice device, long index) {

            }

            @Override
            public void onData(WiSeMeshDevice device, Object obj, int versionNumber, long index) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice device, int versionNumber, long index) {

                model.setPriority(0);
                // The flag depends only on the sign of the device id. It is set before the insert
                // and update below so that both write it.
                model.setFlags(model.getDeviceId() < 0 ? 26 : 27);
                deviceStorage.insertDeviceWithFlag(model, versionNumber);
                deviceStorage.updateDevice(model);
                listener.onActionResult(model, opcode);

            }

            @Override
            public void onStatus(WiSeMeshDevice device, int versionNumber) {

            }
        };

        WiSeMeshDevice meshDevice = model.toMeshDevice(context);


        WiSeDeviceConfigurationSettings settings = new WiSeDeviceConfigurationSettings();


        PIRTriggerSettings pirTrigger = new PIRTriggerSettings();
        ArrayList<PirTriggerSetting> triggerSettings = model.getPirTriggerSettings();
        // Version 0 reads the first trigger entry and any other version reads the second, so the
        // list needs at least two entries unless versionNo is 0.
        int triggerIndex = 1;
        if (versionNo == 0) {
            triggerIndex = 0;
        }
        pirTrigger.setSensitivity(triggerSettings.get(triggerIndex).getSensitivity());
        pirTrigger.setMode(model.getPirTriggerSettings().get(triggerIndex).getMode());
        pirTrigger.setDelay(model.getPirTriggerSettings().get(triggerIndex).getDelay());
        settings.setTimeout(model.getSensorTimeout());
        settings.setPirTrigger(pirTrigger);
        meshDevice.setDeviceConfigurationSettings(settings);
        if (opcode == 535) {
            lastResult = meshDevice.operateOpcode535(context, callback);
        } else if (opcode == 536) {
            lastResult = meshDevice.operateOpcode536(context, callback);
        }
        return lastResult;
    }
}
