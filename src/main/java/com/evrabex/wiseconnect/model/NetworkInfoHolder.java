package com.evrabex.wiseconnect.model;

import com.evrabex.wiseconnect.WiseNetworkInfo;

/** The network info of the connected-mode session; null until one has been set up. */
public class NetworkInfoHolder {

    static WiseNetworkInfo current;

    public static WiseNetworkInfo getCurrent() {
        return current;
    }
}
