/*
 * Receives Firebase messages and passes each to the base class without any handling of its own.
 */
package com.samsung.lighting.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LightingFirebaseService extends FirebaseMessagingService {
    final String logTag = this.getClass().getSimpleName() ;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
