package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;

import java.util.ArrayList;

/**
 * Extends BaseView. Unlike GroupDeviceView it can show selectable devices, remove a whole
 * group, toggle the empty state both ways, and report a per-group int status.
 */
public interface GroupDetailView extends BaseView {

    void showGroup(WiSeGroup group);

    void showDevice(WiSeDevice device);

    void showDevices(ArrayList<WiSeDevice> devices);

    void showDeviceGroups(ArrayList<WiSeDevice> devices, ArrayList<WiSeDevice> groups);

    void showSelectableDevices(ArrayList<WiSeDevice> devices);

    void removeGroup(WiSeGroup group);

    void showEmpty();

    void showLoading();

    void showGroupDetails();

    void showDeviceDetails(WiSeDevice device);

    void hideLoading();

    void hideEmpty();

    void showGroupStatus(WiSeGroup group, int status);

    void removeDevice(WiSeDevice device);

    void showGroupAssociations(ArrayList<WiSeGroupAssociation> groups);

    void showSensorAssociations(ArrayList<WiSeSensorAssociation> sensors);
}
