package com.jaldevex.cloud.utils;

/**
 * Server address used when no UrlConfigCallback supplied one.
 */
public final class ServerConfig {

    private ServerConfig() {
    }

    /** Paths are appended to it with no separator, so it ends with '/'. */
    private static final String DEFAULT_URL = "http://localhost/";

    public static String getDefaultUrl() {
        return DEFAULT_URL;
    }
}
