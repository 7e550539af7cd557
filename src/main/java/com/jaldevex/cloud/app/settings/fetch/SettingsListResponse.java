/*
 * Holds one page of the preference fetch: the base keeps the raw JSON and status, and the parser
 * sets the items and the remaining count.
 */
package com.jaldevex.cloud.app.settings.fetch;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.app.settings.SettingsItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the user's preferences; getTotalCount is the count left from the cursor on.
 */
public class SettingsListResponse extends ApiResponse {

    /**
     * Empty until set, so getSettings is non-null before parsing; the setter keeps the caller's
     * list itself.
     */
    private ArrayList<SettingsItem> settings = new ArrayList<>();
    /**
     * Kept apart from settings.size(); it holds whatever count the parser sets, and 0 if none is
     * set.
     */
    private int totalCount;

    public SettingsListResponse(JSONObject json) {
        super(json);
    }

    public void setSettings(ArrayList<SettingsItem> settings) {
        this.settings = settings;
    }

    public ArrayList<SettingsItem> getSettings() {
        return settings;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
