package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.jaldevex.cloud.utils.CloudError;

/**
 * Not a BaseView. Group saves are keyed by a long deviceId; errors pass both a CloudError and an
 * int code.
 */
public interface MeshDeviceView {

    void onMeshDeviceAdded(WiSeMeshDevice meshDevice);

    void onMeshDeviceStatus(WiSeMeshDevice meshDevice, int state);

    void onMeshDeviceError(WiSeMeshDevice meshDevice, CloudError error, int errorCode);

    void onGroupSaved(long deviceId, WiSeGroup group);

    void onGroupSavedWithStatus(long deviceId, WiSeGroup group, int status);

    void onGroupSavedWithError(long deviceId, WiSeGroup group, CloudError error, int errorCode);

}
