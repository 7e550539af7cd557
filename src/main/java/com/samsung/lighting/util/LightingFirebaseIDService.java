/*
 * Receives Firebase instance-id token refreshes and saves each new token in preferences under
 * "gcm_id", replacing any earlier value.
 */
package com.samsung.lighting.util;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.samsung.lighting.EvraBexApp;

public class LightingFirebaseIDService extends FirebaseInstanceIdService {
    private final String logTag = this.getClass().getSimpleName() ;
    @Override
    public void onTokenRefresh() {
        // Fetched inside the callback so that the stored value is the refreshed token.
        String token = FirebaseInstanceId.getInstance().getToken() ;
        Log.d(logTag, "Refreshed token: " + token);
        saveGcmId(token) ;
    }

    // Stores the GCM id in the preference store
    private void saveGcmId(String gcmId){
        PreferenceStore preferenceStore = new PreferenceStore(EvraBexApp.getAppContext()) ;
        preferenceStore.putString("gcm_id",gcmId) ;
    }
}
