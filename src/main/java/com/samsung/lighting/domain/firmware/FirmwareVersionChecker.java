package com.samsung.lighting.domain.firmware;

import android.content.Context;

import com.samsung.lighting.cloud.BaseCloudManager;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Asks the cloud for the newest firmware of a device's type and product. The answer reaches the
 * callback as a VersionCheckResponse (updateFlag 1 when an update exists, with its download URL).
 */
public class FirmwareVersionChecker extends BaseCloudManager {

    public FirmwareVersionChecker(Context context) {
        super(context);
    }

    /**
     * Returns code 0 when the check was sent; any other code means it was not.
     */
    public ApiResult checkLatestVersion(WiSeDevice device, ResponseCallback callback) {
        DeviceRequest request = (DeviceRequest) fillCommonParams(new DeviceRequest());
        request.setSubOrganizationId(preferences.getLong("sub_org"));
        CloudDevice cloudDevice = new CloudDevice();
        cloudDevice.setDeviceId(device.getDeviceId());
        cloudDevice.setDeviceType(device.getDeviceType());
        cloudDevice.setProductName(device.getProductName());
        cloudDevice.setModelName(device.getModelName());
        cloudDevice.setFirmwareVersion(device.getFirmwareVersion());
        request.setDevice(cloudDevice);
        return WiSeCloudManager.getInstance().createFirmwareService().checkVersion(request, callback);
    }
}
