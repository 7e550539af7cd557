/*
 * Holds one preference that SettingsService.updateSettings writes into the request body as type,
 * category and value. The value object is kept as given, not copied.
 */
package com.jaldevex.cloud.user.settings;

import org.json.JSONObject;

/**
 * One user preference: type, category and a JSON value such as {selectedOrganization}.
 */
public class UserSetting {

    private int type;
    private int category;
    private JSONObject value;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public void setValue(JSONObject value) {
        this.value = value;
    }

    public JSONObject getValue() {
        return value;
    }
}
