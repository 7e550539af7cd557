package com.jaldevex.cloud.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.storage.LocalStorage;

/**
 * Registered by WiSeCloudManager for connectivity and Wi-Fi changes: when the network is back,
 * calls waiting in the CloudClient queue are started.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new LocalStorage(context).getConnectionStatus() == CloudConstants.NETWORK_CONNECTED)
            CloudClient.getInstance().processPending();
    }
}
