package com.jaldevex.cloud.client;

import com.evrabex.network.http.NetworkCall;

/**
 * One entry of the CloudClient queue: the call to run, plus the mode and request type the caller
 * tagged it with.
 */
public class RequestCommand {

    private int mode;
    private NetworkCall call;
    private int requestType;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setCall(NetworkCall call) {
        this.call = call;
    }

    public NetworkCall getCall() {
        return call;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }
}
