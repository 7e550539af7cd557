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
         * Show password-empty error.
         *
         * @param error the password-empty error
         */
        void showPasswordEmptyError(String error);

        /**
         * Show password-length error.
         *
         * @param error the password-length error
         */
        void showPasswordLengthError(String error);

        /**
         * Show password-mismatch error.
         *
         * @param error the password-mismatch error
         */
        void showPasswordMismatchError(String error);

        /**
         * Show password-format error.
         *
         * @param error the password-format error
         */
        void showPasswordFormatError(String error);

        /**
         * Show code-empty error.
         *
         * @param error the code-empty error
         */
        void showCodeEmptyError(String error);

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
