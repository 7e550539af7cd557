package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.CustomAlertDialog;

/**
 * Not a BaseView. showGroupSettings and showGroupSettingsMessage each have a hide counterpart
 * taking the same arguments.
 */
public interface GroupSettingsDialogView {

    void showGroupSettings(WiSeGroup group);

    void showGroupSettingsMessage(WiSeGroup group, String message);

    void showGroupSettingsStatus(WiSeGroup group, int status);

    void showDialogContent(CustomAlertDialog dialog, String message, String title);

    void showDialog(CustomAlertDialog alertDialog);

    void hideGroupSettings(WiSeGroup group);

    void hideGroupSettingsMessage(WiSeGroup group, String message);
}
