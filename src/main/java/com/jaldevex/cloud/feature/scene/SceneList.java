package com.jaldevex.cloud.feature.scene;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.SceneItem;

import java.util.ArrayList;

public class SceneList extends WiseRequest {
    ArrayList<SceneItem> scenes = new ArrayList<>();

    public void addScene(SceneItem scene){
        scenes.add(scene);
        // This passes the field back to its own setter. The assignment changes nothing here, but
        // every add goes through setScenes, so an override of it sees each addition.
        setScenes(scenes);
    }


    /**
     * Stores the given list by reference; later addScene calls append to it.
     */
    public void setScenes(ArrayList<SceneItem> scenes) {
        this.scenes = scenes;
    }


    // Falls back to the default request type when none has been set
    @Override
    public int getRequestType() {
        if(super.getRequestType() <= 0)
            return 999;
        else
            return super.getRequestType();
    }

    // Falls back to the default priority when no request type has been set
    @Override
    public int getPriority() {
        if(super.getRequestType() <= 0)
            return 204;
        else
            return super.getPriority();
    }

    public ArrayList<SceneItem> getScenes() {
        return scenes;
    }
}
