/*
 * Request callbacks in sent, success and failed stages for two kinds: a WiSeMeshDevice request,
 * and a group request keyed by a long device id and a WiSeGroup; successes carry an int state or
 * status, failures a CloudError and an int code.
 */
package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.jaldevex.cloud.utils.CloudError;

public interface MeshDeviceView {

    void onDeviceRequestSent(WiSeMeshDevice meshDevice);

    void onDeviceRequestSuccess(WiSeMeshDevice meshDevice, int state);

    void onDeviceRequestFailed(WiSeMeshDevice meshDevice, CloudError error, int errorCode);

    void onGroupRequestSent(long deviceId, WiSeGroup group);

    void onGroupRequestSuccess(long deviceId, WiSeGroup group, int status);

    void onGroupRequestFailed(long deviceId, WiSeGroup group, CloudError error, int errorCode);

}
