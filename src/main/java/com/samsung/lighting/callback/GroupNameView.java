package com.samsung.lighting.callback;

/**
 * The password change as ChangePasswordInteractor reports to it: progress, the errors of the
 * current, new and confirmed password (null clears one) and success, besides BaseView's messages.
 */
public interface GroupNameView extends BaseView {

    void showProgress(String message);

    void showFirstError(String message);

    void showSecondError(String message);

    void showMatchError(String message);

    void showSuccess(String message);

}
