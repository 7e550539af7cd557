package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.util.CustomAlertDialog;

/**
 * Not a BaseView. ChildDeviceListFragment implements this, posting each call to the UI thread and
 * ignoring it once getActivity() is null.
 */
public interface DeviceDialogView {

    void showDialog(CustomAlertDialog alertDialog);

    void showDeviceMessage(WiSeDevice device, String message);

    void showDialogContent(CustomAlertDialog dialog, String message, String title);

    void showDeviceSuccess(WiSeDevice device, String message);

    void showDeviceLoading(WiSeDevice device);

    void hideDeviceLoading(WiSeDevice device);

    void showDeviceError(WiSeDevice device, int errorCode, String message);

    void showDeviceStatus(WiSeDevice device, String message);
}
