package com.samsung.lighting.callback;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.utils.CloudError;

/**
 * Not a BaseView; failures arrive either as a code and message or as a CloudError.
 */
public interface CloudSessionView {

    void showSessionLoading();

    void showSessionError(int errorCode, String message);

    void onSessionResponse(ApiResponse response);

    void onSessionFailure(CloudError error);
}
