/*
 * Converts local device records into cloud device payloads and sends them through the cloud client
 * to register, update, delete, query state, map groups and tag devices, and pages through live and
 * archived device lists. Every request first passes through the inherited fillCommonParams and is
 * then filled with payloads from buildCloudDevice. buildCloudDevice reads the device's mesh view,
 * the stored group associations for the current sub-organization, and the device's config,
 * behaviour and PIR trigger settings. The sub-organization and root organization ids come from the
 * shared preferences under "sub_org" and "root_org".
 */
package com.samsung.lighting.cloud;

import android.content.Context;

import com.samsung.lighting.domain.model.PirTriggerSetting;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.api.ItemService;
import com.jaldevex.cloud.api.items.ItemRequest;
import com.jaldevex.cloud.archive.ArchiveRequest;
import com.jaldevex.cloud.archive.ArchiveRequestHandler;
import com.jaldevex.cloud.archive.device.DeviceArchiveRequest;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.CloudDeviceConfig;
import com.jaldevex.cloud.device.CloudPirTrigger;
import com.jaldevex.cloud.device.DeviceCloudService;
import com.jaldevex.cloud.device.DeviceCloudServiceImpl;
import com.jaldevex.cloud.device.add.DeviceAddRequest;
import com.jaldevex.cloud.device.batch.DeviceBatchRequest;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.device.group.DeviceGroupRequest;
import com.jaldevex.cloud.device.level.DeviceLevelRequest;
import com.jaldevex.cloud.device.group.CloudDeviceGroup;
import com.jaldevex.cloud.device.state.DeviceStateRequest;
import com.jaldevex.cloud.model.CloudItem;
import com.jaldevex.cloud.utils.ApiResult;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshWindSensor;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud Support for handling device related operations.
 * 
 */

public class CloudDeviceManager extends BaseCloudManager {

    private static final String TAG = "CloudSupport";

    /**
     * Created once in the constructor and used for the add, register, update, delete, group and
     * fetch calls; the organization upload, state query and archive calls go through other
     * services.
     */
    private DeviceCloudService cloudClient;

    /**
     * @param context
     */
    public CloudDeviceManager(Context context) {
        super(context);
        cloudClient = new DeviceCloudServiceImpl();
    }

    /**
     * Builds the full cloud payload for one device, or returns null when the device has no mesh
     * view. The identity fields come from the mesh view and the settings from the local record.
     * Group mappings come from the association store, or from a fallback group when the device has
     * no associations.
     */
    private CloudDevice buildCloudDevice(WiSeDevice device) {
        CloudDevice vdevice = new CloudDevice();
        WiSeMeshDevice mesh = device.toMeshDevice(context);

        // Without a mesh view there is no id, signature, type or firmware to send, so no payload
        // is built.
        if (mesh == null) return null;

        int brightness = 0;
        int intensity = 0;

        // Wind sensors use fixed values instead of the device's own ones
        if (mesh instanceof WiSeMeshWindSensor) {
            brightness = 0x8CA0;
            intensity = 0;
        } else {
            brightness = device.getBrightness();
            intensity = device.getIntensity();
        }

        // Network, subnet, type, firmware, product, vendor and model come from the mesh view;
        // brightness, intensity, levels and settings come from the local record.
        vdevice.setDeviceId(mesh.getDeviceId());
        vdevice.setSignature(mesh.getSignature());
        vdevice.setNetworkId(mesh.getNetworkId());
        vdevice.setSubnetId(mesh.getSubnetId());
        vdevice.setDeviceType(mesh.getDeviceType());
        // The update time is narrowed to int by a cast, so a value outside int range wraps around.
        vdevice.setUpdateTime((int) device.getUpdateTime());
        vdevice.setFirmwareVersion(mesh.getFirmwareVersion());
        vdevice.setBrightness(brightness);
        vdevice.setIntensity(intensity);
        // The sub-organization id is read from preferences here and again below for the
        // association and group lookups.
        vdevice.setSubOrganizationId(preferences.getLong("sub_org"));
        vdevice.setSecurityCode(device.getSecCode());
        // -1 marks an unset colour temperature or dim level. That field is then left at the
        // payload's default and -1 is not sent.
        if (device.getColorTemp() != -1) {
            vdevice.setColorTemp(device.getColorTemp());
        }
        if (device.getDimLevel() != -1) {
            vdevice.setDimLevel(device.getDimLevel());
        }
        vdevice.setProductId(mesh.getProductId());
        vdevice.setVendorId(mesh.getVendorId());
        vdevice.setModelId(mesh.getModelId());
        vdevice.setEncodedSignature(Base64Utils.encode(mesh.getRawSignature()));
        // Both the cloud id and the device id take the local device id, which overrides the mesh
        // device id set at the top of this method.
        vdevice.setCloudId(device.getDeviceId());
        vdevice.setDeviceId(device.getDeviceId());
        vdevice.setSecurityCode(device.getSecCode());// secCode
        vdevice.setSceneCount(device.getSceneCount());// sceneCount
        // The fade time, intensity limits and security code are also copied into a free-form
        // attribute object. If a put throws, the stack trace is printed and the later keys are
        // skipped, but the typed fields below are still set.
        JSONObject attribute = new JSONObject();
        try {
            attribute.put("fadeTime", device.getFadeTimeMs());// fadeTime
            attribute.put("maxIntensity", device.getMaxLevel());
            attribute.put("minIntensity", device.getMinLevel());
            attribute.put("securitycode", device.getSecCode());
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        vdevice.setAttributes(attribute);
        vdevice.setFadeTime(device.getFadeTimeMs());// fadeTime
        vdevice.setMinIntensity(device.getMinLevel());// minIntensity
        vdevice.setMaxIntensity(device.getMaxLevel());// maxIntensity
        vdevice.setFadeTime(device.getFadeTimeMs());// fadeTime
        vdevice.setDeviceRole(device.getFadeRate());// deviceRole

        // Sensors, and any device whose raw signature is null, get a fixed text in place of the
        // Base64 signature set above.
        if (mesh instanceof WiSeMeshSensor) {
            vdevice.setEncodedSignature("No Signature for Sensor -By Android");
        } else if (mesh.getRawSignature() == null) {
            vdevice.setEncodedSignature("No Signature for Sensor -By Android");
        }

        final ArrayList<CloudDeviceGroup> mapList = new ArrayList<CloudDeviceGroup>();

        GroupAssociationStore associationStore = new GroupAssociationStore(context);

        // Associations are looked up by local device id within the current sub-organization. Each
        // one becomes one mapping carrying its group mask as the sequence, plus threshold, value,
        // group cloud id, repeat, retry and a settings object.
        ArrayList<WiSeGroupAssociation> associations = associationStore.getAssociationsOfDevice(
                device.getDeviceId(), preferences.getLong("sub_org"));

        if (associations != null && associations.size() > 0) {
            for (final WiSeGroupAssociation association : associations) {
                final CloudDeviceGroup map = new CloudDeviceGroup(
                        device.getUpdateTime());
                map.setDeviceAddress(association.getDeviceCloudId());
                map.setSequence(association.getGroupMask());
                map.setThreshold(association.getThreshold());
                map.setValue(association.getValue());
                map.setNodeId(association.getGroupCloudId());
                map.setRepeat(association.getRepeat());
                map.setRetry(association.getRetry());
                map.setSettings(buildAssociationJson(association));
                mapList.add(map);
            }
        } else {
            // Without associations, the device is mapped to the default group
            final GroupStorage groupDao = new GroupStorage(context);
            // The group is looked up with 0, the sub-organization id and 0. If it exists, the
            // device gets one mapping to that group's cloud id with sequence 0, threshold 1 and
            // value 0. If neither associations nor this group exist, the mapping list is sent
            // empty.
            WiSeGroup group = groupDao.getGroupByOrg(0,
                    preferences.getLong("sub_org"), 0);
            if (group != null) {
                final CloudDeviceGroup map = new CloudDeviceGroup(
                        device.getUpdateTime());
                map.setDeviceAddress(vdevice.getDeviceAddress());
                map.setSequence(0);
                map.setThreshold(1);
                map.setValue(0);
                map.setNodeId(group.getCloudId());
                mapList.add(map);
            }
        }

        vdevice.setGroupMappings(mapList);

        // Config fields are copied one to one, but several land under different names. For
        // example, ambient light goes to colour temperature step, mode2 to power config and
        // daylight max to battery level.
        CloudDeviceConfig config = new CloudDeviceConfig();
        config.setLedMode(device.getLedMode());
        config.setLightMode(device.getLightMode());
        config.setLedState(device.getLedState());
        config.setFlagA(device.getFlagA());
        config.setSensorTimeout(device.getSensorTimeout());
        config.setSensorThreshold(device.getSensorThreshold());
        config.setColorTempMax(device.getColorTempMax());
        config.setColorTempMin(device.getColorTempMin());
        config.setColorTempStep(device.getAmbientLight());
        config.setWarmth(device.getWarmth());
        config.setDimmingCurve(device.getDimmingCurve());
        config.setRgbMode(device.getRgbMode());
        config.setCctMode(device.getCctMode());
        config.setPowerConfig(device.getMode2());
        config.setSensorMode(device.getSensorMode());
        config.setSensorPower(device.getSensorPower());
        config.setSensorFlags(device.getSensorFlags());
        config.setBatteryLevel(device.getDaylightMax());
        config.setColorMode(device.getColorMode());
        config.setPowerState(device.getPowerState());

        // User device behaviour
        if (Utility.supportsFirmwareVersion(device.getDeviceType(), device.getProductName())) {
            CloudDeviceConfig.Behaviour deviceBehaviour = new CloudDeviceConfig.Behaviour();

            deviceBehaviour.setPowerOnState(device.getBehaviour().getDelayTime());
            deviceBehaviour.setPowerOnLevel(device.getBehaviour().getLightSensor());
            deviceBehaviour.setDefaultLevel(device.getBehaviour().getMotionEnabled());
            deviceBehaviour.setPowerConfig(device.getBehaviour().getEnableFlag());
            deviceBehaviour.setNoRestore(device.getBehaviour().getOffTime());
            deviceBehaviour.setRestoreLevel(device.getBehaviour().getLowLevel());
            deviceBehaviour.setRestoreDelay(device.getBehaviour().getOffIntensity());
            config.setPowerConfig(device.getBehaviour().getEnableFlag());
            config.setBehaviour(deviceBehaviour);

        }
        vdevice.setConfig(config);

        final ArrayList<CloudPirTrigger> triggerList = new ArrayList<CloudPirTrigger>();
        // A null trigger list counts as empty. The loop rereads the list on each pass, and each
        // entry copies mode, enabled, sensitivity and delay into one cloud trigger.
        for (int i = 0; ((device.getPirTriggerSettings() != null) && (i < device
                .getPirTriggerSettings().size())); i++) {
            final CloudPirTrigger triggerSetting = new CloudPirTrigger();
            final PirTriggerSetting trigger = device.getPirTriggerSettings()
                    .get(i);
            triggerSetting.setMode(trigger.getMode());
            triggerSetting.setEnabled(trigger.getEnabled());
            triggerSetting.setSensitivity(trigger.getSensitivity());
            triggerSetting.setDelay(trigger.getDelay());
            triggerList.add(triggerSetting);
        }
        vdevice.setPirTriggers(triggerList);

        vdevice.setCreatedTime(device.getCreatedTime());
        vdevice.setExtraInfo1(device.getExtraInfo1());
        vdevice.setExtraInfo2(device.getExtraInfo2());

        vdevice.setGroupId(device.getGroupId());
        vdevice.setZoneId(device.getZoneId());
        return vdevice;
    }

    /**
     * @param association
     * @return the association's operation values as JSON
     */
    private JSONObject buildAssociationJson(
            WiSeGroupAssociation association) {
        // Any exception while filling the object is caught and ignored, and the keys written
        // before it are returned. A mapping can therefore carry a partial or empty settings
        // object.
        JSONObject json = new JSONObject();
        try {
            json.put("status", association.getStatus());
            json.put("speed", association.getFanSpeed());
            json.put("rgb", association.getMode());
            json.put("cool", association.getLevel());
            json.put("intensity", association.getOrder());
            json.put("direction", association.getDelay());
            json.put("operationId", association.getBufferSize());
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Registers one device through a batch request. The given signature replaces the mesh
     * signature in the payload, the organization ids are added, and the client's result is
     * returned as well as the callback being passed on.
     */
    public ApiResult sendDeviceWithSignature(WiSeDevice device, String signature,
            ResponseCallback callback) {
        DeviceBatchRequest request = (DeviceBatchRequest) fillCommonParams(new DeviceBatchRequest());
        CloudDevice cloud = buildCloudDevice(device);
        cloud.setSignature(signature);
        request.setDevice(cloud);
        request.setSubOrganizationId(preferences.getLong("sub_org"));
        request.setRootOrganizationId(preferences.getLong("root_org"));
        return cloudClient.registerDevices(request, callback);
    }

    /**
     * @param device
     * @param callback
     */
    public void sendDeviceStatus(WiSeDevice device, ResponseCallback callback) {
        // Uses the same client update call as updateDevice, but also sets the sub- and root
        // organization ids on the request.
        DeviceRequest request = (DeviceRequest) fillCommonParams(new DeviceRequest());
        request.setDevice(buildCloudDevice(device));
        request.setSubOrganizationId(preferences.getLong("sub_org"));
        request.setRootOrganizationId(preferences.getLong("root_org"));
        cloudClient.updateDevice(request, callback);
    }

    /**
     * The start string is sent as the start index. With no archive service, nothing is sent and the
     * callback is never called.
     */
    public void fetchArchivedGroupAssociations(String start, int limit,
            ResponseCallback callback) {
        final ArchiveRequest request = (ArchiveRequest) fillCommonParams(new ArchiveRequest());
        // The start cursor is sent as a string here, whereas the device fetches parse it into a
        // number.
        request.setStartIndex(start);
        request.setLimit(limit);
        ArchiveRequestHandler archiveService = WiSeCloudManager.getInstance()
                .createArchiveService();
        if (archiveService != null) {
            archiveService.handle(request, callback);
        }
    }

    /**
     * @param devices
     * @param callback
     */
    public void sendDeviceList(ArrayList<WiSeDevice> devices,
            ResponseCallback callback) {
        // The add request is filled and then used as a plain DeviceRequest. One payload is built
        // per device in input order, and an empty list sends a request with no devices.
        DeviceRequest request = (DeviceRequest) fillCommonParams(new DeviceAddRequest());
        final ArrayList<CloudDevice> deviceList = new ArrayList<CloudDevice>();
        for (WiSeDevice device : devices) {
            deviceList.add(buildCloudDevice(device));
        }
        request.setDevices(deviceList);
        cloudClient.addDevices(request, callback);
    }

    /**
     * @param device
     * @param callback
     */
    public void updateDevice(WiSeDevice device, ResponseCallback callback) {
        // No organization ids are set here beyond what fillCommonParams puts on the request.
        DeviceRequest request = (DeviceRequest) fillCommonParams(new DeviceRequest());
        request.setDevice(buildCloudDevice(device));
        cloudClient.updateDevice(request, callback);

    }

    /**
     * @param start
     * @param limit
     * @param callback
     */
    public void fetchDevices(String start, int limit, ResponseCallback callback) {
        // The start cursor must be a decimal string: BigDecimal turns it into a double target id,
        // so "120" becomes 120.0. A non-numeric start throws NumberFormatException before anything
        // is sent. The limit travels as the level.
        DeviceLevelRequest request = (DeviceLevelRequest) fillCommonParams(new DeviceLevelRequest());
        request.setLevel(limit);
        request.setTargetId(new BigDecimal(start).doubleValue());
        if (cloudClient != null) {
            cloudClient.fetchDevices(request, callback);
        }
    }

    /**
     * @param cloudDeviceList
     * @param callback
     */
    public void sendOrganizationDevices(ArrayList<CloudDevice> cloudDeviceList,
            ResponseCallback callback) {
        DeviceRequest request = (DeviceRequest) fillCommonParams(new DeviceRequest());
        request.setSubOrganizationId(preferences.getLong("sub_org"));
        request.setRootOrganizationId(preferences.getLong("root_org"));
        request.setDevices(cloudDeviceList);
        // The upload goes through the shared data store rather than the device client, and the
        // given cloud payloads are sent as they are, without buildCloudDevice.
        WiSeCloudManager.getInstance().createDataStore()
                .uploadDevices(request, callback);
    }

    /**
     * @param device
     * @param callback
     */
    public void deleteDevice(WiSeDevice device, ResponseCallback callback) {
        // Deletion sends the full payload built from the local record, including group mappings
        // and config.
        DeviceRequest request = (DeviceRequest) fillCommonParams(new DeviceRequest());
        request.setDevice(buildCloudDevice(device));
        cloudClient.deleteDevice(request, callback);
    }

    /**
     * @param start
     * @param limit
     * @param callback
     */
    public void fetchArchivedDevices(String start, int limit,
            ResponseCallback callback) {
        // Uses the same numeric cursor rule as fetchDevices, but here the limit is sent as the
        // request status. Nothing is sent when the cloud manager supplies no archive service.
        DeviceArchiveRequest request = new DeviceArchiveRequest();
        BigDecimal cursor = new BigDecimal(start);
        request = (DeviceArchiveRequest) fillCommonParams(request);
        request.setTargetId(cursor.doubleValue());
        request.setStatus(limit);
        final ArchiveRequestHandler archiveService = WiSeCloudManager
                .getInstance().createArchiveService();
        if (archiveService != null) {
            archiveService.handle(request, callback);
        }
    }

    /**
     * 
     * @param devices
     * @param callback
     */
    public void sendDeviceBatch(ArrayList<WiSeDevice> devices,
            ResponseCallback callback) {
        // Registers all devices in one batch, without the organization ids that
        // sendDeviceWithSignature sets.
        DeviceBatchRequest request = (DeviceBatchRequest) fillCommonParams(new DeviceBatchRequest());
        final ArrayList<CloudDevice> deviceList = new ArrayList<CloudDevice>();
        for (WiSeDevice device : devices) {
            deviceList.add(buildCloudDevice(device));
        }
        request.setDevices(deviceList);
        cloudClient.registerDevices(request, callback);
    }

    public ApiResult fetchDeviceState(WiSeDevice device, ResponseCallback callback) {
        // Queries the state through the shared data store with a full payload and returns that
        // call's result.
        DeviceStateRequest request = (DeviceStateRequest) fillCommonParams(new DeviceStateRequest());
        request.setDevice(buildCloudDevice(device));
        return WiSeCloudManager.getInstance().createDataStore().fetchDeviceState(request, callback);
    }

    /**
     * @param devices
     * @param callback
     */
    public void sendDeviceGroup(ArrayList<WiSeDevice> devices,
            ResponseCallback callback) {
        // Each device's group mappings travel inside its full payload, as built by
        // buildCloudDevice from the association store.
        final DeviceGroupRequest request = (DeviceGroupRequest) fillCommonParams(new DeviceGroupRequest());
        final ArrayList<CloudDevice> deviceList = new ArrayList<CloudDevice>();
        for (WiSeDevice device : devices) {
            deviceList.add(buildCloudDevice(device));
        }
        request.setDevices(deviceList);
        cloudClient.updateDeviceGroups(request, callback);
    }

    /**
     * 
     * @param device
     * @param callback
     */
    public void createDeviceTag(WiSeDevice device, ResponseCallback callback) {
        // Only the device name is sent, as a single item through a new item service, with the
        // sub-organization and the root organization set as the organization id.
        final ItemRequest request = (ItemRequest) fillCommonParams(new ItemRequest());
        final CloudItem item = new CloudItem();
        item.setName(device.getName());
        request.addItem(item);
        request.setSubOrganizationId(preferences.getLong("sub_org"));
        request.setOrganizationId(preferences.getLong("root_org"));
        new ItemService().sendItems(request, callback);
    }

}
