/*
 * Links devices to a lighting group over the mesh network, deletes groups, and manages sensor
 * links, reporting every outcome to a GroupDeviceView. Public methods read and write local
 * repositories built in the constructor, send group commands through the mesh SDK, and then, in
 * the SDK callbacks, store new device and association flags before updating the view. Deleting a
 * group removes its devices one at a time: each callback sends the next command. Once the last
 * device answers, the group is either marked deleted or a dialog lists the devices that failed.
 * Sensor link changes are handed to a SensorAssociationPresenter, and an inline AssociationView
 * picks the message to show from the state code.
 */
package com.samsung.lighting.interactor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.GroupDeviceView;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.SensorContract;
import com.samsung.lighting.presentation.association.SensorAssociationPresenter;
import com.samsung.lighting.presentation.ui.adapter.FailedDeviceAdapter;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.OperationResult;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds no state between calls beyond its repositories and view. Callbacks capture their
 * arguments, so overlapping operations on the same presenter do not share progress.
 */
public class GroupLinkPresenter {

    /**
     * Also cast to Activity for the delete-failed dialog and for runOnUiThread, so callers on
     * those paths must pass an Activity or a ClassCastException follows.
     */
    private Context context;
    /**
     * Receives every result, message and loading-state change.
     */
    private GroupDeviceView view;
    private final String TAG = GroupLinkPresenter.class.getName();

    /**
     * All four repositories are created once in the constructor. deleteGroup and
     * removeDevicesFromGroup build extra GroupAssociationStore instances of their own.
     */
    private WiSeDeviceDao deviceRepository;
    private WiSeGroupDao groupRepository;
    private WiSeGroupAssociationDao groupAssociationRepository;
    private WiSeSensorAssociationDao sensorAssociationRepository ;
    /**
     * Read under the key "sub_org" wherever a sub-organization id is needed for association
     * lookups and unlinking.
     */
    private PreferenceStore preferences;

    /**
     * Builds the storage objects first and then initializes the mesh SDK with stored network info.
     * An exception from initialization is only printed, so the presenter is still created and
     * later mesh calls run on whatever SDK state exists.
     */
    public GroupLinkPresenter(Context context, GroupDeviceView view) {
        this.context = context ;
        this.view = view ;
        groupRepository = new GroupStorage(context) ;
        groupAssociationRepository = new GroupAssociationStore(context) ;
        deviceRepository = new DeviceRepositoryImpl(context);
        sensorAssociationRepository = new SensorLinkRepository(context);
        preferences = new PreferenceStore(context) ;
        try {
            WiseConnect.initialize(context, Utility.loadNetworkInfo(context));
        }catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Method to  Update the bit mask value
     * @param bits          - Bits
     * @param value         - Value
     * @param isLinkStatus  - Check is the value of the mask is to be kept or removed.
     * @return  bits
     */
    private int updateBits(int bits, int value, boolean isLinkStatus) {
        // Clears the bits of value when isLinkStatus is false and sets them when true. Example:
        // bits 6 (0110) with value 2 gives 6 | 2 = 6 when linking, and 6 & ~2 = 4 when unlinking.
        int selectedBits = bits ;
        if (!isLinkStatus) {
            selectedBits = selectedBits &(~value) ;
        }else {
            selectedBits = selectedBits | value ;
        }
        return selectedBits ;
    }

    /**
     * Method to find the matched sensor for Switch Association
     * @param sensorDevice      - Sensor Device
     * @param selectedGroup     - Selected Group
     * @return - Sensor Association
     */
    private WiSeSensorAssociation findSensorAssociation(WiSeDevice sensorDevice,
                                                        WiSeGroup selectedGroup){

        // A device without a parent device cannot match a sensor association. The null return
        // sends linkDeviceToGroup down the linkSensorToGroup path instead of
        // linkSensorToGroupDevices.
        if(sensorDevice.getParentDevice()==null){
            return null;
        }
        // Loads type 0 sensor associations for the group's location and organization. The matching
        // itself is done by Utility against the parent device and the devices grouped under this
        // device's id.
        ArrayList<WiSeSensorAssociation> sensorAssociations = sensorAssociationRepository.getSensorAssociationsByKey(selectedGroup.getLocationId(), selectedGroup.getOrganizationId(), 0);

        ArrayList<WiSeDevice> sensorList = deviceRepository.getDevicesInGroup(sensorDevice.getDeviceId());

        return Utility.findSensorAssociationInGroup(sensorAssociations, selectedGroup, sensorDevice.getParentDevice(),sensorList);
    }

    /**
     * Method to update the sensor association on group association
     * @param device                - Sensor Device
     * @param selectedGroup         - Selected Group
     * @param sensorAssociation     - Sensor Association
     */
    private void linkSensorToGroupDevices(WiSeDevice device, WiSeGroup selectedGroup,WiSeSensorAssociation sensorAssociation){

        // Creates and saves one new sensor association per device returned for this group's
        // location and organization. If the list is null or empty, nothing is saved, but the view
        // is still refreshed below.
        ArrayList<WiSeDevice> associatedDevice = sensorAssociationRepository.getSensorDevices(selectedGroup.getLocationId(), selectedGroup.getOrganizationId());

        if (associatedDevice != null && associatedDevice.size()>0) {
            for (WiSeDevice lightDevice :
                    associatedDevice) {

                /*Create device Association Object*/
                WiSeSensorAssociation sAssociation = new WiSeSensorAssociation();

                // The record takes the sensor's cloud id from getDeviceId and its mesh id from
                // getCategoryId; the light device's ids come from the same getters at 139 and 140.
                sAssociation.setCloudId(device.getDeviceId());
                sAssociation.setMeshId(device.getCategoryId());
                sAssociation.setGroupCloudId(selectedGroup.getCloudId());

                sAssociation.setGroupMeshId(selectedGroup.getLocationId());
                sAssociation.setGroupType(selectedGroup.getGroupType());
                sAssociation.setOrganizationId(selectedGroup.getOrganizationId());
                sAssociation.setUpdatedTimestamp(System.currentTimeMillis());
                sAssociation.setDeviceCloudId(lightDevice.getDeviceId());
                sAssociation.setDeviceMeshId(lightDevice.getCategoryId());
                // These constant values (sync status 0, group-or-device 0, link type 1, offline
                // priority 1) are written to every record this loop creates.
                sAssociation.setSyncStatus(0);
                sAssociation.setGroupOrDevice(0);
                sAssociation.setLabel(device.getUuid());
                // The control element is copied from the light device's mode, so each record
                // reflects that light's current mode at save time.
                sAssociation.setControlElement(lightDevice.getMode());
                // Replaces the group cloud id set at 133 with the one from the matched sensor
                // association, so the saved record points at the matched association's group.
                sAssociation.setGroupCloudId(sensorAssociation.getGroupCloudId());
                sAssociation.setLinkType(1);
                sAssociation.setOfflinePriority(1);

                sensorAssociationRepository.saveSensorAssociation(sAssociation);
            }
        }

        // Runs whether or not any records were saved. It clears the loading state started by
        // linkDeviceToGroup's mesh command.
        view.hideLoading();
        view.showDevice(device);
    }

    /***Begin - Handle the Mesh Actions ***/

    /**
     * Method to send mesh group command
     * @param device            -  WiSe Device
     * @param wiSeGroup         -  WiSe Group
     * @param operationCallback - operationCallback
     */
    private void sendMeshGroupCommand(WiSeDevice device, WiSeGroup wiSeGroup, DeviceOperationCallback operationCallback){
        // The device's signalStrength value serves as its command sequence number. It is advanced
        // by one before toMeshDevice is called, so the mesh device is built from the new value.
        int seqNo = device.getSignalStrength() + 1;
        device.setSignalStrength(seqNo);

        WiSeMeshDevice meshDevice = device.toMeshDevice(context) ;
        // Only WiSeMeshDeviceV2 instances are sent a group command. Any other type gets an
        // immediate onFailure with error 111, which lets the delete chain move on to the next
        // device.
        if(meshDevice instanceof WiSeMeshDeviceV2){

            WiSeMeshGroup meshGroup = wiSeGroup.toMeshGroup(context) ;

            // Result code 0 shows the loading state and waits for the SDK callback. Code 1000 does
            // nothing here. Any other code shows the SDK message and calls onFailure directly, so
            // the caller's chain still advances.
            OperationResult result = meshDevice.operateGroupAlt(context, meshGroup, operationCallback);
            if (result.getCode() == 0)
                view.showLoading();
            else if (result.getCode() != 1000) {
                view.showMessage(result.getMessage());
                // A command refused before it is sent gets no callback from the SDK
                operationCallback.onFailure(meshDevice, result.getError(), -1);
            }

        } else
            operationCallback.onFailure(meshDevice, new AdvertiseError(111, "Operation not supported"), -1);
    }
    /***End - Handle the Mesh Actions ***/

    /*****************************************DELETE GROUP**************************************************/

    /**
     * To show the UI which will contain the failed devices
     *
     * @param failedDevices Failed Devices list
     */
    private void showDeleteFailedDialog(final ArrayList<WiSeDevice> failedDevices, final WiSeGroup selectedGroup) {

        // The layout params are copied from the dialog window before show and applied after it, so
        // the dialog spans the full width with height fitted to its content.
        final CustomAlertDialog alertDialog = new CustomAlertDialog(context);

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(alertDialog.getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.show();
        alertDialog.getWindow().setAttributes(wlp);

        alertDialog.setTitleText(context.getString(R.string.feedback_failed));

        // The layout is inflated through the Activity, which is why context must be an Activity on
        // this path.
        View ViewLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_group_delete_failed, null);

        alertDialog.setView(ViewLayout);

        TextView tv_errorMsg = (TextView) ViewLayout.findViewById(R.id.tv_errorMsg);
        tv_errorMsg.setText(context.getString(R.string.failed_group_delete));

        final RecyclerView rv_devices = (RecyclerView) ViewLayout.findViewById(R.id.rv_failedDevices);

        // The adapter is given the list of devices whose removal command failed, so the user sees
        // exactly which devices remain in the group.
        FailedDeviceAdapter deviceAdapter = new FailedDeviceAdapter(context, failedDevices);
        rv_devices.setLayoutManager(new LinearLayoutManager(context));
        rv_devices.setAdapter(deviceAdapter);

        // Pressing the view with id ll_ok marks the group deleted even though some devices did not
        // confirm removal. No other click id does anything here.
        alertDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.ll_ok:
                        markGroupDeleted(selectedGroup);
                        break;

                }
            }
        });

    }

    // Device types 1501 to 1503
    private boolean isSensorCategory(int deviceType){
        // Decides whether a device's group mask is merged and cleared bit by bit or reset as a
        // whole in linkDeviceToGroup.
        return 1501==deviceType || 1502==deviceType || 1503==deviceType ;
    }


    /**
     * Sets flags 18 and priority 0 on the passed group, then checks the stored copy. A stored
     * group whose cloud id is zero or negative is deleted outright; otherwise the flagged group is
     * saved. The view is finished only when a stored group is found, so a missing group leaves the
     * screen open.
     */
    private void markGroupDeleted(WiSeGroup selectedGroup){

        selectedGroup.setFlags(18);
        selectedGroup.setPriority(0);
        WiSeGroup result = groupRepository.getGroupByKey(selectedGroup.getLocationId(), selectedGroup.getOrganizationId(), selectedGroup.getGroupType());
        if (result != null) {

            if (result.getCloudId() <= 0)

                groupRepository.deleteGroupByKey(selectedGroup.getLocationId(), selectedGroup.getOrganizationId(), selectedGroup.getGroupType());

            else
                groupRepository.updateGroup(selectedGroup);

            view.finishView();
        }
    }
    /*****************************************END - DELETE GROUP**************************************************/

    /***************************************COMMON***************************************/

    /**
     * Load Devices for the Group
     * @param organisationId  -  Organization Id
     * @param subOrganisationId  -  Sub Organization Id
     */
    public void loadDevices(final int organisationId,int subOrganisationId) {

        // onError is empty, so a failed load leaves the view unchanged and shows no message.
        final ResultCallback resultCallback = new ResultCallback<ArrayList<WiSeDevice>>() {
            @Override
            public void onError(UseCaseError useCaseError) {

            }

            @Override
            public void onSuccess(ArrayList<WiSeDevice> response) {
                view.showDevices(response);
            }

        };

        // Passes 0 as the last argument, the same value used for every device load in this
        // presenter.
        deviceRepository.loadDevicesWithLimit(organisationId, subOrganisationId, resultCallback, 0);
    }

    /**
     * Method to load Filtered Devices
     * @param organisationId            -   Organization Id
     * @param subOrganisationId         -   Sub Organization Id
     * @param groupId                   -   Group Id
     */
    public void loadFilteredDevices(final int organisationId, int subOrganisationId, long groupId) {

        final ResultCallback resultCallback = new ResultCallback<ArrayList<WiSeDevice>>() {
            @Override
            public void onError(UseCaseError useCaseError) {

            }

            @Override
            public void onSuccess(ArrayList<WiSeDevice> response) {
                // Builds a new list that keeps only devices whose type is outside DeviceTypes'
                // sensor range, so sensors are not offered in the removal list.
                ArrayList<WiSeDevice> filteredDevices = new ArrayList<>();
                for (int i = 0; i < response.size(); i++) {
                    if (!DeviceTypes.isSensorRangeType(response.get(i).getDeviceType()))
                        filteredDevices.add(response.get(i));
                }
                view.showDevicesRemoved(filteredDevices);
            }

        };

        deviceRepository.loadDevicesAsync(organisationId, subOrganisationId, groupId, resultCallback);
    }

    public void loadGroup(int organizationId, long groupId) {
        // Looks the group up with type 0 and passes the result straight to the view, including
        // null when nothing matches.
        WiSeGroup group = groupRepository.getGroupByKey(organizationId, groupId, 0);
        view.showGroup(group);
    }

    /**
     * Load Sensor Association for the Group
     * @param organisationId  -  Organization Id
     * @param groupId  -  Group Id
     */
    public void loadSensorAssociations(int organisationId, long groupId, int type) {

        // The type argument is passed through unchanged as the association type filter.
        ArrayList<WiSeSensorAssociation> associations = sensorAssociationRepository.getSensorAssociationsByKey(organisationId, groupId, type) ;
        view.showSensorAssociations(associations);
    }

    /**
     * Method to link or delink the sensor to the devices inside the group
     *  @param sensorDevice     -   Sensor Device
     * @param selectedGroup    -   Selected Group
     * @param priority         -   Priority
     * @param switchState      -   Link or delink action
     */
    public void linkSensorToGroup(final WiSeDevice sensorDevice, final WiSeGroup selectedGroup, int priority,final int switchState) {
        // The callbacks choose messages from switchState: 101 or 4 selects the delink texts, and
        // 301 selects the group-link text in some callbacks. Every result path shows the sensor
        // device again so its link state refreshes.
        SensorContract.AssociationView sensorAssociationView = new SensorContract.AssociationView() {
            @Override
            public void showError(String message) {
                Log.e(TAG, message) ;
                view.showMessage(message);
            }

            @Override
            public void showInfo(String message) {
                view.showLoading();
            }

            @Override
            public void showSensorAssociation(WiSeSensorAssociation sensorAssociations) {
                // Reached when the association attempt fails. The default failure text is replaced
                // by the delink variant for states 101 and 4.
                String message = context.getString(R.string.sensor_link_failed);
                if (switchState == 101 || switchState == 4) {
                    message = context.getString(R.string.sensor_delink_failed);
                }
                view.showDevice(sensorDevice) ;
                view.hideLoading() ;
                view.showMessage(message) ;
                Log.e(TAG, message) ;
            }

            @Override
            public void showSensorAssociations(ArrayList<WiSeSensorAssociation> sensorAssociations) {

            }

            @Override
            public void onSuccess(String errorCode, String error, final ItemCallback itemCallback) {
                // Only logs, and does not clear the loading state; that is left to onFinished or
                // the other result callbacks.
                Log.e(TAG, error) ;
            }

            @Override
            public void onFailure(Object requestType, UseCaseError useCaseError) {

            }

            @Override
            public void showSensorDeviceChanges(ArrayList<WiSeDevice> devices, ArrayList<WiSeDevice> lightDevices, WiSeSensorAssociation sensorAssociation) {

                // Same message choice as showDeviceSensors, except that showGroupSensors has no
                // 301 branch and always says sensor link for 301.
                String message = context.getString(R.string.sensor_link_success);
                if (switchState == 101 || switchState == 4) {
                    message = context.getString(R.string.sensor_delink_success);
                }else if(switchState == 301){
                    message = context.getString(R.string.group_link_success);
                }
                view.showDevice(sensorDevice) ;
                view.hideLoading() ;
                view.showMessage(message) ;
                Log.e(TAG, message) ;

            }

            @Override
            public void showGroupSensors(WiSeDevice switchDevice, WiSeGroup wiSeGroup, ArrayList<WiSeSensorAssociation> listAssociations) {
                String message = context.getString(R.string.sensor_link_success);
                    if (switchState == 101 || switchState == 4) {
                        message = context.getString(R.string.sensor_delink_success);
                    }
                view.showDevice(sensorDevice) ;
                view.showMessage(message) ;
                view.hideLoading() ;
            }


            @Override
            public void showDeviceSensors(WiSeDevice switchDevice, ArrayList<WiSeDevice> tobeAddedLightDevices, WiSeGroup wiSeGroup) {

                String message = context.getString(R.string.sensor_link_success);
                if (switchState == 101 || switchState == 4) {
                    message = context.getString(R.string.sensor_delink_success);
                }else if(switchState == 301){
                    message = context.getString(R.string.group_link_success);
                }
                view.showDevice(switchDevice) ;
                view.showMessage(message) ;
                view.hideLoading() ;
                Log.e(TAG, message) ;

            }

            @Override
            public void onFinished() {
                view.hideLoading();
            }

        } ;

        // A fresh SensorAssociationPresenter is created per call and bound to this call's view
        // callbacks, so results cannot reach an earlier call's handlers.
        SensorContract manager = new SensorAssociationPresenter(context, sensorAssociationView) ;

        // The association is built from the sensor's uuid, priority, category id and device id,
        // plus the group's location and organization. States 301, 3 and 4 send it; state 302 does
        // not use it.
        WiSeSensorAssociation association = new WiSeSensorAssociation();
        association.setLabel(sensorDevice.getUuid());
        association.setPriority(priority);
        association.setMeshId(sensorDevice.getCategoryId());
        association.setGroupMeshId(selectedGroup.getLocationId());
        association.setOrganizationId(selectedGroup.getOrganizationId());
        association.setCloudId(sensorDevice.getDeviceId());

        // State 301 adds through the manager's own view. State 3 adds with the view passed
        // explicitly and without showing loading first. Any state other than 301, 3, 302 or 4
        // builds the association and then sends nothing.
        if (switchState == 301) {

            view.showLoading();

            manager.addSensorAssociation(association,0);

        } else if(switchState == 3){

            manager.addSensorAssociationWithView(association,0, sensorAssociationView);

        }else if (switchState == 302) {

            view.hideLoading() ;
            // State 302 skips the manager entirely. It unlinks in the local repository by the
            // sensor's category id, the group location, the device's channel mode and the stored
            // sub-organization, and reports success at once.
            sensorAssociationRepository.unlinkSensorFromGroup(sensorDevice.getCategoryId(), selectedGroup.getLocationId(), sensorDevice.getChannelMode(), preferences.getLong("sub_org"));
            view.showDevice(sensorDevice) ;
            view.showMessage(context.getString(R.string.group_delink_success)) ;

        } else if(switchState == 4){

            view.showLoading();

            manager.removeSensorAssociationWithView(association,0, sensorAssociationView);
        }
    }


    /**
     * Method to update sensor association to sensor device and associated light device
     * @param sensorDevice                  - Sensor Device
     * @param selectedGroup                 - Selected Group
     * @param bitId                         - Bit Id
     * @param relay_number                  - Relay number
     * @param action                        - Action
     */
    public void updateSensorLink(final WiSeDevice sensorDevice, final WiSeGroup selectedGroup, final int bitId, final int relay_number, final int action){

        // Drives sensor link updates for action 100 (update) and action 101 (delete); any other
        // action builds the association and sends nothing. Failure and success texts switch to the
        // delink variants only for action 101.
        final SensorContract.AssociationView associationView =  new SensorContract.AssociationView() {
            @Override
            public void showError(final String message) {

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void showInfo(String message) {
                view.showLoading();
            }

            @Override
            public void showSensorAssociation(WiSeSensorAssociation sensorAssociations) {
                view.hideLoading();

                String message = context.getString(R.string.sensor_link_failed);
                if (action == 101) {
                    message = context.getString(R.string.sensor_delink_failed);
                }
                view.showMessage(message);
                Log.e(TAG, "Sensor Association Failed");
            }

            @Override
            public void showSensorAssociations(ArrayList<WiSeSensorAssociation> sensorAssociations) {

            }

            @Override
            public void onSuccess(String errorCode, String error, ItemCallback itemCallback) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "showAlert" );
                    }
                });
            }

            @Override
            public void onFailure(Object errorCode, UseCaseError useCaseError) {

            }

            @Override
            public void showSensorDeviceChanges(ArrayList<WiSeDevice> prevLightDev, ArrayList<WiSeDevice> currentLightDev, WiSeSensorAssociation association) {

                view.hideLoading();

                String message = context.getString(R.string.sensor_link_success);
                if (action == 101) {
                    message = context.getString(R.string.sensor_delink_success);
                }
                view.showMessage(message);

                view.showDevice(sensorDevice);

                Log.e(TAG, message);
            }

            @Override
            public void showGroupSensors(WiSeDevice sensorDevice, WiSeGroup group, ArrayList<WiSeSensorAssociation> sensorAssociationList) {

                view.hideLoading();

                String message = context.getString(R.string.sensor_link_success);
                if (action == 101) {
                    message = context.getString(R.string.sensor_delink_success);
                }
                view.showMessage(message);
                // The sensor's mode is set to bitId before it is shown, so the displayed device
                // carries the control bit that was just applied.
                sensorDevice.setMode(bitId);
                view.showDevice(sensorDevice);

                Log.e(TAG, message);

            }

            @Override
            public void showDeviceSensors(WiSeDevice sensorDevice, ArrayList<WiSeDevice> addedLightDevices, WiSeGroup group) {

                view.hideLoading();

                String message = context.getString(R.string.sensor_link_success);
                if (action == 101) {
                    message = context.getString(R.string.sensor_delink_success);
                }
                view.showMessage(message);
                sensorDevice.setMode(bitId);
                view.showDevice(sensorDevice);

                Log.e(TAG, message);

            }

            @Override
            public void onFinished() {

            }
        } ;


        SensorContract manager = new SensorAssociationPresenter(context, associationView) ;


        WiSeSensorAssociation association = new WiSeSensorAssociation();
        // Group-or-device 0 marks the association as group scoped. It is keyed by the group's
        // location and organization and the sensor's category id, with bitId as the control
        // element and the relay number as the element.
        association.setGroupOrDevice(0);
        association.setGroupMeshId(selectedGroup.getLocationId());
        association.setOrganizationId(selectedGroup.getOrganizationId());
        association.setDeviceMeshId(sensorDevice.getCategoryId());
        association.setControlElement(bitId);
        association.setElement(relay_number);

        association.setGroupType(selectedGroup.getGroupType());

        association.setDeviceCloudId(sensorDevice.getDeviceId());

        if(action == 100){

            // The group type is passed both inside the association at 595 and as the second
            // argument.
            manager.updateSensorAssociation(association, selectedGroup.getGroupType());

        }else if(action == 101){

            manager.deleteSensorAssociation(association, selectedGroup.getGroupType()) ;
        }

    }

    /**********************************************LINK GROUP************************************************/
    /**
     * Link or Delink Devices to Group Method
     * @param device            -   Device
     * @param selectedGroup     -   Selected Group
     * @param groupKey          -   Group Key
     * @param associations      -   Group Association / Delink Sensor
     * @param action            -   action / Sensor State
     */
    public void linkDeviceToGroup(final WiSeDevice device, final WiSeGroup selectedGroup, final int groupKey, final ArrayList<WiSeGroupAssociation> associations, final int action){
        /*Increment the sequence number*/
        int seqNo = device.getSignalStrength() + 1;
        // The sequence number stored in signalStrength is advanced before toMeshDevice is called.
        // The callbacks overwrite it with the SDK's sequence number plus one, so the next command
        // starts after the one actually used.
        device.setSignalStrength(seqNo);
        Logger.e(TAG, "SeqNo " + device.getSignalStrength()) ;
        /*Add device to group*/

        /*Send Mesh Command*/
        WiSeMeshDevice meshDevice = device.toMeshDevice(context) ;

        DeviceOperationCallback operationCallback = new DeviceOperationCallback() {

            @Override
            public void onStatus(WiSeMeshDevice meshDevice, int i) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {

                device.setSignalStrength(wiSeMeshDevice.getSequenceNumber() + 1);
                // The action code is stored with the device as its flag, with 301 for link and 302
                // for delink as used in the message choice below.
                deviceRepository.insertDeviceWithFlag(device, action);//ACTION_TYPE - Link or Delink

                ArrayList<WiSeGroupAssociation> groupAssociations = associations;
                if (groupAssociations == null)
                    groupAssociations = new ArrayList<WiSeGroupAssociation>();


                WiSeGroupAssociation association = Utility.findGroupAssociationForDevice(associations, selectedGroup.getLocationId(), device);

                // Linking: a non-sensor device, or a sensor with no existing association, gets a
                // new association with mask groupKey, threshold 1 and flags 21, appended to the
                // list. A sensor with an existing association has groupKey ORed into its mask
                // instead. Example: mask 1 with groupKey 4 becomes 5.
                if (action == 301) {

                    if (!isSensorCategory(device.getDeviceType()) || association == null) {

                        association = new WiSeGroupAssociation(device.getDeviceId(), device.getCategoryId(),
                                selectedGroup.getCloudId(), selectedGroup.getLocationId(), preferences.getLong("sub_org"), 0);

                        association.setGroupMask(groupKey);
                        association.setThreshold(1);//Link Status
                        association.setFlags(21);
                        association.setPriority(0);

                        groupAssociations.add(association);

                    } else {

                        association.setGroupMask(updateBits(association.getGroupMask(), groupKey, true));

                        /*
                         * Link or Delink -> 21 or 22
                         * 1 - Link or 0 - Delink */
                        association.setThreshold(1);//Link Status
                        association.setFlags(21);
                        association.setPriority(0);
                    }

                } else {

                    // Unlinking: a sensor clears only the groupKey bits, while any other device
                    // has its mask reset to 0. Example: mask 5 with key 4 leaves 1, so it stays
                    // linked with flags 21; mask 4 with key 4 leaves 0, so it gets flags 22 and
                    // threshold 0.
                    if (association != null) {

                        if (isSensorCategory(device.getDeviceType()))
                            association.setGroupMask(updateBits(association.getGroupMask(), groupKey, false));
                        else//reset
                            association.setGroupMask(0);

                        if (association.getGroupMask() == 0) {//no group bits left
                            association.setFlags(22);
                            association.setPriority(0);
                            association.setThreshold(0);//Link Status
                        } else {
                            association.setThreshold(1);//Link Status
                            association.setFlags(21);
                            association.setPriority(0);
                        }
                    }
                }

                // Save Group Association
                for(WiSeGroupAssociation wiSeGroupAssociation : groupAssociations) {
                    // Every association in the list is saved, not just the one touched above. A
                    // null argument list therefore saves only an association created at 661.
                    groupAssociationRepository.saveGroupLink(wiSeGroupAssociation);
                }

                device.setPriority(0) ;
                // Flags 26 are used when the device id is negative and 27 otherwise, and priority
                // is reset to 0 before the update.
                device.setFlags((device.getDeviceId() < 0) ? 26 : 27) ;
                deviceRepository.updateDevice(device) ;

                String message = context.getString(R.string.group_link_success);
                if (action == 302) {

                    message = context.getString(R.string.group_delink_success);

                }
                // When the group has a sensor association, the sensor follow-up takes over
                // reporting and the plain success message is not shown. With no match,
                // linkSensorToGroup runs with groupKey as priority and the action as state, so 301
                // adds and 302 unlinks locally. With a match, a record is saved for each
                // associated device.
                if (sensorAssociationRepository.hasSensorOfType(selectedGroup.getLocationId(), selectedGroup.getOrganizationId())) {

                    WiSeSensorAssociation sensorAssociation = findSensorAssociation(device, selectedGroup);

                    if (sensorAssociation == null) {

                        linkSensorToGroup(device, selectedGroup, groupKey, action);

                    } else {

                        linkSensorToGroupDevices(device, selectedGroup, sensorAssociation);

                    }
                } else {

                    view.hideLoading();
                    view.showDevice(device) ;
                    view.showMessage(message) ;
                    Log.e(TAG, message) ;

                }
            }

            @Override
            public void onComplete(WiSeMeshDevice meshDevice, long l) {

            }

            @Override
            public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError advertiseError, int i) {

                // Failure still stores the SDK's sequence number plus one and the action flag, so
                // the next attempt does not reuse the failed number. Associations are left
                // untouched.
                device.setSignalStrength(meshDevice.getSequenceNumber() + 1);
                deviceRepository.insertDeviceWithFlag(device, action);

                String message = context.getString(R.string.group_link_fail);

                if (action == 302)
                    message = context.getString(R.string.group_delink_fail);

                view.hideLoading();
                view.showMessage(message);
                Log.e(TAG, message) ;
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                // Returns an empty array, so the SDK is given no scan record data for this
                // command.
                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

            }
        } ;

        OperationResult result ;
        // Linking uses operateGroup. Every other action uses operateGroupAlt, the same call used
        // by the group delete chain.
        if (action == 301) {

            WiSeMeshGroup meshGroup = selectedGroup.toMeshGroup(context);
            result = meshDevice.operateGroup(context, meshGroup, operationCallback);

        } else {

            WiSeMeshGroup meshGroup = selectedGroup.toMeshGroup(context) ;
            result = meshDevice.operateGroupAlt(context, meshGroup, operationCallback);

        }
        // Loading is shown only when the command was accepted with code 0. Code 1000 shows
        // nothing, and other codes show the SDK message without calling the callback.
        if (result.getCode() == 0)
            view.showLoading();
        else if (result.getCode()!=1000) {
            view.showMessage(result.getMessage());
        }
    }
    /**********************************************LINK GROUP************************************************/

    public void deleteGroup(WiSeGroup selectedGroup) {

        // Looks up devices and associations of type 0 in the group for the stored
        // sub-organization. With at least one device, removal runs device by device; with none,
        // the group is marked deleted at once.
        final WiSeGroupAssociationDao associationRepository = new GroupAssociationStore(context) ;
        ArrayList<WiSeDevice> assDevices = associationRepository.getDevicesByType(selectedGroup.getLocationId(), preferences.getLong("sub_org"), 0);
        ArrayList<WiSeGroupAssociation> associations = associationRepository.getAssociationsOfType(selectedGroup.getLocationId(), preferences.getLong("sub_org"), 0);

        if (assDevices != null && assDevices.size() > 0) {
            removeDevicesFromGroup(selectedGroup, associations, assDevices) ;
        }
        else {
            markGroupDeleted(selectedGroup);
        }
    }

    private void removeDevicesFromGroup(final WiSeGroup selectedGroup, final ArrayList<WiSeGroupAssociation> associations, final ArrayList<WiSeDevice> assDevices){
        // The iterator and both result lists are shared by every invocation of the one callback
        // below. That callback passes itself back as this, so the devices are processed strictly
        // one after another.
        final Iterator<WiSeDevice> iterator = assDevices.listIterator();
        final ArrayList<WiSeDevice> successDevices = new ArrayList<>();
        final ArrayList<WiSeDevice> failedDevices = new ArrayList<>() ;
        final WiSeGroupAssociationDao associationStore = new GroupAssociationStore(context);
        // Holds the id of the device currently being processed
        final long[] id = new long[1];
        // The id array is the only mutable slot the anonymous callback can write. Each callback
        // reloads the current device from the repository by that id.
        DeviceOperationCallback operationCallback = new DeviceOperationCallback() {
            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {

                // The device is read back from storage rather than taken from the mesh device
                // argument, and the callback's status value is stored as its flag.
                WiSeDevice device = deviceRepository.getDeviceById(id[0]);

                /*Update the device status*/
                deviceRepository.insertDeviceWithFlag(device, i);

                successDevices.add(device);

                // The next command is sent only from inside this callback, so at most one removal
                // command is outstanding.
                if (iterator.hasNext()) {

                    WiSeDevice wiSeDevice = iterator.next();
                    id[0] = wiSeDevice.getDeviceId();
                    sendMeshGroupCommand(wiSeDevice, selectedGroup, this);

                } else {

                    ArrayList<WiSeGroupAssociation> groupAssociations = associations  ;

                    // After the last device, associations of failed devices are given flags 22,
                    // priority 0 and retry 1 in memory. Associations of successful devices get the
                    // same values and are also written through associationStore.
                    if (failedDevices != null && failedDevices.size() > 0) {

                        if(groupAssociations == null)
                            groupAssociations = new ArrayList<>();
                        else
                            for (WiSeDevice d: failedDevices) {

                            for (WiSeGroupAssociation assoc : groupAssociations) {
                                    if (assoc.getDeviceCloudId() == d.getDeviceId()) {
                                        assoc.setFlags(22);
                                        assoc.setPriority(0);
                                        assoc.setRetry(1);
                                    }
                                }
                            }

                    }

                    if (successDevices != null && successDevices.size() > 0) {

                        if(groupAssociations == null)
                            groupAssociations = new ArrayList<>();
                        else
                            for (WiSeDevice d: successDevices) {

                                for (WiSeGroupAssociation assoc : groupAssociations) {
                                    if (assoc.getDeviceCloudId() == d.getDeviceId()) {
                                        assoc.setFlags(22);
                                        assoc.setPriority(0);
                                        assoc.setRetry(1);

                                        associationStore.saveGroupLink(assoc);
                                    }
                                }
                            }
                    }

                    view.hideLoading() ;

                        // The group is marked deleted only when every device succeeded. Example:
                        // with 3 devices and 2 successes, the dialog lists the 1 failure, posted
                        // to the UI thread, and its OK button can still mark the group deleted.
                        if (successDevices.size()==assDevices.size()) {

                            markGroupDeleted(selectedGroup) ;

                        } else {

                            Activity activity = ((Activity) context);
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showDeleteFailedDialog(failedDevices , selectedGroup) ;
                                    }
                                });
                            }
                        }

                }
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int i) {

                // Error code 1000 is ignored entirely: the device is not recorded as failed and
                // the chain does not advance.
                if (advertiseError.getErrorCode() == 1000) {
                    return;
                }

                WiSeDevice device = deviceRepository.getDeviceById(id[0]);

                /*Update the device status*/
                deviceRepository.insertDeviceWithFlag(device, i) ;

                failedDevices.add(device);

                if (iterator.hasNext()) {

                    WiSeDevice wiSeDevice = iterator.next();
                    id[0] = wiSeDevice.getDeviceId();
                    sendMeshGroupCommand(wiSeDevice, selectedGroup, this);
                } else {

                    // When the chain ends on a failure, associations of the devices that succeeded
                    // are removed from the store instead of being re-flagged.
                    ArrayList<WiSeGroupAssociation> groupAssociations = associations  ;

                    if (successDevices != null && successDevices.size() > 0) {

                        if(groupAssociations == null)
                            groupAssociations = new ArrayList<>();
                        else
                            for (WiSeDevice d: successDevices) {

                                for (WiSeGroupAssociation assoc : groupAssociations) {
                                    if (assoc.getDeviceCloudId() == d.getDeviceId()) {
                                        associationStore.removeGroupLink(assoc) ;
                                    }
                                }
                            }
                    }

                    view.hideLoading() ;

                        if (successDevices.size()==assDevices.size()) {

                            markGroupDeleted(selectedGroup) ;

                        } else {

                            Activity activity = ((Activity) context);
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showDeleteFailedDialog(failedDevices , selectedGroup) ;
                                    }
                                });
                            }
                        }

                }
            }

            @Override
            public void onComplete(WiSeMeshDevice meshDevice, long l) {

            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice meshDevice, long seqNo, int status) {

                // The status argument is cast to long and used as the key for the stored pairing
                // info returned to the SDK.
                return deviceRepository.getDevicePairingInfo((long) status) ;
            }
        };

        /*Send Mesh Command*/
        WiSeDevice wiSeDevice = iterator.next();

        // deleteGroup calls this only with a non-empty device list, so the first next() succeeds
        // and starts the chain.
        id[0] = wiSeDevice.getDeviceId();

        sendMeshGroupCommand(wiSeDevice, selectedGroup, operationCallback);
    }

    /***************************************COMMON***************************************/


    /***************ASSOCIATIONS*****************/


    /**
     * Load Group Associations
     * @param organizationId      - Organization Id
     * @param groupId             - Group Id
     * @param subOrgId            - Sub Org Id
     */
    public void loadGroupAssociations(int organizationId, long groupId, int subOrgId) {

        // Filters by organization, group and sub-organization and passes the list to the view
        // unchanged.
        ArrayList<WiSeGroupAssociation> associations = groupAssociationRepository.getAssociationsOfType(organizationId, groupId, subOrgId);
        view.showGroupAssociations(associations);
    }


    /**
     * Both branches reset priority to 0 and stamp lastUpdated. A group with a positive cloud id
     * gets flag 17; otherwise it also gets a creation timestamp and flag 16. The group is then
     * written with updateGroup in either case.
     */
    public void saveGroup(WiSeGroup selectedGroup) {

        selectedGroup.setPriority(0);
        selectedGroup.setLastUpdated(System.currentTimeMillis());
        int operationFlag;
        if (selectedGroup.getCloudId() > 0) {

                operationFlag = 17;
        } else {

                selectedGroup.setTimestamp(System.currentTimeMillis());
                operationFlag = 16;
        }
        selectedGroup.setFlags(operationFlag);
        groupRepository.updateGroup(selectedGroup);

    }


}
