/*
 * Runs when Firebase issues a new instance-ID token: it fetches the current token, logs it at
 * debug level and stores it through PreferenceStore under the key "gcm_id", using the application
 * context rather than the service's own.
 */
package com.samsung.lighting.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.util.PreferenceStore;

/**
 * Used to generate token id from firebase.
 */

public class FirebaseIdGenerator extends FirebaseInstanceIdService {

    private final String tag = getClass().getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(tag, "Refreshed token: " + refreshedToken);
        saveToken(refreshedToken);
    }

    private void saveToken(String refreshedToken) {
        new PreferenceStore(EvraBexApp.getAppContext()).putString("gcm_id", refreshedToken);
    }
}
