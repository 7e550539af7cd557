package com.evrabex.wiseconnect.scene;

import android.content.Context;

import com.evrabex.wiseconnect.group.GroupCallback;
import com.evrabex.wiseconnect.group.OperationData;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.WiSeException;

/**
 * This class represents a scene
 */
public class WiSeScene extends WiSeMeshGroup {


    final String simpleName = getClass().getSimpleName();
    int sceneId;
    int sceneType;

    /**
     * Get scene type of current scene
     *
     * @return if scene type is not a valid type then it returns 512
     */
    public int getSceneType() {
        return sceneType;
    }
    /**
     * Get meshGroupId of current scene
     *
     * @return mesh group id
     */
    public int getMeshGroupId() {
        // Same value as getId.
        return super.getId();
    }

    // Supported scene types are 510-518, 525 and 526
    public boolean isValidSceneType() {
        // Only 510 to 518, 525 and 526 are accepted.
        switch (sceneType) {
            case 510:
            case 511:
            case 512:
            case 513:
            case 514:
            case 515:
            case 516:
            case 517:
            case 518:
            case 525:
            case 526:
                return true;
        }
        return false;
    }

    /**
     * Call this method to activate required scene
     */
    public OperationResult activate(Context context, GroupCallback callback) {
        OperationData data = new OperationData();
        data.setGroup(this);
        data.setOpCode(527);
        // An acknowledgement is requested only while the scene is enabled.
        data.setAckRequired(super.isEnabled());
        setContext(context);
        return this.execute(data, callback);
    }

    /**
     * Sends the scene's settings to the mesh: the scene type as the group operation code.
     */
    public OperationResult updateScene(Context context, GroupCallback callback) {
        OperationData data = new OperationData();
        data.setGroup(this);
        data.setOpCode(sceneType);
        data.setAckRequired(super.isEnabled());
        setContext(context);
        return this.execute(data, callback);
    }

    /**
     * Set scenes id
     *
     * @param sceneId id to assign to the scene
     */
    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }
    public int getSceneId(){
        return this.sceneId;
    }

    /**
     * Set scene type
     *
     * @param sceneType scene type; an unsupported type is replaced by 512
     */
    public void setSceneType(int sceneType) throws WiSeException {
        // An unsupported type is replaced by 512. That value passes isValidSceneType, so the
        // stored type is always valid. Nothing here throws.
        this.sceneType = sceneType;
        if (!isValidSceneType())
            this.sceneType = 512;

    }

    /***
     * This method sets the mesh id of the created scene.
     * @param meshGroupId mesh group id of the scene
     * @throws WiSeException if the id is not a valid group id
     */
    public void setMeshGroupId(int meshGroupId) throws WiSeException {
        // An invalid group id throws, and the current id is left unchanged.
        if (!MeshIdValidator.isValidGroupId(meshGroupId))
            throw new WiSeException("Invalid mesh id. Check MeshBaseValidator#isValidGroupId(sceneMeshId) before calling this method.");
        else super.setId(meshGroupId);
    }
}
