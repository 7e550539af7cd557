/*
 * Receives each request's result: a parsed ApiResponse on success, or a CloudError otherwise.
 */
package com.jaldevex.cloud;

import com.jaldevex.cloud.utils.CloudError;

public interface ResponseCallback {
    void onResponse(WiseRequest request, ApiResponse response);
    void onError(WiseRequest request, CloudError error);
}
