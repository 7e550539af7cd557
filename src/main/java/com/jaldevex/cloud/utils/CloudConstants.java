package com.jaldevex.cloud.utils;

/**
 * Markers the SDK compares against. Every "not set" marker is -1, the value WiseRequest gives its
 * unset fields, so a request that never set a method code, retry value or id takes each caller's
 * default. The network states are what LocalStorage.getConnectionStatus returns.
 */
public final class CloudConstants {

    private CloudConstants() {
    }

    public static final int INVALID = -1;
    public static final int INVALID_INT = -1;
    public static final int INVALID_VALUE = -1;
    public static final int DEFAULT_VALUE = -1;
    public static final int METHOD_NOT_SET = -1;
    public static final int UNSPECIFIED = -1;
    public static final int UNDEFINED = -1;
    public static final int RETRY_NOT_SET = -1;
    public static final int NOT_SET_INT = -1;
    public static final int UNSET_RETRY_ATTEMPTS = -1;
    public static final int UNSET_VALUE = -1;

    /** Unset strings are empty, so TextUtils.isEmpty tells them apart. */
    public static final String INVALID_STRING = "";
    public static final String NOT_SET_STRING = "";
    /** An empty request URL makes each manager use its own path. */
    public static final String DEFAULT_URL = "";

    /** A network connection is up. */
    public static final int NETWORK_CONNECTED = 1;
    public static final int CONNECTED = NETWORK_CONNECTED;
    public static final int STATUS_ACTIVE = NETWORK_CONNECTED;
    public static final int REQUIRED_STATE = NETWORK_CONNECTED;

    /** No network connection. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_DISCONNECTED = NETWORK_NONE;
    public static final int NOT_CONNECTED = NETWORK_NONE;
}
