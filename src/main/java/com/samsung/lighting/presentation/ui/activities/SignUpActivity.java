/*
 * Runs the account creation screen with five TextInputLayout fields: user name, organization,
 * email, password and confirm password. Typing into a field clears its error. The create button
 * copies the trimmed values into one SignUpDataItem and passes it to SignUpInteractor, which
 * answers through the RenameView callbacks. Those are a per-field error setter for each input,
 * progress, an error toast, and onSuccess. On success the screen returns RESULT_OK with a
 * "username" extra of the form name@org and finishes, so the caller can pre-fill its sign-in
 * field.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.RenameView;
import com.samsung.lighting.domain.model.SignUpDataItem;
import com.samsung.lighting.interactor.SignUpInteractor;
import com.samsung.lighting.util.ToastUtils;

/**
 * Controller for the sign-up screen
 */
public class SignUpActivity extends BaseActivity implements RenameView {
    Button createAccountButton;
    TextInputLayout userNameLayout;
    TextInputLayout orgNameLayout;
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;
    TextInputLayout confirmPasswordLayout;
    SignUpInteractor signUpPresenter;

    private void initViews() {

        setupToolbarTitle(getString(R.string.create_account));
        toolbar.setPopupTheme(R.style.AppThemeDark);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorToolbar));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        userNameLayout = (TextInputLayout) findViewById(R.id.txt_input_userName);
        // Any non-empty text clears the error and turns the error slot off. Emptying the field
        // again does not bring an error back; only the interactor's error callbacks set one.
        userNameLayout.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String text = userNameLayout.getEditText().getText().toString();
                if (!TextUtils.isEmpty(text) && text.length() > 0) {
                    userNameLayout.setError(null);
                    userNameLayout.setErrorEnabled(false);

                }
            }

        });
        orgNameLayout = (TextInputLayout) findViewById(R.id.txt_input_orgName);
        // Same clear-on-typing rule as the user name field; the email, password and confirm
        // watchers below follow it too.
        orgNameLayout.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String orgName = orgNameLayout.getEditText().getText().toString();
                if (!TextUtils.isEmpty(orgName) && orgName.length() > 0) {
                    orgNameLayout.setError(null);
                    orgNameLayout.setErrorEnabled(false);
                }
            }

        });
        emailLayout = (TextInputLayout) findViewById(R.id.txt_input_userMail);
        emailLayout.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String email = emailLayout.getEditText().getText().toString();
                if (!TextUtils.isEmpty(email) && email.length() > 0) {
                    emailLayout.setError(null);
                    emailLayout.setErrorEnabled(false);
                }
            }

        });
        passwordLayout = (TextInputLayout) findViewById(R.id.txt_input_password);
        passwordLayout.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String text = passwordLayout.getEditText().getText().toString();
                if (!TextUtils.isEmpty(text) && text.length() > 0) {
                    passwordLayout.setError(null);
                    passwordLayout.setErrorEnabled(false);

                }
            }

        });
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.txt_input_passwordConfirm);
        confirmPasswordLayout.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String confirmPassword = confirmPasswordLayout.getEditText().getText().toString();
                if (!TextUtils.isEmpty(confirmPassword) && confirmPassword.length() > 0) {
                    confirmPasswordLayout.setError(null);
                    confirmPasswordLayout.setErrorEnabled(false);
                }
            }

        });

        createAccountButton = (Button) findViewById(R.id.bt_create_account);
        // Built with the application context, with this activity as the view that receives
        // results.
        signUpPresenter = new SignUpInteractor(getApplicationContext(), this);

        // One item is reused across clicks. Each click overwrites all five values before signUp,
        // so nothing from an earlier attempt remains.
        final SignUpDataItem item = new SignUpDataItem();
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value, the passwords included, loses leading and trailing whitespace: "
                // ann " becomes "ann".
                item.setUserName((userNameLayout.getEditText().getText().toString().trim().replaceFirst("\\s++$", "")));
                item.setEmail((emailLayout.getEditText().getText().toString().trim().replaceFirst("\\s++$", "")));
                item.setOrganizationName((orgNameLayout.getEditText().getText().toString().trim().replaceFirst("\\s++$", "")));
                item.setPassword((passwordLayout.getEditText().getText().toString().trim().replaceFirst("\\s++$", "")));
                item.setConfirmPassword((confirmPasswordLayout.getEditText().getText().toString().trim().replaceFirst("\\s++$", "")));

                signUpPresenter.signUp(item);

            }
        });
    }

    @Override
    public void onSuccess() {
        // Not wrapped in runOnUiThread itself, but the progress hide and the toast are both posted
        // to the UI thread.
        hideProgressOnUiThread();
        showToast(getString(R.string.registartion_success));
        Intent intent = new Intent();
        // Rebuilt from the fields with the same trimming, for example user "ann" and organization
        // "acme" give "ann@acme".
        intent.putExtra("username", userNameLayout.getEditText().getText().toString().trim().replaceFirst("\\s++$", "") + "@" + orgNameLayout.getEditText().getText().toString().trim().replaceFirst("\\s++$", ""));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressOnUiThread();
                showToast(errorMessage);
            }
        });

    }

    @Override
    public void showProgress(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showProgress(SignUpActivity.this, text);
            }
        });
    }

    @Override
    public void showUserNameError(String errorMessage) {
        // A non-null message shows the error. null clears it and also turns the error slot off so
        // it takes no space. The four error setters below work the same way for their fields.
        userNameLayout.setError(errorMessage);
        if (errorMessage == null) {
            userNameLayout.setErrorEnabled(false);
        }
    }

    public void showToast(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SignUpActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showOrgNameError(String errorMessage) {
        orgNameLayout.setError(errorMessage);
        if (errorMessage == null) {
            orgNameLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void showEmailError(String errorMessage) {
        emailLayout.setError(errorMessage);
        if (errorMessage == null) {
            emailLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void showPasswordError(String errorMessage) {
        passwordLayout.setError(errorMessage);
        if (errorMessage == null) {
            passwordLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void showConfirmPasswordError(String errorMessage) {
        confirmPasswordLayout.setError(errorMessage);
        if (errorMessage == null) {
            confirmPasswordLayout.setErrorEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, whose findViewById calls look up views in it.
        setContentView(R.layout.activity_sign_up);
        initViews();
    }

    public void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(SignUpActivity.this);
            }
        });
    }
}
