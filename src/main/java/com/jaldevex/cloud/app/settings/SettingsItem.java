/*
 * Adds a category and a JSON payload to CloudModel for one stored preference.
 */
package com.jaldevex.cloud.app.settings;

import com.jaldevex.cloud.model.CloudModel;

import org.json.JSONObject;

/**
 * One stored preference: type, category and its JSON value.
 */
public class SettingsItem extends CloudModel {

    private int category;
    /**
     * Stored by reference; JSONObject is mutable, so edits made through getData change this item.
     */
    private JSONObject data;

    public void setCategory(int category) {
        this.category = category;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
