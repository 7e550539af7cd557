/*
 * Extends BaseView with callbacks for a group's device screen: the group, one device or a list,
 * devices paired with groups, group and sensor associations, removal of one device or a reported
 * batch, and the empty and loading states; hideLoading is its only hide method.
 */
package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;

import java.util.ArrayList;

public interface GroupDeviceView extends BaseView {

    void showGroup(WiSeGroup group);

    void showDevice(WiSeDevice device);

    void showDevices(ArrayList<WiSeDevice> devices);

    void showDeviceGroups(ArrayList<WiSeDevice> devices, ArrayList<WiSeDevice> groups);

    void showGroupAssociations(ArrayList<WiSeGroupAssociation> groups);

    void showSensorAssociations(ArrayList<WiSeSensorAssociation> sensors);

    void removeDevice(WiSeDevice device);

    void showEmpty();

    void showLoading();

    void hideLoading();

    void showDevicesRemoved(ArrayList<WiSeDevice> devices);
}
