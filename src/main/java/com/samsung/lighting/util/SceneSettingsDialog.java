package com.samsung.lighting.util;

import android.content.Context;

import com.samsung.lighting.callback.GroupDetailView;
import com.samsung.lighting.domain.model.WiSeGroup;

/**
 * Level settings of one scene: the group control dialog over the scene's stored associations.
 * When it closes, the callback is handed the scene again so that the screen reloads its levels.
 */
public class SceneSettingsDialog extends GroupControlDialog {

    private final WiSeGroup scene;

    public SceneSettingsDialog(Context context, WiSeGroup scene) {
        super(context, scene);
        this.scene = scene;
    }

    public void setCallback(final GroupDetailView callback) {
        setOnDismissListener(dialog -> callback.showGroup(scene));
    }
}
