/*
 * Callbacks that SensorOptionsInteractor uses to show devices, associations, link outcomes and
 * progress.
 */
package com.samsung.lighting.interactor;

import com.samsung.lighting.callback.BaseView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;

import java.util.ArrayList;

public interface SensorOptionsView extends BaseView{
    /**
     * Receives the project's devices from loadSensorDevices.
     */
    void showDevices(ArrayList<WiSeDevice> devices);

    /**
     * Receives the list that loadAssociations reads from storage.
     */
    void showAssociations(ArrayList<WiSeSensorAssociation> associations);

    /**
     * Called after dismissProgress with the link or delink result text.
     */
    void showSuccess(String msg);
    void showError(String msg);

    void showProgress(String message);

    void dismissProgress();
}
