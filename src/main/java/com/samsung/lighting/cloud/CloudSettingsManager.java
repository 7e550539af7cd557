/*
 * Sends the user's selected organization as a settings entry and fetches pages of settings, both
 * through one settings service created in the constructor. The selection is written with type 1
 * and category 1, and its value is a JSON object under the key "selectedOrganization". The fetch
 * parses the start cursor into a numeric target id.
 */
package com.samsung.lighting.cloud;

import android.content.Context;

import com.samsung.lighting.util.Logger;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.user.settings.SettingsService;
import com.jaldevex.cloud.user.settings.UserSetting;
import com.jaldevex.cloud.user.settings.level.SettingsLevelRequest;
import com.jaldevex.cloud.user.settings.update.SettingsUpdateRequest;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud Support for handling common settings.
 * 
 */

public class CloudSettingsManager extends BaseCloudManager {

    private static final String TAG = "g";

    private SettingsService settingsCloud;

    /**
     * @param context
     */
    public CloudSettingsManager(Context context) {
        super(context);
        settingsCloud = new SettingsService();
    }

    /**
     * 
     * @param orgId
     * @param callback
     */
    public void sendSelectedOrganization(long orgId, ResponseCallback callback) {
        SettingsUpdateRequest request = (SettingsUpdateRequest) fillCommonParams(new SettingsUpdateRequest());
        UserSetting settings = new UserSetting();
        settings.setType(1);
        settings.setCategory(1);
        JSONObject json = new JSONObject();
        try {
            // The organization id is written as a long under a single key, and this object becomes
            // the whole value of the setting.
            json.put("selectedOrganization", orgId);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        settings.setValue(json);
        request.setSetting(settings);
        settingsCloud.updateSettings(request, callback);
    }

    /**
     * @param start
     * @param limit
     * @param callback
     */
    public void fetchSettings(String start, int limit,
            ResponseCallback callback) {
        SettingsLevelRequest request = (SettingsLevelRequest) fillCommonParams(new SettingsLevelRequest());
        // A non-numeric id is logged and sent as 0; it does not stop the request from being sent.
        try {
            // For example, "42" becomes 42.0 and "1e3" becomes 1000.0, since BigDecimal accepts
            // exponent notation.
            request.setTargetId(new BigDecimal(start).doubleValue());
        } catch (final Exception e) {
            Logger.e(TAG, "" + e.getMessage());
            request.setTargetId(0.0);
        }

        // The limit is set whichever way the target id was set, so the request is always sent.
        request.setLimit(limit);
        settingsCloud.fetchSettings(request, callback);
    }
}
