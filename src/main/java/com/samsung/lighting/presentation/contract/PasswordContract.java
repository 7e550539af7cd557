package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.ResetPasswordDataItem;
import com.samsung.lighting.presentation.ui.ResultView;

/**
 * Password interface
 */

public interface PasswordContract {

    /**
     * Validate e-mail.
     *
     * @param email the e-mail
     * @return the error message, or null for a valid e-mail
     */
    String validateEmail(String email);

    /**
     * Send reset code.
     *
     * @param view  the associated view
     * @param email the email
     */
    void sendResetCode(PasswordView view, String email);

    /**
     * Reset password.
     *
     * @param item the password reset item
     * @param view the resulting view
     */
    void resetPassword(ResetPasswordDataItem item, PasswordView view);

    /**
     * Validate reset password item.
     *
     * @param resetPassword the reset password item
     * @param view          the result view
     * @return the boolean
     */
    boolean validateResetPassword(ResetPasswordDataItem resetPassword, PasswordView view);

    /**
     * Password view interface
     */
    interface PasswordView extends ResultView {
        /**
         * Show that the password was reset.
         *
         * @param error the message
         */
        void showPasswordReset(String message);

        /**
         * Show that the password reset was refused or failed.
         *
         * @param error the message
         */
        void showPasswordResetFailed(String error);

        /**
         * Show that the reset code was sent.
         *
         * @param error the message
         */
        void showResetCodeSent(String message);

        /**
         * Show that a request failed.
         *
         * @param error the error
         */
        void showRequestError(String error);

        /**
         * Show that there is no network connection.
         *
         * @param error the error
         */
        void showNetworkError(String error);

        /**
         * Show code-invalid error.
         *
         * @param error the code-invalid error
         */
        void showCodeInvalidError(String error);

        /**
         * Show the password field's error.
         *
         * @param error the password error
         */
        void showPasswordError(String error);

        /**
         * Show the password confirmation field's error.
         *
         * @param error the confirmation error
         */
        void showConfirmPasswordError(String error);
    }
}
