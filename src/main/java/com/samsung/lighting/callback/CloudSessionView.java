/*
 * Outcome callbacks for a cloud session request: no network, a coded validation error, an
 * ApiResponse success or a CloudError.
 */
package com.samsung.lighting.callback;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.utils.CloudError;

public interface CloudSessionView {

    void showNoNetwork();

    void showValidationError(int errorCode, String message);

    void showSuccess(ApiResponse response);

    void showError(CloudError error);
}
