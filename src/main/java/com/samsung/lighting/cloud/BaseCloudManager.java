/*
 * Base for the cloud managers: it keeps the context and a PreferenceStore over it, and
 * fillCommonParams copies stored session fields onto a request.
 */
package com.samsung.lighting.cloud;

import android.content.Context;

import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.WiseRequest;

public abstract class BaseCloudManager {
    public final int requestLimit = 100;
    protected PreferenceStore preferences;
    protected Context context;

    public BaseCloudManager(Context mContext) {
        context = mContext;
        preferences = new PreferenceStore(mContext);
    }

    // Sets the stored token, phone id and root organization on the request, with sequence 0.
    protected WiseRequest fillCommonParams(WiseRequest request) {
        request.setToken(preferences.getString("web_token"));
        request.setPhoneId(preferences.getLong("phone_long_id"));
        request.setOrganizationId(preferences.getLong("root_org"));
        request.setSequence(0L);
        // Returns the same object it was given, so callers may cast the result back to the
        // request's own type.
        return request;
    }
}
