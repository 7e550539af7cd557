/*
 * Declares a way to advertise a mesh tag for a given network; each outcome comes back through the
 * listener, which receives the same tag and network info.
 */
package com.evrabex.wiseconnect.advertising;

import android.content.Context;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;

public interface Advertiser {
    interface Listener {
        void onAdvertiseStarted(WiSeMeshTag tag, WiseNetworkInfo model);

        void onAdvertiseFailed(WiSeMeshTag tag, WiseNetworkInfo model, AdvertiseError error);

    }

    /**
     * The returned result is available when the call returns, while the listener reports the
     * advertising outcome.
     */
    OperationResult startAdvertising(Context context, WiSeMeshTag tag, WiseNetworkInfo networkInfo, Listener listener);

}
