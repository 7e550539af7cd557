/*
 * Holds the reply to a preference save as a list of SettingsItem entries; the list starts empty,
 * so callers get an empty list rather than null until setItems replaces it.
 */
package com.jaldevex.cloud.settings.preference.organization;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.app.settings.SettingsItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Preferences saved: each item carries its status (1 = OK) and the value stored.
 */
public class OrganizationPreferenceResponse extends ApiResponse {

    private ArrayList<SettingsItem> items = new ArrayList<>();

    public OrganizationPreferenceResponse(JSONObject json) {
        super(json);
    }

    public void setItems(ArrayList<SettingsItem> items) {
        this.items = items;
    }

    public ArrayList<SettingsItem> getItems() {
        return items;
    }
}
