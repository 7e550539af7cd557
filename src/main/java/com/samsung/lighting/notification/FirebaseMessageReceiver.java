/*
 * Handles Firebase data messages by parsing the payload's "message" entry as JSON. When that
 * JSON's "type" field equals targetType, a sync is started through SyncManager. Messages without
 * that entry, without a matching type, or with malformed JSON start nothing.
 */
package com.samsung.lighting.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.jaldevex.cloud.utils.CloudError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to receive messages from firebase
 */

public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private static int targetType = 64;

    private void requestSync() {
        // Every sync event is ignored, so the sync runs fire-and-forget and its progress, errors
        // and result are not reported from here.
        TransferCallback callback = new TransferCallback() {
            @Override
            public void onTransferProgress(int syncType, int operationId, int progress) {

            }

            @Override
            public void onTransferError(int syncType, CloudError error) {

            }

            @Override
            public void onTransferCancelled(int syncType) {

            }

            @Override
            public void onTransferFinished(int syncType) {

            }
        };
        SyncManager.getInstance().startSync(getBaseContext(), -1, callback);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage != null && remoteMessage.getData() != null) {
            String jsonString = remoteMessage.getData().get("message");
            String typeKey = "type";
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // optInt yields 0 when "type" is absent or not numeric, so such messages never
                    // match 64; for example {"type":64} starts a sync and {"type":"x"} does not.
                    int type = jsonObject.optInt(typeKey);
                    if (type == targetType) {
                        requestSync();
                    }
                } catch (JSONException e) {
                    // A malformed payload is only logged, and the message is otherwise dropped.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
