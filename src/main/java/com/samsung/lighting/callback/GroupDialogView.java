/*
 * Group operation callbacks outside BaseView: a local operation is sent, updated with an int code
 * or failed with an AdvertiseError and code; a remote one is sent, succeeds or fails with a
 * message; two calls show or dismiss a CustomAlertDialog.
 */
package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.CustomAlertDialog;
import com.evrabex.wiseconnect.model.AdvertiseError;

public interface GroupDialogView {

    void onOperationSent(WiSeGroup group);

    void dismissDialog(CustomAlertDialog alertDialog);

    void onRemoteOperationSent(WiSeGroup group, String message);

    void showDialog(CustomAlertDialog dialog, String message, String title);

    void onRemoteOperationSuccess(WiSeGroup group);

    void onGroupUpdated(WiSeGroup group, int errorCode);

    void onOperationFailed(WiSeGroup group, AdvertiseError error, int errorCode);

    void onRemoteOperationFailed(WiSeGroup group, String message);
}
