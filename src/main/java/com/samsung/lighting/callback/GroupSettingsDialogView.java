/*
 * Group settings callbacks: a remote operation is sent, completes or fails with a message;
 * onOperationStatus is overloaded for a String message or an int status, and two calls show or
 * dismiss a CustomAlertDialog.
 */
package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.CustomAlertDialog;

public interface GroupSettingsDialogView {

    void onRemoteOperationSent(WiSeGroup group);

    void onOperationStatus(WiSeGroup group, String message);

    void onOperationStatus(WiSeGroup group, int status);

    void showErrorDialog(CustomAlertDialog dialog, String message, String title);

    void dismissDialog(CustomAlertDialog alertDialog);

    void onOperationCompleted(WiSeGroup group);

    void onRemoteOperationFailed(WiSeGroup group, String message);
}
