/*
 * Carries a list of SceneItem objects alongside the JSON-backed ApiResponse status. The list
 * starts empty until a caller replaces it.
 */
package com.jaldevex.cloud.feature.scene;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.SceneItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class SceneResponse extends ApiResponse {
    ArrayList<SceneItem> scenes = new ArrayList<>();

    public SceneResponse(JSONObject jsonResponse) {
        super(jsonResponse);
    }

    /**
     * Replaces the whole list; it does not merge with earlier scenes.
     */
    public void setScenes(ArrayList<SceneItem> scenes) {
        this.scenes = scenes;
    }

    public ArrayList<SceneItem> getScenes() {
        return scenes;
    }
}
