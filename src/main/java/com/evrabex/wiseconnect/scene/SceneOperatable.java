/*
 * Declares three ways a device acts on a scene: the operation itself, a secondary step and a
 * status query. Each reports through a DeviceOperationCallback and answers with an
 * OperationResult.
 */
package com.evrabex.wiseconnect.scene;

import android.content.Context;

import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.model.OperationResult;

/**
 * A device that can run a scene's operation.
 */
public interface SceneOperatable {

    OperationResult performSceneOperation(Context context, WiSeScene scene, DeviceOperationCallback callback);

    OperationResult performSceneSecondary(Context context, WiSeScene scene, DeviceOperationCallback callback);

    OperationResult performSceneStatusOperation(Context context, WiSeScene scene, DeviceOperationCallback callback);
}
