/*
 * Contract for a screen that reports work results: success with a tag, message and callback,
 * failure with a UseCaseError, info or error text, and completion.
 */
package com.samsung.lighting.presentation.ui;

import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.presentation.contract.ItemCallback;

public interface ResultView {
    void onSuccess(String tag, String message , ItemCallback callback);

    void onFailure(Object tag, UseCaseError error ) ;

    void showInfo(String msg);

    void showError(String msg);

    void onFinished();
}
