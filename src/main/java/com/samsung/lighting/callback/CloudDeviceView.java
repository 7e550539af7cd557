/*
 * Callbacks for cloud device requests: loading on and off, messages, a CloudModel to show, and
 * separate paths for a plain response, an update, a success, and failures carried as an int code
 * or a CloudError.
 */
package com.samsung.lighting.callback;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.utils.CloudError;

public interface CloudDeviceView {

    void showLoading();

    void showMessage(String message);

    void showCloudModel(CloudModel model);

    void showUpdate(String message);

    void showSuccess(String message);

    void showError(int errorCode, String message);

    void showCloudError(CloudError error);

    void onResponse(ApiResponse response);

    void onUpdated(ApiResponse response);

    void onSuccess(ApiResponse response);

    void onUpdateFailed(CloudError error);

    void hideLoading();

    void onFailure(CloudError error);
}
