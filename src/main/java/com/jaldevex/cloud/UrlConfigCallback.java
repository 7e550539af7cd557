/*
 * Supplies the server base URL that WiSeCloudManager uses in place of its default.
 */
package com.jaldevex.cloud;

public interface UrlConfigCallback {
    String getUrl();
}
