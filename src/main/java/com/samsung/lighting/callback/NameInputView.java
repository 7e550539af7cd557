package com.samsung.lighting.callback;

/**
 * The sign-in screen as SignInInteractor reports to it: progress, the field errors, other errors
 * and success.
 */
public interface NameInputView {

    void onSuccess();

    void showUserNameError(String message);

    void showPasswordError(String message);

    void showError(String message);

    void showProgress(String message);
}
