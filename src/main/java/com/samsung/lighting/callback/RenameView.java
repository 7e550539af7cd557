package com.samsung.lighting.callback;

/**
 * The sign-up screen as SignUpInteractor reports to it: progress, the field errors (null clears
 * one), other errors and success.
 */
public interface RenameView {

    void onSuccess();

    void showUserNameError(String message);

    void showOrgNameError(String message);

    void showEmailError(String message);

    void showPasswordError(String message);

    void showConfirmPasswordError(String message);

    void showError(String message);

    void showProgress(String message);
}
