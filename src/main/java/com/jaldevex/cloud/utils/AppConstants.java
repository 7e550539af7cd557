package com.jaldevex.cloud.utils;

/**
 * Request-type ids a request reports through getRequestType when none was set on it; the queue
 * tags each call with it. They are distinct and above the HTTP method codes (0-4).
 */
public final class AppConstants {

    private AppConstants() {
    }

    public static final int DEFAULT_REQUEST_TYPE = 100;
    public static final int DEFAULT_PAGE_REQUEST_TYPE = 101;
    public static final int REQUEST_TYPE_ITEMS = 102;
    public static final int REQUEST_TYPE_FILTERS = 103;
    public static final int REQUEST_TYPE_PAGES = 104;
    public static final int REQUEST_COLLECTION = 105;
    public static final int REQUEST_USAGE_STATS = 106;
    public static final int REQUEST_TYPE_ARCHIVE = 107;
    public static final int REQUEST_TYPE_SCENE_ORDERING_ARCHIVE = 108;
    public static final int ADD_BEACON_REQUEST = 120;
    public static final int UPDATE_BEACON_REQUEST = 121;
}
