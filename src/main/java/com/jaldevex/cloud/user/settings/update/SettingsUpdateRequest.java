/*
 * Carries the single UserSetting that updateSettings turns into a one-element body. The
 * organization id it sends is read from this request's inherited fields.
 */
package com.jaldevex.cloud.user.settings.update;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.user.settings.UserSetting;

/**
 * Saves one user preference.
 */
public class SettingsUpdateRequest extends WiseRequest {

    private UserSetting setting;

    public void setSetting(UserSetting setting) {
        this.setting = setting;
    }

    public UserSetting getSetting() {
        return setting;
    }
}
