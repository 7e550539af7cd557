/*
 * Shows the signed-in user's stored name, e-mail and location, and sends a password change
 * request. The button hands the three field values to ChangePasswordInteractor, which answers
 * through the GroupNameView callbacks. Validation errors mark the matching field, success clears
 * all three fields, and other messages and errors become toasts. showSuccess and showMessage post
 * to the UI thread. The field error callbacks run on the caller's thread.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.GroupNameView;
import com.samsung.lighting.interactor.ChangePasswordInteractor;
import com.samsung.lighting.util.ToastUtils;

/**
 * The signed-in user's profile, opened from the dashboard toolbar (user and location names) and
 * the More tab's "Profile": the user name, e-mail and location the sign-in stored, and the
 * password change (ChangePasswordInteractor: current, new and confirmed password).
 */
public class UserProfileActivity extends BaseActivity implements GroupNameView {
    TextView userNameText;
    TextView emailText;
    TextView locationText;
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    Button changePasswordButton;
    ChangePasswordInteractor changePasswordInteractor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setupToolbarTitle(getString(R.string.profile));

        userNameText = (TextView) findViewById(R.id.tv_profile_user_name);
        emailText = (TextView) findViewById(R.id.tv_profile_email);
        locationText = (TextView) findViewById(R.id.tv_profile_location);
        oldPasswordField = (EditText) findViewById(R.id.et_old_password);
        newPasswordField = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordField = (EditText) findViewById(R.id.et_confirm_new_password);
        changePasswordButton = (Button) findViewById(R.id.btn_change_password);

        // preferences comes from BaseActivity. These keys are read once in onCreate, so changes
        // made while the screen is open are not shown.
        userNameText.setText(preferences.getString("user_name"));
        emailText.setText(preferences.getString("user_email"));
        locationText.setText(preferences.getString("selected_sub_org_name"));

        // The application context goes to the interactor, and the activity is passed as its
        // callback view.
        changePasswordInteractor = new ChangePasswordInteractor(getApplicationContext(), this);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the request so that toasts and field errors are
                // not covered.
                hideKeyboard();
                // The interactor reads the values as current, new and confirmed password.
                changePasswordInteractor.changePassword(oldPasswordField.getText().toString(),
                        newPasswordField.getText().toString(), confirmPasswordField.getText().toString());
            }
        });
    }

    @Override
    public void showProgress(String message) {
        ToastUtils.showProgress(this, message);
    }

    @Override
    public void showFirstError(String message) {
        // The first error belongs to the current password, the second to the new one, and the
        // match error to the confirmation.
        oldPasswordField.setError(message);
    }

    @Override
    public void showSecondError(String message) {
        newPasswordField.setError(message);
    }

    @Override
    public void showMatchError(String message) {
        confirmPasswordField.setError(message);
    }

    /**
     * The password was changed: the fields are emptied. Posted to the UI thread, as the interactor
     * calls it from the cloud's reply.
     */
    @Override
    public void showSuccess(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                oldPasswordField.setText("");
                newPasswordField.setText("");
                confirmPasswordField.setText("");
                ToastUtils.showToast(UserProfileActivity.this, message);
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(UserProfileActivity.this, message);
            }
        });
    }

    @Override
    public void showError(String message) {
        // Errors become toasts like other messages. The fields keep their text, and the progress
        // dialog is not hidden here.
        showMessage(message);
    }

    @Override
    public void finishView() {
        // Lets the interactor close the screen.
        finish();
    }
}
