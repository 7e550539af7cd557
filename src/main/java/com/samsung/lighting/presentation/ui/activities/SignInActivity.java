/*
 * Runs the sign-in screen. On create, a stored "is_logged_in" flag can send the user straight to
 * the dashboard; otherwise the form is built. The sign-in and guest buttons hand their input to a
 * SignInInteractor, which reports back through the NameInputView callbacks. Those callbacks
 * re-enable buttons, show field errors or progress, or, in onSuccess, save the user name and
 * repeat the logged-in check to navigate. The screen also opens sign-up for a result, a
 * password-reset screen, and a server-selection dialog hidden behind five taps on the version
 * label. getUrl supplies the server base URL from preferences, falling back to a default.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.CloudSessionView;
import com.samsung.lighting.callback.NameInputView;
import com.samsung.lighting.domain.model.SignInDataItem;
import com.samsung.lighting.interactor.SignInInteractor;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ServerUrls;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.UrlConfigCallback;
import com.jaldevex.cloud.utils.CloudError;
import com.samsung.lighting.interactor.ForgotPasswordInteractor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * login UI controller
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener, NameInputView, UrlConfigCallback {
    private static final String TAG = "SignInActivity";
    /**
     * Request code matched in onActivityResult to pre-fill the user name returned by
     * SignUpActivity.
     */
    static final int REQUEST_SIGN_UP = 102;
    CustomAlertDialog forgotPasswordDialog;
    EditText userNameField;
    EditText passwordField;
    SignInInteractor signInPresenter;
    PreferenceStore prefs;
    TextView forgotPasswordLink;
    private Button signInButton;
    private Button skipButton;
    private Button createAccountButton;
    /**
     * Taps on the version label. It goes back to 0 when 10 s pass with no tap, and also when the
     * fifth tap opens the server dialog.
     */
    private int tapCount = 0;
    private Timer tapResetTimer;
    private TimerTask tapResetTask;

    /**
     * Cancels any earlier window first, so each tap restarts a full 10,000 ms countdown. The taps
     * only need to fall within 10 s of one another, not within 10 s in total.
     */
    private void startTapTimer() {
        cancelTapTimer();
        tapResetTimer = new Timer();
        tapResetTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the reset is posted to the UI
                // thread, where onClick reads and increments tapCount.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tapCount = 0;
                    }
                });
            }
        };
        tapResetTimer.schedule(tapResetTask, 10 * 1000);
    }

    /**
     * A cancelled Timer cannot schedule again, which is why startTapTimer always builds a new
     * Timer after calling this.
     */
    private void cancelTapTimer() {
        if (tapResetTimer != null)
            tapResetTimer.cancel();
        if (tapResetTask != null)
            tapResetTask.cancel();
    }

    /**
     * display forgot password dialog
     */
    private void showForgotPasswordDialog() {
        forgotPasswordDialog = new CustomAlertDialog(SignInActivity.this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(forgotPasswordDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The full-width, wrap-height attributes copied above are applied only after show().
        forgotPasswordDialog.show();
        forgotPasswordDialog.getWindow().setAttributes(layoutParams);
        forgotPasswordDialog.setTitleText(getString(R.string.forgot_password_heading));
        final View mAlertDialogue = getLayoutInflater().inflate(R.layout.layout_forgot_password_view, null);
        final EditText groupNameInput = (EditText) mAlertDialogue.findViewById(R.id.edtNewItem);
        forgotPasswordDialog.setView(mAlertDialogue);

        final InputValidator inputValidator = new InputValidator(getApplicationContext());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                String emailId = groupNameInput.getText().toString();
                // One listener serves both dialog buttons, told apart by view id. On OK,
                // validateUserName returns an error string, which is set on the field and keeps
                // the dialog open, or null, which sends the request.
                if (v.getId() == R.id.ll_ok) {

                    String inputError = inputValidator.validateUserName(groupNameInput.getText().toString(), true);
                    if (inputError != null) {
                        groupNameInput.setError(inputError);
                        Logger.debug(TAG, inputError);
                    } else {
                        requestPasswordReset(emailId);
                    }
                } else if (v.getId() == R.id.ll_cancel) {
                    forgotPasswordDialog.dismiss();
                }
            }
        };
        forgotPasswordDialog.setOkListener(onClickListener);
        forgotPasswordDialog.setCancelListener(onClickListener);
    }

    /**
     * Opens the dashboard if the user is already logged in
     *
     * @return 1 if the dashboard was opened, otherwise 0
     */
    private int navigateIfLoggedIn() {
        /*Check whether user is already logged in if so navigate directly*/
        boolean isLoggedIn = prefs.getBoolean("is_logged_in");
        Logger.info(TAG, "User logged in>>>" + isLoggedIn);
        if (isLoggedIn) {
            Intent intent = new Intent(SignInActivity.this, DashboardActivity.class);
            // Clearing the task together with finish() removes the sign-in screen from the back
            // stack once the dashboard opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }
        return (isLoggedIn ? 1 : 0);
    }

    /**
     * Builds a new dialog on each call. isValid only controls whether the field starts with an
     * "Invalid URL" error. The field is pre-filled from the saved "my_url", or a fixed default
     * when that is empty.
     */
    private void showServerDialog(boolean isValid) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.customServerTitle);
        View inflate = View.inflate(this, R.layout.custom_server_selection, null);
        final EditText customServerEditText = (EditText) inflate.findViewById(R.id.custom_server);
        String url = prefs.getString("my_url");
        customServerEditText.setText(TextUtils.isEmpty(url) ? "http://203.0.113.122/lighting/api/public/" : url);
        alertDialogBuilder.setView(inflate);
        if (!isValid) {
            customServerEditText.setError("Invalid URL");
        } else {
            customServerEditText.setError(null);
        }
        alertDialogBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String selectedServer = customServerEditText.getText().toString().trim();
                // A valid URL becomes the base URL and "appId" is reset to 0. An invalid one
                // reopens the dialog with the error shown, pre-filled again from preferences
                // rather than with the rejected text.
                if (isValidUrl(selectedServer)) {
                    ServerUrls.setBaseUrl(SignInActivity.this, selectedServer);
                    prefs.putInt("appId", 0);
                    dialog.dismiss();
                    ToastUtils.showToast(SignInActivity.this, "You selected " + selectedServer);
                } else {
                    showServerDialog(false);
                }
            }
        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    private boolean isValidUrl(String selectedServer) {
        return !TextUtils.isEmpty(selectedServer) && (URLUtil.isHttpsUrl(selectedServer) || URLUtil.isHttpUrl(selectedServer));
    }

    /**
     * The progress dialog is shown only when a network is available, but the request is sent
     * either way. A missing connection is reported through showNoNetwork.
     */
    private void requestPasswordReset(String emailId) {

        // Results for the reset request come back through this callback. showValidationError only
        // logs and hides the progress dialog.
        final CloudSessionView cloudSessionView = new CloudSessionView() {
            @Override
            public void showSuccess(ApiResponse response) {
                ToastUtils.hideProgress(SignInActivity.this);
                // Only status 20001 counts as success; any other code in showSuccess shows the
                // generic error toast.
                if (response.statusCode == 20001) {
                    Logger.info(TAG, "FORGOT PASSWORD SUCCESS  " + (long) response.getStatusCode() + ":::" + response.getStatusMessage());
                    ToastUtils.showToast(SignInActivity.this, R.string.forgot_password_success);
                    // The toast is shown first, so a null dialog field skips only the dismiss.
                    if (forgotPasswordDialog == null) return;
                } else {
                    ToastUtils.showToast(SignInActivity.this, getResources().getString(R.string.something_went_wrong));
                    if (forgotPasswordDialog == null) return;
                }
                forgotPasswordDialog.dismiss();
            }

            @Override
            public void showError(CloudError error) {
                Logger.info(TAG, "FORGOT PASSWORD FAILED  " + error);
                ToastUtils.hideProgress(SignInActivity.this);
                // A null error gets no message toast, but the dialog is still dismissed below.
                if (error != null) {
                    ToastUtils.showToast(SignInActivity.this, error.getMessage());
                }
                if (forgotPasswordDialog != null) {
                    forgotPasswordDialog.dismiss();
                } else {
                    ToastUtils.showToast(SignInActivity.this, getResources().getString(R.string.something_went_wrong));
                }
                if (forgotPasswordDialog != null) {
                    forgotPasswordDialog.dismiss();
                }
                Logger.info(TAG, "FORGOT PASSWORD FAILED  " + error);
            }

            @Override
            public void showValidationError(int errorCode, String internalCode) {
                Log.e(TAG, "" + errorCode + " " + internalCode);
                ToastUtils.hideProgress(SignInActivity.this);
            }

            // Shows only a toast and does not call hideProgress.
            @Override
            public void showNoNetwork() {
                ToastUtils.showToast(SignInActivity.this, getResources().getString(R.string.network_connection_error));
            }
        };
        // Hidden again in showSuccess and showError.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showProgress(SignInActivity.this, getString(R.string.pd_msg));
        }
        // A new interactor is created for each request; its outcome arrives through
        // cloudSessionView above.
        ForgotPasswordInteractor forgotPasswordInteractor = new ForgotPasswordInteractor(this, cloudSessionView);
        forgotPasswordInteractor.submitForgotPassword(emailId);
    }

    /**
     * Pre-fills the user name saved by onSuccess under "user_name". The version label takes
     * clicks for the server-selection tap counter.
     */
    private void initViews() {
        userNameField = (EditText) findViewById(R.id.et_userName);
        passwordField = (EditText) findViewById(R.id.et_password);
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        showVersion(versionText);
        // Version label clicks go to the tv_version case in onClick and drive the tap counter.
        versionText.setOnClickListener(this);
        signInButton = (Button) findViewById(R.id.btn_sign_in);
        signInButton.setEnabled(true);
        forgotPasswordLink = (TextView) findViewById(R.id.txt_forgot_password);
        signInButton.setOnClickListener(SignInActivity.this);
        forgotPasswordLink.setOnClickListener(SignInActivity.this);
        skipButton = (Button) findViewById(R.id.btn_skip_sign_in);
        skipButton.setOnClickListener(SignInActivity.this);
        skipButton.setVisibility(View.VISIBLE);
        createAccountButton = (Button) findViewById(R.id.btnCreateAccount);
        createAccountButton.setOnClickListener(SignInActivity.this);

        // Built with the application context. onSuccess sets this field to null, and onClick then
        // rebuilds it with the activity as context.
        signInPresenter = new SignInInteractor(getApplicationContext(), this);
        String userName = new PreferenceStore(this).getString("user_name");
        if (!TextUtils.isEmpty(userName)) {
            userNameField.setText(userName);
        }
    }

    @Override
    public void onSuccess() {
        // Posted to the UI thread, so the interactor may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressOnUiThread();
                signInButton.setEnabled(true);
                // The user name is saved before navigating, so initViews can pre-fill it next
                // time. navigateIfLoggedIn leaves this screen only if "is_logged_in" is already
                // true in prefs.
                prefs.putString("user_name", userNameField.getText().toString());
                navigateIfLoggedIn();
                signInPresenter = null;
            }
        });

    }

    @Override
    public void showError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both buttons are re-enabled because either the sign-in or the guest flow may
                // have disabled one of them.
                signInButton.setEnabled(true);
                skipButton.setEnabled(true);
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
                ToastUtils.showProgress(SignInActivity.this, text);
            }
        });
    }

    @Override
    public void showUserNameError(String errorMessage) {
        // Touches views directly without runOnUiThread, so it must be called on the UI thread; the
        // same holds for showPasswordError.
        signInButton.setEnabled(true);
        userNameField.requestFocus();
        userNameField.setError(errorMessage);
    }

    public void showToast(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SignInActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showPasswordError(String errorMessage) {
        signInButton.setEnabled(true);
        passwordField.requestFocus();
        passwordField.setError(errorMessage);
    }

    @Override
    public String getUrl() {
        String myUrl;
        // Creates prefs if still null, so this works even before onCreate has assigned it.
        if (prefs == null) {
            prefs = new PreferenceStore(this);
        }
        myUrl = prefs.getString("my_url");
        if (TextUtils.isEmpty(myUrl))
            myUrl = "https://cloud01.lighting.example/lighting/api/public/";
        // Besides returning the URL, it also stores it as the base URL on every call.
        ServerUrls.setBaseUrl(this, myUrl);
        return myUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SIGN_UP:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK from sign-up, the returned "username" (built as name@org by
                    // SignUpActivity) replaces the field, and the password and both errors are
                    // cleared.
                    String username = data.getStringExtra("username");
                    if (!TextUtils.isEmpty(username)) {
                        userNameField.setText(username);
                    }
                    passwordField.setText("");
                    passwordField.setError(null);
                    userNameField.setError(null);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                hideKeyboard();
                // Stays disabled until onSuccess, showError, showUserNameError or
                // showPasswordError enables it again.
                signInButton.setEnabled(false);
                SignInDataItem signInDataItem = new SignInDataItem();
                signInDataItem.setUserName(userNameField.getText().toString());
                signInDataItem.setPassword((passwordField.getText().toString()));
                // The field is null after a successful sign-in, because onSuccess clears it.
                if (signInPresenter == null) {
                    signInPresenter = new SignInInteractor(this, SignInActivity.this);
                }
                signInPresenter.signIn(signInDataItem);
                break;

            case R.id.txt_forgot_password:
                openPasswordReset();

                break;

            case R.id.btn_skip_sign_in:
                // Of the shown callbacks, only showError re-enables this button.
                skipButton.setEnabled(false);
                if (signInPresenter == null) {
                    signInPresenter = new SignInInteractor(this, SignInActivity.this);
                }
                signInPresenter.signInAsGuest();
                break;

            case R.id.tv_version:
                // Example: taps 1 to 3 each restart the 10 s timer. Tap 4 also shows the "tap
                // again" hint. Tap 5 resets the count, stops the timer and opens the server
                // dialog. A pause over 10 s at any point starts the count from 0 again.
                tapCount++;
                if (tapCount == 4) {
                    ToastUtils.showToast(SignInActivity.this, R.string.tap_again_to_select_server);
                }
                if (tapCount >= 5) {
                    tapCount = 0;
                    cancelTapTimer();
                    showServerDialog(true);
                } else {
                    startTapTimer();
                }
                break;
            case R.id.btnCreateAccount:
                // Errors are cleared before leaving; the result is handled in onActivityResult
                // under REQUEST_SIGN_UP.
                userNameField.setError(null);
                passwordField.setError(null);
                startActivityForResult(new Intent(SignInActivity.this, SignUpActivity.class), REQUEST_SIGN_UP);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before navigateIfLoggedIn, which reads "is_logged_in" from it.
        prefs = new PreferenceStore(this);
        /*Check whether user is already logged in if so navigate directly*/
        int isUserLoggedIn = navigateIfLoggedIn();
        // When the dashboard was opened, this activity is already finishing, so no layout or views
        // are created.
        if (isUserLoggedIn != 0)
            return;

        setContentView(R.layout.activity_sign_in);
        initViews();
    }

    public void openPasswordReset() {


        // The forgot-password link opens this separate screen.
        Intent intent = new Intent(SignInActivity.this, ResetPassowrdOTPActivity.class);
        startActivity(intent);
    }

    public void hideProgressOnUiThread() {
        // Only hides the progress dialog opened by showProgress or requestPasswordReset, posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(SignInActivity.this);
            }
        });
    }
}
