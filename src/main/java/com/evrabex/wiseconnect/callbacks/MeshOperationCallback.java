package com.evrabex.wiseconnect.callbacks;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;

/** Outcome of an operation on one mesh device (bridge pairing and configuration). */
public interface MeshOperationCallback {

    void onSuccess(WiSeMeshDevice device);

    void onError(WiSeMeshDevice device, AdvertiseError error);
}
