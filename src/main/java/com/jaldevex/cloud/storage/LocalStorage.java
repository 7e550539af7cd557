package com.jaldevex.cloud.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaldevex.cloud.utils.CloudConstants;

/**
 * Device state the managers read before sending: whether a network connection is up.
 */
public class LocalStorage {

    private final Context context;

    public LocalStorage(Context context) {
        this.context = context;
    }

    /**
     * CloudConstants.NETWORK_CONNECTED when the active network is connected, otherwise
     * CloudConstants.NETWORK_NONE (also without a context).
     */
    public int getConnectionStatus() {
        if (context == null)
            return CloudConstants.NETWORK_NONE;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? CloudConstants.NETWORK_CONNECTED : CloudConstants.NETWORK_NONE;
    }
}
