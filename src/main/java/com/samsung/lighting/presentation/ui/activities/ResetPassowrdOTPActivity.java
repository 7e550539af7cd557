package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.ResetPasswordDataItem;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.presentation.association.ResetPasswordPresenter;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.PasswordContract;
import com.samsung.lighting.util.ToastUtils;

/**
 * Forgot / reset password, opened from the sign-in screen's forgot-password link. The user name
 * or e-mail asks the cloud for a reset code (ResetPasswordPresenter.sendResetCode); the code with
 * the new password and its confirmation sets the new password (resetPassword), after which the
 * screen closes back to sign-in.
 * The presenter reports through PasswordView by call site: code sent = showResetCodeSent,
 * password reset = showPasswordReset, reset refused = showPasswordResetFailed, other failures
 * = showRequestError, no network = showError / showNetworkError; the field messages come
 * as showCodeInvalidError (code), showPasswordError (password), showConfirmPasswordError (confirm).
 */
public class ResetPassowrdOTPActivity extends BaseActivity implements PasswordContract.PasswordView, View.OnClickListener {
    EditText emailField;
    EditText codeField;
    EditText passwordField;
    EditText confirmPasswordField;
    Button sendCodeButton;
    Button resetPasswordButton;
    ResetPasswordPresenter resetPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_otp);
        setupToolbarTitle(getString(R.string.forgot_password_heading));

        emailField = (EditText) findViewById(R.id.et_reset_email);
        codeField = (EditText) findViewById(R.id.et_reset_code);
        passwordField = (EditText) findViewById(R.id.et_reset_password);
        confirmPasswordField = (EditText) findViewById(R.id.et_reset_confirm_password);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        resetPasswordButton = (Button) findViewById(R.id.btn_reset_password);
        sendCodeButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);

        resetPasswordPresenter = new ResetPasswordPresenter(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.btn_send_code:
                resetPasswordPresenter.sendResetCode(this, emailField.getText().toString().trim());
                break;
            case R.id.btn_reset_password:
                ResetPasswordDataItem item = new ResetPasswordDataItem();
                item.setCode(codeField.getText().toString().trim());
                item.setPassword(passwordField.getText().toString());
                item.setConfirmPassword(confirmPasswordField.getText().toString());
                resetPasswordPresenter.resetPassword(item, this);
                break;
        }
    }

    /**
     * Hides the progress and shows the message; posted to the UI thread, since the presenter
     * calls back from the cloud's thread.
     */
    private void showResult(final String message, final boolean finishScreen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(ResetPassowrdOTPActivity.this);
                ToastUtils.showToast(ResetPassowrdOTPActivity.this, message);
                if (finishScreen) {
                    finish();
                }
            }
        });
    }

    @Override
    public void showPasswordReset(String message) {
        showResult(message, true);
    }

    @Override
    public void showPasswordResetFailed(String error) {
        showResult(error, false);
    }

    @Override
    public void showResetCodeSent(String message) {
        showResult(message, false);
    }

    @Override
    public void showRequestError(String error) {
        showResult(error, false);
    }

    @Override
    public void showNetworkError(String error) {
        showResult(error, false);
    }

    @Override
    public void showCodeInvalidError(String error) {
        codeField.setError(error);
    }

    @Override
    public void showPasswordError(String error) {
        passwordField.setError(error);
    }

    @Override
    public void showConfirmPasswordError(String error) {
        confirmPasswordField.setError(error);
    }

    @Override
    public void onSuccess(String tag, String message, ItemCallback callback) {
        showResult(message, false);
    }

    @Override
    public void onFailure(Object tag, UseCaseError error) {
        showResult(error.getMessage(), false);
    }

    @Override
    public void showInfo(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showProgress(ResetPassowrdOTPActivity.this, msg);
            }
        });
    }

    @Override
    public void showError(String msg) {
        showResult(msg, false);
    }

    @Override
    public void onFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(ResetPassowrdOTPActivity.this);
            }
        });
    }
}
