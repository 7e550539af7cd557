/*
 * Checks one device's firmware against the cloud. It puts the device's type, product, model and
 * firmware version in a GET query and reads the version data of the reply into a
 * VersionCheckResponse.
 */
package com.jaldevex.cloud.firmware;

import android.net.Uri;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.response.firmware.VersionCheckResponse;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONObject;

/**
 *   GET firmware/1?deviceType=&productName=&modelName=&firmwareVersion=
 *       -> VersionCheckResponse from Data {updateFlag (1 = newer image),fileName,sequence,downloadUrl (URL-encoded)}
 * The first device of the request is the one checked.
 */
public class FirmwareServiceImpl extends ServiceParser implements FirmwareService {

    @Override
    public ApiResult checkVersion(DeviceRequest request, ResponseCallback callback) {
        // Only the first device is checked, so the request must hold at least one; any further
        // devices are ignored.
        CloudDevice device = request.getDevices().get(0);
        // Null names are sent as empty values rather than as the text null, and each value is
        // percent-encoded, so a model name A B goes out as A%20B.
        String path = "firmware/1?deviceType=" + device.getDeviceType()
                + "&productName=" + Uri.encode(device.getProductName() == null ? "" : device.getProductName())
                + "&modelName=" + Uri.encode(device.getModelName() == null ? "" : device.getModelName())
                + "&firmwareVersion=" + Uri.encode(device.getFirmwareVersion() == null ? "" : device.getFirmwareVersion());
        return send(request, path, 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                VersionCheckResponse response = new VersionCheckResponse(reply);
                // Keys missing from data read as empty text or 0, so a reply without updateFlag
                // counts as no newer image.
                if (data instanceof JSONObject) {
                    JSONObject version = (JSONObject) data;
                    response.setDownloadUrl(version.optString("downloadUrl"));
                    response.setFileName(version.optString("fileName"));
                    response.setSequence(version.optInt("sequence"));
                    response.setUpdateFlag(version.optInt("updateFlag"));
                }
                return response;
            }
        });
    }
}
