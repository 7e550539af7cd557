/*
 * Dialog callbacks split by type: a ProgressDialog is shown or hidden, a CustomAlertDialog is
 * shown, filled with a message or dismissed, and plain progress text can be shown.
 */
package com.samsung.lighting.callback;

import android.app.ProgressDialog;

import com.samsung.lighting.util.CustomAlertDialog;

public interface ProgressView {

    void showDialog(CustomAlertDialog dialog);

    void showProgressDialog(ProgressDialog dialog);

    void hideProgressDialog(ProgressDialog dialog);

    void showProgressText(String message);

    void showDialogContent(CustomAlertDialog dialog, String message);

    void dismissDialog(CustomAlertDialog dialog);

}
