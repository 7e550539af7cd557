package com.samsung.lighting.util;

import android.content.Context;

import com.samsung.lighting.callback.GroupDetailView;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.interactor.GroupDetailsInteractor;

/**
 * Level settings of one scene: the group control dialog over the scene's stored associations.
 * When it closes, the levels set are stored with the scene and sent to each of its devices
 * (GroupDetailsInteractor.refreshGroupDevices), which store them with their scene links; the
 * callback then hears showDeviceGroups, or showEmpty when no device took them.
 */
public class SceneSettingsDialog extends GroupControlDialog {

    private final WiSeGroup scene;

    public SceneSettingsDialog(Context context, WiSeGroup scene) {
        super(context, scene);
        this.scene = scene;
    }

    public void setCallback(final GroupDetailView callback) {
        setOnDismissListener(dialog -> new GroupDetailsInteractor(activity, callback).refreshGroupDevices(scene, true));
    }
}
