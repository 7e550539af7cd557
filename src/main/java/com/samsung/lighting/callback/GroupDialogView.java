package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.CustomAlertDialog;
import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Not a BaseView. Advertise failures get their own callback carrying an AdvertiseError alongside
 * the error code.
 */
public interface GroupDialogView {

    void showGroupDialog(WiSeGroup group);

    void showDialog(CustomAlertDialog alertDialog);

    void showGroupMessage(WiSeGroup group, String message);

    void showDialogContent(CustomAlertDialog dialog, String message, String title);

    void showGroupSuccess(WiSeGroup group);

    void showGroupError(WiSeGroup group, int errorCode);

    void showGroupAdvertiseError(WiSeGroup group, AdvertiseError error, int errorCode);

    void showGroupStatus(WiSeGroup group, String message);
}
