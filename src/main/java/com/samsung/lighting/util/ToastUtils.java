package com.samsung.lighting.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Short messages and the shared progress dialog. One toast is tracked at a time, and a new one
 * replaces it. The progress dialog is the one DialogHelper keeps.
 */
public class ToastUtils {

    private static Toast toast;

    /**
     * While false, showToast shows nothing: the screen that sets it (the schedule operation
     * chooser) shows none while in front, and BaseActivity.onPause turns toasts back on.
     */
    private static boolean enabled = true;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            DialogHelper.hideProgressDialog();
        }
    };

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void showToast(Context context, String message) {
        if (!enabled) {
            return;
        }
        cancel(context);
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId));
    }

    public static void showDefaultMessage(Context context) {
        showToast(context, "No data found");
    }

    public static void cancel(Context context) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            InputMethodManager manager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null && manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showProgress(Context context, String message) {
        handler.removeCallbacks(hideProgressTask);
        DialogHelper.showProgressDialog(context, message);
    }

    /**
     * Shows the progress dialog and hides it after timeoutMillis unless it is hidden or shown
     * again before then.
     */
    public static void showTimedProgress(Context context, String message, long timeoutMillis) {
        showProgress(context, message);
        handler.postDelayed(hideProgressTask, timeoutMillis);
    }

    public static void hideProgress() {
        handler.removeCallbacks(hideProgressTask);
        DialogHelper.hideProgressDialog();
    }

    public static void hideProgress(Context context) {
        hideProgress();
    }
}
